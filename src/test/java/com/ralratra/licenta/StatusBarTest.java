package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.WindowManager;

import com.ralratra.licenta.control.StatusBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class StatusBarTest extends AppTestCase {

    @Test
    public void aSecondCallReplacesTheOverlayOfTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        StatusBar.preventStatusBarExpansion(context);
        StatusBar.preventStatusBarExpansion(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    }
}
