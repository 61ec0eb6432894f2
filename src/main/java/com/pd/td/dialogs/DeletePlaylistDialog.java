package com.pd.td.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pd.td.R;

/**
 * Confirmation dialog. Modes 0 and 1 pick the title, and any other mode leaves it empty.
 */
public final class DeletePlaylistDialog {

	TextView titleView;
	private com.afollestad.materialdialogs.f dialog;
	private int mode;

	public View.OnClickListener confirmListener;

	public DeletePlaylistDialog(Context context, int mode) {
		this.mode = mode;
		String title = "";

		if (this.mode == 0) {
			title = context.getResources().getString(R.string.delete_playlist_dialog_title1);
		} else if (this.mode == 1) {
			title = context.getResources().getString(R.string.delete_playlist_dialog_title2);
		}

		dialog = new com.afollestad.materialdialogs.f.a_2(context)
				.b(title)
				.b(context.getResources().getColor(R.color.black_333333))
				.f(context.getResources().getColor(R.color.colorAccent))
				.e(context.getResources().getColor(R.color.colorAccent))
				.d(R.string.ok)
				.g(R.string.cancel)
				.a(new com.afollestad.materialdialogs.f.i() {

					@Override
					public final void a() {
						// The listener is read at click time, so it may be set after construction.
						if (confirmListener != null) {
							// titleView is never assigned in this class, so the listener receives
							// a null view.
							confirmListener.onClick(titleView);
						}
					}

				})
				.d();

	}

	public final void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

}
