/*
 * Checks that FitWidthImageView scales a 2:1 bitmap to the width it is offered. When the height
 * that results would exceed an AT_MOST limit, it scales to that limit instead and keeps the ratio.
 * The size listener hears each result.
 */
package com.igaworks.ssp.part.interstitial.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitWidthImageViewTest {
    @Test
    public void fitsTheWidthOrWhenTooTallTheHeight() {
        FitWidthImageView view = new FitWidthImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(500, 250, Bitmap.Config.ARGB_8888));
        List<String> reported = new ArrayList<>();
        view.setImageViewSizeListner((w, h) -> reported.add(w + "x" + h));

        // A width of 1080 on a 500x250 bitmap gives a height of 1080*250/500 = 540, which fits
        // within the 1920 limit, so the full width is kept.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(540, view.getMeasuredHeight());

        // Here 540 would exceed the 400 limit, so the height becomes 400 and the width becomes
        // 400*500/250 = 800.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
        assertEquals(800, view.getMeasuredWidth());
        assertEquals(400, view.getMeasuredHeight());
        // Only the two measures above are checked here, in the order they happened.
        assertEquals("[1080x540, 800x400]", reported.toString());

        // A scrolling parent measures with an unbounded height of size 0: the width still fits.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(540, view.getMeasuredHeight());
    }
}
