/*
 * An ImageView that sizes itself to keep its drawable's aspect ratio. It fills the offered width
 * and derives the height, but if that height would overflow a bounded height limit, it fits the
 * height and derives the width instead. It then reports the final size to an optional listener.
 * Without a drawable, the platform's default measuring applies.
 */
package com.igaworks.ssp.part.interstitial.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
    /**
     * Null until setImageViewSizeListner is called.
     */
    private ImageSizeListener sizeListener;

    public FitWidthImageView(Context context) {
        super(context);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageViewSizeListner(ImageSizeListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();

        if (d != null) {
            // An unbounded height (UNSPECIFIED, e.g. in a scrolling parent) never limits the image.
            final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Example: width 1080 and a 600x400 drawable give ceil(1080*400/600) = 720.
            final int resizeHeight = (int) Math.ceil(((float) parentWidth * d
                    .getIntrinsicHeight()) / (float) d.getIntrinsicWidth());

            int imageWidth = parentWidth;
            int imageHeight = resizeHeight;

            // Example: with a height limit of 500, the 720 above overflows, so the height becomes
            // 500 and the width ceil(500*600/400) = 750.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && resizeHeight > parentHeight) {
                imageHeight = parentHeight;
                imageWidth = (int) Math.ceil(((float) parentHeight * d
                        .getIntrinsicWidth()) / (float) d.getIntrinsicHeight());
            }

            setMeasuredDimension(imageWidth, imageHeight);

            // This fires on every measure pass with a positive size, so the listener may be called
            // several times.
            if (sizeListener != null && imageWidth > 0 && imageHeight > 0) {
                sizeListener.onImageMeasured(imageWidth, imageHeight);
            }
        } else {
            // default behavior if there is no image
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public interface ImageSizeListener{
        public void onImageMeasured(int imageWidth, int imageHeight);
    }
}
