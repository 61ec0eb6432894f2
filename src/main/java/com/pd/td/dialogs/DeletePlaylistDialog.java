/*
 * Shows an OK/Cancel dialog for deleting playlists, with the text chosen by mode: 0 and 1 pick two
 * different strings, and any other value leaves the text empty. Pressing OK calls the public
 * confirmListener if one was set before the tap. Both buttons use the accent color.
 */
package com.pd.td.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.td.R;

public final class DeletePlaylistDialog {

	TextView titleView;
	private MaterialDialog dialog;
	private int mode;

	public View.OnClickListener confirmListener;

	public DeletePlaylistDialog(Context context, int mode) {
		this.mode = mode;
		// Shown as the dialog's content, not its title. It stays empty when mode is neither 0 nor
		// 1.
		String title = "";

		if (this.mode == 0) {
			title = context.getResources().getString(R.string.delete_playlist_dialog_title1);
		} else if (this.mode == 1) {
			title = context.getResources().getString(R.string.delete_playlist_dialog_title2);
		}

		dialog = new MaterialDialog.Builder(context)
				.content(title)
				.contentColor(context.getResources().getColor(R.color.black_333333))
				.negativeColor(context.getResources().getColor(R.color.colorAccent))
				.positiveColor(context.getResources().getColor(R.color.colorAccent))
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public final void onClick(MaterialDialog materialDialog, DialogAction which) {
						// Only the positive button reaches the caller. Cancel has no handler here.
						if (confirmListener != null) {
							confirmListener.onClick(titleView);
						}
					}

				})
				.build();

	}

	public final void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

}
