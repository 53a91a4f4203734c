/*
 * Robolectric tests for GjejVendineShkronjes_level, where loose letter buttons in letterContainer
 * are dragged onto empty slot buttons in the rows of gridLayout, and both kinds of button carry
 * the letter's Character as their tag. After every drag the helpers look up loose letters and
 * empty slots again. They move a letter by the offset between its position and a slot's, and
 * repeat until no loose letter matches an empty slot. The tests cover misses and the six-miss
 * reset, points per word, phrases with punctuation, repeated letters, and letters that appear only
 * after the first layout pass. Frequent idle calls let posted delays finish before each check.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_Kategory;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GjejVendineShkronjes: letters are dragged onto their slots; misses grow the bomb. */
@RunWith(RobolectricTestRunner.class)
public class DragLettersTest {

    /**
     * Converts 50 dp to pixels with the view's display metrics, for example 100 px at density 2.0.
     * The result is passed to drag as its last argument.
     */
    static int dp50(View v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, v.getResources().getDisplayMetrics());
    }

    /** The loose letters lying in the container (not the slot rows). */
    static List<Button> letters(GjejVendineShkronjes_level lvl) {
        ViewGroup c = lvl.findViewById(R.id.letterContainer);
        List<Button> out = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
            // Only visible Button children count, so letters already placed and hidden, and any
            // non-Button children, are left out.
            if (c.getChildAt(i) instanceof Button && c.getChildAt(i).getVisibility() == View.VISIBLE) out.add((Button) c.getChildAt(i));
        }
        return out;
    }

    /** The empty slots, row by row. */
    static List<Button> slots(GjejVendineShkronjes_level lvl) {
        ViewGroup grid = lvl.findViewById(R.id.gridLayout);
        List<Button> out = new ArrayList<>();
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Button b = (Button) row.getChildAt(i);
                // A slot counts as empty while its text is empty; placing a letter gives it text.
                if (b.getText().length() == 0) out.add(b);
            }
        }
        return out;
    }

    /** Drags loose letters onto empty slots holding the same character until no letter fits a slot. */
    static void placeAll(GjejVendineShkronjes_level lvl) {
        // The guard of 40 rounds ends the loop if drags stop filling slots; each round fills at
        // most one slot.
        for (int guard = 0; guard < 40; guard++) {
            Button slot = null;
            for (Button s : slots(lvl)) {
                // Picks the first empty slot in row order whose tag has a matching loose letter;
                // once set, the slot is kept.
                for (Button letter : letters(lvl)) if (slot == null && s.getTag().equals(letter.getTag())) slot = s;
            }
            if (slot == null) return;
            // dragTag takes the first loose letter with that tag, so for a repeated letter any
            // copy serves.
            dragTag(lvl, (Character) slot.getTag(), slot);
        }
    }

    @Test
    public void lettersDraggedOntoTheirSlotsFinishTheWordAndMissesGrowTheBomb() {
        GjejVendineShkronjes_Kategory kat = Robolectric.buildActivity(GjejVendineShkronjes_Kategory.class).setup().get();
        // click returns the intent that the category card starts, and the level is built from it.
        Intent i = click(kat, R.id.shkronjaNgjyrat);
        GjejVendineShkronjes_level lvl = Robolectric.buildActivity(GjejVendineShkronjes_level.class, i).setup().visible().get();
        idle(800);
        // The title comes from the chosen category's string.
        assertEquals(kat.getString(R.string.ngjyrat), text(lvl, R.id.activityTitle));

        // misses: a letter let go where it lies goes back and counts, the bomb grows; the sixth resets
        View bomb = lvl.findViewById(R.id.gabimetfoto);
        int size = 0;
        for (int miss = 1; miss <= 5; miss++) {
            // A zero offset lets the letter go where it lies, which counts as one miss.
            drag(letters(lvl).get(0), 0, 0, dp50(bomb));
            // The counter reads "n /6" with a space during misses, while the reset below shows
            // "0/6" without one; both are compared exactly.
            assertEquals(miss + " /6", text(lvl, R.id.nrGabimeve));
            // The bomb's height must rise strictly with every miss.
            assertTrue(bomb.getLayoutParams().height > size);
            size = bomb.getLayoutParams().height;
        }
        // The sixth miss resets the counter once the delay has run.
        drag(letters(lvl).get(0), 0, 0, dp50(bomb));
        idle(800);
        assertEquals("0/6", text(lvl, R.id.nrGabimeve));

        // Next stays disabled until every slot is filled.
        assertTrue(!lvl.findViewById(R.id.nextonclick).isEnabled());
        placeAll(lvl);
        assertTrue(slots(lvl).isEmpty());
        assertTrue(lvl.findViewById(R.id.nextonclick).isEnabled());
        // six misses on this word: no point for it
        assertEquals(lvl.getString(R.string.piket) + " 0", text(lvl, R.id.piket));

        // Moves to the second word; the question counter then starts with "2/".
        lvl.findViewById(R.id.nextonclick).performClick();
        idle(800);
        assertTrue(text(lvl, R.id.pytjet).startsWith(lvl.getString(R.string.pytjet) + " 2/"));
        placeAll(lvl);
        // The second word is finished without misses and earns the first point.
        assertEquals(lvl.getString(R.string.piket) + " 1", text(lvl, R.id.piket));
    }

    /** A level started from a phrase list, as the phrase, grammar and number lists start it. */
    static ActivityController<GjejVendineShkronjes_level> phrases(String... foreign) {
        // The same strings serve as both native and foreign lists, under the category "Fjalite".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GjejVendineShkronjes_level.class)
                .putStringArrayListExtra("fjalet_amtare", new ArrayList<>(Arrays.asList(foreign)))
                .putStringArrayListExtra("fjalet_e_huaja", new ArrayList<>(Arrays.asList(foreign)))
                .putExtra("kategoria", "Fjalite");
        // Returned unstarted, so each test decides how far to drive the lifecycle.
        return Robolectric.buildActivity(GjejVendineShkronjes_level.class, i);
    }

    /**
     * Sorting makes the result independent of where letters lie: loose tags l, H, o, a give
     * "Halo", because uppercase sorts before lowercase.
     */
    static String looseTags(GjejVendineShkronjes_level lvl) {
        char[] c = new char[letters(lvl).size()];
        for (int i = 0; i < c.length; i++) c[i] = (Character) letters(lvl).get(i).getTag();
        Arrays.sort(c);
        return new String(c);
    }

    static void dragTag(GjejVendineShkronjes_level lvl, char tag, Button slot) {
        for (Button letter : letters(lvl)) {
            if (letter.getTag().equals(tag)) {
                // The offset between the letter's and the slot's positions from where moves the
                // letter onto the slot.
                int[] a = where(letter), b = where(slot);
                drag(letter, b[0] - a[0], b[1] - a[1], dp50(letter));
                // A short idle lets the drop settle before the next lookup of letters and slots.
                idle(50);
                return;
            }
        }
    }

    @Test
    public void phrasesWithPunctuationFinishAndARescatterKeepsPlacedLettersPlaced() {
        // Both phrases contain punctuation and spaces, and "Ja, bitte?" needs more than one slot
        // row.
        GjejVendineShkronjes_level lvl = phrases("Ja, bitte?", "Und du?").setup().visible().get();
        idle(800);
        for (int word = 0; word < 2; word++) {
            // a letter of the second row placed, then the card tapped: the same letters lie loose
            ViewGroup row2 = (ViewGroup) ((ViewGroup) lvl.findViewById(R.id.gridLayout)).getChildAt(1);
            // The first slot of the grid's second row.
            Button slot = (Button) row2.getChildAt(0);
            dragTag(lvl, (Character) slot.getTag(), slot);
            String loose = looseTags(lvl);
            // Tapping letter_container rescatters the letters; the sorted tags must match before
            // and after, so the placed letter is not handed back and none are added.
            lvl.findViewById(R.id.letter_container).performClick();
            assertEquals(loose, looseTags(lvl));
            // punctuation is not dragged: the word finishes with its letters alone
            placeAll(lvl);
            // Next is enabled after dragging letters only, so punctuation needs no drag.
            assertTrue(lvl.findViewById(R.id.nextonclick).isEnabled());
            assertTrue(letters(lvl).isEmpty());
            lvl.findViewById(R.id.nextonclick).performClick();
            idle(800);
        }
        // Two words without misses give two points.
        assertEquals(lvl.getString(R.string.piket) + " 2", text(lvl, R.id.piket));
    }

    @Test
    public void aRepeatedLetterFillsOneSlotAndAMissReturnsTheLetterEvenBeforeALayout() {
        GjejVendineShkronjes_level lvl = phrases("Hallo").setup().visible().get();
        idle(800);
        // both l's dropped on the first l slot, then the H: a and o are still empty
        Button l1 = slots(lvl).get(2);
        dragTag(lvl, 'l', l1);
        dragTag(lvl, 'l', l1);
        dragTag(lvl, 'H', slots(lvl).get(0));
        // After these three drops only the a and o slots stay empty, so the second l, dropped on
        // the filled first l slot, ends up filling the other l slot.
        assertEquals(2, slots(lvl).size());
        assertTrue(!lvl.findViewById(R.id.nextonclick).isEnabled());
        assertEquals(lvl.getString(R.string.piket) + " 0", text(lvl, R.id.piket));

        // a letter let go far from its slot before the next layout pass goes back where it lay
        Button a = letters(lvl).get(0);
        int[] start = where(a);
        long t = android.os.SystemClock.uptimeMillis();
        // Raw touch events: down at (100, 100), a 60 px move right, then up, which ends far from
        // the a slot.
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 160, 100, 0));
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 160, 100, 0));
        idle(50);
        // This is the first miss, so none of the earlier drops counted as one.
        assertEquals("1 /6", text(lvl, R.id.nrGabimeve));
        // The letter goes back to exactly where it lay, even though no layout pass ran in between.
        assertArrayEquals(start, where(a));

        placeAll(lvl);
        assertTrue(lvl.findViewById(R.id.nextonclick).isEnabled());
        // One miss still earns the point for the word.
        assertEquals(lvl.getString(R.string.piket) + " 1", text(lvl, R.id.piket));
    }

    @Test
    public void lettersWaitForTheFirstLayoutPassHoweverLateItComes() {
        // Only created: 800 ms pass before the activity is started and made visible.
        ActivityController<GjejVendineShkronjes_level> c = phrases("Hallo").create();
        idle(800);
        c.start().resume().visible();
        idle(800);
        // Once visible, all five letters of "Hallo" lie loose.
        assertEquals(5, letters(c.get()).size());
    }
}
