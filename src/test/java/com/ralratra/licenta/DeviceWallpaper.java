package com.ralratra.licenta;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper, a plain screen-sized picture. It stands in for Robolectric's own
 * WallpaperManager shadow, which names an SDK 36 class and so can't load on SDK 35.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {

    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.rgb(30, 60, 90));
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
