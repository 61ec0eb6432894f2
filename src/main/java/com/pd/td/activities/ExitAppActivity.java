/*
 * Exit screen that plays a staged entrance animation, then shows either a cached native ad or an
 * OK button, and on confirmation posts a RestartEvent and finishes. onCreate takes the cached ad
 * for its placement from AdManager, binds the views and starts animateIconIn. The icon bounces in,
 * the text fades in and the light icon spins without end. 1.5 s later the ad or the OK button
 * slides in through animateButtonIn, whose end sets exitAllowed. Back is held until that flag is
 * set, while the OK and close buttons exit at any time, and onDestroy removes pending handler work
 * and the spin.
 */
package com.pd.td.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.manager.Ad;
import com.fw.basemodules.ad.manager.AdManager;
import com.fw.basemodules.ad.loader.FacebookAd;
import com.fw.basemodules.ad.traffic.LexusAFSS;
import com.pd.td.R;
import com.pd.td.events.RestartEvent;
import com.pd.td.util.MusicUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExitAppActivity extends BaseActivity {
    TextView okButton;
    ImageView shiningLightIcon;
    Handler handler;
    private ImageView closeButton;
    private ImageView iconView;
    LexusAFSS adLayout;
    View adHeaderLayout, txtLayout, adFlag, centerLayout;
    private TextView titleView, msgView;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit_app);
        // The cached ad is read once here; if getNativeAd returns null, it is asked again just
        // before the ad would be shown.
        adManager = AdManager.getInstance(getApplicationContext());
        adProvider = adManager.getCachedAd(adPlacement);
        if (adProvider != null) {
            nativeAd = ((FacebookAd) adProvider).getNativeAd();
        }
        handler = new Handler();
        adHeaderLayout = findViewById(R.id.ad_header_layout);
        adFlag = findViewById(R.id.ad_flag);
        txtLayout = findViewById(R.id.txt_layout);
        closeButton = findViewById(R.id.ad_close);
        centerLayout = findViewById(R.id.center_layout);
        shiningLightIcon = findViewById(R.id.shining_light_icon);
        iconView = findViewById(R.id.icon);
        titleView  = findViewById(R.id.title);
        msgView = findViewById(R.id.msg);
        adLayout = findViewById(R.id.ad_layout);

        okButton = findViewById(R.id.ok_btn);
       // OK and close both exit at once, without waiting for exitAllowed.
       okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                exitApp();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                exitApp();
            }
        });
        // The title is a plural string chosen by the app-open count from MusicUtils.
        titleView.setText(MusicUtils.getQuantityText(this, R.plurals.Nsongs, MusicUtils.getAppOpenCount(this)));
        msgView.setText(R.string.exit_app_page_msg);
        animateIconIn();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Until exitAllowed is set, back returns false without reaching super. Afterwards it calls
        // exitApp and then also passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.exitAllowed) {
                return false;
            }else{
                this.exitApp();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void animateIconIn() {
        // Timing: a 200 ms delay, a 1000 ms bounce, a 100 ms fade, then 1500 ms before
        // animateButtonIn, which waits another 200 ms. The slide therefore starts about 3000 ms
        // after this call, and exitAllowed turns true after its 500 ms, at about 3500 ms.
        handler.postDelayed(new Runnable() {
            public final void run() {
                YoYo.AnimationComposer composer = YoYo.with(Techniques.BounceIn);
                composer.duration(1000L);
                composer.withListener(new AnimatorListenerAdapter() {
                    public final void onAnimationStart(final Animator animator) {
                        iconView.setVisibility(View.VISIBLE);
                    }

                    public final void onAnimationEnd(final Animator animator) {
                        YoYo.AnimationComposer fadeComposer = YoYo.with(Techniques.FadeIn);
                        fadeComposer.duration(100L);
                        fadeComposer.withListener(new AnimatorListenerAdapter() {
                            public final void onAnimationStart(final Animator animator) {
                                txtLayout.setVisibility(View.VISIBLE);

                            }

                            public final void onAnimationEnd(final Animator animator) {
                                Animation animation = AnimationUtils.loadAnimation(ExitAppActivity.this, R.anim.shining_icon_rotate_anim);
                                // Repeats without limit; only clearAnimation in onDestroy stops
                                // it.
                                animation.setRepeatCount(Animation.INFINITE);
                                shiningLightIcon.startAnimation(animation);
                                handler.postDelayed(new Runnable() {
                                    public final void run() {
                                        // With no cached ad, both ad views are hidden and the OK
                                        // button slides in.
                                        if (adProvider == null) {
                                            adLayout.setVisibility(View.GONE);
                                            adHeaderLayout.setVisibility(View.GONE);
                                            animateButtonIn(okButton);
                                        } else {
                                            if (nativeAd == null) {
                                                nativeAd = ((FacebookAd) adProvider).getNativeAd();
                                            }
                                            // With a native ad, adLayout shows it on the page
                                            // background colour, with adFlag passed in the view
                                            // list. The OK button and center layout are hidden,
                                            // and the ad layout slides in in their place.
                                            if (nativeAd != null && adLayout != null) {
                                                List<View> list = new ArrayList<View>();
                                                list.add(adLayout);
                                                list.add(adFlag);
                                                adLayout.showAd(nativeAd, adPlacement, adTag, list, R.color.exit_app_page_bg_color);
                                                adLayout.contentView.setBackgroundColor(ContextCompat.getColor(ExitAppActivity.this, R.color.exit_app_page_bg_color));
                                                adLayout.actionButton.setBackgroundResource(R.drawable.theme_btn_bg);
                                                adLayout.actionButton.setTextColor(ContextCompat.getColor(ExitAppActivity.this, R.color.white));
                                                okButton.setVisibility(View.GONE);
                                                centerLayout.setVisibility(View.GONE);
                                                adHeaderLayout.setVisibility(View.VISIBLE);

                                                animateButtonIn(adLayout);
                                            } else {
                                                // There is an ad provider but no native ad, so the
                                                // screen falls back to the OK button.
                                                adHeaderLayout.setVisibility(View.GONE);
                                                adLayout.setVisibility(View.GONE);
                                                animateButtonIn(okButton);
                                            }
                                        }
                                    }
                                }, 1500L);
                            }
                        }).playOn(txtLayout);
                    }
                }).playOn(iconView);
            }
        }, 200);
    }

    /**
     * The view becomes visible only when the slide starts, so it stays hidden during the 200 ms
     * delay. exitAllowed turns true only at the end, so back works only once the ad or button is
     * fully in place.
     */
    private void animateButtonIn(final View view) {
        handler.postDelayed(new Runnable() {
            public final void run() {
                YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideInUp);
                composer.duration(500L);
                composer.withListener(new AnimatorListenerAdapter() {
                    public final void onAnimationStart(final Animator animator) {
                        view.setVisibility(View.VISIBLE);
                    }

                    public final void onAnimationEnd(final Animator animator) {
                        exitAllowed = true;
                    }
                }).playOn(view);
            }
        }, 200);
    }
    private AdManager adManager;
    NativeAd nativeAd;
    Ad adProvider;
    String adTag = "";
    int adPlacement = 9;
    /**
     * Set only by animateButtonIn's end callback and read by onKeyDown.
     */
    private boolean exitAllowed = false;
    final void exitApp() {
        // Posts a RestartEvent on the default EventBus, then finishes this activity.
        de.greenrobot.event.EventBus.getDefault().post(new RestartEvent());
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending Runnable on this handler, so queued animation steps
        // do not run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (shiningLightIcon != null) {
            shiningLightIcon.clearAnimation();
        }
    }
}
