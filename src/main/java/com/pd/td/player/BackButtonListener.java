/*
 * Passes a click to the hosting activity's onBackPressed, so the button behaves like the system
 * back key.
 */
package com.pd.td.player;

import android.view.View;

final
class BackButtonListener implements View.OnClickListener {
    final PlayerFragment fragment;

    BackButtonListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }

}
