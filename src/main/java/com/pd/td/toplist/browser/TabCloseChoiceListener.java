/*
 * Maps the index of the picked dialog item to a BrowserFragment call; the dialog argument is not
 * used, and any index other than 0 or 1 does nothing.
 */
package com.pd.td.toplist.browser;

import android.content.DialogInterface;

/** The long-press-back choice of BrowserFragmentActivity: 0 closes the current tab, 1 all tabs. */
public final class TabCloseChoiceListener implements DialogInterface.OnClickListener {

    private final BrowserFragment fragment;

    public TabCloseChoiceListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.onTabClosed();
        } else if (which == 1) {
            fragment.closeAllTabs();
        }
    }
}
