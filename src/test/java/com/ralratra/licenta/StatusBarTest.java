/*
 * Calls StatusBar.preventStatusBarExpansion twice and expects one window view afterwards, so a
 * repeat call must replace the earlier overlay rather than add another.
 */
package com.ralratra.licenta;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralratra.licenta.control.StatusBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatusBarTest extends AppTestCase {

    @Test
    public void aSecondCallReplacesTheOverlayOfTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        StatusBar.preventStatusBarExpansion(context);
        StatusBar.preventStatusBarExpansion(context);

        assertEquals(1, windowViews().size());
    }
}
