/*
 * Shows a completion screen with a message and an ad. createIntent packs the "where" text into the
 * intent, and onCreate formats that text into the message, then shows the cached finish-placement
 * ad or hides the ad view when none is cached.
 */
package com.pd.td.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.manager.impl.finish.FinishAd;
import com.fw.basemodules.ad.traffic.LexusAFSS;
import com.pd.td.R;

import java.util.Collections;

/** Shown after a task is done (the extra "where" names it): a message and the finish ad. */
public class AdFinishActivity extends Activity {

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, such as an application or
     * service context, because Android needs a new task to start an activity from those.
     */
    public static Intent createIntent(Context context, String where) {
        Intent intent = new Intent(context, AdFinishActivity.class);
        intent.putExtra("where", where);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_finish);
        ((TextView) findViewById(R.id.finish_msg)).setText(getString(R.string.ad_finish_msg, getIntent().getStringExtra("where")));
        findViewById(R.id.finish_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LexusAFSS adView = findViewById(R.id.finish_ad);
        // The ad is only read from the AdManager cache here and nothing in this activity loads
        // one, so the ad shows only when an entry is already cached for FinishAd.PLACEMENT.
        Ad ad = AdManager.getInstance(this).getCachedAd(FinishAd.PLACEMENT);
        if (ad != null) {
            // The click id comes from the first tracker of the ad info and is passed to the view
            // along with the ad object, which is cast to a Facebook NativeAd.
            String clickId = ad.getAdInfo().trackers.get(0).clickId;
            adView.showAd((NativeAd) ad.getAdObject(), FinishAd.PLACEMENT, clickId, Collections.<View>emptyList(), R.color.exit_app_page_bg_color);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
