/*
 * Downloads new app versions and offers them for install. checkUpdate compares the installed
 * version code with VersionManager's info; when the app is current it deletes any stale APK,
 * otherwise it downloads the APK into the files directory, records its path under
 * NEW_VERSION_INSTALL_PATH and posts a notification. That notification reopens the launcher
 * activity with SHOW_UPDATE_DIALOG, which the constructor reads as forceShow. UpdateCheckTask then
 * checks that the recorded file exists, at most once per 24 hours unless forced, and either
 * installs it directly or shows an UpdateDialog. The dialog field lets a dialog that is already
 * showing be reused.
 */
package com.fw.basemodules.update;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.basemodules.AppConfig;
import com.fw.basemodules.Constants;
import com.fw.basemodules.R;
import com.fw.basemodules.model.VersionInfo;
import com.fw.basemodules.utils.BackgroundTask;
import com.fw.basemodules.utils.DeviceUtils;
import com.fw.basemodules.utils.PrefsStore;
import com.fw.basemodules.config.VersionManager;
import com.fw.basemodules.view.InnerScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class SelfUpdater{

	Context context;
	UpdateDialog dialog;
	public UpdateCheckTask updateTask;
	
	boolean forceShow;
	
	public SelfUpdater(Context c, Intent data){
		this.context = c;
		// A null intent means false. The update notification's intent sets this extra to true,
		// which bypasses the 24-hour gate.
		forceShow = data == null ? false : data.getBooleanExtra("SHOW_UPDATE_DIALOG", false);
	}
	
	/**
	 * Returns the version info only when a newer version exists, even if its download fails;
	 * otherwise returns null.
	 */
	public static VersionInfo checkUpdate(Context context){
		PrefsStore prefs;
		VersionInfo re = null;
		VersionInfo info = VersionManager.getInstance(context).getVersionInfo();
		if(info != null && info.downloadUrl != null && info.downloadUrl.length() != 0){
			prefs = PrefsStore.getInstance(context);
			String oldPath = prefs.getInstallPath();
			// The app is already current, so the previously downloaded APK is deleted and its path
			// cleared, and UpdateCheckTask will find nothing to offer.
			if(DeviceUtils.getVersionCode(context) >= info.versionCode){
				if(oldPath != null && oldPath.length() !=0){
					try{
						File file = new File(oldPath);
						file.delete();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				prefs.putString("NEW_VERSION_INSTALL_PATH", "");
			}else{
				re = info;
				// Takes the text after the last '/' in the URL. For example, versionCode 12 and
				// ".../app.apk" give "12__app.apk", so downloads of different versions get
				// different names.
				String pathName = info.downloadUrl.substring(info.downloadUrl.lastIndexOf('/')+1, info.downloadUrl.length());
				/*文件名：版本号__文件名*/
				String fileName = info.versionCode+ "__" +pathName;
				File dest = new File(context.getFilesDir(), fileName);
				// Downloads when the file is missing or no path is recorded. The path is cleared
				// first and set only after a full download, so a partial download is never
				// recorded as installable.
				if(!dest.exists() || oldPath.length() == 0){
					File d = context.getFilesDir();
					if(!d.exists()){
						d.mkdir();
					}
					prefs.putString("NEW_VERSION_INSTALL_PATH", "");
					boolean res = downloadFile(context, info.downloadUrl, fileName);
					if(res){
						prefs.putString("NEW_VERSION_INSTALL_PATH", dest.getAbsolutePath());
						try{
							NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Cancels any earlier notification with the same id before posting the
							// new one.
							nm.cancel(-898989);

							Constants constants = AppConfig.getInstance(context).constants;
							String title = context.getString(R.string.notification_self_update_summary,DeviceUtils.getAppName(context));
							String text = context.getString(R.string.notification_self_update_descr);
							
							

							NotificationCompat.Builder mBuilder = 
									new NotificationCompat.Builder(context)
									.setContentText(text)
									.setContentTitle(title)
									.setSmallIcon(constants.getNotificationIcon())
									.setAutoCancel(true)
									.setPriority(Integer.MAX_VALUE);
							NotificationManagerCompat.from(context);

							Intent notifyIntent =
									new Intent(context, constants.getLauncherActivity());
							notifyIntent.putExtra("SHOW_UPDATE_DIALOG", true);
							// Clearing the task restarts the launcher activity, so it receives
							// SHOW_UPDATE_DIALOG in a new intent.
							notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);

							PendingIntent notifyPendingIntent = 
									PendingIntent.getActivity(
											context, 
											0, 
											notifyIntent, 
											0);
							mBuilder.setContentIntent(notifyPendingIntent);

							NotificationManager mNotificationManager =
									(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.notify(-898989, 
									mBuilder.build());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}

		}
		return re;
	}

	@SuppressLint({"WorldReadableFiles"}) 
	private static boolean downloadFile(Context context, String filePath, String fileName) {
		boolean re = false;
		URL url;
		HttpURLConnection urlc = null;
		FileOutputStream os = null;
		InputStream is = null;
		try {
			url = new URL(filePath);
			urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();

			os = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			is = urlc.getInputStream();

			byte bytes[] = new byte[1024];
			int offset;
			// read returns -1 at end of stream, and a return of 0 also ends the loop.
			while ((offset = is.read(bytes)) > 0) {
				os.write(bytes, 0, offset);
			}
			re = true;
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (ProtocolException pe) {
			pe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		return re;
	}
	
	/**
	 * The fields are filled in doInBackground and read in onPostExecute. Callers set showIfLatest
	 * and forceCheck before the task runs.
	 */
	public final class UpdateCheckTask extends BackgroundTask{ 
		PrefsStore prefs;
		File apkFile;
		
		VersionInfo versionInfo;
		
		boolean showIfLatest = false;
		boolean forceCheck = false;

		public UpdateCheckTask() {
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			prefs = PrefsStore.getInstance(context);
			boolean need = false;
			// 24*3600*1000 = 86,400,000 ms since UD_DG_SH_LT, which is written only after the
			// dialog is shown. If the dialog was shown at time T, a check at T+10h does nothing
			// unless forceShow or forceCheck is set.
			if( forceShow || System.currentTimeMillis() - prefs.getLong("UD_DG_SH_LT", 0l) >= 24*3600*1000 || forceCheck){
				versionInfo = VersionManager.getInstance(context).getVersionInfo();
				if(versionInfo == null || versionInfo.downloadUrl == null || versionInfo.downloadUrl.length() == 0){
					
				}else{
					if(DeviceUtils.getVersionCode(context) >= versionInfo.versionCode){
					}else{
						String oldPath = prefs.getInstallPath();
						// Depends on the path checkUpdate recorded. When that path is empty, the
						// File does not exist and need stays false.
						apkFile = new File(oldPath);
						if(apkFile.exists()){
							need = true;
						}
					}
				}//version check
			}//time check
			return need;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// When there is nothing to install, a toast appears only if the caller asked for it
			// through showIfLatest.
			if (!(Boolean)result) {
				if (showIfLatest) {
					Toast.makeText(context, R.string.Is_Newest_Version, Toast.LENGTH_LONG).show();
				}
			}else{
				// forceInstall skips the dialog and does not update the last-shown timestamp.
				if(versionInfo.forceInstall){
					DeviceUtils.installApk(context, apkFile.getAbsolutePath());
				}else{
					final File apk = apkFile;
					UpdateDialog current;
					// A dialog that is already showing is kept instead of building a second one.
					if((SelfUpdater.this.dialog != null && SelfUpdater.this.dialog.isShowing()) || versionInfo == null || prefs == null){
						current = SelfUpdater.this.dialog;
					}else{
						final UpdateDialog.Builder builder = new UpdateDialog.Builder(context);
						builder.versionName = DeviceUtils.getAppName(builder.context) + " " + versionInfo.versionName;
						builder.versionSize = builder.context.getString(R.string.update_size, versionInfo.size);
						builder.updateTime = builder.context.getString(R.string.update_time, versionInfo.updateTime);
						builder.whatsNew = versionInfo.whatsNew;
						builder.downloadUrl = versionInfo.downloadUrl;
						UpdateDialog.shown = true;
						builder.positiveListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								DeviceUtils.installApk(context, apk.getAbsolutePath());
								di.dismiss();
							}
						};
						builder.negativeListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								di.dismiss();
							}
						};
						LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final UpdateDialog updateDialog = new UpdateDialog(builder.context, R.style.prompt_dialog);
						View view = inflater.inflate(R.layout.bm_update_dialog, null);
						if(builder.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
							/*竖屏时左右留出屏幕宽度的1/20*/
							int padding = DeviceUtils.getScreenSize(builder.context)[0] / 20;
							view.setPadding(padding, 0, padding, 0);
						}
						updateDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						builder.versionNameView = (TextView) view.findViewById(R.id.update_version_name);
						builder.versionSizeView = (TextView) view.findViewById(R.id.update_version_size);
						builder.updateTimeView = (TextView) view.findViewById(R.id.update_update_time);
						builder.whatsNewView = (TextView) view.findViewById(R.id.update_what_new);
						builder.failedButton = (TextView) view.findViewById(R.id.update_failed_btn);
						// These button views are stored in UpdateDialog's static fields, so each
						// new dialog replaces the previous dialog's buttons.
						UpdateDialog.cancelButton = (TextView) view.findViewById(R.id.update_cancel_btn);
						UpdateDialog.updateButton = (TextView) view.findViewById(R.id.update_update_btn);
						builder.scrollParent = (ScrollView) view.findViewById(R.id.scrollView_parent);
						builder.innerScroll = (InnerScrollView) view.findViewById(R.id.scrollView_inner);
						builder.innerScroll.setParentScrollView(builder.scrollParent);
						if(!TextUtils.isEmpty(builder.versionName)){
							builder.versionNameView.setText(builder.versionName);
						}
						if(!TextUtils.isEmpty(builder.versionSize)){
							builder.versionSizeView.setText(builder.versionSize);
						}
						if(!TextUtils.isEmpty(builder.updateTime)){
							builder.updateTimeView.setText(builder.updateTime);
						}
						if(!TextUtils.isEmpty(builder.whatsNew)){
							builder.whatsNewView.setText(builder.whatsNew);
						}
						if(!TextUtils.isEmpty(builder.cancelText)){
							UpdateDialog.cancelButton.setText(builder.cancelText);
						}
						if(!TextUtils.isEmpty(builder.updateText)){
							UpdateDialog.updateButton.setText(builder.updateText);
						}
						/*安装失败时打开下载地址*/
						builder.failedButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the download URL in another app so the user can install
								// manually if installing fails.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.downloadUrl));
								builder.context.startActivity(intent);
							}
						});
						if(builder.positiveListener != null){
							UpdateDialog.updateButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.positiveListener.onClick(updateDialog, DialogInterface.BUTTON_POSITIVE);
								}
							});
						}
						if(builder.negativeListener != null){
							UpdateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									builder.negativeListener.onClick(updateDialog, DialogInterface.BUTTON_NEGATIVE);
								}
							});
						}
						updateDialog.setContentView(view);
						SelfUpdater.this.dialog = updateDialog;
						SelfUpdater.this.dialog.show();
						// The timestamp is written only after the dialog is shown, so the 24-hour
						// window counts from the last display.
						prefs.putLong("UD_DG_SH_LT", System.currentTimeMillis());
						current = SelfUpdater.this.dialog;
					}
					SelfUpdater.this.dialog = current;
				}
			}
		}
	}
}
