/*
 * A RelativeLayout that inflates the full-screen ad layout into itself from each constructor. It
 * exposes public view fields and a showDialog flag for callers to read and set.
 */
package com.fw.basemodules.ad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.basemodules.R;
import com.fw.basemodules.view.RobotoTextView;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdFullScreenStyle extends RelativeLayout{
    public AdFullScreenStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ImageView coverImage;
    public ImageView logoImage;
    public ImageView iconImage;
    public FrameLayout adContainer;
    public RelativeLayout bottomContainer;
    public RelativeLayout mediaContainer;
    public LinearLayout infoContainer;
    public TextView titleText;
    public TextView bodyText;
    public RobotoTextView ctaText;
    public ShimmerFrameLayout shimmerContainer;
    public View closeButton;
    /**
     * mContext is set only by the one- and two-argument constructors. The four-argument
     * constructor leaves it null, and initView reads getContext() instead.
     */
    private Context mContext;public boolean showDialog;

    /**
     * RelativeLayout's four-argument constructor exists only from API 21, so this constructor must
     * not be called on older devices.
     */
    @TargetApi(21)
    public AdFullScreenStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public AdFullScreenStyle(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * This only stores the flag and does not change the layout here.
     */
    public void setIsShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root and no attaching, the inflated root loses its XML layout parameters, so
        // addView gives it this RelativeLayout's default parameters.
        View view = inflater.inflate(R.layout.ad_style_full_screen, null, false);
        addView(view);
    }
}
