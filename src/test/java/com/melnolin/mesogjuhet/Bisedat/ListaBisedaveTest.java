/*
 * Robolectric tests of the conversations list on the biseda_ne_hotel data with shared name
 * B_NEHOTEL. setUp allows sounds and clears the static BisedatCustomList.selectWords so selection
 * mode from another test cannot leak in. It then starts the screen and lays out the ListView on a
 * w400dp-h3000dp screen tall enough that rows up to index 9 exist as children. The tests cover
 * each line's sound and hiding, speech input, the star's saved keys, selecting ten conversations
 * for a test, and play-all after a shuffle; ListaBisedave.index is static and is checked directly.
 */
package com.melnolin.mesogjuhet.Bisedat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Vendos_FjalitNeVend.Vendos_FjalitNeVend_level;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.lastSpoken;
import static com.melnolin.mesogjuhet.LearningTestSupport.relayout;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5 on the conversations list: both lines per row, and the row features of BisedatCustomList. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ListaBisedaveTest {
    private ListaBisedave screen;
    private ListView rows;

    @Before
    public void setUp() {
        allowSounds();
        BisedatCustomList.selectWords = false;
        screen = start(ListaBisedave.class, new Intent().putExtra("emri_faqes", "Bisedat")
                .putExtra("fajlli", "biseda_ne_hotel").putExtra("shared_name", "B_NEHOTEL"));
        rows = screen.findViewById(R.id.listaFjaleve);
        // Without a layout pass the ListView has no children for getChildAt to return.
        relayout(rows);
    }

    private String text(int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void eachLineSoundsAndTheLanguagesHideAndShow() {
        View row = rows.getChildAt(1);
        row.findViewById(R.id.soundButton).performClick();
        // Each of the row's two sound buttons speaks its own foreign line.
        assertEquals(text(1, R.id.ger_w), lastSpoken(rows.getAdapter()));
        row.findViewById(R.id.soundButton2).performClick();
        assertEquals(text(1, R.id.ger_w2), lastSpoken(rows.getAdapter()));

        ((CheckBox) screen.findViewById(R.id.fshiheGjuhenAmtare)).performClick();
        relayout(rows);
        // After relayout the row views may be rebound, so row 1 is fetched again.
        row = rows.getChildAt(1);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.answer).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.answer2).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ger_w2).getVisibility());
        // Tapping a row with the native language hidden reveals both native lines for that row
        // only.
        row.findViewById(R.id.wordsContainer).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.answer).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.answer2).getVisibility());

        ((CheckBox) screen.findViewById(R.id.fshiheGjuheneHuaj)).performClick();
        relayout(rows);
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.ger_w).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.ger_w2).getVisibility());

        // Row 2's speak button starts the recognizer; the faked result must appear in that row
        // while the text input stays empty.
        rows.getChildAt(2).findViewById(R.id.speak_button).performClick();
        Intent recognizer = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(recognizer, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Ein Zimmer bitte"))));
        relayout(rows);
        assertEquals("Ein Zimmer bitte", text(2, R.id.fjalaEtheneTextview));
        assertEquals("", ((EditText) screen.findViewById(R.id.textInputButton)).getText().toString());
    }

    @Test
    public void starSavesBothLinesUnderTheKeysTheSavedScreenReads() {
        // Starring row 6 writes both native lines and the second foreign line under
        // ALB-BISEDAT-B_NEHOTEL-6 and GER-BISEDAT-B_NEHOTEL-6, and both size counters read 6
        // afterward.
        rows.getChildAt(6).findViewById(R.id.saveWordContainer).performClick();
        SharedPreferences alb1 = screen.getSharedPreferences("BISEDAT_ALB1", Context.MODE_PRIVATE);
        SharedPreferences alb2 = screen.getSharedPreferences("BISEDAT_ALB2", Context.MODE_PRIVATE);
        assertEquals(text(6, R.id.answer), alb1.getString("ALB-BISEDAT-B_NEHOTEL-6", null));
        assertEquals(text(6, R.id.answer2), alb2.getString("ALB-BISEDAT-B_NEHOTEL-6", null));
        assertEquals(text(6, R.id.ger_w2), screen.getSharedPreferences("BISEDAT_GER2", Context.MODE_PRIVATE).getString("GER-BISEDAT-B_NEHOTEL-6", null));
        assertEquals(6, alb1.getInt("ALB-SIZE-BISEDAT", 0));
        assertEquals(6, alb2.getInt("ALB-SIZE-BISEDAT2", 0));

        // A second star click on the same row removes both saved lines.
        rows.getChildAt(6).findViewById(R.id.saveWordContainer).performClick();
        assertNull(alb1.getString("ALB-BISEDAT-B_NEHOTEL-6", null));
        assertNull(alb2.getString("ALB-BISEDAT-B_NEHOTEL-6", null));
    }

    @Test
    public void tenSelectedConversationsStartATestWithTheirFirstLines() {
        TextView startButton = screen.findViewById(R.id.startTestButton);
        // The first press puts the list into selection mode before any row is tapped.
        startButton.performClick();
        relayout(rows);
        for (int i = 0; i < 9; i++) rows.getChildAt(i).findViewById(R.id.wordsContainer).performClick();
        // With nine rows selected the count reads 9 and the button keeps the sepaku_5_button text.
        assertEquals("9", ((TextView) screen.findViewById(R.id.count_words)).getText().toString());
        assertEquals(screen.getString(R.string.sepaku_5_button), startButton.getText().toString());
        // The tenth row, selected through selectRow, switches the button to start.
        rows.getChildAt(9).findViewById(R.id.selectRow).performClick();
        assertEquals(screen.getString(R.string.start), startButton.getText().toString());

        startButton.performClick();
        // The test type is picked from the popup window the screen keeps in popUpWindow.
        screen.popUpWindow.getContentView().findViewById(R.id.vendos_fjalet_ne_vend).performClick();
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(Vendos_FjalitNeVend_level.class.getName(), test.getComponent().getClassName());
        // Each selected conversation contributes its first line, so row 0's ger_w comes first and
        // ten native entries are sent.
        assertEquals(text(0, R.id.ger_w), test.getStringArrayListExtra("fjalet_e_huaja").get(0));
        assertEquals(10, test.getStringArrayListExtra("fjalet_amtare").size());
    }

    @Test
    public void playAllAfterAShuffleStartsAtTheShuffledLine() {
        screen.findViewById(R.id.playAllButtonBar).performClick();
        View strip = screen.popUpWindow.getContentView();
        View shuffle = strip.findViewById(R.id.shuffleList);
        // Shuffle is pressed until shuffling is on and the entry at the current index is not
        // itself, so the next check cannot pass on an unshuffled order; a press that turns
        // shuffling off is undone at once.
        do {
            shuffle.performClick();
            if (!screen.shuffled) shuffle.performClick();
        } while (screen.indeksat.get(ListaBisedave.index) == ListaBisedave.index);
        strip.findViewById(R.id.playAllButton).performClick();
        // Play-all starts at the shuffled line for the current index.
        assertEquals(screen.ger_words.get(screen.indeksat.get(ListaBisedave.index)), lastSpoken(screen));
        strip.findViewById(R.id.closePlayAll).performClick();
        // Closing the strip resets the static index to 0, so the next test starts at the first
        // line.
        assertEquals(0, ListaBisedave.index);
    }
}
