/*
 * Robolectric tests that start each game from a list's game chooser popup and play it with the ten
 * rows chosen there. chooseTenRows puts the list into choosing mode, taps its first ten rows and
 * opens the popup. game taps one chooser tile, checks that the started intent names the expected
 * level and carries the chosen rows as fjalet_amtare and fjalet_e_huaja, then builds that level.
 * The numbers list drives the checkbox, writing, listening, speech, letter-placing and
 * pair-matching games. The phrases list drives word placement and sentence building, and a last
 * test covers a repeated word in word placement. Helpers from TestetUtil, DragLettersTest and
 * FormuloTest do the tapping and dragging.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.melnolin.mesogjuhet.Fjalite.FjaliteActivity;
import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.ListaNumratDitetMuajt;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtActivity;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Bashko_Fjalite.BashkoFjalite_level;
import com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar.Duke_ndegjuar_level;
import com.melnolin.mesogjuhet.Testet.Duke_Shkruar.Duke_shkruar_level;
import com.melnolin.mesogjuhet.Testet.Formulo_Fjalin.FormuloFjalin_level;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_level;
import com.melnolin.mesogjuhet.Testet.Text_Speech.TestSpeech;
import com.melnolin.mesogjuhet.Testet.Vendos_FjalitNeVend.Vendos_FjalitNeVend_level;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;

/** The games started from a list's popup_selekto_lojen play with the rows chosen in the list. */
@RunWith(RobolectricTestRunner.class)
public class ListGamesTest {

