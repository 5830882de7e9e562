/*
 * Checks the matching code in Utils: cost compares a drawing against a stored histogram
 * descriptor, and hungarianCost finds the cheapest one-to-one assignment in a square cost matrix.
 * outline renders corner points through the same resize, crop and scale path the app uses before
 * matching.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;

public class UtilsTest extends AppTestCase {

    @Test
    public void costIsLowForTheSameDrawingAndHighForAnother() {
        Bitmap z = Utils.bitmapToPoints(outline(zShape()));
        Bitmap square = Utils.bitmapToPoints(outline(squareShape()));
        // A separate rendering of the Z is histogrammed as the stored descriptor, so the
        // comparison also covers rebuilding the same drawing.
        int[][][] stored = Utils.histogram(Utils.bitmapToPoints(outline(zShape())));

        double same = Utils.cost(stored, z);
        double other = Utils.cost(stored, square);
        assertEquals(0, same, 0.001);
        assertTrue(other + " is not above 2000", other > 2000);
    }

    @Test
    public void hungarianCostFindsTheCheapestAssignment() {
        double[][] cost = {
                {9, 2, 7, 8},
                {6, 4, 3, 7},
                {5, 8, 1, 8},
                {7, 6, 9, 4}};
        // The cheapest assignment is 2 + 6 + 1 + 4 = 13, taking (row, column) cells (0,1), (1,0),
        // (2,2) and (3,3); the 3×3 case gives 3 + 4 + 6 = 13 from (0,2), (1,1) and (2,0).
        assertEquals(13, Utils.hungarianCost(cost), 0);
        assertEquals(13, Utils.hungarianCost(new double[][]{{8, 7, 3}, {4, 4, 4}, {6, 8, 8}}), 0);
    }

    /** A black one-pixel outline through the corners, scaled to the app's matching width. */
    private static Bitmap outline(float[][] corners) {
        Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);
        Canvas canvas = new Canvas(bitmap);
        // Consecutive corners are joined with 20 px black lines on a 320×400 white canvas.
        for (int i = 1; i < corners.length; i++) {
            canvas.drawLine(corners[i - 1][0], corners[i - 1][1], corners[i][0], corners[i][1], paint);
        }
        Bitmap cropped = com.ralratra.licenta.control.DBProvider.cropBitmap(Utils.getResizedBitmap(bitmap, 200, 250, false));
        // After resizing to 200×250 and cropping, the image is scaled to 38 px wide with the
        // height from integer division: a 150×200 crop gives 38 × 200 / 150 = 50. The result is
        // copied to a mutable ARGB_8888 bitmap.
        return Utils.getResizedBitmap(cropped, 38, 38 * cropped.getHeight() / cropped.getWidth(), false).copy(Bitmap.Config.ARGB_8888, true);
    }
}
