/*
 * Opens the fragment's bottom sheet with the queue anchor view as its content when clicked.
 */
package com.pd.td.player;

import android.view.View;

final
class QueueButtonListener implements View.OnClickListener {
    final PlayerFragment fragment;

    QueueButtonListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.bottomSheet.showWithSheetView(fragment.queueAnchor);
    }

}
