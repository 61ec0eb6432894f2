/*
 * Shows the player's queue in a bottom sheet with a count, a clear button and a close button. The
 * host passes the sheet through setupBottomSheet, and onActivityCreated calls loadQueue. loadQueue
 * starts QueueLoadTask, which builds the adapter from QueueProvider in doInBackground and, in
 * onPostExecute, attaches it, scrolls to the last entry and shows the count. A listener set on the
 * adapter keeps the count in step and dismisses the sheet when the queue becomes empty. Clearing
 * asks for confirmation first, then empties the list, dismisses the sheet, clears the player queue
 * and resets its modes.
 */
package com.pd.td.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.fw.basemodules.utils.BackgroundTask;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.adapters.PlayingQueueAdapter;
import com.pd.td.data.QueueProvider;
import com.pd.td.dialogs.DeletePlaylistDialog;

public class PlayingQueueBottomSheetFragment extends Fragment{
	private RecyclerView recyclerView;
	/**
	 * Stays null until QueueLoadTask has finished; each loadQueue call replaces it.
	 */
	public PlayingQueueAdapter queueAdapter;
	TextView  countView;
	/**
	 * Null until setupBottomSheet is called, so every use checks it first.
	 */
	BottomSheetLayout bottomSheet;
	
	public final void setupBottomSheet(BottomSheetLayout bottomSheet) {
		this.bottomSheet = bottomSheet;
		
		// The sheet opens to 66 percent of the height and not full screen.
		bottomSheet.setPeekHeightPercent(66);
		bottomSheet.setFullScreenShow(false);
		bottomSheet.setIgnoreTouchEvent(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.player_queue_list, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.queue_recyclerview);
		countView = (TextView) rootView.findViewById(R.id.queue_counts);
		final View actionView = rootView.findViewById(R.id.queue_clear);
		
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DeletePlaylistDialog deletePlaylistDialog = new DeletePlaylistDialog(getActivity(),1);
				deletePlaylistDialog.confirmListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The visible list is emptied first, then the sheet is dismissed, then the
						// player queue is cleared and its modes reset.
						// The adapter is null while the first queue load is still running.
						PlayingQueueAdapter adapter = queueAdapter;
						if (adapter != null) {
							adapter.songs.clear();
							adapter.notifyDataSetChanged();
						}
						if(bottomSheet!= null) {
							bottomSheet.dismissSheet(null);
						}
						
						// Queue reset leaves repeat mode 2 and shuffle mode 0; the count shows
						// "(0)" without waiting for the adapter listener.
						MusicPlayer.clearQueue();
						MusicPlayer.setRepeatMode(2);
						MusicPlayer.setShuffleMode(0);
						countView.setText("(" + 0 + ")");
					}
				};
				deletePlaylistDialog.show();
			}
		});
		rootView.findViewById(R.id.close_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bottomSheet!= null) {
					bottomSheet.dismissSheet(null);
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadQueue();
	}
	
	/**
	 * Must run after onCreateView, since it uses recyclerView. The layout manager is set once, but
	 * each call starts a new load.
	 */
	public final void loadQueue() {
		if(recyclerView.getLayoutManager() == null) {
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		}
		if(getActivity() != null)
			new QueueLoadTask().execute("");
	}
	
	final class QueueLoadTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Object doInBackground(Object... args) {
			String result = null;
			// Result stays null when detached, so onPostExecute leaves the list untouched.
			if(getActivity() != null) {
				queueAdapter = new PlayingQueueAdapter((AppCompatActivity) getActivity(), QueueProvider.getQueue(getActivity()));
				result = "Executed";
			}
			return result;
		}
		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				recyclerView.setAdapter(queueAdapter);
				// Jumps to the last queue position, using the player's queue size rather than the
				// adapter's count.
				recyclerView.scrollToPosition(MusicPlayer.getQueueSize() - 1);
				countView.setText("(" + queueAdapter.getItemCount() + ")");
				
				// Attached after the first count is shown, so later adds or removals keep "(n)"
				// current.
				queueAdapter.listener = new PlayingQueueAdapter.QueueChangeListener() {
					@Override
					public void onQueueChanged() {//queue数据变了，播放队列有点变化
						countView.setText("(" + queueAdapter.getItemCount() + ")");
						if(queueAdapter.getItemCount() == 0) {//说明队列清空了
							// An empty queue leaves nothing to show, so the sheet is closed.
							if(bottomSheet!= null) {
								bottomSheet.dismissSheet(null);
							}
						}
					}
				};
			}
		}
	}
}
