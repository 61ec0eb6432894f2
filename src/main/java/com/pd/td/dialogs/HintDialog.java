/*
 * Builds a one-button hint dialog and shows it right away from the constructor. state is always
 * set to 1, so only the first branch ever runs. That branch also stores isFirstDownloadMusic as
 * false in preferences. The dialog cannot be closed by touching outside it, and it is shown only
 * when the context is an Activity that is not finishing.
 */
package com.pd.td.dialogs;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pd.td.R;
import com.pd.td.util.DefaultPreferences;

import java.text.SimpleDateFormat;

public final class HintDialog {

	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");

	public MaterialDialog dialog;
	public Context context;
	private int state; 
	private String title;

	public HintDialog(Context context) {
		
		this.context = context;
		// Fixed at 1, which makes the state 3 and state 4 branches unreachable as written.
		this.state=1;
		this.title=null;
		
		
		if(this.state == 1)
		{
			// 显示一次后，标记首次下载提示已显示
			dialog = new MaterialDialog.Builder(this.context)
					.content(this.context.getString(R.string.rate_dialog_hint))
					.contentColor(this.context.getResources().getColor(R.color.black_333333))
					.positiveText(R.string.ok)
					.build();
			// The flag is written as soon as the dialog is built, even when the checks below stop
			// it from being shown.
			DefaultPreferences.getInstance(this.context).preferences.edit().putBoolean("isFirstDownloadMusic", false).apply();
		}
		
		else if(this.state == 3)
		{
			dialog = new MaterialDialog.Builder(this.context)
					.content(this.context.getString(R.string.dl_hint3))
					.contentColor(this.context.getResources().getColor(R.color.black_333333))
					.positiveText(R.string.ok)
					.build();
		}
		else if(this.state == 4)
		{
			dialog = new MaterialDialog.Builder(this.context)
					.title(this.context.getString(R.string.dl_hint_title))
					.content(this.context.getString(R.string.dl_hint2))
					.contentColor(this.context.getResources().getColor(R.color.black_333333))
					.positiveText(R.string.ok)
					.build();
		}
		

		// The user must press OK to close it.
		dialog.setCanceledOnTouchOutside(false);
		// Showing a dialog needs a live Activity window. For any other context, or an Activity
		// that is finishing, the dialog is built but never shown.
		if (!(context instanceof Activity))
			return;
		if (((Activity) context).isFinishing())
			return;
		dialog.show();
	}

	
}
