/*
 * Wraps SelfUpdater.checkUpdate in a Runnable so the download-and-notify check can run on any
 * thread.
 */
package com.fw.basemodules.update;

import android.content.Context;

public final class UpdateCheckRunnable implements Runnable {

	final Context context;

	public UpdateCheckRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		SelfUpdater.checkUpdate(context);
	}
}
