/*
 * A FrameLayout that inflates the big-image ad layout and adds it as a child from every
 * constructor, so the style works the same whether it is built in code or from XML.
 */
package com.fw.basemodules.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fw.basemodules.R;

public class AdBigImgStyle extends FrameLayout{
    public AdBigImgStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AdBigImgStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdBigImgStyle(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root and attach set to false, the layout's own root parameters are dropped,
        // so addView applies the FrameLayout's default parameters instead.
        View view = inflater.inflate(R.layout.ad_style_big_image, null, false);
        addView(view);
    }
}
