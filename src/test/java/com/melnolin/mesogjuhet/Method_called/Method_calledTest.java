/*
 * Robolectric tests of the Method_called helpers, each one run on a FirebaseTranslator activity
 * built by host. One test covers sound playback gated by the "Tingulli" preference, the volume
 * raise, the space filter and more_than_day. The other covers the end dialog opened by showPopup,
 * checking its again and back buttons.
 */
package com.melnolin.mesogjuhet.Method_called;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.InputFilter;
import android.widget.EditText;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Translator.FirebaseTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


@RunWith(RobolectricTestRunner.class)
public class Method_calledTest {

    private static FirebaseTranslator host(Intent intent) {
        return Robolectric.buildActivity(FirebaseTranslator.class, intent).setup().get();
    }

    // The rules of the shared helpers: sounds only while "Tingulli" is activ, a muted stream is
    // raised before playback, spaces are dropped, and a time stamp is old after 24 hours or when unreadable.
    @Test
    public void soundVolumeSpaceAndDayRules() {
        FirebaseTranslator activity = host(null);
        Method_called method_called = new Method_called(activity);
        // The media info provider lets MediaPlayer.create succeed, and the create listener counts
        // every player made. Two sounds with default preferences give 2, and after "deactiv" three
        // more calls create none.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        int[] played = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0]++);
        method_called.playSound();
        method_called.correctSound();
        assertEquals(2, played[0]);
        activity.getSharedPreferences("Tingulli", Context.MODE_PRIVATE).edit().putString("tingulli", "deactiv").apply();
        method_called.playSound();
        method_called.incorrectSound();
        method_called.checkboxSound();
        assertEquals(2, played[0]);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A muted music stream is raised from 0 to 1 by rrite_volumin, while a stream already at 3
        // stays at 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        method_called.rrite_volumin();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        method_called.rrite_volumin();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        EditText username = new EditText(activity);
        username.setFilters(new InputFilter[]{method_called.filter_space});
        // The filter drops both the space and the tab, so "emri im\tri" becomes "emriimri".
        username.setText("emri im\tri");
        assertEquals("emriimri", username.getText().toString());

        // A fresh stamp is not older than a day. Text that cannot be read as a stamp counts as
        // old, and so does the current stamp with its first four characters replaced by "2000".
        assertFalse(method_called.more_than_day(method_called.get_Date_and_Time()));
        String now = method_called.get_Date_and_Time();
        assertTrue(method_called.more_than_day("s'është datë"));
        assertTrue(method_called.more_than_day("2000" + now.substring(4)));
    }

    // showPopup, the end dialog of the games: again restarts the screen with its own intent, back leaves it.
    @Test
    public void endPopupAgainRestartsAndBackLeaves() {
        // The intent names FirebaseTranslator explicitly and carries LEVEL "level_3". The perseri
        // button must finish the activity and start the same class with that extra kept.
        Intent level = new Intent().putExtra("LEVEL", "level_3");
        FirebaseTranslator activity = host(new Intent(level).setClassName("com.melnolin.mesogjuhet", FirebaseTranslator.class.getName()));
        new Method_called(activity).showPopup();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.perseri).performClick();
        assertTrue(activity.isFinishing());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirebaseTranslator.class.getName(), restarted.getComponent().getClassName());
        assertEquals("level_3", restarted.getStringExtra("LEVEL"));

        // A second activity built with no intent checks that the back button finishes it.
        FirebaseTranslator second = host(null);
        new Method_called(second).showPopup();
        ShadowDialog.getLatestDialog().findViewById(R.id.back).performClick();
        assertTrue(second.isFinishing());
    }
}
