/*
 * Checks the answer-scoring rules, the progress bar and its stored best, and the speaking test's
 * flow. The scoring test feeds Testet_Popup a chosen set of answers and reads each row's mark,
 * then drives ProgressBarAnimation directly to see both the animated width and the "keep the
 * highest" rule. The speaking test answers each recognizer request with a chosen result through
 * Robolectric's activity-result shadow, then turns on activity checking so that the recognizer
 * intent can no longer be resolved.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.ProgressBarAnimation;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Text_Speech.TestSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scoring, the stored best, and the speaking test's right/wrong and missing-recognizer rules. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void scoreIgnoresCaseCountsMissingAsWrongRoundsAndKeepsTheBest() {
        // An activity is needed only as a Context for the adapter, the dialog and the resources.
        Activity a = Robolectric.buildActivity(Testet_Kategorit.class).setup().get();
        // Two answers are given for three questions: the first differs only in case, the second is
        // null and the third is missing.
        Testet_Popup popup = new Testet_Popup(a, new String[]{"DER HUND", null},
                new ArrayList<>(Arrays.asList("der Hund", "die Katze", "das Pferd")), null);
        Dialog d = new Dialog(a);
        d.setContentView(R.layout.popup_test_result);
        ListView list = d.findViewById(R.id.answerList);
        list.setAdapter(popup);
        // The row count follows the list of right answers, not the shorter array of given answers.
        assertEquals(3, popup.getCount());
        String[] marks = new String[3];
        for (int i = 0; i < 3; i++) {
            marks[i] = ((TextView) popup.getView(i, null, list).findViewById(R.id.te_sakt_pasakt)).getText().toString();
        }
        // Marks come out as right, wrong, wrong: the case is ignored for the first, and the null
        // and the absent answers both count as wrong.
        assertEquals(Arrays.asList(RIGHT, WRONG, WRONG), Arrays.asList(marks));
        // One right answer out of three is 33.33, which becomes 33 as an int.
        assertEquals(33, (int) popup.getProgress()[1]);
        int track = a.getResources().getDimensionPixelSize(R.dimen.test_progress_track);
        // The first progress value is the track width scaled by the percent; for a 300-pixel track
        // that is 99.
        assertEquals(track * 33 / 100f, popup.getProgress()[0], 0.01f);

        // the bar grows to that width; the best percent is kept
        FrameLayout bar = d.findViewById(R.id.progressBar);
        TextView perqindja = d.findViewById(R.id.perqindja);
        // The int array's second value, 70, is both the percent shown and the value stored under
        // the key "x".
        new ProgressBarAnimation(a, "x", bar, perqindja, new int[]{0, 70}).setProgres(0, (int) popup.getProgress()[0]);
        idle(600);
        // Once the animation has run, the bar's layout width must match the target width exactly.
        assertEquals((int) popup.getProgress()[0], bar.getLayoutParams().width);
        assertEquals("70%", perqindja.getText().toString());
        // A lower result, 50, leaves the stored 70 unchanged, which shows that only a higher value
        // replaces the best.
        new ProgressBarAnimation(a, "x", bar, perqindja, new int[]{0, 50}).setProgres(0, 10);
        assertEquals(70, stored("x"));
        // A higher result, 90, replaces the stored best.
        new ProgressBarAnimation(a, "x", bar, perqindja, new int[]{0, 90}).setProgres(0, 10);
        assertEquals(90, stored("x"));
    }

    /**
     * Builds the launch intent for TestSpeech; the native-language list is shown as the question
     * and the foreign list is what must be spoken.
     */
    private static Intent speech(List<String> shqip, List<String> huaj) {
        return new Intent(RuntimeEnvironment.getApplication(), TestSpeech.class)
                .putStringArrayListExtra("fjalet_amtare", new ArrayList<>(shqip))
                .putStringArrayListExtra("fjalet_e_huaja", new ArrayList<>(huaj))
                .putExtra("kategoria", "Numrat").putExtra("shared_name", "NUMRAT_AL").putExtra("LEVEL", "alfabeti");
    }

    /**
     * Taps the speak button, checks the recognizer request's action, language and prompt, then
     * answers it with one recognized phrase.
     */
    private static void say(TestSpeech t, String words) {
        t.findViewById(R.id.speakButton).performClick();
        // Throws if the tap did not start an activity for a result, so a missing request fails
        // here.
        Intent asked = shadowOf(t).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(t.getString(R.string.emri_gjuhes_text_speach), asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(t.getString(R.string.thuaj_diqka), asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // receiveResult delivers RESULT_OK and the results list to the activity, as a real
        // recognizer would.
        shadowOf(t).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(words))));
    }

    @Test
    public void speakingTestJudgesEachAnswerIgnoringCaseAndNeedsARecognizer() throws Exception {
        // Uses two questions, so one wrong and one right answer give 50%.
        TestSpeech t = Robolectric.buildActivity(TestSpeech.class, speech(List.of("një", "dy"), List.of("eins", "zwei"))).setup().get();
        assertEquals("Numrat", text(t, R.id.activityTitle));
        assertEquals("një", text(t, R.id.questionNumber));
        assertEquals("eins", spoken(t));

        // A word that does not match shows the wrong-answer box with both the given and the
        // expected word.
        say(t, "drei");
        assertEquals(View.VISIBLE, t.findViewById(R.id.e_pasakte_container).getVisibility());
        assertEquals("drei", text(t, R.id.pergjigja_e_dhene));
        assertEquals("eins", text(t, R.id.pergjigja_e_duhur));
        t.findViewById(R.id.close_popup).performClick();
        // Closing the status popup moves to the next question and speaks its foreign word.
        assertEquals("dy", text(t, R.id.questionNumber));
        assertEquals("zwei", spoken(t));

        // "ZWEI" counts as right for "zwei", so the case is ignored here too.
        say(t, "ZWEI");
        assertEquals(View.GONE, t.findViewById(R.id.e_pasakte_container).getVisibility());
        t.findViewById(R.id.close_popup).performClick();
        // After the last question is closed, the result popup is expected.
        Dialog d = resultPopup();
        assertEquals(WRONG, mark(d, 0));
        assertEquals(RIGHT, mark(d, 1));
        // One right answer out of two is shown as 50%.
        assertEquals("50%", percent(d));
        d.findViewById(R.id.perseri).performClick();
        // Pressing again starts TestSpeech once more.
        assertEquals(TestSpeech.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        // a device without speech recognition says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, no activity can handle the recognizer intent, so the speak
        // button must take the no-recognizer path.
        TestSpeech none = Robolectric.buildActivity(TestSpeech.class, speech(List.of("një"), List.of("eins"))).setup().get();
        none.findViewById(R.id.speakButton).performClick();
        // Instead of crashing, the level shows the speech-recognition-not-supported toast.
        assertEquals(none.getString(R.string.nuksupporton_speechrecognition), ShadowToast.getTextOfLatestToast());
    }
}
