/*
 * Collects a playlist name in a text-input dialog. Mode 0 creates a playlist; any other mode
 * renames the playlist with playlistId. Both public constructors lead to the five-argument one,
 * and the shorter one supplies an empty id array. When the user submits, create calls
 * MusicPlayer.createPlaylist and, if song ids were given, adds them to the new playlist; rename
 * calls MusicPlayer.renamePlaylist. Failures produce a toast, and success calls
 * listener.onComplete when a listener is set. show() displays the dialog and then asks for the
 * soft keyboard.
 */
package com.pd.td.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.analytics.Analytics;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.listeners.Callback;

public final class PlaylistNameDialog {
	int mode;
	long playlistId;
	long[] songIds;
	private Context context;
	private MaterialDialog dialog;
	public Callback listener;
	private String playlistName;

	public PlaylistNameDialog(final Context context, int mode, String playlistName, long playlistId) {
		// The byte argument only selects the private overload and carries no value.
		this(context, mode, playlistName, playlistId, (byte)0);
	}

	private PlaylistNameDialog(final Context context, int mode, String playlistName, long playlistId, byte unused) {
		this(context, new long[0], mode, playlistName, playlistId);
	}

	public PlaylistNameDialog(final Context context, long[] songIds, int mode, String playlistName, long playlistId) {
		this.songIds = songIds;
		this.mode = mode;
		this.playlistName = playlistName;
		this.context = context;
		this.playlistId = playlistId;

		String hint = null;
		String title = null;
		String pos = null;
		String prefill = null;
		if (this.mode == 0) {
			hint = context.getString(R.string.create_playlist_dialog_hint);
			title = context.getString(R.string.create_playlist_dialog_title);
			pos = context.getString(R.string.create_playlist_dialog_btn_create);
		} else {
			// Rename playlist
			title = context.getString(R.string.rename_playlist_dialog_title);
			pos = context.getString(R.string.rename_playlist_dialog_btn_rename);
			// Rename pre-fills the current name and shows no hint. Create starts empty and shows a
			// hint.
			prefill = this.playlistName;
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(title).widgetColor(context.getResources().getColor(R.color.black_333333));
		builder.positiveText(pos).negativeText(R.string.action_cancel);
		builder.input(hint, prefill, new MaterialDialog.InputCallback() {

			@Override
			public final void onInput(MaterialDialog materialDialog, CharSequence str) {
				int status = -1;
				if (PlaylistNameDialog.this.mode == 0) {
					// Create playlist
					long id = MusicPlayer.createPlaylist(context, str.toString());
					// Create treats -1 as failure and any other id as success.
					status = (id != -1 ? 0 : 1);
					if (status == 0) {
						// With no songs, the user gets a "Created" toast. Otherwise the songs are
						// added with a null callback, so only this dialog's listener is notified.
						if (PlaylistNameDialog.this.songIds == null || PlaylistNameDialog.this.songIds.length == 0)
							Toast.makeText(context, "Created playlist", Toast.LENGTH_SHORT).show();
						else
							MusicPlayer.addToPlaylist(context, PlaylistNameDialog.this.songIds, id, null);
						if (listener != null)
							listener.onComplete();
					} else {
						Toast.makeText(context, "Unable to create playlist", Toast.LENGTH_SHORT).show();
					}
					// Logged for every create attempt, whether it succeeded or failed.
					Analytics.logEvent(context, "playlist", "playlistNew");
				} else {
					// Rename playlist
					long id = MusicPlayer.renamePlaylist(context, str.toString(), PlaylistNameDialog.this.playlistId);
					// Rename requires a result above 0, which is stricter than create: a result of
					// 0 counts as failure here but as success for create.
					status = (id > 0 ? 0 : 1);
					if (status == 0) {
						if (listener != null)
							listener.onComplete();
					} else {
						Toast.makeText(context, "Unable to rename playlist", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		dialog = builder.build();
		// The input's color and size are set after build(), because the input field exists only
		// once the dialog has been built.
		dialog.getInputEditText().setTextColor(context.getResources().getColor(R.color.black_333333));
		dialog.getInputEditText().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	public final void show() {
		if (dialog != null) {
			dialog.show();
			// Called after show() so the input field is attached when the keyboard is requested.
			// SHOW_IMPLICIT marks the request as implicit rather than user-forced.
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
