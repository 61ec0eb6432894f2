/*
 * Decides at launch whether to show a permission prompt screen or skip straight ahead. On API 23
 * and later, without both storage-read and phone-state permissions, it shows a hint naming the app
 * and an entry view whose click requests both permissions. The callback logs the user's choice,
 * then opens MainActivity or just closes. Otherwise it opens WelcomeActivity and finishes at once.
 * An analytics session is ended on destroy only when the prompt was shown.
 */
package com.pd.td.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.pd.analytics.Analytics;
import com.pd.analytics.AppBootstrap;
import com.pd.td.R;
import com.pd.td.permission.PermissionCallback;
import com.pd.td.permission.PermissionHelper;
import com.pd.td.util.MusicUtils;

public class GuideActivity extends BaseActivity {

    TextView allowEntry;
    TextView hintText;

    /**
     * Records whether the prompt screen was shown, so onDestroy ends the analytics session only in
     * that case.
     */
    boolean permissionNeeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        if (MusicUtils.isApi23OrLater() &&
                !PermissionHelper.hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
            permissionNeeded = true;
            allowEntry = findViewById(R.id.permission_allow_entry);
            hintText = findViewById(R.id.permission_hint_text);
            String appName = getString(R.string.app_name);
            hintText.setText(getString(R.string.allow_permission_hint, appName));

            // The request is made on click, not in onCreate; its outcome comes back through
            // onRequestPermissionsResult below.
            allowEntry.setOnClickListener(v -> {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                PermissionHelper.requestPermissions(GuideActivity.this, permissions, new PermissionCallback() {
                    @Override
                    public void onAllow() {
                        Analytics.logEvent(GuideActivity.this, "startpage", "allow_yes");
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onDeny() {
                        Analytics.logEvent(GuideActivity.this, "startpage", "allow_no");
                        finish();
                    }
                });
            });

            Analytics.logEvent(this, "startpage", "empty");
        } else {
            permissionNeeded = false;
            // No prompt is needed here, so the next screen is WelcomeActivity rather than
            // MainActivity.
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }

        // Runs on both branches, because calling finish() does not stop the rest of onCreate from
        // running.
        AppBootstrap.init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code and grant results are forwarded; the permission names are not.
        PermissionHelper.handleResult(requestCode, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true leaves an options menu with no items.
        menu.clear();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionNeeded) {
            Analytics.endSession(this);
        }
    }
}
