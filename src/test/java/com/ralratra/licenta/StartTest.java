/*
 * Runs a fresh launch of MainActivity: it asks for READ_PHONE_STATE, and after the grant is fed
 * back with request code 2 it shows the first setup step. The whole window is then rendered into a
 * bitmap and written as a PNG to target/start-screen.png.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ralratra.licenta.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

public class StartTest extends AppTestCase {

    /**
     * A clean install: the app asks for the phone permission, and once it is granted shows the
     * first setup step. The screen is saved as target/start-screen.png.
     */
    @Test
    public void cleanInstallShowsTheUnlockGestureStep() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

        // The shadow grant and the callback are both needed: the first makes later permission
        // checks pass, and the second runs the activity's result handling.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        TextView step = activity.findViewById(R.id.gestureTextView);
        assertEquals("Set an unlock gesture", step.getText().toString());
        assertTrue(step.isShown());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs does nothing if target already
        // exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
