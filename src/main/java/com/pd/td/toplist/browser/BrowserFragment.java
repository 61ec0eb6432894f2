/*
 * In-app browser that keeps a list of WebView tabs, shows one at a time in tabFrame, and falls
 * back to a home view with TopListFragment when no tab is current. Input from the address field,
 * the starting intent or TopListFragment goes through loadInput, which turns it into a URL and
 * loads it in the current tab or a new one. The nested TabClient and TabChromeClient route WebView
 * events to the BrowserCallbacks methods, which update the address field, the progress bar and the
 * tab drawer. currentTab and shownTab must stay in step with tabs and tabFrame; dropDestroyedTab
 * repairs the case where currentTab was cleared elsewhere.
 */
package com.pd.td.toplist.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pd.td.R;
import com.pd.td.browser.BrowserCallbacks;
import com.pd.td.settings.AppSettings;
import com.pd.td.toplist.TopListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A small in-app browser: WebView tabs (listed in a drawer), an address field, a progress bar and
 * a home view with the popular-music list. It opens the starting intent's "url" extra or data.
 */
public class BrowserFragment extends Fragment implements BrowserCallbacks {

    /**
     * Read once, when the class loads, as a plain copy of Build.VERSION.SDK_INT.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Weak, so this static never keeps a destroyed fragment alive; onResume points it at the
     * fragment in front, and trimMemory reads it.
     */
    private static WeakReference<BrowserFragment> shown = new WeakReference<BrowserFragment>(null);

    /**
     * The tab that loads, refresh, back and the panel act on; it is null while the home view is
     * shown.
     */
    public WebView currentTab;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending file-chooser answers: uploadMessage for the pre-21 path and filePathCallback for the
     * newer one. Each is set when a chooser is started and cleared when the chooser cannot start.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> filePathCallback;
    public String cameraPhotoPath;
    public EditText searchField;
    public CustomViewHolder customViewHolder;
    public Panel panel;
    public DrawerLayout drawerLayout;
    public View drawerView;
    /**
     * Set when the page came from an intent rather than from the home view.
     */
    public boolean skipHomeOnBack;
    public View homeView;
    public ProgressBar progressBar;
    public ListView tabList;
    public Activity hostActivity;

    /**
     * Kept in opening order; tabList rows use the same indexes, so refreshTabList must run after
     * every change.
     */
    final List<WebView> tabs = new ArrayList<WebView>();
    /**
     * The WebView currently added to tabFrame, or null. It differs from currentTab only when
     * currentTab was cleared without the view being removed.
     */
    private WebView shownTab;
    private FrameLayout tabFrame;
    private FrameLayout customViewFrame;
    private ArrayAdapter<String> tabTitles;

