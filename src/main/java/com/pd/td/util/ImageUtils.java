/*
 * Image helpers for cover art and view flipping. initImageLoader must run before loadBlurredCover.
 * Otherwise the loader call throws, and the catch only sets the fallback drawable. setBlurredCover
 * blurs on a background task and crossfadeCover fades in a loaded bitmap, and both replace the
 * view's current bitmap with a TransitionDrawable. slideFlipper gives a ViewFlipper horizontal
 * slide animations and moves it one child forward or back.
 */
package com.pd.td.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fw.basemodules.utils.BackgroundTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pd.td.R;

public final class ImageUtils {

    /**
     * Crossfade length in milliseconds, used by both setBlurredCover and crossfadeCover.
     */
    static int blurTransitionDuration = 180;
    /**
     * Slide length in milliseconds for both directions of slideFlipper.
     */
    static int flipDuration = 180;


    /**
     * Universal Image Loader URI scheme for a bundled drawable resource, so the default cover goes
     * through the same loader and caches as any other image.
     */
    static String defaultCoverUri = "drawable://" + R.drawable.img_cover_default_blur;

    /** Sets up the image loader once; with no Application class, the activities that show images call this. */
    public static void initImageLoader(Context context) {
        // The isInited guard makes repeated calls from several activities harmless. Using the
        // application context keeps the loader from holding an activity.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Blurs bitmap on a BackgroundTask, then fades the view from its current bitmap to the blurred
     * one on completion. The outer catch covers only creating and starting the task; exceptions
     * inside doInBackground happen on the worker thread and are not caught there.
     */
    public static void setBlurredCover(final Context context, final ImageView view, final Bitmap bitmap) {
        try {
            new BackgroundTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    // A null context yields a null result, which onPostExecute turns into the
                    // default lockscreen album drawable.
                    if (context == null) return null;

                    ImageView blurred = new ImageView(context);
                    // Downsamples by 8 before blurring with radius 15. The throwaway ImageView
                    // only receives the result, and the next line reads its bitmap back, assuming
                    // Blurry has set a BitmapDrawable by then.
                    jp.wasabeef.blurry.Blurry.with(context).radius(15).sampling(8).from(bitmap).into(blurred);
                    return ((BitmapDrawable) blurred.getDrawable()).getBitmap();
                }

                @Override
                protected void onPostExecute(Object o) {
                    Bitmap result = (Bitmap) o;
                    final Drawable currentDrawable = view.getDrawable();
                    BitmapDrawable currentBmpDrawable = null;
                    if (currentDrawable != null && result != null) {
                        if (currentDrawable instanceof TransitionDrawable) {
                            // Layer 1 is the image the previous transition ended on. Taking it
                            // keeps chained crossfades starting from what is visible instead of
                            // nesting TransitionDrawables. The cast assumes that layer is a
                            // BitmapDrawable.
                            currentBmpDrawable = (BitmapDrawable) ((TransitionDrawable) currentDrawable).getDrawable(1);
                        } else if (currentDrawable instanceof BitmapDrawable) {
                            currentBmpDrawable = (BitmapDrawable) currentDrawable;
                        }
                    }

                    // Three outcomes: with both a current bitmap and a result, crossfade over 180
                    // ms. With only a result, for example when the view held a non-bitmap
                    // drawable, set it directly. With no result, show ic_lockscreen_album_default.
                    if (currentBmpDrawable != null && result != null) {
                        final BitmapDrawable foreDrawable = new BitmapDrawable(context.getResources(), result);
                        final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                currentBmpDrawable,
                                foreDrawable});
                        view.setImageDrawable(td);
                        td.startTransition(blurTransitionDuration);
                    } else if (result != null) {
                        view.setImageBitmap(result);
                    } else {
                        view.setImageResource(R.drawable.ic_lockscreen_album_default);
                    }
                }
            }.execute(new Void[0]);
        } catch (Exception e) {
            // Reached only if the task could not be created or started. This path shows
            // img_cover_default_blur, while a null blur result shows ic_lockscreen_album_default.
            view.setImageResource(R.drawable.img_cover_default_blur);
        }

    }

    /**
     * Loads the bundled default blurred cover asynchronously and crossfades it in when done.
     * Failures inside the loader fall back to the resource image directly.
     */
    public static void loadBlurredCover(final Context context, final ImageView view) {
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.showImageOnFail(R.drawable.img_cover_default_blur);
            // EXACTLY scales to the target size, and RGB_565 stores 2 bytes per pixel instead of
            // 4, halving the memory of the cached bitmap.
            optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
            imageLoader.loadImage(defaultCoverUri,
                    optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                            crossfadeCover(context, view, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                            view.setImageResource(R.drawable.img_cover_default_blur);
                        }
                    });
        } catch (Exception e) {
            view.setImageResource(R.drawable.img_cover_default_blur);
        }
    }

    /**
     * Fades from the view's current bitmap to the new one. If there is no bitmap layer to start
     * from, or context is null, it sets the new bitmap directly, and any exception does the same.
     */
    public static void crossfadeCover(final Context context, final ImageView view, final Bitmap bitmap) {
        try {
            Drawable currentDrawable = view.getDrawable();
            BitmapDrawable currentBmpDrawable = null;
            if (currentDrawable instanceof TransitionDrawable) {
                currentBmpDrawable = (BitmapDrawable) ((TransitionDrawable) currentDrawable).getDrawable(1);
            } else if (currentDrawable instanceof BitmapDrawable) {
                currentBmpDrawable = (BitmapDrawable) currentDrawable;
            }
            if (currentBmpDrawable != null && context != null) {
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                        currentBmpDrawable, // old image
                        drawable});

                view.setImageDrawable(td);
                td.startTransition(blurTransitionDuration);
            } else {
                view.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * A null flipper is a no-op. Offsets are fractions of the parent width with Y fixed at 0. For
     * prev, the incoming child moves from -1 to 0, so it enters from the left, while the outgoing
     * one moves from 0 to 1. For next, the directions are mirrored. Fresh animations are built on
     * every call.
     */
    public static void slideFlipper(ViewFlipper vf, boolean prev) {
        if (vf != null) {
            if (prev) {         // previous
                TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

                inAnimation.setDuration(flipDuration);
                inAnimation.setInterpolator(new AccelerateInterpolator());
                vf.setInAnimation(inAnimation);

                TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                outAnim.setDuration(flipDuration);
                outAnim.setInterpolator(new AccelerateInterpolator());
                vf.setOutAnimation(outAnim);
                vf.showPrevious();
            } else {    // next
                TranslateAnimation inAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
                        0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                inAnimation.setDuration(flipDuration);
                inAnimation.setInterpolator(new AccelerateInterpolator());
                vf.setInAnimation(inAnimation);

                TranslateAnimation outAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                        -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                outAnimation.setDuration(flipDuration);
                outAnimation.setInterpolator(new AccelerateInterpolator());
                vf.setOutAnimation(outAnimation);
                vf.showNext();
            }
        }
    }
}
