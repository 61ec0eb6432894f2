/*
 * A vertical linear layout manager for the playlist list that, after each layout pass, decides
 * whether the owning fragment's fast scroller is shown. It reads the fragment's package-visible
 * adapter and fastScroller fields directly. Any exception thrown during the layout or the check is
 * swallowed.
 */
package com.pd.td.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class PlaylistLayoutManager extends LinearLayoutManager {

  final PlaylistsFragment fragment;

  PlaylistLayoutManager(PlaylistsFragment fragment, Context context) {
    super(context, LinearLayoutManager.VERTICAL, false);

    this.fragment = fragment;
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    try {
      super.onLayoutChildren(recycler, state);

      final int firstItemPosition = findFirstVisibleItemPosition();

      // The count check only runs while the list sits at the top. With items 0 to 7 visible,
      // itemsShown is 8, so the scroller appears only when the adapter holds more than 16 items.
      if (firstItemPosition == 0) {
        int lastItemPosition = findLastVisibleItemPosition();
        int itemsShown = lastItemPosition - firstItemPosition + 1;

        if (fragment.adapter.getItemCount() > (itemsShown * 2)) {
          fragment.fastScroller.setVisibility(View.VISIBLE);
        } else {
          fragment.fastScroller.setVisibility(View.GONE);
        }

      } else if (firstItemPosition == RecyclerView.NO_POSITION) {
        // NO_POSITION means no child was laid out, for example with an empty list. Any other first
        // position leaves the visibility as it was.
        fragment.fastScroller.setVisibility(View.GONE);
      }
    } catch (Exception ignored) {
    }
  }

}
