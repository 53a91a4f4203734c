/*
 * Robolectric test of the Home splash screen: it checks the app name on screen, the ad counter in
 * the Adsatpopup preferences and the delayed switch to MainDesign.
 */
package com.melnolin.mesogjuhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    // Job 1: the splash shows, sets the ad counter to 2, and after 2 s opens MainDesign and finishes.
    @Test
    public void splashOpensTheMainScreenAfterTwoSeconds() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        // The app name must appear in some view of the window.
        home.getWindow().getDecorView().findViewsWithText(shown, home.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(shown.isEmpty());
        // Starting the splash sets ads_int to 2.
        assertEquals(2, home.getSharedPreferences("Adsatpopup", Context.MODE_PRIVATE).getInt("ads_int", 0));
        // Nothing is started before the delay runs.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Running the main looper ahead by two seconds fires the delayed start without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainDesign.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
