package com.ralratra.licenta;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Helper for blurring a bitmap.
 *
 */
public class BlurBuilder {

    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 7.5 is within range.
     */
    private static final float BLUR_RADIUS = 7.5f;
    private static final float BITMAP_SCALE = 0.4f;

    /**
     * Blur one bitmap.
     *
     * @param context        context to be used.
     * @param sourceViewBmp  The source {@link Bitmap} which will be blurred.
     *
     * @return blurred, downscaled bitmap {@link Bitmap}.
     */
    public static Bitmap blur(Context context, Bitmap sourceViewBmp) {

            // The output is downscaled by 0.4. For example, a 1000x500 source gives 400x200.
            final int width = Math.round(sourceViewBmp.getWidth() * BITMAP_SCALE);
            final int height = Math.round(sourceViewBmp.getHeight() * BITMAP_SCALE);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceViewBmp, width, height, false);
            // The result goes into a separate copy, so the intrinsic reads one allocation and
            // writes another.
            Bitmap bitmapToBlur = Bitmap.createBitmap(scaledBitmap);
            //Create renderscript
            final RenderScript renderScript = RenderScript.create(context);
            // The U8_4 element means four 8-bit channels per pixel.
            final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            //Create input allocation from the scaled bitmap
            final Allocation allocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
            //Create output allocation from the bitmap that receives the result
            final Allocation blurredAllocation = Allocation.createFromBitmap(renderScript, bitmapToBlur);
            blurScript.setRadius(BLUR_RADIUS);
            blurScript.setInput(allocation);
            blurScript.forEach(blurredAllocation);
            // The result is copied back into bitmapToBlur.
            blurredAllocation.copyTo(bitmapToBlur);
            allocation.destroy();
            blurredAllocation.destroy();
            blurScript.destroy();
            renderScript.destroy();
            // The caller receives the small blurred bitmap, not one at the source's size.
            sourceViewBmp = bitmapToBlur;

        return sourceViewBmp;
    }
}
