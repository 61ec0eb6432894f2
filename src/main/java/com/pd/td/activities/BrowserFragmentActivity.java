/*
 * Hosts one BrowserFragment, tagged with its class name, and routes activity-level events to it.
 * onCreate reuses a fragment found by that tag unless it is being removed, otherwise instantiates
 * a new one, then puts it into fragment_frame. Activity results, key presses, back, long-press
 * back, memory trimming and new intents each look the fragment up through findBrowserFragment.
 * Each falls back to the BaseActivity or platform behaviour when the fragment is absent or the
 * event is not handled. An empty onCreateOptionsMenu suppresses the inherited menu.
 */
package com.pd.td.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.pd.td.R;
import com.pd.td.dialogs.SdCardPermissionDialog;
import com.pd.td.toplist.browser.BrowserFragment;
import com.pd.td.toplist.browser.OpenTabRunnable;
import com.pd.td.toplist.browser.TabCloseChoiceListener;
import com.pd.td.util.MusicUtils;

import java.util.List;

public class BrowserFragmentActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_browser);
        final String name = BrowserFragment.class.getName();
        final int switchTab = TabMode.VALUE_ONE;
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(name);
        // A fragment restored under the same tag is reused unless it is being removed. If
        // instantiation throws, onCreate returns with the layout set but no fragment added.
        if (fragment == null || fragment.isRemoving()) {
            try {
                fragment = Fragment.instantiate(this, BrowserFragment.class.getName(), null);
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            final List<Fragment> fragments = supportFragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                switch (switchTab) {
                    case 2: {
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    }
                }
            }
            // The reuse check above and findBrowserFragment both depend on this class-name tag.
            transaction.replace(R.id.fragment_frame, fragment, name);
            transaction.commit();
        }
        catch (RuntimeException ex) {
            // commit can throw an IllegalStateException once state has been saved; the trace is
            // printed and creation carries on.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // handled starts true and stays true for the 33323, 33322 and 42-with-RESULT_OK branches,
        // even when they do nothing. It becomes false only in the last branch, when requestCode is
        // not 1 or there is no filePathCallback. A request 42 result that is not RESULT_OK reaches
        // that branch and so goes to super.
        final BrowserFragment browserFragment = this.findBrowserFragment();
        if (browserFragment != null) {
            boolean handled = true;
            if (requestCode == 33323) {
                if (intent != null) {
                    final String stringExtra = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(stringExtra)) {
                        // Result 33323 loads the URL into the current tab if one exists, while
                        // 33324 posts an OpenTabRunnable with the URL on the fragment's uiHandler.
                        // A missing or empty url does nothing.
                        if (resultCode == 33323) {
                            if (browserFragment.currentTab != null) {
                                browserFragment.currentTab.loadUrl(stringExtra);
                            }
                        }
                        else if (resultCode == 33324) {
                            browserFragment.uiHandler.post(new OpenTabRunnable(browserFragment, stringExtra));
                        }
                    }
                }
            }
            else if (requestCode == 33322 && resultCode == 33322) {
                if (intent != null) {
                    TextUtils.isEmpty(intent.getStringExtra("url"));
                }
            }
            else if (requestCode == 42 && resultCode == RESULT_OK) {
                if (intent != null && intent.getData() != null) {
                    final Uri data = intent.getData();
                    // Saves a tree URI only when its path ends in ':' and does not contain
                    // "primary". For example, "/tree/1A2B-3C4D:" is stored as treeUri, while
                    // "/tree/primary:" or a path into a subfolder opens SdCardPermissionDialog on
                    // API 21 and later.
                    if (":".equals(data.getPath().substring(data.getPath().length() - 1)) && !data.getPath().contains("primary")) {
                        PreferenceManager.getDefaultSharedPreferences(browserFragment.getActivity()).edit().putString("treeUri", data.toString()).commit();
                        if (Build.VERSION.SDK_INT >= 21) {
                            // Keeps only the read and write grant bits
                            // (FLAG_GRANT_READ_URI_PERMISSION 0x1 and
                            // FLAG_GRANT_WRITE_URI_PERMISSION 0x2), the flags
                            // takePersistableUriPermission accepts.
                            final int flags = (intent.getFlags() & 0x3);
                            browserFragment.getActivity().getContentResolver().takePersistableUriPermission(data, flags);
                        }
                    }
                    else if (MusicUtils.isApi21OrLater()) {
                        final SdCardPermissionDialog sdCardPermissionDialog = new SdCardPermissionDialog(browserFragment.getActivity());
                        sdCardPermissionDialog.dialog.setContentView(sdCardPermissionDialog.root);
                        sdCardPermissionDialog.dialog.setCancelable(true);
                        sdCardPermissionDialog.dialog.show();
                        final Window window = sdCardPermissionDialog.dialog.getWindow();
                        // Dialog width is four fifths of the screen width, so 1080 px gives 864
                        // px; the height wraps its content.
                        window.setLayout(sdCardPermissionDialog.screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                    }
                }
            }
            else {
                // Below API 21 the single-Uri uploadMessage gets the picked Uri, or null on cancel
                // or missing data, and is then cleared. With no uploadMessage the method returns
                // at once, without calling super.
                if (BrowserFragment.sdkVersion < 21 && requestCode == 1) {
                    if (browserFragment.uploadMessage == null) {
                        return;
                    }
                    Uri picked;
                    if (intent == null || resultCode != RESULT_OK) {
                        picked = null;
                    }
                    else {
                        picked = intent.getData();
                    }
                    browserFragment.uploadMessage.onReceiveValue(picked);
                    browserFragment.uploadMessage = null;
                }
                // For request 1, filePathCallback gets a result and is cleared, so it is answered
                // once. A successful result with no intent uses cameraPhotoPath, one with data
                // uses its data string, and a cancel delivers null.
                if (requestCode != 1 || browserFragment.filePathCallback == null) {
                    handled = false;
                }
                else {
                    Uri[] uris = null;
                    if (resultCode == RESULT_OK) {
                        if (intent == null) {
                            if (browserFragment.cameraPhotoPath != null) {
                                uris = new Uri[] { Uri.parse(browserFragment.cameraPhotoPath) };
                            }
                        }
                        else {
                            final String dataString = intent.getDataString();
                            if (dataString != null) {
                                uris = new Uri[] { Uri.parse(dataString) };
                            }
                        }
                    }
                    browserFragment.filePathCallback.onReceiveValue(uris);
                    browserFragment.filePathCallback = null;
                }
            }
            if (handled) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        final BrowserFragment browserFragment = this.findBrowserFragment();
        if (browserFragment != null) {
            boolean handled;
            // Enter submits the search field text when the field has focus, but handled stays
            // false, so the key still reaches super.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (browserFragment.searchField.hasFocus()) {
                    browserFragment.loadInput(browserFragment.searchField.getText().toString());
                }
                handled = false;
            }
            else if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0) {
                // Swallow the menu key on older LG devices
                handled = true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK && browserFragment.customViewHolder != null && browserFragment.customViewHolder.isShowing) {
                // Back first closes a showing custom view and consumes the key; other keys go to
                // super.
                browserFragment.customViewHolder.hide();
                handled = true;
            }
            else {
                handled = false;
            }
            if (handled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Back closes the first open layer in this order: custom view, panel, drawer. On the current
     * tab it then clears search focus, goes back in history, or else either returns to the home
     * view or defers to handleBackPress. The activity's default back runs only when the fragment
     * is missing or handleBackPress returns false.
     */
    public void onBackPressed() {
        boolean handled = true;
        final BrowserFragment browserFragment = this.findBrowserFragment();
        if (browserFragment != null) {
            if (browserFragment.customViewHolder != null && browserFragment.customViewHolder.isShowing) {
                browserFragment.customViewHolder.hide();
            }
            else if (browserFragment.panel.isOpen()) {
                browserFragment.panel.close(null);
            }
            else {
                DrawerLayout drawerLayout = browserFragment.drawerLayout;
                if (drawerLayout.isDrawerOpen(browserFragment.drawerView)) {
                    browserFragment.drawerLayout.closeDrawer(browserFragment.drawerView);
                }
                else if (browserFragment.currentTab != null) {
                    Log.d("Lightning", "onBackPressed");
                    if (browserFragment.searchField.hasFocus()) {
                        browserFragment.currentTab.requestFocus();
                    }
                    else if (browserFragment.currentTab.canGoBack()) {
                        // If the tab has history but is not shown, a custom view is closed instead
                        // of navigating.
                        if (!browserFragment.currentTab.isShown()) {
                            browserFragment.closeCustomView();
                        }
                        else {
                            browserFragment.currentTab.goBack();
                        }
                    }
                    else {
                        // The home view is shown only when skipHomeOnBack is off, the drawer
                        // layout is visible and homeView is GONE; otherwise the fragment decides
                        // through handleBackPress.
                        if (browserFragment.skipHomeOnBack || browserFragment.drawerLayout.getVisibility() != View.VISIBLE || browserFragment.homeView.getVisibility() != View.GONE) {
                            handled = browserFragment.handleBackPress();
                        }
                        else {
                            // Hides the browser, shows home, clears the URL and progress, then
                            // destroys the tab and sets currentTab to null, so later back presses
                            // take the handleBackPress path.
                            browserFragment.drawerLayout.setVisibility(View.GONE);
                            browserFragment.homeView.setVisibility(View.VISIBLE);
                            browserFragment.updateUrl("", true);
                            browserFragment.progressBar.setProgress(0);
                            browserFragment.currentTab.destroy();
                            browserFragment.currentTab = null;
                        }
                    }
                }
                else {
                    handled = browserFragment.handleBackPress();
                }
            }
            if (handled) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * While the fragment is present, every long press is consumed. Only back does anything: it
     * shows a dialog with close-tab and close-all-tabs choices, handled by TabCloseChoiceListener.
     */
    public boolean onKeyLongPress(final int keyCode, final KeyEvent keyEvent) {
        final BrowserFragment browserFragment = this.findBrowserFragment();
        boolean handled;
        if (browserFragment == null) {
            handled = super.onKeyLongPress(keyCode, keyEvent);
        }
        else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                browserFragment.tabList.getCheckedItemPosition();
                final AlertDialog.Builder builder = new AlertDialog.Builder(browserFragment.hostActivity);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(browserFragment.hostActivity, android.R.layout.simple_dropdown_item_1line);
                arrayAdapter.add(browserFragment.hostActivity.getString(R.string.close_tab));
                arrayAdapter.add(browserFragment.hostActivity.getString(R.string.close_all_tabs));
                builder.setAdapter(arrayAdapter, new TabCloseChoiceListener(browserFragment));
                builder.show();
            }
            handled = true;
        }
        return handled;
    }

    public void onTrimMemory(final int level) {
        // The static trim runs only when a visible fragment exists; super always runs.
        if (this.findBrowserFragment() != null) {
            BrowserFragment.trimMemory();
        }
        super.onTrimMemory(level);
    }

    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // New intents are forwarded to the fragment and are dropped when it is not added and
        // visible.
        if (intent != null) {
            final BrowserFragment browserFragment = this.findBrowserFragment();
            if (browserFragment != null) {
                browserFragment.handleNewIntent(intent);
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null unless the tagged fragment is both added and visible, so every handler above
     * treats a hidden fragment as absent.
     */
    private BrowserFragment findBrowserFragment() {
        BrowserFragment browserFragment = null;
        final Fragment found = this.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        if (found != null && found.isAdded()) {
            if (found.isVisible()) {
                browserFragment = (BrowserFragment)found;
            }
        }
        return browserFragment;
    }

    /**
     * Inflates nothing and returns true, so none of BaseActivity's menu items appear here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

}
