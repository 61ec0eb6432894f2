/*
 * Side drawer menu whose five items each route one click handler to an action on the hosting
 * MainActivity. Views are found in onCreateView, and the same listener is set on all of them in
 * onActivityCreated. The onClick switch picks the action by view id: library, now playing,
 * settings, feedback email or about dialog. The official-site text is hidden every time the view
 * is created.
 */
package com.pd.td.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.basemodules.utils.DeviceUtils;
import com.pd.analytics.Analytics;
import com.pd.td.R;
import com.pd.td.activities.MainActivity;
import com.pd.td.activities.ShowLibraryRunnable;
import com.pd.td.util.MusicUtils;

public class SlidingMenuFragment extends Fragment implements View.OnClickListener {
    private LinearLayout libraryItem;
    private LinearLayout nowPlayingItem;
    private LinearLayout settingItem;
    private LinearLayout aboutItem;
    private LinearLayout feedbackItem;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.side_navigation_menu,
				container, false);
		libraryItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_library);
		nowPlayingItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_nowplaying);
		settingItem  = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_setting);
		aboutItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_about);
		feedbackItem = (LinearLayout) rootView.findViewById(R.id.slide_menu_item_feedback);
		
		TextView officialSiteView = (TextView) rootView.findViewById(R.id.official_website);
		officialSiteView.setVisibility(View.GONE);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are set here, after onCreateView has filled the item fields.
		libraryItem.setOnClickListener(this);
		nowPlayingItem.setOnClickListener(this);
		settingItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Casts without a check, so this fragment must be hosted by MainActivity.
		final MainActivity activity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.slide_menu_item_library:
			// The drawers are closed first, and the library is shown 350 ms later by a posted
			// task.
			activity.drawerLayout.closeDrawers();
			new android.os.Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					new ShowLibraryRunnable(activity).run();
				}
			}, 350L);
			// Analytics is logged only while the fragment is still attached.
			if(isAdded())
				Analytics.logEvent(getActivity(), "slidingMenu", "home");
			break;
		case R.id.slide_menu_item_nowplaying:
			activity.openMediaLibrary();
			if(isAdded())
				Analytics.logEvent(getActivity(), "slidingMenu", "nowPlaying");
			break;
		case R.id.slide_menu_item_setting:
			activity.openSettings();
			break;
		case R.id.slide_menu_item_feedback:
			// Subject is the formatted string with the device name, followed by brand, model,
			// Android release and app version, for example "(brand model_9_2.0)".
			MusicUtils.sendContactEmail(getActivity(), 
					getString(R.string.feedback_email_subject, DeviceUtils.getDeviceName(getActivity())) + "(" + android.os.Build.BRAND + " " + android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE + "_" + MusicUtils.getAppVersionName(getActivity()) + ")");
			break;
		case R.id.slide_menu_item_about:
			activity.showAboutDialog();
			break;
		default:
			break;
		}
	}
}
