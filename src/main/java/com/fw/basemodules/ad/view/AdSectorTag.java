/*
 * A FrameLayout that inflates the ad tag layout and gives its background image a quarter-circle
 * shape drawn at runtime. It paints a filled circle in the tag colour on an offscreen bitmap, cuts
 * out the bottom-right quadrant and sets that crop on the ad_tag_bg image. The sector's size and
 * colour come from the ad_tag_size dimension and the ad_tag_bg colour.
 */
package com.fw.basemodules.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fw.basemodules.R;

public class AdSectorTag extends FrameLayout {

    public AdSectorTag(Context context) {
        super(context);
        initView();
    }

    public AdSectorTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ad_sector_tag, null, false);
        ImageView bgImg = (ImageView) view.findViewById(R.id.ad_tag_bg);
        int radius = getResources().getDimensionPixelSize(R.dimen.ad_tag_size);
        int bgColor = getResources().getColor(R.color.ad_tag_bg);
        // The circle needs a square twice the radius on each side. For example, a radius of 40 px
        // gives an 80×80 bitmap.
        int canvasSize = 2 * radius;
        Bitmap bitmap = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(bgColor);
        Rect rect = new Rect(0, 0, canvasSize, canvasSize);
        RectF rectF = new RectF(rect);
        // A corner radius of half the side turns the rounded rectangle into a full circle.
        float roundPx = radius;
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Cropping from (radius, radius) with width and height equal to the radius keeps the
        // bottom-right quarter. With radius 40, that is x and y from 40 to 80: a 40×40 sector
        // whose square corner is at the top-left and whose curve runs along the bottom-right.
        Bitmap shadowBmp = Bitmap.createBitmap(bitmap, radius, radius, radius, radius);
        bgImg.setImageBitmap(shadowBmp);
        addView(view);
    }
}
