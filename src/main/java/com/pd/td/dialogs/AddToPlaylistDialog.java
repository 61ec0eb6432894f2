/*
 * Shows the user's playlists with an extra "create playlist" row placed at position 0. Tapping
 * that row opens a PlaylistNameDialog in create mode for the same song ids. Tapping any other row
 * adds the songs to that playlist through MusicPlayer.addToPlaylist. In both cases this dialog is
 * then dismissed, and the public listener is passed along to whichever path runs. The context must
 * be an Activity, because row views are inflated through a cast to Activity.
 */
package com.pd.td.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.data.PlaylistRepository;
import com.pd.td.listeners.Callback;
import com.pd.td.models.Playlist;
import com.pd.td.models.Song;
import com.pd.td.util.MusicUtils;

import java.util.List;

public final class AddToPlaylistDialog {
	
	Dialog dialog;
	long[] songIds;
	public Callback listener;

	public AddToPlaylistDialog(final Context context, Song song) {
		// A null song becomes an empty id array, so the create path only creates an empty
		// playlist.
		this(context, (song == null ? (new long[0]) : (new long[] {song.id})));
	}

	public AddToPlaylistDialog(final Context context, long[] songIds) {
		
		this.songIds = songIds;
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_playlist, null);
		final ListView listView = (ListView)contentView.findViewById(R.id.playlist_lv);
		List<Playlist> playlist = PlaylistRepository.getAllPlaylists(context);
		String create_newplaylist = context.getResources().getString(R.string.create_playlist_dialog_title);
		// A placeholder Playlist with id 0 and a song count of 0 is inserted at index 0 of the
		// repository's list. The position-0 checks in getView and onItemClick depend on it being
		// there.
		playlist.add(0, new Playlist(0, create_newplaylist, 0));
		listView.setAdapter(new ArrayAdapter<Playlist>(context, 0, playlist) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				Playlist playlist = getItem(position);
				View view = null;
				TextView titleView, summaryView;
				ImageView iconView;
				
				// A new row view is inflated on every call, and convertView is never reused.
				view = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_add_playlist_item, parent, false);
				titleView = (TextView)view.findViewById(R.id.add_playlist_item_title);
				summaryView = (TextView)view.findViewById(R.id.add_playlist_item_summary);
				iconView = (ImageView)view.findViewById(R.id.add_playlist_item_icon);

				if (null != playlist) {
					if (0 == position) {
						
						// 创建新播放列表, 添加到所有播放列表处UI
						titleView.setText(playlist.name);
						
						// The summary is hidden for the create row, so the song-count text set
						// below is not visible.
						summaryView.setVisibility(View.GONE);
						iconView.setImageResource(R.drawable.ic_action_add_playlist);
						summaryView.setText(MusicUtils.getQuantityText(context, R.plurals.Nsongs, playlist.songCount));
						
					} else {
						
						iconView.setImageResource(R.drawable.ic_local_playlist);
						com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
						// The icon is the album art for the album of the playlist's first song.
						// When getFirstSongId returns 0, or the image fails to load, the playlist
						// icon is shown instead.
						String uri = MusicUtils.getAlbumArtUri(getFirstSongId(context, playlist.id)).toString();
						com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
						options.cacheInMemory(true);
						options.showImageOnFail(R.drawable.ic_local_playlist);
						imageLoader.displayImage(uri, iconView, options.build());
						
						summaryView.setVisibility(View.VISIBLE);
						titleView.setText(playlist.name);
						
						summaryView.setText(MusicUtils.getQuantityText(context, R.plurals.Nsongs, playlist.songCount));
						
					}
				}
				
				return view;
			}
		}); 

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" }) 
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {

				// Index 0 is always the placeholder row added above.
				if (0 == index) {

					// Mode 0 selects create in PlaylistNameDialog. The playlist name and id
					// arguments are unused in that mode.
					PlaylistNameDialog playlistNameDialog = new PlaylistNameDialog(context, AddToPlaylistDialog.this.songIds, 0, null, 0);
					if (listener != null)
						playlistNameDialog.listener = listener;
					playlistNameDialog.show();
				} else {

					Playlist p = (Playlist) listView.getAdapter().getItem(index);
					if (p != null) {
						// add to playlist
						MusicPlayer.addToPlaylist(context, AddToPlaylistDialog.this.songIds, p.id, listener);
					}
				}

				// Dismissal happens after either branch. The name dialog is a separate dialog, so
				// it stays open.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.setContentView(contentView);
	}

	public final void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/** 获取播放列表第一首歌曲的专辑id */
	static long getFirstSongId(Context context, long playlistId) {
		// Returns the first song's albumId, or 0 when the playlist is empty or loading it throws.
		long firstSongId = 0;
		try {
			List<Song> songs = PlaylistRepository.getPlaylistSongs(context, playlistId);
			if (songs.size() > 0) {
				firstSongId = songs.get(0).albumId;
			}
		} catch (Exception ignored) {
		}
		return firstSongId;
	}
}
