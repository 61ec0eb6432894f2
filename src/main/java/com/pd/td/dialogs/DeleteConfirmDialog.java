/*
 * Shows a two-button confirmation dialog whose message depends on mode: 1 gives the folder-delete
 * text, 0 gives the general delete text, and any other value gives an empty message. Only the
 * positive button has a handler, and it forwards to confirmListener, which the caller should set
 * before the user taps OK.
 */
package com.pd.td.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.td.R;

public final class DeleteConfirmDialog {
	
	TextView messageView;
	private Dialog dialog;
	private Context context;
	private int mode;
	
	public View.OnClickListener confirmListener;

	public DeleteConfirmDialog(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		// Stays empty for any mode other than 0 or 1.
		String message = "";
		
		if(this.mode == 1){
			message = this.context.getResources().getString(R.string.delete_folder_msg);
		}
		else if (this.mode == 0) {
			message = this.context.getResources().getString(
					R.string.delete_dialog_msg1);
		}
		
		dialog = new MaterialDialog.Builder(this.context)
				.content(message)
				.contentColor(this.context.getResources().getColor(R.color.black_333333))
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public final void onClick(MaterialDialog materialDialog, DialogAction which) {
						// With no listener set, OK only closes the dialog.
						if (confirmListener != null) {
							confirmListener.onClick(messageView);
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