    /** Opens a list from its menu card, chooses its first ten rows and opens the game chooser. */
    private ViewGroup chooseTenRows(Activity list) {
        TextView start = list.findViewById(R.id.startTestButton);
        // The first tap enters choosing mode; the second tap, after the rows are chosen, opens the
        // chooser.
        start.performClick();
        ListView rows = list.findViewById(R.id.listaFjaleve);
        for (int i = 0; i < 10; i++) {
            // Row views come straight from the adapter, so no layout pass is needed; tapping
            // wordsContainer chooses a row.
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.wordsContainer).performClick();
        }
        assertEquals(list.getString(R.string.start), start.getText().toString());
        start.performClick();
        // The chooser is the latest popup window shown, and the same content view is reused for
        // every game in a test.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private <T extends Activity> T game(Activity list, ViewGroup chooser, int tile, Class<T> cls, ArrayList<String> shqip, ArrayList<String> huaj) {
        // Each tile starts one activity, and getNextStartedActivity takes it off the queue.
        chooser.findViewById(tile).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The lists are compared in order, so the chosen rows must arrive in list order.
        assertEquals(shqip, i.getStringArrayListExtra("fjalet_amtare"));
        assertEquals(huaj, i.getStringArrayListExtra("fjalet_e_huaja"));
        return Robolectric.buildActivity(cls, i).setup().visible().get();
    }

    private void allRight(Activity lvl, Dialog d) {
        // A full game gives ten result rows and 100 %.
        assertEquals(10, rows(d));
        assertEquals("100%", percent(d));
    }

    @Test
    public void numbersListGamesPlayWithTheChosenRows() throws Exception {
        NumratDitetMuajtActivity menu = Robolectric.buildActivity(NumratDitetMuajtActivity.class).setup().get();
        ListaNumratDitetMuajt list = Robolectric.buildActivity(ListaNumratDitetMuajt.class, click(menu, R.id.alfabetiNumratButton)).setup().get();
        org.json.JSONArray data = level("numrat.json", "numrat");
        ArrayList<String> shqip = new ArrayList<>(), huaj = new ArrayList<>();
        // The expected rows are the first ten entries of numrat.json, Albanian and German kept
        // side by side.
        for (int i = 0; i < 10; i++) {
            shqip.add(data.getJSONObject(i).getString("shqip"));
            huaj.add(data.getJSONObject(i).getString("gjermanisht"));
        }
        ViewGroup chooser = chooseTenRows(list);

        // choose the word: the Albanian answer for each German word
        Permes_checkbox_level checkbox = game(list, chooser, R.id.selekto_fjalen, Permes_checkbox_level.class, shqip, huaj);
        for (int q = 0; q < 10; q++) {
            // Questions come in row order: the German word is shown, and its Albanian answer is
            // picked from three options.
            assertEquals(huaj.get(q), text(checkbox, R.id.questionView));
            pick(checkbox, shqip.get(q), true, R.id.firstQuestion, R.id.secondQuestion, R.id.thirdQuestion);
            checkbox.findViewById(R.id.continuebutton).performClick();
            // Closing the feedback popup after each answer moves to the next question.
            checkbox.findViewById(R.id.close_popup).performClick();
        }
        allRight(checkbox, resultPopup());

        // write and listen: spell each German word on the grid
        Duke_shkruar_level shkruar = game(list, chooser, R.id.shkruaj_fjalen, Duke_shkruar_level.class, shqip, huaj);
        // Both levels are built first and then played the same way, spelling each German word on
        // the grid.
        Duke_ndegjuar_level ndegjuar = game(list, chooser, R.id.degjo_fjalen, Duke_ndegjuar_level.class, shqip, huaj);
        for (Activity lvl : new Activity[]{shkruar, ndegjuar}) {
            for (int q = 0; q < 10; q++) {
                spell(lvl, huaj.get(q));
                lvl.findViewById(R.id.continueButton).performClick();
                lvl.findViewById(R.id.close_popup).performClick();
            }
            allRight(lvl, resultPopup());
        }

        // speaking: each German word heard back from the recognizer
        TestSpeech speech = game(list, chooser, R.id.speech_test, TestSpeech.class, shqip, huaj);
        for (int q = 0; q < 10; q++) {
            // The speech game shows the Albanian word in questionNumber.
            assertEquals(shqip.get(q), text(speech, R.id.questionNumber));
            speech.findViewById(R.id.speakButton).performClick();
            Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(java.util.List.of(huaj.get(q))));
            // receiveResult answers the recognizer intent the level started, with the German word
            // as the only result.
            shadowOf(speech).receiveResult(shadowOf(speech).getNextStartedActivityForResult().intent, Activity.RESULT_OK, heard);
            speech.findViewById(R.id.close_popup).performClick();
        }
        allRight(speech, resultPopup());

        // place the letters: every word, then the end popup
        GjejVendineShkronjes_level shkronjat = game(list, chooser, R.id.vendos_shkronjat_ne_vend, GjejVendineShkronjes_level.class, shqip, huaj);
        // Gives the letters time to appear before the first placement.
        idle(800);
        for (int w = 0; w < 10; w++) {
            // Words may come in any order, so only membership is checked.
            assertTrue(shqip.contains(text(shkronjat, R.id.tekstishqip)));
            DragLettersTest.placeAll(shkronjat);
            shkronjat.findViewById(R.id.nextonclick).performClick();
            idle(800);
        }
        // Dismissed before the next game, whose loop waits for an end popup of its own.
        endPopup().dismiss();

        // match the pairs (its replacement draws fixed by a seed), then the end popup
        BashkoFjalite_level bashko = game(list, chooser, R.id.bashkoFjalite, BashkoFjalite_level.class, shqip, huaj);
        java.lang.reflect.Field f = BashkoFjalite_level.class.getDeclaredField("random");
        f.setAccessible(true);
        // The private random field is replaced by a Random seeded with 7, so the refill draws are
        // the same on every run.
        f.set(bashko, new Random(7));
        int[] options = {R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4, R.id.option_5, R.id.option_6};
        int[] choices = {R.id.choice_1, R.id.choice_2, R.id.choice_3, R.id.choice_4, R.id.choice_5, R.id.choice_6};
        // a wrong pair is refused
        MaterialCardView o1 = bashko.findViewById(R.id.option_1), c1 = bashko.findViewById(R.id.choice_1);
        // option_1 onto choice_1 is a wrong pair here: the option stays visible and the move
        // counter reads 1.
        drop(o1, c1);
        assertEquals(View.VISIBLE, o1.getVisibility());
        assertEquals(bashko.getString(R.string.levizjet) + " 1", text(bashko, R.id.levizjet));
        // two matches within the refill delay each bring their own new word
        ArrayList<TextView> refilled = new ArrayList<>();
        for (int o : options) {
            View option = bashko.findViewById(o);
            for (int c : choices) {
                TextView choice = (TextView) ((ViewGroup) bashko.findViewById(c)).getChildAt(0);
                // An option's tag holds the text of its matching choice; only the first two
                // matches are dropped, back to back, before any idle.
                if (refilled.size() < 2 && choice.getText().toString().equals(option.getTag().toString())) {
                    drop(option, bashko.findViewById(c));
                    // Keeps the option's text view, which shows the new word once the refill runs.
                    refilled.add((TextView) ((ViewGroup) option).getChildAt(0));
                }
            }
        }
        idle(800);
        // Two refills in one delay must bring two different words.
        assertNotEquals(refilled.get(0).getText().toString(), refilled.get(1).getText().toString());
        // Up to 60 rounds, each dropping at most one matching visible pair and then idling, until
        // the end popup shows; here the tag is matched ignoring case.
        for (int guard = 0; guard < 60 && endPopup() == null; guard++) {
            boolean dropped = false;
            for (int o : options) {
                View option = bashko.findViewById(o);
                for (int c : choices) {
                    TextView choice = (TextView) ((ViewGroup) bashko.findViewById(c)).getChildAt(0);
                    if (!dropped && option.getVisibility() == View.VISIBLE && bashko.findViewById(c).getVisibility() == View.VISIBLE
                            && choice.getText().toString().equalsIgnoreCase(option.getTag().toString())) {
                        drop(option, bashko.findViewById(c));
                        dropped = true;
                    }
                }
            }
            idle(800);
        }
        assertNotNull(endPopup());
        // Every one of the ten rows is counted correct.
        assertEquals(bashko.getString(R.string.tesakta) + " 10", text(bashko, R.id.tesakta));
    }

    @Test
    public void sentencesListGamesPlayWithTheChosenRows() throws Exception {
        FjaliteActivity menu = Robolectric.buildActivity(FjaliteActivity.class).setup().get();
        // The house card opens the list built from fjalet_ne_shtepi.
        ListaFjalive list = Robolectric.buildActivity(ListaFjalive.class, click(menu, R.id.houseWordsButton)).setup().get();
        org.json.JSONArray data = level("fjalet_ne_shtepi.json", "fjalet_ne_shtepi");
        ArrayList<String> shqip = new ArrayList<>(), huaj = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            shqip.add(data.getJSONObject(i).getString("shqip"));
            huaj.add(data.getJSONObject(i).getString("gjermanisht"));
        }
        ViewGroup chooser = chooseTenRows(list);

        // put the words in place: drag each word onto its slot, every sentence, then the end popup
        Vendos_FjalitNeVend_level vendos = game(list, chooser, R.id.vendos_fjalet_ne_vend, Vendos_FjalitNeVend_level.class, shqip, huaj);
        assertEquals(list.getString(R.string.vendos_fjalit), text(vendos, R.id.activityTitle));
        idle(800);
        for (int s = 0; s < 10; s++) {
            ViewGroup words = vendos.findViewById(R.id.letterContainer);
            ViewGroup slots = vendos.findViewById(R.id.gridLayout);
            for (int k = 0; k < slots.getChildCount(); k++) {
                // Each slot is the first child of a gridLayout child, and the inner loop stops as
                // soon as the slot has text.
                TextView slot = (TextView) ((ViewGroup) slots.getChildAt(k)).getChildAt(0);
                for (int j = 0; j < words.getChildCount() && slot.getText().length() == 0; j++) {
                    View word = words.getChildAt(j);
                    // A word fits a slot when their tags are equal.
                    if (word instanceof TextView && word.getVisibility() == View.VISIBLE && slot.getTag().equals(word.getTag())) {
                        dragOnto(word, slot);
                    }
                }
            }
            assertTrue(vendos.findViewById(R.id.nextonclick).isEnabled());
            vendos.findViewById(R.id.nextonclick).performClick();
            idle(800);
        }
        assertNotNull(endPopup());

        // make the sentence: tap its words in order; the title is the list's category
        FormuloFjalin_level formulo = game(list, chooser, R.id.formulo_fjalin, FormuloFjalin_level.class, shqip, huaj);
        // The title is this game's string from the list's resources.
        assertEquals(list.getString(R.string.formulo_fjaline), text(formulo, R.id.activityTitle));
        // Ten chosen rows make ten sentences.
        FormuloTest.tapAllSentences(formulo, 10);
        assertNotNull(endPopup());
    }

    @Test
    public void aRepeatedWordIsNotCountedTwiceOnTheSlotItFilled() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Vendos_FjalitNeVend_level.class)
                .putStringArrayListExtra("fjalet_amtare", new ArrayList<>(java.util.List.of("Kjo është shtëpia")))
                .putStringArrayListExtra("fjalet_e_huaja", new ArrayList<>(java.util.List.of("das ist das Haus")))
                .putExtra("kategoria", "");
        // The level is built directly from an intent with one sentence, "das ist das Haus", and an
        // empty category.
        Vendos_FjalitNeVend_level vendos = Robolectric.buildActivity(Vendos_FjalitNeVend_level.class, i).setup().visible().get();
        idle(800);
        ViewGroup words = vendos.findViewById(R.id.letterContainer);
        ViewGroup slots = vendos.findViewById(R.id.gridLayout);
        ArrayList<View> loose = new ArrayList<>();
        for (int j = 0; j < words.getChildCount(); j++) {
            if (words.getChildAt(j) instanceof TextView) loose.add(words.getChildAt(j));
        }
        // ids are word positions: das, ist, das, Haus
        for (int k : new int[]{0, 1, 3}) {
            // Drags das, ist and Haus, ids 0, 1 and 3, onto their own slots; the second das, id 2,
            // is kept back.
            for (View w : loose) if (w.getId() == k) dragOnto(w, ((ViewGroup) slots.getChildAt(k)).getChildAt(0));
        }
        View secondDas = null;
        for (View w : loose) if (w.getId() == 2) secondDas = w;
        // the second "das" on the first, already filled slot leaves the third slot empty
        dragOnto(secondDas, ((ViewGroup) slots.getChildAt(0)).getChildAt(0));
        // Dropped on the filled first slot, the second das stays loose, and next stays disabled
        // because the third slot is still empty.
        assertEquals(View.VISIBLE, secondDas.getVisibility());
        assertFalse(vendos.findViewById(R.id.nextonclick).isEnabled());
        // The same word dropped on the third slot fills it with "das" and enables next.
        dragOnto(secondDas, ((ViewGroup) slots.getChildAt(2)).getChildAt(0));
        assertEquals("das", ((TextView) ((ViewGroup) slots.getChildAt(2)).getChildAt(0)).getText().toString());
        assertTrue(vendos.findViewById(R.id.nextonclick).isEnabled());
    }
}
