/*
 * Navigation helpers. Two methods open album or artist detail fragments inside MainActivity's
 * fragment_container, with a shared-element transition when it can run and fade animations
 * otherwise. Two more start MainActivity with an action and an id extra. openNowPlaying starts
 * NowPlayingActivity with an optional background bitmap and a slide-in animation.
 */
package com.pd.td.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.View;

import com.pd.td.R;
import com.pd.td.activities.MainActivity;
import com.pd.td.activities.NowPlayingActivity;
import com.pd.td.fragments.AlbumDetailFragment;
import com.pd.td.fragments.ArtistDetailFragment;

public final class Navigator {

    /**
     * The activity must be an AppCompatActivity, because both fragment methods cast it without
     * checking. The shared-element path runs only on API 21 or later with a non-null heroItem.
     * Otherwise the fade animations cover enter, exit, pop-enter and pop-exit.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showFragmentWithTransition(final Activity activity, long albumId,
                                                  final Pair<View, String> heroItem) {

        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (MusicUtils.isApi21OrLater() && heroItem != null) {

            Transition trans = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);

            // heroItem.second is the transition name. It is also handed to the new fragment so
            // that its view can carry the same name and the transition can pair the two views.
            ft.addSharedElement(heroItem.first, heroItem.second); //share views

            fragment = AlbumDetailFragment.newInstance(albumId, true, heroItem.second);
            fragment.setSharedElementEnterTransition(trans);

        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,
                    R.anim.activity_fade_in, R.anim.activity_fade_out);

            fragment = AlbumDetailFragment.newInstance(albumId, false, null);
        }

        // The current fragment is hidden rather than replaced, so it keeps its view state, and
        // popping the back stack shows it again.
        Fragment currentFrag = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ft.hide(currentFrag);
        ft.add(R.id.fragment_container, fragment);
        // Adding to the back stack lets Back undo both the hide and the add. A plain commit throws
        // IllegalStateException if it is called after the activity has saved its state.
        ft.addToBackStack(null).commit();
    }

    /**
     * Same flow as showFragmentWithTransition, with ArtistDetailFragment built from artistId.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void showOtherFragmentWithTransition(final Activity activity, long artistId,
                                                       final Pair<View, String> heroItem) {

        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (MusicUtils.isApi21OrLater() && heroItem != null) {

            Transition trans = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);

            ft.addSharedElement(heroItem.first, heroItem.second); //share views

            fragment = ArtistDetailFragment.newInstance(artistId, true, heroItem.second);
            fragment.setSharedElementEnterTransition(trans);

        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,
                    R.anim.activity_fade_in, R.anim.activity_fade_out);

            fragment = ArtistDetailFragment.newInstance(artistId, false, null);
        }
        Fragment currentFrag = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ft.hide(currentFrag);
        ft.add(R.id.fragment_container, fragment);
        ft.addToBackStack(null).commit();
    }

    /**
     * The action string and the "artist_id" key form the contract with whatever handles this
     * intent in MainActivity. No FLAG_ACTIVITY_NEW_TASK is set, so pass an Activity context.
     */
    public static void navigateToArtist(Context context, long id) {
        Intent intentAC = new Intent(context, MainActivity.class);
        intentAC.setAction("navigate_artist");
        intentAC.putExtra("artist_id", id);
        context.startActivity(intentAC);
    }

    /**
     * Mirrors navigateToArtist with the action "navigate_album" and the extra "album_id". It has
     * the same Activity-context requirement.
     */
    public static void navigateToAlbum(Context context, long id) {
        Intent intentAC = new Intent(context, MainActivity.class);
        intentAC.setAction("navigate_album");
        intentAC.putExtra("album_id", id);
        context.startActivity(intentAC);
    }

    /**
     * A non-null bitmap travels in the intent's extras under "BACKGROUND_COVER". A null bitmap
     * leaves the bundle empty. A large bitmap can exceed the Binder transaction limit when the
     * activity starts.
     */
    public static void openNowPlaying(Activity activity, Bitmap bitmap) {
        Intent intent = new Intent(activity, NowPlayingActivity.class);

        Bundle bundle = new Bundle();
        if (bitmap != null) {
            bundle.putParcelable("BACKGROUND_COVER", bitmap);
        }
        intent.putExtras(bundle);

        activity.startActivity(intent);
        // Slides the new activity in from the bottom. The 0 exit value gives the current activity
        // no exit animation.
        activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }
}
