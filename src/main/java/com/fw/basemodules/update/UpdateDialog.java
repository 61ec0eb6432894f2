/*
 * A plain Dialog for the update prompt. SelfUpdater's UpdateCheckTask fills a Builder with text,
 * listeners and views, then wires those views into an UpdateDialog and shows it.
 */
package com.fw.basemodules.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fw.basemodules.view.InnerScrollView;

public final class UpdateDialog extends Dialog {

	static boolean shown = false;

	/**
	 * These fields are static, so they hold the buttons of whichever dialog layout was inflated
	 * last.
	 */
	static TextView cancelButton;
	static TextView updateButton;
	
	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public static final class Builder{

        Context context;
		String versionName;
		String versionSize;
		String updateTime;
		String whatsNew;
		String cancelText;
		String updateText;
		String downloadUrl;
		DialogInterface.OnClickListener positiveListener,negativeListener;

		ScrollView scrollParent;
		InnerScrollView innerScroll;

		TextView versionNameView,versionSizeView,updateTimeView,
						whatsNewView;
		TextView failedButton;

		public Builder(android.content.Context context) {
			this.context = context;
		}
		
	}

}
