/*
 * Robolectric tests of DBProvider on its own. They check that gestures stored as bitmaps come back
 * unchanged, that deleteTitle, updateTime and checkIfExist touch one package's rows only, and that
 * cropBitmap trims a drawing to its black pixels. Each test takes the singleton fresh, since
 * AppTestCase closes and clears it around every test.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralratra.licenta.control.DBProvider;
import com.ralratra.licenta.model.PatternGesture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class DBProviderTest extends AppTestCase {

    @Test
    public void gesturesComeBackPixelForPixel() {
        DBProvider dbProvider = DBProvider.getInstance(RuntimeEnvironment.getApplication());
        Bitmap gesture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        gesture.eraseColor(Color.WHITE);
        gesture.setPixel(3, 4, Color.BLACK);
        gesture.setPixel(20, 25, Color.BLACK);

        dbProvider.insertGesture(gesture, "com.example.notes", false);
        // The second insert, with the flag set, must not show up in getAllPatternGesture, as the
        // size check of one shows.
        dbProvider.insertGesture(gesture, "com.example.notes", true);

        ArrayList<PatternGesture> stored = dbProvider.getAllPatternGesture();
        assertEquals(1, stored.size());
        assertEquals("com.example.notes", stored.get(0).getPackageName());
        // sameAs compares dimensions and every pixel, so the round trip through the database must
        // lose nothing.
        assertTrue(gesture.sameAs(stored.get(0).getPatternGesture()));
    }

    @Test
    public void deleteUpdateAndLookUpWorkOnOnePackageOnly() {
        DBProvider dbProvider = DBProvider.getInstance(RuntimeEnvironment.getApplication());
        Bitmap gesture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        dbProvider.insertGesture(gesture, "com.example.notes", false);
        dbProvider.insertGesture(gesture, "com.example.camera", false);
        dbProvider.insertGesture(gesture, "com.example.notes", true);
        dbProvider.insertPattern("1000", "1111", "com.example.notes");
        dbProvider.insertPattern("2000", "2222", "com.example.camera");

        dbProvider.updateTime("com.example.camera", "3000");
        // checkIfExist returns a package's stored time text, or null once nothing is stored for
        // it.
        assertEquals("3000", dbProvider.checkIfExist("com.example.camera"));
        assertEquals("1000", dbProvider.checkIfExist("com.example.notes"));

        dbProvider.deleteTitle("com.example.notes");
        assertNull(dbProvider.checkIfExist("com.example.notes"));
        assertEquals(1, dbProvider.getAllPattern().size());
        assertEquals("com.example.camera", dbProvider.getAllPatternGesture().get(0).getPackageName());
        assertEquals(1, dbProvider.getAllPatternGesture().size());
        // Notes was the only package inserted with the flag set, so an empty GestureMicro table
        // shows that deleteTitle cleared that table too.
        assertEquals(0, DatabaseUtils.queryNumEntries(dbProvider.getReadableDatabase(), "GestureMicro"));
    }

    @Test
    public void cropKeepsTheBlackPixelsWithAMarginAndLeavesABlankBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 30; x <= 50; x++) {
            for (int y = 40; y <= 70; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap cropped = DBProvider.cropBitmap(bitmap);
        // The block spans x 30–50 and y 40–70; a 10 px margin puts its corner (30, 40) at (10,
        // 10), and the result is 40 × 50.
        assertEquals(40, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        assertEquals(Color.WHITE, cropped.getPixel(9, 9));
        assertEquals(Color.BLACK, cropped.getPixel(10, 10));

        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // With no black pixel the input object itself is returned, not a copy.
        assertSame(blank, DBProvider.cropBitmap(blank));

        Bitmap edge = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.WHITE);
        for (int y = 40; y <= 70; y++) {
            edge.setPixel(194, y, Color.BLACK);
            edge.setPixel(195, y, Color.BLACK);
        }
        Bitmap croppedAtEdge = DBProvider.cropBitmap(edge);
        // Black at x 194–195 gives a left edge of 184, and the margin on the right stops at the
        // bitmap's edge at 200. The width is therefore 200 − 184 = 16, and x 195 lands at 11.
        assertEquals(16, croppedAtEdge.getWidth());
        assertEquals(Color.BLACK, croppedAtEdge.getPixel(11, 20));
    }
}
