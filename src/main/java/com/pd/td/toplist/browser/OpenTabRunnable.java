/*
 * Keeps the fragment and address given at construction and passes the address to the fragment's
 * newTab only when run, so opening the tab can wait until the runnable is executed.
 */
package com.pd.td.toplist.browser;

/** Opens an address handed back to BrowserFragmentActivity in a new tab. */
public final class OpenTabRunnable implements Runnable {

    private final BrowserFragment fragment;
    private final String url;

    public OpenTabRunnable(BrowserFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        fragment.newTab(url);
    }
}
