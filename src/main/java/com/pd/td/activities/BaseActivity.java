/*
 * Binds to the music playback service, listens for playback broadcasts while the activity is
 * started, and passes them on to registered AlbumDetailListener objects. onCreate binds the
 * service and builds the receiver and the remote controller. onStart registers the receiver and
 * onStop unregisters it, so broadcasts arrive only between those two calls. PlaybackReceiver holds
 * the activity weakly and maps each action to onMetaChanged, onRefresh or onPlaylistChanged, and
 * each of these loops over the listener list. onServiceConnected stores the service in the static
 * MusicPlayer.playerService and triggers a metadata refresh, while the shared options menu and
 * QuickControlsTask, which installs the quick-controls fragment, complete the class.
 */
package com.pd.td.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fw.basemodules.animal.RecentTasksActivity;
import com.fw.basemodules.remote.controller.RemoteController;
import com.fw.basemodules.remote.controller.RemoteMessage;
import com.fw.basemodules.utils.BackgroundTask;
import com.pd.analytics.Analytics;
import com.pd.td.ITimberService;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.fragments.QuickControlsFragment;
import com.pd.td.listeners.AlbumDetailListener;
import com.pd.td.remote.RemoteMessageHandler;
import com.pd.td.util.ImageUtils;
import com.pd.td.util.MusicUtils;
import com.pd.td.util.Navigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own AlbumDetailListener: subclasses override onMetaChanged to react directly, while
 * other objects join through addListener.
 */
