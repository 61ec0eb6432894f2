/*
 * Builds a dialog about granting access to the external SD card. Its OK button launches the system
 * folder picker with request code 42 on Lollipop and later, so the result comes back through the
 * host activity's onActivityResult, and both buttons dismiss the dialog. The constructor sets
 * errorState to true, so the retry layout is the one applied: error title, Retry button, Cancel
 * button and divider visible, guide icon hidden. The other branch gives the first-time layout,
 * showing the guide icon and only an OK button.
 */
package com.pd.td.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pd.td.R;

public final class SdCardPermissionDialog {
	public ViewGroup root;
	public Dialog dialog;
	
	
	Activity activity;
	
	LayoutInflater inflater;
	
	public int screenWidth;
	int screenHeight;
	TextView okButton;
	TextView cancelButton;
	ImageView iconView;

	View divider;

	/** 存在错误状态 */
	boolean errorState;

	TextView titleView;
	TextView messageView;
	
	public SdCardPermissionDialog( Activity activity) {
		this.activity = activity;

		// 默认错误状态
		this.errorState = true;
		
		dialog = new Dialog(activity, R.style.CustomDialogTheme);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Screen size is captured once at construction and is not updated if the display later
		// changes.
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		this.screenWidth = outMetrics.widthPixels;
		this.screenHeight = outMetrics.heightPixels;

		this.inflater = LayoutInflater.from(this.activity);

		this.root = (ViewGroup) this.inflater.inflate(R.layout.dialog_exsdcard_permission_hint, null);
		this.okButton = this.root.findViewById(R.id.ok);
		this.cancelButton = this.root.findViewById(R.id.dialog_cancel);
		this.titleView = this.root.findViewById(R.id.exsdcard_permission_dialog_title);
		this.messageView = this.root.findViewById(R.id.exsdcard_permission_dialog_msg);
		this.iconView = this.root.findViewById(R.id.exsdcrad_permission_guide_icon);
		
		this.divider = this.root.findViewById(R.id.divider);
		
		this.okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				Activity activity = SdCardPermissionDialog.this.activity;
				// ACTION_OPEN_DOCUMENT_TREE exists only from API 21, so on older devices OK just
				// closes the dialog.
				boolean lollipop = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
				if (lollipop) {
					try {
						// The activity must check for request code 42 in onActivityResult to pick
						// up the chosen folder. Failure to start the picker is ignored.
						activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
					} catch (Exception e) {
					}
				}
				// Runs whether or not the picker started.
				dismiss();
			}
		});
		this.cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				dismiss();
			}
		});
		
		// Always true at this point, because the constructor sets it just above.
		if (this.errorState) {
			
			this.iconView.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.VISIBLE);
			this.divider.setVisibility(View.VISIBLE);
			// 没有给予权限, 再次给予权限
			this.titleView.setText(this.activity.getString(R.string.exsdcard_permission_dialog_error_title));
			this.okButton.setText(this.activity.getString(R.string.retry));
			this.messageView.setText(this.activity.getString(R.string.exsdcard_permission_dialog_hint_msg2));
			
		} else {
			
			// 首次给予权限
			this.iconView.setVisibility(View.VISIBLE);
			// The first-time layout hides Cancel and the divider, which leaves OK as the only
			// button.
			this.cancelButton.setVisibility(View.GONE);
			this.divider.setVisibility(View.GONE);
			
			this.titleView.setText(this.activity.getString(R.string.exsdcard_permission_dialog_hint_title));
			this.okButton.setText(this.activity.getString(R.string.ok));
			this.messageView.setText(this.activity.getString(R.string.exsdcard_permission_dialog_hint_msg1));
			
		}
	}

	public final void dismiss() {
		if (this.dialog != null)
			this.dialog.dismiss();
	}
}
