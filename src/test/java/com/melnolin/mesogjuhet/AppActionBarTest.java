/*
 * Robolectric tests of AppActionBar through real screens. FirebaseTranslator is used to check the
 * title, the share chooser and back. An online ListaFjalive is used to check the speed button that
 * replaces share and the speed and pitch it saves. The second test builds a bar by hand with a
 * subclassed ReklamatPopupat to show that back goes through the helper the screen passes in.
 */
package com.melnolin.mesogjuhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.Translator.FirebaseTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppActionBarTest {

    // An online sentence list: its rows come from preferences, so no asset is needed.
    public static ListaFjalive startList() {
        // The preferences file and keys match the extras below: fajlli names the rows key and
        // emri_faqes names the title key.
        RuntimeEnvironment.getApplication().getSharedPreferences("fjalit_online", Context.MODE_PRIVATE).edit()
                .putString("lista", "[{\"gj_a\":\"Mirëdita\",\"gj_h\":\"Guten Tag\"}]").putString("titulli", "Lista ime").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListaFjalive.class)
                .putExtra("shared_name", "online").putExtra("emri_faqes", "titulli").putExtra("fajlli", "lista");
        ListaFjalive list = Robolectric.buildActivity(ListaFjalive.class, intent).setup().get();
        // Lets delayed work posted during setup run before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    // Job 8: the bar's title, share and back (through the ad gate) on a plain screen; on a list
    // screen (text_to_sound_app "po") the speed button opens fix_sound, which saves speed and pitch.
    @Test
    public void titleShareBackAndTheSpeedButtonOfLists() {
        FirebaseTranslator screen = Robolectric.buildActivity(FirebaseTranslator.class).setup().get();
        assertEquals(screen.getString(R.string.translateButton), ((TextView) screen.findViewById(R.id.activityTitle)).getText().toString());
        screen.findViewById(R.id.shareButton).performClick();
        // Share starts a chooser whose wrapped intent carries share_body_url as its text.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_body_url),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.backButton).performClick();
        // On this screen a back press ends in finish.
        assertTrue(screen.isFinishing());

        ListaFjalive list = startList();
        assertEquals("Lista ime", ((TextView) list.findViewById(R.id.activityTitle)).getText().toString());
        ImageButton speed = list.findViewById(R.id.shareButton);
        // On a list screen the share slot shows the speed icon instead.
        assertEquals(R.drawable.speed_sound, shadowOf(speed.getDrawable()).getCreatedFromResId());
        speed.performClick();
        Dialog fixSound = ShadowDialog.getLatestDialog();
        ((SeekBar) fixSound.findViewById(R.id.seekbar_speed)).setProgress(14);  // (14 + 1) / 10
        ((SeekBar) fixSound.findViewById(R.id.seekbar_pitch)).setProgress(6);
        fixSound.findViewById(R.id.ok_speed_pitch).performClick();
        SharedPreferences speedPitch = list.getSharedPreferences("Speed_Pitch", Context.MODE_PRIVATE);
        // The 0.01 tolerance absorbs float rounding in the division.
        assertEquals(1.5f, speedPitch.getFloat("speed", 0), 0.01f);
        assertEquals(0.7f, speedPitch.getFloat("pitch", 0), 0.01f);
    }

    // The bar counts a back press through the ad helper that its screen passes in.
    @Test
    public void backGoesThroughTheScreensOwnAdHelper() {
        FirebaseTranslator screen = Robolectric.buildActivity(FirebaseTranslator.class).setup().get();
        final ArrayList<Activity> counted = new ArrayList<>();
        // The override records the activity in place of the real back handling.
        ReklamatPopupat helper = new ReklamatPopupat(screen) {
            @Override
            public void back_click(Activity activity) {
                counted.add(activity);
            }
        };
        ImageButton back = new ImageButton(screen);
        // Fresh views are used so that only this bar's listener sits on the back button.
        new AppActionBar(screen, back, new TextView(screen), "Titulli", new ImageButton(screen), helper, false);
        back.performClick();
        // Exactly one back press was counted, and it was for this screen.
        assertEquals(Collections.singletonList(screen), counted);
        // The screen still finishes with back_click replaced.
        assertTrue(screen.isFinishing());
    }
}
