package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** GjejVendineShkronjes: letters are dragged onto their slots; misses grow the bomb. */
@RunWith(RobolectricTestRunner.class)
public class DragLettersTest {

    static int dp50(View v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, v.getResources().getDisplayMetrics());
    }

    /** The loose letters lying in the container (not the slot rows). */
    static List<Button> letters(GjejVendineShkronjes_level lvl) {
        ViewGroup c = lvl.findViewById(R.id.letterContainer);
        List<Button> out = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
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
                if (b.getText().length() == 0) out.add(b);
            }
        }
        return out;
    }

    /** Drags loose letters onto empty slots holding the same character until no slot is empty. */
    static void placeAll(GjejVendineShkronjes_level lvl) {
        for (int guard = 0; guard < 40 && !slots(lvl).isEmpty(); guard++) {
            Button slot = slots(lvl).get(0);
            for (Button letter : letters(lvl)) {
                if (slot.getTag().equals(letter.getTag())) {
                    int[] a = where(letter), b = where(slot);
                    drag(letter, b[0] - a[0], b[1] - a[1], dp50(letter));
                    idle(50);
                    break;
                }
            }
        }
    }

    @Test
    public void lettersDraggedOntoTheirSlotsFinishTheWordAndMissesGrowTheBomb() {
        GjejVendineShkronjes_Kategory kat = Robolectric.buildActivity(GjejVendineShkronjes_Kategory.class).setup().get();
        Intent i = click(kat, R.id.shkronjaNgjyrat);
        GjejVendineShkronjes_level lvl = Robolectric.buildActivity(GjejVendineShkronjes_level.class, i).setup().visible().get();
        idle(800);
        assertEquals(kat.getString(R.string.ngjyrat), text(lvl, R.id.activityTitle));

        // misses: a letter let go where it lies goes back and counts, the bomb grows; the sixth resets
        View bomb = lvl.findViewById(R.id.gabimetfoto);
        int size = 0;
        for (int miss = 1; miss <= 5; miss++) {
            drag(letters(lvl).get(0), 0, 0, dp50(bomb));
            assertEquals(miss + " /6", text(lvl, R.id.nrGabimeve));
            assertTrue(bomb.getLayoutParams().height > size);
            size = bomb.getLayoutParams().height;
        }
        drag(letters(lvl).get(0), 0, 0, dp50(bomb));
        idle(800);
        assertEquals("0/6", text(lvl, R.id.nrGabimeve));

        assertTrue(!lvl.findViewById(R.id.nextonclick).isEnabled());
        placeAll(lvl);
        assertTrue(slots(lvl).isEmpty());
        assertTrue(lvl.findViewById(R.id.nextonclick).isEnabled());
        // six misses on this word: no point for it
        assertEquals(lvl.getString(R.string.piket) + " 0", text(lvl, R.id.piket));

        lvl.findViewById(R.id.nextonclick).performClick();
        idle(800);
        assertTrue(text(lvl, R.id.pytjet).startsWith(lvl.getString(R.string.pytjet) + " 2/"));
        placeAll(lvl);
        assertEquals(lvl.getString(R.string.piket) + " 1", text(lvl, R.id.piket));
    }
}
