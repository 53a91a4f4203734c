/*
 * Robolectric tests for the sentence list ListaFjalive, opened on the "fjalet_te_perditshme" file
 * as FjaliteActivity would open it. The tall screen qualifier lets the ListView lay out enough
 * rows for getChildAt to reach row 9, and relayout is run after every change that rebuilds the
 * rows. The tests click row buttons, the hiding checkboxes, the play-all strip, search, selection
 * mode and the star. They check what is spoken, copied, shown, started and stored in the ALB and
 * GER preferences.
 */
package com.melnolin.mesogjuhet.Fjalite;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Bashko_Fjalite.BashkoFjalite_level;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.field;
import static com.melnolin.mesogjuhet.LearningTestSupport.idle;
import static com.melnolin.mesogjuhet.LearningTestSupport.lastSpoken;
import static com.melnolin.mesogjuhet.LearningTestSupport.playAll;
import static com.melnolin.mesogjuhet.LearningTestSupport.relayout;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5 on the sentences list: the row buttons, hiding, play-all, search, selection and star (the translator panel has its own test). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class ListaFjaliveTest {
    /**
     * The screen under test, started fresh before every test.
     */
    private ListaFjalive screen;
    /**
     * The sentence ListView; row(i) reads its laid-out children, which match adapter positions
     * only while the list stays unscrolled.
     */
    private ListView rows;

    @Before
    public void setUp() {
        allowSounds();
        // As FjaliteActivity does before it opens a list.
        CustomFjaliteList.selectWords = false;
        // shared_name "TEPERDITSHME" becomes part of the saved keys, as in "ALB-TEPERDITSHME-4" in
        // the star test.
        Intent intent = new Intent().putExtra("emri_faqes", "Fjalite").putExtra("fajlli", "fjalet_te_perditshme")
                .putExtra("shared_name", "TEPERDITSHME");
        screen = start(ListaFjalive.class, intent);
        rows = screen.findViewById(R.id.listaFjaleve);
        relayout(rows);
    }

    private View row(int i) {
        return rows.getChildAt(i);
    }

    private String ger(int i) {
        return ((TextView) row(i).findViewById(R.id.ger_w)).getText().toString();
    }

    @Test
    public void rowButtonsSpeakCopyAndTakeDictation() {
        row(1).findViewById(R.id.soundButton).performClick();
        // The sound button speaks the row's German text.
        assertEquals(ger(1), lastSpoken(rows.getAdapter()));

        row(1).findViewById(R.id.copyWordContainer).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ger(1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy toast is the copy_text string, a space, then the copied sentence.
        assertEquals(screen.getString(R.string.copy_text) + " " + ger(1), ShadowToast.getTextOfLatestToast());

        row(2).findViewById(R.id.speak_button).performClick();
        Intent recognizer = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        // The recognizer's first result is fed back as if the user had spoken it.
        shadowOf(screen).receiveResult(recognizer, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Guten Morgen"))));
        relayout(rows);
        TextView heard = row(2).findViewById(R.id.fjalaEtheneTextview);
        assertEquals("Guten Morgen", heard.getText().toString());
        assertEquals(View.VISIBLE, heard.getVisibility());
        // A row's dictation stays out of the translator's input.
        assertEquals("", ((EditText) screen.findViewById(R.id.textInputButton)).getText().toString());

        // From here Robolectric only starts intents that some activity resolves; none handles
        // speech recognition, so the same tap now shows the not-supported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(2).findViewById(R.id.speak_button).performClick();
        assertEquals(screen.getString(R.string.nuksupporton_speechrecognition), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkboxesHideALanguageAndARowTapRevealsIt() {
        ((CheckBox) screen.findViewById(R.id.fshiheGjuhenAmtare)).performClick();
        relayout(rows);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.answer).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ger_w).getVisibility());
        row(0).findViewById(R.id.wordsContainer).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.answer).getVisibility());

        ((CheckBox) screen.findViewById(R.id.fshiheGjuheneHuaj)).performClick();
        relayout(rows);
        // The two checkboxes exclude each other: checking the second one clears the first and
        // shows the answers again.
        assertFalse(((CheckBox) screen.findViewById(R.id.fshiheGjuhenAmtare)).isChecked());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.answer).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.ger_w).getVisibility());
        row(0).findViewById(R.id.wordsContainer).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ger_w).getVisibility());
    }

    @Test
    public void playAllPlaysPausesShufflesAndCloses() {
        // The shared play-all check, also run on the grammar list.
        playAll(screen);
    }

    @Test
    public void playPausePlayStepsOneSentenceAndClosingEndsThePolling() {
        screen.findViewById(R.id.playAllButtonBar).performClick();
        View strip = screen.popUpWindow.getContentView();
        View play = strip.findViewById(R.id.playAllButton);
        // The three clicks are play, pause, play.
        play.performClick();
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // After 2.1 s the last spoken text is the second sentence (index 1), so playing again
        // after a pause moves on by one sentence.
        assertEquals(ListaFjalive.ger_words.get(1), lastSpoken(screen));

        strip.findViewById(R.id.closePlayAll).performClick();
        idle();
        // No task is left on the main looper, so closing the strip also stopped the repeating
        // playback checks.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void searchFiltersAsTypedAndATapPlaysTheRow() {
        screen.findViewById(R.id.searchButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativi_mesearch).getVisibility());
        ListView found = screen.findViewById(R.id.lista_searchit);
        int all = found.getAdapter().getCount();
        String wanted = ger(3);
        ((EditText) screen.findViewById(R.id.edit_search)).setText(wanted.toUpperCase());
        int shown = found.getAdapter().getCount();
        // At least one match and fewer than all rows proves the list is filtered as the user
        // types.
        assertTrue(shown >= 1 && shown < all);
        // Each result must contain the typed text in either its German or its Albanian sentence.
        for (int i = 0; i < shown; i++) {
            com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_name item =
                    (com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_name) found.getAdapter().getItem(i);
            assertTrue(item.getFjalet_gjermanisht().toLowerCase().contains(wanted.toLowerCase())
                    || item.getFjalet_shqip().toLowerCase().contains(wanted.toLowerCase()));
        }
        relayout(found);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The tapped result is spoken through the screen's private actionBar, read here by
        // reflection.
        Object actionBar = field(screen, "actionBar");
        assertEquals(((com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_name) found.getAdapter().getItem(0)).getFjalet_gjermanisht(),
                lastSpoken(actionBar));
        ((EditText) screen.findViewById(R.id.edit_search)).setText("");
        // Clearing the text brings back every row.
        assertEquals(all, found.getAdapter().getCount());

        screen.findViewById(R.id.close_search).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativi_pasearch).getVisibility());
    }

    @Test
    public void tenSelectedRowsStartATestWithThem() {
        TextView startButton = screen.findViewById(R.id.startTestButton);
        TextView count = screen.findViewById(R.id.count_words);
        // The first click only turns on selection mode and relabels the button.
        startButton.performClick();
        assertEquals(screen.getString(R.string.sepaku_5_button), startButton.getText().toString());
        relayout(rows);
        for (int i = 0; i < 9; i++) row(i).findViewById(R.id.wordsContainer).performClick();
        assertEquals("9", count.getText().toString());
        // Nine selected rows are not enough: the click gives the sepaku_5_toast and opens no game
        // menu.
        startButton.performClick();
        assertEquals(screen.getString(R.string.sepaku_5_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.popUpWindow == null || !screen.popUpWindow.isShowing());

        // Unselecting and selecting again keeps the count.
        row(8).findViewById(R.id.selectRow).performClick();
        assertEquals("8", count.getText().toString());
        row(8).findViewById(R.id.selectRow).performClick();
        row(9).findViewById(R.id.wordsContainer).performClick();
        // The tenth row relabels the button to start and shows can_start once.
        assertEquals("10", count.getText().toString());
        assertEquals(screen.getString(R.string.start), startButton.getText().toString());
        assertEquals(screen.getString(R.string.can_start), ShadowToast.getTextOfLatestToast());

        startButton.performClick();
        View games = screen.popUpWindow.getContentView();
        games.findViewById(R.id.bashkoFjalite).performClick();
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(BashkoFjalite_level.class.getName(), test.getComponent().getClassName());
        // The chosen game receives the ten German sentences in row order, the first being row 0.
        ArrayList<String> chosen = test.getStringArrayListExtra("fjalet_e_huaja");
        assertEquals(10, chosen.size());
        assertEquals(ger(0), chosen.get(0));
    }

    @Test
    public void theStarSavesARowAndUnsavesIt() {
        android.content.SharedPreferences alb = screen.getSharedPreferences("ALB", Context.MODE_PRIVATE);
        String shqip = ((TextView) row(4).findViewById(R.id.answer)).getText().toString();
        // The star saves the row under "ALB-" or "GER-", then shared_name, then the position, and
        // raises ALB-SIZE; tapping it again removes the saved entry.
        row(4).findViewById(R.id.saveWordContainer).performClick();
        assertEquals(shqip, alb.getString("ALB-TEPERDITSHME-4", null));
        assertEquals(ger(4), screen.getSharedPreferences("GER", Context.MODE_PRIVATE).getString("GER-TEPERDITSHME-4", null));
        assertNotEquals(0, alb.getInt("ALB-SIZE", 0));
        row(4).findViewById(R.id.saveWordContainer).performClick();
        assertEquals(null, alb.getString("ALB-TEPERDITSHME-4", null));
    }
}