public class BaseActivity extends RecentTasksActivity implements ServiceConnection, AlbumDetailListener {
    /**
     * Listeners are called in insertion order. Adding does not check for duplicates, so a listener
     * added twice is called twice, and removeListener drops only its first copy.
     */
    private final ArrayList<AlbumDetailListener> listeners = new ArrayList<>();
    /**
     * Handle returned by bindToService; onDestroy nulls it after unbinding, so the unbind runs at
     * most once.
     */
    private MusicPlayer.ServiceBinding serviceBinding;
    private PlaybackReceiver playbackReceiver;
    public RemoteController remoteController;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        ImageUtils.initImageLoader(this);
        // Passing this activity as the ServiceConnection routes the bind callbacks to
        // onServiceConnected and onServiceDisconnected below.
        this.serviceBinding = MusicPlayer.bindToService(this, this);
        // Created once per activity. onStart registers it and onStop unregisters it.
        this.playbackReceiver = new PlaybackReceiver(this);
        this.remoteController = new RemoteController(this);
        this.remoteController.listener = new RemoteController.Listener() {
            @Override
            public final void onResult(Object obj) {
                // Results that are not RemoteMessage instances are ignored; messages are handled
                // with the application context rather than the activity.
                if (obj instanceof RemoteMessage) {
                    RemoteMessageHandler.handle(BaseActivity.this.getApplicationContext(), (RemoteMessage) obj);
                }
            }
        };
    }

    public void onStart() {
        super.onStart();
        // Only these five actions reach PlaybackReceiver. playstatechanged is registered, but the
        // receiver makes no call for it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.naman14.timber.playstatechanged");
        intentFilter.addAction("com.naman14.timber.metachanged");
        intentFilter.addAction("com.naman14.timber.refresh");
        intentFilter.addAction("com.naman14.timber.playlistchanged");
        intentFilter.addAction("com.naman14.timber.trackerror");
        this.registerReceiver(this.playbackReceiver, intentFilter);
    }

    public void onStop() {
        super.onStop();
        this.unregisterReceiver(this.playbackReceiver);
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, so metadata changes broadcast while the activity was stopped still
        // reach the listeners.
        this.onMetaChanged();
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // MusicPlayer.playerService is static and shared by every activity. It is set here and cleared
        // on disconnect.
        MusicPlayer.playerService = ITimberService.Stub.asInterface(binder);
        // Refreshes the listeners as soon as the service becomes reachable.
        this.onMetaChanged();
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(final ComponentName componentName) {
        MusicPlayer.playerService = null;
    }

    protected void onDestroy() {
        super.onDestroy();
        // The null check plus clearing the field keeps a repeated destroy path from unbinding
        // twice.
        if (this.serviceBinding != null) {
            MusicPlayer.unbindFromService(this.serviceBinding);
            this.serviceBinding = null;
        }
        // onStop has normally unregistered the receiver already, in which case unregisterReceiver
        // throws; the empty catch absorbs that.
        try {
            this.unregisterReceiver(this.playbackReceiver);
        } catch (final Throwable t) {
        }
        // Clearing the list stops destroyed-state callbacks from reaching listeners and releases
        // the references.
        this.listeners.clear();
        if (this.remoteController != null) {
            this.remoteController.release();
        }
    }

    @Override
    public void onMetaChanged() {
        // Called by PlaybackReceiver for metachanged, by onResume and by onServiceConnected; null
        // entries are skipped.
        for (final AlbumDetailListener albumDetailListener : listeners) {
            if (albumDetailListener != null) {
                albumDetailListener.onMetaChanged();
            }
        }
    }

    @Override
    public final void onRefresh() {
        // Final, unlike onMetaChanged, so subclasses can react to refresh and playlist changes
        // only by registering a listener.
        for (final AlbumDetailListener albumDetailListener : listeners) {
            if (albumDetailListener != null) {
                albumDetailListener.onRefresh();
            }
        }
    }

    @Override
    public final void onPlaylistChanged() {
        for (final AlbumDetailListener albumDetailListener : listeners) {
            if (albumDetailListener != null) {
                albumDetailListener.onPlaylistChanged();
            }
        }
    }

    /**
     * Adding the activity itself would make onMetaChanged call itself through the loop without
     * end, so it throws instead; null is silently ignored.
     */
    public final void addListener(final AlbumDetailListener albumDetailListener) {
        if (albumDetailListener == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }
        if (albumDetailListener != null) {
            this.listeners.add(albumDetailListener);
        }
    }

    public final void removeListener(final AlbumDetailListener albumDetailListener) {
        if (albumDetailListener != null) {
            this.listeners.remove(albumDetailListener);
        }
    }

    /**
     * The equalizer item is removed when MusicUtils reports no equalizer on the device.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        if (!MusicUtils.isEqualizerAvailable(this)) {
            menu.removeItem(R.id.action_equalizer);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_equalizer: {
                try {
                    // Launching throws ActivityNotFoundException when no app answers the intent,
                    // and a short toast reports that instead.
                    this.startActivityForResult(MusicUtils.buildEqualizerIntent(), 666);
                } catch (final ActivityNotFoundException ex) {
                    Toast.makeText((Context)this, "Equalizer not found", 0).show();
                }
                // The event is logged whether or not the launch succeeded.
                Analytics.logEvent(this,"NULL", "equalizerOn");
                break;
            }
            case android.R.id.home: {
                // The home arrow behaves like back.
                super.onBackPressed();
                break;
            }
            case R.id.action_browser_ty: {
                startActivity(new Intent(this, BrowserFragmentActivity.class));
                break;
            }
            default: {
                // Other items go to the parent, and its return value is passed through.
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    /**
     * Plain int constants used in place of an enum; values() returns a clone, so callers cannot
     * change VALUES.
     */
    public static final class TabMode
    {
        public static final int VALUE_ONE = 1;
        public static final int VALUE_TWO = 2;
        public static final int VALUE_THREE = 3;
        private static final int[] VALUES = new int[]{VALUE_ONE, VALUE_TWO, VALUE_THREE};

        public static int[] values() {
            return VALUES.clone();
        }

        protected TabMode() {
        }
    }

    /**
     * addQuickControls puts a new QuickControlsFragment into quickcontrols_container from
     * doInBackground, then onPostExecute wires the fragment's static topContainer to open Now
     * Playing.
     */
    public final class QuickControlsTask extends BackgroundTask
    {
        QuickControlsFragment quickControlsFragment;

        protected final Object doInBackground(final Object[] array) {
            return this.addQuickControls();
        }

        protected final void onPostExecute(final Object o) {
            // The click reads the fragment's transition when it happens, not when the listener is
            // set.
            QuickControlsFragment.topContainer.setOnClickListener(new View.OnClickListener() {
                public final void onClick(final View view) {
                    Navigator.openNowPlaying(BaseActivity.this, QuickControlsTask.this.quickControlsFragment.transition);
                }
            });
        }

        protected final void onPreExecute() {
        }

        private String addQuickControls() {
            try {
                this.quickControlsFragment = new QuickControlsFragment();
                // commitAllowingStateLoss lets the replace go through after state has been saved;
                // any exception is swallowed, and "Executed" is returned either way.
                BaseActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.quickcontrols_container, this.quickControlsFragment).commitAllowingStateLoss();
            }
            catch (Exception ex) {}
            return "Executed";
        }
    }

    /**
     * Static class with a WeakReference, so the receiver does not hold the activity strongly; once
     * the activity is collected, broadcasts are ignored.
     */
    private static final class PlaybackReceiver extends BroadcastReceiver
    {
        private final WeakReference<BaseActivity> activityRef;

        public PlaybackReceiver(final BaseActivity albumDetailActivity) {
            this.activityRef = new WeakReference<BaseActivity>(albumDetailActivity);
        }

        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final BaseActivity albumDetailActivity = this.activityRef.get();
            if (albumDetailActivity != null) {
                if (action.equals("com.naman14.timber.metachanged")) {
                    albumDetailActivity.onMetaChanged();
                }
                else if (!action.equals("com.naman14.timber.playstatechanged")) {
                    if (action.equals("com.naman14.timber.refresh")) {
                        albumDetailActivity.onRefresh();
                    }
                    else if (action.equals("com.naman14.timber.playlistchanged")) {
                        albumDetailActivity.onPlaylistChanged();
                    }
                    else if (action.equals("com.naman14.timber.trackerror")) {
                        // A track error only shows a short toast, since duration 0 is
                        // LENGTH_SHORT.
                        Toast.makeText((Context)albumDetailActivity, (CharSequence)context.getString(R.string.error_playing_track), 0).show();
                    }
                }
            }
        }
    }
}