    /**
     * clearCache(false) empties only the in-memory cache of the current tab and keeps its disk
     * files.
     */
    public static void trimMemory() {
        BrowserFragment fragment = shown.get();
        if (fragment != null && fragment.currentTab != null) {
            fragment.currentTab.clearCache(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        // Creates the AppSettings singleton before onCreateView and loadInput read its static
        // settings.
        AppSettings.getInstance(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_fragment, container, false);
        searchField = (EditText) view.findViewById(R.id.browser_search_field);
        progressBar = (ProgressBar) view.findViewById(R.id.browser_progress);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.browser_drawer_layout);
        tabFrame = (FrameLayout) view.findViewById(R.id.browser_tab_frame);
        tabList = (ListView) view.findViewById(R.id.browser_tab_list);
        drawerView = tabList;
        homeView = view.findViewById(R.id.browser_home_frame);
        customViewFrame = (FrameLayout) view.findViewById(R.id.browser_custom_view_frame);
        customViewHolder = new CustomViewHolder();
        panel = new Panel(view.findViewById(R.id.browser_panel));
        // Go, or Enter pressed down, on the address field loads its text; the field keeps the key.
        searchField.setOnEditorActionListener((field, actionId, event) -> {
            // A null event comes from an IME action; a key event loads only on ACTION_DOWN, so one
            // Enter press does not load twice.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                loadInput(field.getText().toString());
            }
            return true;
        });
        tabTitles = new ArrayAdapter<String>(hostActivity, android.R.layout.simple_list_item_single_choice);
        tabList.setAdapter(tabTitles);
        tabList.setOnItemClickListener((parent, item, position, id) -> {
            drawerLayout.closeDrawer(drawerView);
            // Guards against a row that outlived its tab because the list was not yet refreshed.
            if (position < tabs.size()) {
                onWebViewAttached(tabs.get(position));
            }
        });
        view.findViewById(R.id.browser_menu_button).setOnClickListener(v -> {
            // The menu button toggles the panel, where visible means open.
            if (panel.isOpen()) {
                panel.close(null);
            } else {
                panel.view.setVisibility(View.VISIBLE);
            }
        });
        // Each panel action hides the panel first and then runs, so the panel never stays over the
        // result.
        view.findViewById(R.id.browser_panel_home).setOnClickListener(v -> panel.close(this::onHome));
        view.findViewById(R.id.browser_panel_refresh).setOnClickListener(v -> panel.close(this::onRefresh));
        view.findViewById(R.id.browser_panel_tabs).setOnClickListener(v -> panel.close(() -> {
            // drawerLayout is hidden while the home view is shown, so the tabs action opens the
            // drawer only while a tab is displayed.
            if (drawerLayout.getVisibility() == View.VISIBLE) {
                drawerLayout.openDrawer(drawerView);
            }
        }));
        // Hides the status bar on the host window when the setting asks for it.
        if (AppSettings.isStatusHidden()) {
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A starting intent with a url wins; otherwise the home view and its list are shown.
        if (!openIntent(hostActivity.getIntent())) {
            onHome();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shown = new WeakReference<BrowserFragment>(this);
        // Only the current tab is resumed and paused along with the fragment.
        if (currentTab != null) {
            currentTab.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentTab != null) {
            currentTab.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment owns every tab, so all WebViews are destroyed along with its view.
        destroyTabs();
    }

    /**
     * Reuses the start-up logic for later intents, but does not go home when the intent has no
     * url.
     */
    public void handleNewIntent(Intent intent) {
        openIntent(intent);
    }

    /** Opens the intent's "url" extra, else its data; false when it has neither. */
    private boolean openIntent(Intent intent) {
        // The "url" extra takes priority over the data URI, so an intent carrying both opens the
        // extra. Any url found sets skipHomeOnBack.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(url) && intent != null && intent.getData() != null) {
            url = intent.getData().toString();
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        skipHomeOnBack = true;
        loadInput(url);
        return true;
    }

    /** Loads a web address, or searches for any other text, in the current tab. */
    public void loadInput(String input) {
        String text = input == null ? "" : input.trim();
        if (text.isEmpty()) {
            return;
        }
        String url;
        if (URLUtil.isValidUrl(text)) {
            url = text;
        } else if (text.contains(".") && !text.contains(" ")) {
            url = "http://" + text;
        } else {
            url = AppSettings.getSearchUrl() + Uri.encode(text);
        }
        // Without a tab, newTab creates one and makes it current, so currentTab is non-null by the
        // requestFocus below. An existing tab is shown again first, in case the home view was up.
        if (currentTab == null) {
            newTab(url);
        } else {
            onWebViewAttached(currentTab);
            currentTab.loadUrl(url);
        }
        // Forced, so the field shows the resolved URL even while it still has focus from typing.
        updateUrl(url, true);
        currentTab.requestFocus();
    }

    WebView newTab(String url) {
        WebView tab = new WebView(hostActivity);
        // JavaScript, DOM storage and multiple windows are turned on; multiple-window support
        // makes a page's new windows reach onCreateWindow instead of loading in place.
        WebSettings settings = tab.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        tab.setWebViewClient(new TabClient());
        tab.setWebChromeClient(new TabChromeClient());
        // Added to tabs before attaching, so the refreshTabList inside onWebViewAttached already
        // lists the new tab and checks it.
        tabs.add(tab);
        onWebViewAttached(tab);
        // A null url leaves the tab blank for onCreateWindowRequest, where the requesting WebView
        // fills it.
        if (url != null) {
            tab.loadUrl(url);
        }
        return tab;
    }

    /** Drops the tab that the activity's back handling destroyed when it went home. */
    private void dropDestroyedTab() {
        // A non-null shownTab with no currentTab means the shown view was cleared outside this
        // fragment's own methods; it is taken out of tabs and the frame so it is not reused.
        if (currentTab == null && shownTab != null) {
            tabs.remove(shownTab);
            tabFrame.removeView(shownTab);
            shownTab = null;
        }
    }

    void closeTab(WebView tab) {
        dropDestroyedTab();
        // Returns for null or for a tab not in the list, so closing the same tab twice does
        // nothing.
        if (tab == null || !tabs.remove(tab)) {
            return;
        }
        // Removed from the frame before destroy, so the frame never holds a destroyed WebView.
        tabFrame.removeView(tab);
        if (tab == shownTab) {
            shownTab = null;
        }
        tab.destroy();
        // Closing the current tab shows the last tab in the list, or home when none remain. For
        // example, with tabs A, B, C and B current, closing B shows C.
        if (tab == currentTab) {
            currentTab = null;
            if (tabs.isEmpty()) {
                onHome();
            } else {
                onWebViewAttached(tabs.get(tabs.size() - 1));
            }
        }
        refreshTabList();
    }

    void closeAllTabs() {
        // destroyTabs leaves currentTab null, so onHome only swaps in the home view.
        destroyTabs();
        onHome();
        refreshTabList();
    }

    private void destroyTabs() {
        dropDestroyedTab();
        // Removes tabs from the front until the list is empty, taking each WebView out of the
        // frame before destroying it; both tab references end up null.
        while (!tabs.isEmpty()) {
            WebView tab = tabs.remove(0);
            tabFrame.removeView(tab);
            tab.destroy();
        }
        currentTab = null;
        shownTab = null;
    }

    private void refreshTabList() {
        tabTitles.clear();
        for (WebView tab : tabs) {
            // Each row shows the page title, or the URL when the title is empty; a tab with no URL
            // yet shows "null".
            String title = tab.getTitle();
            tabTitles.add(TextUtils.isEmpty(title) ? String.valueOf(tab.getUrl()) : title);
        }
        // Checks the row of currentTab; with no current tab the index is -1 and the selection is
        // cleared.
        int checked = tabs.indexOf(currentTab);
        if (checked >= 0) {
            tabList.setItemChecked(checked, true);
        } else {
            tabList.clearChoices();
        }
    }

    public void updateUrl(String url, boolean force) {
        // Without force, the text is not replaced while the field has focus, so page loads do not
        // overwrite what the user is typing.
        if (force || !searchField.hasFocus()) {
            searchField.setText(url);
        }
    }

    public void closeCustomView() {
        customViewHolder.hide();
    }

    /** Back with nothing left to go back to in the tab: closes it when others remain. */
    public boolean handleBackPress() {
        // With one tab left, or none, returns false so the caller handles back itself.
        if (currentTab != null && tabs.size() > 1) {
            closeTab(currentTab);
            return true;
        }
        return false;
    }

    private boolean startFileChooser() {
        // Accepts any openable file type; the result goes to the host activity with request code
        // 1.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        try {
            hostActivity.startActivityForResult(Intent.createChooser(intent, null), 1);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // BrowserCallbacks

    @Override
    public void onWebViewAttached(WebView webView) {
        // Drops any stale shown view first, then swaps the frame's child only when a different tab
        // is shown, so showing the same tab again keeps its view in place.
        dropDestroyedTab();
        if (shownTab != webView) {
            tabFrame.removeAllViews();
            tabFrame.addView(webView);
            shownTab = webView;
        }
        currentTab = webView;
        // Showing a tab hides the home view and brings back the drawer; the address field keeps
        // the user's text if it has focus.
        homeView.setVisibility(View.GONE);
        drawerLayout.setVisibility(View.VISIBLE);
        updateUrl(webView.getUrl(), false);
        refreshTabList();
    }

    @Override
    public void onHistoryUpdate(String title, String url) {
        refreshTabList();
    }

    @Override
    public void onPageLoaded(String title) {
        refreshTabList();
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        // The bar hides at 100, so a finished page leaves no bar behind.
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabUrlChanged(String url, boolean isExternalUrl) {
        // URLs that stay in the tab only update the address field. External ones go to another app
        // through ACTION_VIEW; when no app can take them, only the stack trace is printed.
        if (!isExternalUrl) {
            updateUrl(url, false);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> callback) {
        // A still-pending callback is answered with null first, so the earlier request is not left
        // waiting.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        // When no chooser can start, the callback is answered with null at once.
        if (!startFileChooser()) {
            filePathCallback = null;
            callback.onReceiveValue(null);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        customViewHolder.show(view, callback);
    }

    @Override
    public void onFullscreenExit() {
        customViewHolder.hide();
    }

    @Override
    public void onCreateWindowRequest(Message resultMsg) {
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // A fresh blank tab becomes current and is handed back through the transport; sendToTarget
        // lets the requesting WebView load the new window into it.
        transport.setWebView(newTab(null));
        resultMsg.sendToTarget();
    }

    @Override
    public void onTabClosed() {
        // Closes whatever tab is current; closeTab ignores null.
        closeTab(currentTab);
    }

    @Override
    public void onRefresh() {
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    @Override
    public Bitmap getFavicon() {
        return currentTab == null ? null : currentTab.getFavicon();
    }

    @Override
    public View getContentView() {
        return getView();
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void onBackPressed() {
        // Delegates to the host activity, so back goes through the activity's own handling.
        hostActivity.onBackPressed();
    }

    /** Shows the home view (the popular-music list); the current tab is closed as the back key does. */
    @Override
    public void onHome() {
        // Only the current tab is destroyed; other tabs stay in tabs and come back through the
        // drawer once a tab is shown again.
        if (currentTab != null) {
            tabs.remove(currentTab);
            tabFrame.removeView(currentTab);
            currentTab.destroy();
            currentTab = null;
            shownTab = null;
            refreshTabList();
        }
        drawerLayout.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
        // Clears the address field and the progress left by the closed page.
        updateUrl("", true);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        // TopListFragment is added once; later visits reuse the one already in the frame.
        if (getChildFragmentManager().findFragmentById(R.id.browser_home_frame) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.browser_home_frame, new TopListFragment()).commit();
        }
    }

    /** The full-screen view a page asks for (e.g. a video). */
    public final class CustomViewHolder {
        public boolean isShowing;
        private View view;
        private WebChromeClient.CustomViewCallback callback;

        void show(View customView, WebChromeClient.CustomViewCallback customViewCallback) {
            // Hides any earlier view first, so its callback hears onCustomViewHidden before the
            // new view replaces it.
            hide();
            view = customView;
            callback = customViewCallback;
            customViewFrame.addView(customView);
            customViewFrame.setVisibility(View.VISIBLE);
            // tabFrame stays hidden while the custom view is up, and hide restores it.
            tabFrame.setVisibility(View.GONE);
            isShowing = true;
        }

        public void hide() {
            // Returns when nothing is shown, so repeated hides do nothing.
            if (!isShowing) {
                return;
            }
            isShowing = false;
            customViewFrame.removeView(view);
            customViewFrame.setVisibility(View.GONE);
            tabFrame.setVisibility(View.VISIBLE);
            // State is cleared before the callback runs, so a callback that shows a new view is
            // not undone afterward.
            WebChromeClient.CustomViewCallback hidden = callback;
            view = null;
            callback = null;
            if (hidden != null) {
                hidden.onCustomViewHidden();
            }
        }
    }

    /** The strip of actions (home, refresh, tabs) under the address field. */
    public static final class Panel {
        final View view;

        Panel(View view) {
            this.view = view;
        }

        public boolean isOpen() {
            return view.getVisibility() == View.VISIBLE;
        }

        /**
         * Hides the panel before running then, which may be null for a plain close.
         */
        public void close(Runnable then) {
            view.setVisibility(View.GONE);
            if (then != null) {
                then.run();
            }
        }
    }

    final class TabClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http, https, about: and data: URLs stay in the tab, since false lets the WebView
            // load them. Any other scheme, such as mailto:, is treated as external and this load
            // is cancelled.
            if (URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url) || URLUtil.isDataUrl(url)) {
                return false;
            }
            onTabUrlChanged(url, true);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the current tab updates the address field; background tabs still load.
            if (view == currentTab) {
                onTabUrlChanged(url, false);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished load in any tab refreshes the drawer titles.
            onPageLoaded(view.getTitle());
        }
    }

    final class TabChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress from background tabs is ignored, so the bar reflects the tab on screen.
            if (view == currentTab) {
                BrowserFragment.this.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A new title from any tab refreshes the drawer rows.
            onHistoryUpdate(title, view.getUrl());
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Returning true tells WebView the app takes the request and will answer the callback.
            BrowserFragment.this.onShowFileChooser(callback);
            return true;
        }

        /** The file chooser of WebViews before API 21. */
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            // Follows the same start-or-answer-null handling as the newer path, but uses
            // uploadMessage.
            uploadMessage = callback;
            if (!startFileChooser()) {
                uploadMessage = null;
                callback.onReceiveValue(null);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            BrowserFragment.this.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            onFullscreenExit();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning true accepts the window; onCreateWindowRequest supplies the new tab
            // through resultMsg.
            onCreateWindowRequest(resultMsg);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // A page closing its window closes that tab; closeTab ignores a tab that is no longer
            // in tabs.
            closeTab(window);
        }
    }
}
