/*
 * Robolectric tests of the FirebaseTranslator activity. They cover its language spinners and
 * flags, translation that waits on the model download, the play, copy and mic buttons, leaving
 * through the ad gate, and shutting down the speech engine. The helpers idle the main looper 100
 * ms after start and after each click, so posted callbacks such as download reports and toasts
 * have landed before assertions. Several tests reach private fields by reflection:
 * customTranslator, its text_speach, dataDowmloaded and dataFailed, and TextToSpeech's mParams.
 * Renaming any of these breaks the tests.
 */
package com.melnolin.mesogjuhet.Translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTranslatorTest {

    private static FirebaseTranslator start() {
        // setup() drives create, start and resume; the idle that follows lets work posted during
        // startup run.
        FirebaseTranslator activity = Robolectric.buildActivity(FirebaseTranslator.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void click(Activity activity, int id) {
        // Idles after the click, so results of posted work are visible to the next assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void translate(Activity activity, String input) {
        ((EditText) activity.findViewById(R.id.textInputButtonTranslate)).setText(input);
        click(activity, R.id.translateButtonTranslate);
    }

    // Job 1: the two spinners open on first_select and second_select, each row with its flag.
    @Test
    public void opensWithTheLanguagePairAndFlags() {
        FirebaseTranslator activity = start();
        // Each pair holds a spinner id and a string resource with its starting position as a
        // decimal number; parseInt throws if the string is not one.
        int[][] spinners = {{R.id.firstLanguageSelect, R.string.first_select}, {R.id.secondLanguageSelect, R.string.second_select}};
        String[] flags = activity.getResources().getStringArray(R.array.languages_flags);
        String[] names = activity.getResources().getStringArray(R.array.languages_array);
        for (int[] s : spinners) {
            Spinner spinner = activity.findViewById(s[0]);
            int position = Integer.parseInt(activity.getString(s[1]));
            assertEquals(position, spinner.getSelectedItemPosition());
            // The selected row is built from the adapter. The expected flag is the drawable id
            // found by the name at the same position in languages_flags, and getIdentifier gives 0
            // for an unknown name.
            View row = spinner.getAdapter().getView(position, null, spinner);
            assertEquals(names[position], ((TextView) row.findViewById(R.id.languageText)).getText().toString());
            // getCreatedFromResId is Robolectric's record of which resource the drawable was built
            // from.
            int flag = shadowOf(((ImageView) row.findViewById(R.id.flagImage)).getDrawable()).getCreatedFromResId();
            assertEquals(activity.getResources().getIdentifier(flags[position], "drawable", activity.getPackageName()), flag);
        }
    }

    // Job 2: translate shows the result once the model is there, toasts before that and after a
    // failed download; emptying the input clears the result.
    @Test
    public void translateShowsTheResultOnceTheModelIsThere() {
        // create() only, with no idle, so the first click comes before the download task reports
        // and takes the toast path.
        FirebaseTranslator activity = Robolectric.buildActivity(FirebaseTranslator.class).create().get();
        ((EditText) activity.findViewById(R.id.textInputButtonTranslate)).setText("Mirëdita");
        activity.findViewById(R.id.translateButtonTranslate).performClick();  // the download task has not reported yet
        assertEquals(activity.getString(R.string.downloading_data), ShadowToast.getTextOfLatestToast());
        // Lets the download report; the next translate then fills the result.
        idle();
        translate(activity, "Mirëdita");
        assertEquals("Mirëdita", text(activity, R.id.translatedTextviewTranslate));  // the stand-in returns its input
        ((EditText) activity.findViewById(R.id.textInputButtonTranslate)).setText("");
        // No idle here, so the activity must clear the result as soon as the text changes.
        assertEquals("", text(activity, R.id.translatedTextviewTranslate));

        Object translator = ReflectionHelpers.getField(activity, "customTranslator");
        // Puts the translator into a not-downloaded, failed state, so the next translate must
        // toast downloading_error and leave the result empty.
        ReflectionHelpers.setField(translator, "dataDowmloaded", false);
        ReflectionHelpers.setField(translator, "dataFailed", true);
        translate(activity, "Natën e mirë");
        assertEquals(activity.getString(R.string.downloading_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.translatedTextviewTranslate));
    }

    // Job 3: a spinner change retags the language pair and dims play for a language that can't be spoken.
    @Test
    public void spinnerChangesThePairAndWhetherPlayIsEnabled() {
        FirebaseTranslator activity = start();
        Spinner second = activity.findViewById(R.id.secondLanguageSelect);
        View play = activity.findViewById(R.id.playTextTranslate);
        second.setSelection(0);  // gjuha_0 can't be spoken
        idle();
        // tag_1 holds the language's integer resource and tag_2 its string resource.
        assertEquals(activity.getResources().getInteger(R.integer.gjuha_0), second.getTag(R.string.tag_1));
        assertEquals(activity.getString(R.string.gjuha_0), second.getTag(R.string.tag_2));
        translate(activity, "Tung");
        assertFalse(play.isEnabled());
        // A disabled play button is dimmed to alpha 0.5, checked within 0.01.
        assertEquals(0.5f, play.getAlpha(), 0.01f);

        second.setSelection(2);
        idle();
        assertEquals(activity.getString(R.string.gjuha_2), second.getTag(R.string.tag_2));
        translate(activity, "Tung");
        // For a language that can be spoken, play is enabled again at full alpha.
        assertTrue(play.isEnabled());
        assertEquals(1f, play.getAlpha(), 0.01f);
    }

    // Job 4: play speaks at the saved speed and pitch, copy fills the clipboard, the mic dictates into the input.
    @Test
    public void playCopyAndMic() {
        // Written before start() so the activity finds them when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("Speed_Pitch", Context.MODE_PRIVATE).edit()
                .putFloat("speed", 1.5f).putFloat("pitch", 0.8f).apply();
        FirebaseTranslator activity = start();
        translate(activity, "Guten Tag");
        click(activity, R.id.playTextTranslate);
        TextToSpeech tts = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "customTranslator"), "text_speach");
        assertEquals("Guten Tag", shadowOf(tts).getLastSpokenText());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The engine's rate and pitch params are 100 times the stored floats: 1.5 gives 150 and
        // 0.8 gives 80.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        click(activity, R.id.copyTextTranslate);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Guten Tag", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is copy_text, a space, then the copied text.
        assertEquals(activity.getString(R.string.copy_text) + " Guten Tag", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // no recognizer installed
        click(activity, R.id.speakButtonTranslate);
        assertEquals(activity.getString(R.string.nuksupporton_speechrecognition), ShadowToast.getTextOfLatestToast());
        // With checking off, the recognizer intent starts even though nothing handles it, so the
        // result path can be tested.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        click(activity, R.id.speakButtonTranslate);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals(activity.getString(R.string.gjuha_0), started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Si jeni")));
        // A RESULT_OK reply with one recognised phrase; the activity writes that phrase into the
        // input.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Si jeni", text(activity, R.id.textInputButtonTranslate));
    }

    // Job 5: the back button and the back key leave through the ad gate (no ad loads, so at once).
    @Test
    public void backLeavesThroughTheAdGate() {
        FirebaseTranslator activity = start();
        // With no ad loaded, leaving finishes at once and adds one to ads_int in Adsatpopup. The
        // count reaches 2 after the second instance's back key because the preferences persist
        // across activities within one test.
        click(activity, R.id.backButton);
        assertTrue(activity.isFinishing());
        assertEquals(1, activity.getSharedPreferences("Adsatpopup", Context.MODE_PRIVATE).getInt("ads_int", 0));
        FirebaseTranslator again = start();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(2, again.getSharedPreferences("Adsatpopup", Context.MODE_PRIVATE).getInt("ads_int", 0));
    }

    // Job 6: after a language change translate waits for the new pair's model; leaving the screen
    // shuts its voice down.
    @Test
    public void languageChangeWaitsForTheNewModelAndLeavingShutsTheVoice() {
        ActivityController<FirebaseTranslator> controller = Robolectric.buildActivity(FirebaseTranslator.class).setup();
        FirebaseTranslator activity = controller.get();
        idle();
        Spinner second = activity.findViewById(R.id.secondLanguageSelect);
        second.setSelection(2);
        // Runs main-looper tasks one at a time, at most 20, until tag_2 shows gjuha_2, stopping
        // before the new pair's download reports. If the tag never changes, the loop ends and the
        // assertions below fail.
        for (int i = 0; i < 20 && !activity.getString(R.string.gjuha_2).equals(second.getTag(R.string.tag_2)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();  // up to the change, before its download reports
        }
        translate(activity, "Tung");
        // The first translate toasts and leaves the result empty; its 100 ms idle lets the
        // download report, so the second translate shows the text.
        assertEquals(activity.getString(R.string.downloading_data), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.translatedTextviewTranslate));
        translate(activity, "Tung");
        assertEquals("Tung", text(activity, R.id.translatedTextviewTranslate));

        // Captured before the lifecycle ends, so the engine can be checked after destroy.
        TextToSpeech tts = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "customTranslator"), "text_speach");
        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
