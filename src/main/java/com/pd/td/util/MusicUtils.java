/*
 * Static helpers for a music player: MediaStore queries that count songs under the shared
 * MUSIC_SELECTION filter, duration and number formatting, device and layout measurements, intents
 * for the equalizer and a feedback email, and checks that decide whether ads and banners are
 * shown. Counters, timestamps and flags are read and written through AppPreferences and
 * DefaultPreferences, so values written here are seen by any other code using those stores. The ad
 * checks chain: shouldShowBanner first consults isAdEligible, which reads the channel, a source
 * stored in PrefsStore and IP info from VersionManager. The only state the class holds itself is
 * MUSIC_SELECTION, built once at class load.
 */
package com.pd.td.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.manager.AdRecord;
import com.fw.basemodules.ad.manager.impl.finish.FinishAd;
import com.fw.basemodules.channel.ChannelUtils;
import com.fw.basemodules.config.VersionManager;
import com.fw.basemodules.referrer.ReferrerStore;
import com.fw.basemodules.utils.PrefsStore;
import com.fw.basemodules.utils.StringUtils;
import com.pd.td.MusicPlayer;
import com.pd.td.R;
import com.pd.td.activities.AdFinishActivity;
import com.pd.td.config.ApiConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public final class MusicUtils {
    /**
     * Built once at class load from getMediaFilter() plus music-only conditions; the filter ends
     * with " AND ", so the two parts join into one clause keeping non-AMR music over 512000 bytes
     * and 60000 ms with a non-empty title.
     */
    public static final String MUSIC_SELECTION;

    static {
        StringBuilder selection = new StringBuilder();
        selection.append(getMediaFilter());
        selection.append("is_music=1 AND title != ''");
        MUSIC_SELECTION = selection.toString();
    }

    /**
     * Each of these version checks compares Build.VERSION.SDK_INT at run time with one API level,
     * so it holds on that level and any later one.
     */
    public static boolean isApi17OrLater() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isApi18OrLater() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isApi21OrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isApi23OrLater() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            return true;
        }
        return false;
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * mId is a numeric code for each list kind, looked up by getTypeById; as declared, the codes 0
     * to 4 equal the constants' ordinals.
     */
    public enum ListType {
        NA(0),
        Artist(1),
        Album(2),
        Playlist(3),
        Downloadedlist(4);

        public final int mId;

        private ListType(int id) {
            this.mId = id;
        }

        /**
         * Scans values() linearly; an id with no constant, e.g. 5, throws IllegalArgumentException
         * with message "Unrecognized id: 5" rather than returning null.
         */
        public static ListType getTypeById(int id) {
            for (ListType listType : values()) {
                if (listType.mId == id) {
                    return listType;
                }
            }
            StringBuilder sb = new StringBuilder("Unrecognized id: ");
            sb.append(id);
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Fills the combine_two_strings resource with first and second in that order, formatting in
     * the default locale.
     */
    public static final String formatTwoStrings(Context context, String first, String second) {
        return String.format(context.getResources().getString(R.string.combine_two_strings), new Object[]{first, second});
    }

    /**
     * quantity is used twice: to pick the plural form and as the only format argument.
     */
    public static final String getQuantityText(Context context, int pluralsId, int quantity) {
        return context.getResources().getQuantityString(pluralsId, quantity, new Object[]{Integer.valueOf(quantity)});
    }

    /**
     * Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2, 5 and the long format,
     * while 125 gives 0, 2, 5 and the short format; digits follow the device's default locale.
     */
    public static final String formatDuration(Context context, long seconds) {
        Object[] formatArgs;
        String format;
        long hours = seconds / 3600;
        long remainder = seconds % 3600;
        long minutes = remainder / 60;
        long secs = remainder % 60;
        // Both formats receive hours, minutes and seconds.
        formatArgs = new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs)};
        if (hours == 0) {
            format = context.getResources().getString(R.string.durationformatshort);
        } else {
            format = context.getResources().getString(R.string.durationformatlong);
        }
        return String.format(format, formatArgs);
    }

    /**
     * Same split as formatDuration, but a null context returns null and Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    public static final String formatDurationLocale(Context context, long seconds) {
        Object[] formatArgs;
        String format;
        if (context == null) {
            return null;
        }
        long hours = seconds / 3600;
        long remainder = seconds % 3600;
        long minutes = remainder / 60;
        long secs = remainder % 60;
        formatArgs = new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs)};
        if (hours == 0) {
            format = context.getResources().getString(R.string.durationformatshort);
        } else {
            format = context.getResources().getString(R.string.durationformatlong);
        }
        return String.format(Locale.US, format, formatArgs);
    }

    /**
     * Counts members of playlist playId that also match MUSIC_SELECTION; a null cursor or an empty
     * result gives 0, and an opened cursor is always closed.
     */
    public static final int getPlaylistSongCount(Context context, long playId) {
        int counter = 0;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playId), new String[]{"_id"}, MUSIC_SELECTION, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                counter = cursor.getCount();
            }
            cursor.close();
        }
        return counter;
    }

    /**
     * Counts one album's songs under MUSIC_SELECTION, with the id concatenated into the selection
     * text; a null or empty cursor yields 0.
     */
    public static final int getAlbumSongCount(Context mContext, long id) {
        int counter = 0;
        Cursor c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "album_id = " + id + " AND " + MUSIC_SELECTION, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                counter = c.getCount();
            }
            c.close();
        }
        return counter;
    }

    /**
     * Same as getAlbumSongCount but filtered on artist_id.
     */
    public static final int getArtistSongCount(Context mContext, long artistId) {
        int counter = 0;
        Cursor c = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "artist_id = " + artistId + " AND " + MUSIC_SELECTION, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                counter = c.getCount();
            }
            c.close();
        }
        return counter;
    }

    /**
     * True when some activity resolves the equalizer intent; MATCH_DEFAULT_ONLY counts only
     * activities accepting CATEGORY_DEFAULT, the ones startActivity can launch for this implicit
     * intent.
     */
    public static boolean isEqualizerAvailable(Activity activity) {
        return activity.getPackageManager().resolveActivity(buildEqualizerIntent(), PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * The session id is read from MusicPlayer.getAudioSessionId() when the intent is built, so a
     * kept intent carries the id of that moment.
     */
    public static Intent buildEqualizerIntent() {
        Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
        intent.putExtra("android.media.extra.AUDIO_SESSION", MusicPlayer.getAudioSessionId());
        return intent;
    }

    /**
     * Opens a chooser for a mailto intent with the given subject and a body ending in device
     * details between dashed lines; DeviceInfo is initialised on first use, and any exception
     * while building or starting the intent is printed and swallowed.
     */
    public static void sendContactEmail(Activity activity, String subject) {
        String[] recipients = {"feedback@mail.example"};
        try {
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse("mailto:" + Uri.encode(recipients[0])));
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            StringBuilder sb = new StringBuilder("\n\n\n--------------------------\nC:");
            if (DeviceInfo.instance == null) {
                DeviceInfo.init(activity);
            }
            sb.append(DeviceInfo.instance.info);
            sb.append("\n--------------------------");
            intent.putExtra("android.intent.extra.TEXT", sb.toString());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.about_contact_us_text)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this package's versionName, or "" when the lookup throws.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; a null context, a missing
     * resource id or any exception gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        if (context != null) {
            try {
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    return context.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Must keep its trailing " AND " because MUSIC_SELECTION appends its own conditions right
     * after it; _size is in bytes and duration in milliseconds, so the floors are about 500 KB and
     * one minute.
     */
    public static String getMediaFilter() {
        return "mime_type != 'audio/amr' AND _size > 512000 AND duration > 60000 AND ";
    }

    /**
     * Can be true only for channel "10001": then the source in PrefsStore must be empty or "na" in
     * any case, and the IP info's "mds" must be 0. A null IP info, or a missing key since optInt
     * returns 0, counts as off. For any other channel isCountryEmpty stays false, so the result is
     * false.
     */
    public static boolean isAdEligible(Context context) {
        String adCountry = ChannelUtils.getChannel(context);
        boolean isCountryEmpty = false;
        boolean isMdsFlagOff = true;
        if ("10001".equals(adCountry)) {
            String sourceReturnFromServer = PrefsStore.getInstance(context).getSourceReturnFromServer();
            isCountryEmpty = TextUtils.isEmpty(sourceReturnFromServer) || sourceReturnFromServer.equalsIgnoreCase("na");
            JSONObject iPInfo = VersionManager.getInstance(context).getIpInfo();
            if (iPInfo != null) {
                isMdsFlagOff = iPInfo.optInt("mds") == 0;
            }
        }
        return isCountryEmpty && isMdsFlagOff;
    }

    // Turns an ISO 8601 duration such as "PT1H2M3S" into "h:mm:ss" or "mm:ss".
    public static String formatIsoDuration(String input) {
        String output = "00:00";
        try {
            if (TextUtils.isEmpty(input)) {
                output = "00:00";
            } else {
                // Drops the first two characters ("PT"), then for H, M and S in that order parses
                // the number before the letter and cuts it off. Example "PT1H2M3S": 3600000 +
                // 120000 + 3000 = 3723000 ms, rendered "1:02:03"; a missing unit is skipped, so
                // "PT45S" gives "00:45". Parse failures or input shorter than two characters fall
                // through to "00:00".
                String property = input.substring(2);
                long duration = 0;
                Object[][] units = new Object[][]{new Object[]{"H", Integer.valueOf(3600)}, new Object[]{"M", Integer.valueOf(60)}, new Object[]{"S", Integer.valueOf(1)}};
                for (Integer index : new int[]{0, 1, 2}) {
                    Object[] unit = units[index];
                    String substring = (String) unit[0];
                    int idx = property.indexOf(substring);
                    if (idx != -1) {
                        String item = property.substring(0, idx);
                        duration += (long) ((Integer.parseInt(item) * ((Integer) unit[1])) * 1000);
                        property = property.substring(item.length() + 1);
                    }
                }
                output = formatMillis(duration);
                return output;
            }
        } catch (Exception e) {
        }
        return output;
    }

    /**
     * Truncates to whole seconds; from 3600 s up it shows h:mm:ss, below that mm:ss, e.g. 125000
     * ms gives "02:05", using the default locale.
     */
    private static String formatMillis(long msec) {
        String output = "";
        try {
            long sec = msec / 1000;
            if (sec >= 3600) {
                return String.format("%d:%02d:%02d", new Object[]{Long.valueOf(sec / 3600), Long.valueOf((sec % 3600) / 60), Long.valueOf(sec % 60)});
            }
            return String.format("%02d:%02d", new Object[]{Long.valueOf((sec % 3600) / 60), Long.valueOf(sec % 60)});
        } catch (Exception e) {
            e.printStackTrace();
            return output;
        }
    }

    /**
     * Parses x as a long and groups digits with US commas, e.g. "1234567" gives "1,234,567"; null,
     * non-numeric or fractional input throws inside and yields "".
     */
    public static String formatThousands(String x) {
        String output = "";
        try {
            long lx = Long.valueOf(x);
            DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            myFormatter.applyPattern("#,###");
            return myFormatter.format(lx);
        } catch (Exception e) {
            e.printStackTrace();
            return output;
        }
    }

    /**
     * True at once when isAdEligible is false or DefaultPreferences' history play sum exceeds 13;
     * otherwise true only when a non-empty referrer contains "001" and AdRecord holds a timestamp
     * above 0. Example: eligible, 5 plays and no referrer gives false.
     */
    public static boolean shouldShowBanner(Context context) {
        if (!isAdEligible(context) || DefaultPreferences.getInstance(context).getHistorySongPlaySum() > 13) {
            return true;
        }
        String referrer = ReferrerStore.getReferrer(context);
        if (referrer == null || referrer.isEmpty()) {
            return false;
        }
        boolean ipinfoFlag;
        if (AdRecord.getInstance(context).getTimestamp() > 0 && referrer.contains("001")) {
            ipinfoFlag = true;
        } else {
            ipinfoFlag = false;
        }
        return ipinfoFlag;
    }

    /**
     * Returns four pixel values, or four zeros for a null context. The height left after
     * subtracting the action bar, controls, seek bar, margins, calculate_height, navigation bar,
     * title bar, twice the title padding and margin_4 sets the inset max(min_margin, (width -
     * left) / 2); result[0] is the width minus twice that inset. Example: width 1080 with 900 left
     * gives inset 90 and 900; with 1200 left, (1080 - 1200) / 2 = -60, so min_margin wins.
     */
    public static int[] computeLayoutMargins(Context context) {
        int[] result = new int[4];
        if (context != null) {
            int actionbarHeight = context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
            int bottomBtnLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.playing_controls_button_layout_height);
            int seekbarlayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.playing_controls_seekbar_layout_height);
            int layoutTopMargin = context.getResources().getDimensionPixelSize(R.dimen.playing_controls_margin_top);
            int layoutBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.playing_controls_margin_bottom);
            int layoutBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.player_title_margin);
            int height = context.getResources().getDimensionPixelSize(R.dimen.calculate_height);
            int topY = context.getResources().getDimensionPixelSize(R.dimen.min_margin);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_4);
            int marginHuge = context.getResources().getDimensionPixelSize(R.dimen.margin_14);
            int titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            int navHeight = 0;
            // Without hardware back and home keys, reserve space for the navigation bar.
            if (!(hasBackKey && hasHomeKey)) {
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    navHeight = resources.getDimensionPixelSize(resourceId);
                }
            }
            // A display exactly 480 px wide uses calculate_height2 in place of calculate_height.
            if (widthPixels == 480) {
                height = context.getResources().getDimensionPixelSize(R.dimen.calculate_height2);
            }
            int tranlateY = Math.max(topY, (widthPixels - (((((((((heightPixels - actionbarHeight) - bottomBtnLayoutHeight) - seekbarlayoutHeight) - layoutTopMargin) - layoutBottomMargin) - height) - navHeight) - titleBarHeight) - (layoutBottomPadding * 2) - margin)) / 2);
            int adjustWidth = widthPixels;
            result[0] = adjustWidth - (tranlateY * 2);
            result[1] = tranlateY;
            result[2] = margin;
            result[3] = marginHuge;
        }
        return result;
    }

    /**
     * Encrypts the device country code with StringUtils.encrypt and searches
     * AppConstants.encodedEntries case-insensitively, skipping null entries; a hit at index i
     * returns the decrypted encodedLongValues[i] if that index exists. No country code, no match
     * or a shorter value array falls back to ApiConfig's default region name after ApiConfig.init.
     */
    public static String getRegionName(Context mContext) {
        if (mContext != null) {
            String countryCode = DeviceUtils.getCountryCode(mContext);
            if (!TextUtils.isEmpty(countryCode)) {
                countryCode = StringUtils.encrypt(countryCode);
                String[] adCountries = AppConstants.encodedEntries;
                int idx = -1;
                if (!(TextUtils.isEmpty(countryCode) || adCountries == null)) {
                    int i = 0;
                    while (i < adCountries.length) {
                        if (adCountries[i] == null || !adCountries[i].equalsIgnoreCase(countryCode)) {
                            i++;
                        } else {
                            idx = i;
                            break;
                        }
                    }
                }
                if (idx >= 0 && idx <= AppConstants.encodedLongValues.length - 1) {
                    return StringUtils.decrypt(AppConstants.encodedLongValues[idx]);
                }
            }
        }
        ApiConfig.init(mContext);
        return ApiConfig.getDefaultRegionName();
    }

    /**
     * Adds one to the value under playSongCountKey through a new AppPreferences each call;
     * resetAppOpenCount sets that key to 0 and getAppOpenCount reads it.
     */
    public static void incrementAppOpenCount(Context mContext) {
        AppPreferences pref = new AppPreferences(mContext);
        pref.writeInt(AppPreferences.playSongCountKey, pref.readInt(AppPreferences.playSongCountKey) + 1);
    }

    public static void resetAppOpenCount(Context mContext) {
        new AppPreferences(mContext).writeInt(AppPreferences.playSongCountKey, 0);
    }

    public static int getAppOpenCount(Context context) {
        return new AppPreferences(context).readInt(AppPreferences.playSongCountKey);
    }

    /**
     * Writes the current wall-clock time in ms straight into pref.storage under appInitTimeKey,
     * logging through TrayLog first; getRecordedTime reads it back.
     */
    public static void recordCurrentTime(Context context) {
        net.grandcentrix.tray.core.Preferences pref = new AppPreferences(context);
        String appInitTimeKey = AppPreferences.appInitTimeKey;
        long appInitTime = System.currentTimeMillis();
        // The time is stored only when pref.isVersionChangeChecked() returns true; otherwise nothing is written.
        if (pref.isVersionChangeChecked()) {
            net.grandcentrix.tray.core.TrayLog.v("put '" + appInitTimeKey + "=" + appInitTime + "' into " + pref);
            pref.storage.put(appInitTimeKey, Long.valueOf(appInitTime));
        }
    }

    public static long getRecordedTime(Context context) {
        return new AppPreferences(context).readLong(AppPreferences.appInitTimeKey);
    }

    /**
     * These three use keys in DefaultPreferences' preferences; absent keys give true for
     * headset_notification and 0 for headset_event_time.
     */
    public static boolean isHeadsetNotificationEnabled(Context context) {
        return DefaultPreferences.getInstance(context).preferences.getBoolean("headset_notification", true);
    }

    public static long getLastHeadsetEventTime(Context context) {
        return DefaultPreferences.getInstance(context).preferences.getLong("headset_event_time", 0L);
    }

    public static void setLastHeadsetEventTime(Context context, long time) {
        DefaultPreferences.getInstance(context).preferences.edit().putLong("headset_event_time", time).apply();
    }

    /**
     * Finds the running process with this pid and treats it as main when its name equals the
     * package name ignoring case; a null context, no matching entry or a name like
     * "package:remote" gives false.
     */
    public static boolean isMainProcess(Context context) {
        boolean mainProcess = false;
        if (context != null) {
            int pid = android.os.Process.myPid();
            String processName = "";
            Iterator<ActivityManager.RunningAppProcessInfo> it = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo info = it.next();
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName) && processName.equalsIgnoreCase(context.getPackageName())) {
                mainProcess = true;
            }
        }
        return mainProcess;
    }

    /**
     * setBackground exists only from API 16, so older devices get the same theme_btn_bg drawable
     * through setBackgroundDrawable; a null context or button does nothing.
     */
    public static void applyButtonBackground(Context context, View button) {
        if (context != null && button != null) {
            if (Build.VERSION.SDK_INT < 16) {
                button.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.theme_btn_bg));
            } else {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.theme_btn_bg));
            }
        }
    }

    /**
     * Needs a non-null context and a non-empty where. The FinishAd is loaded and refreshed first,
     * and AdFinishActivity starts with where only when AdManager reports it available; onShown is
     * called only on that path, after startActivity.
     */
    public static void showFinishAd(Context context, String where) {
        if (context != null && !TextUtils.isEmpty(where)) {
            AdManager adManager = AdManager.getInstance(context);
            FinishAd finishAd = AdManager.getInstance(context).getAd(FinishAd.class);
            if (finishAd != null) {
                finishAd.load();
                finishAd.refresh();
                if (adManager.isAdAvailable(finishAd, null)) {
                    context.startActivity(AdFinishActivity.createIntent(context, where));
                    finishAd.onShown();
                }
            }
        }
    }
}
