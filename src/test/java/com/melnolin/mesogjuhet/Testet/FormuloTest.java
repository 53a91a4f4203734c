/*
 * A Robolectric test that follows the story path from the main screen through
 * Krijo_tregimin_kategory into FormuloFjalin_level on a sentence file, then plays every sentence
 * to the end popup. tapAllSentences, also used by ListGamesTest, reads each sentence's wanted
 * words from the slot row and taps the matching visible words in the word pool, trying one wrong
 * word first on the opening sentence. The test checks the shown and spoken text against the JSON
 * loaded by level. Finally it samples fjal_rondom to see which sentences may lend distractor
 * words.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolin.mesogjuhet.MainDesign;
import com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_kategory;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Formulo_Fjalin.FormuloFjalin_level;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Create the story: the story menu opens FormuloFjalin_level on a sentence file, and it plays through. */
@RunWith(RobolectricTestRunner.class)
public class FormuloTest {

    /** Taps the words of each sentence in order (a wrong word first on the first one). */
    static void tapAllSentences(Activity lvl, int count) {
        // count must match the number of sentences the level plays; the views are looked up again
        // for each sentence.
        for (int s = 0; s < count; s++) {
            ViewGroup slots = lvl.findViewById(R.id.fjaliaQeDoTeKrijohet);
            ViewGroup words = lvl.findViewById(R.id.wordsContainer);
            if (s == 0) {
                // a word that is not the first one is refused
                String first = ((TextView) slots.getChildAt(0)).getText().toString();
                for (int j = 0; j < words.getChildCount(); j++) {
                    TextView w = (TextView) words.getChildAt(j);
                    // The first word in the pool that differs from the first wanted word; if every
                    // word equals it, no wrong tap is made.
                    if (!w.getText().toString().equals(first)) {
                        w.performClick();
                        // A refused word stays visible in the pool.
                        assertEquals(View.VISIBLE, w.getVisibility());
                        break;
                    }
                }
                // Lets the refusal's delayed effects run before the right words are tapped.
                idle(800);
            }
            int n = slots.getChildCount();
            for (int k = 0; k < n; k++) {
                String want = ((TextView) slots.getChildAt(k)).getText().toString();
                for (int j = 0; j < words.getChildCount(); j++) {
                    TextView w = (TextView) words.getChildAt(j);
                    // The visibility check skips words already used, so a repeated word takes its
                    // next visible copy.
                    if (w.getVisibility() == View.VISIBLE && w.getText().toString().equals(want)) {
                        w.performClick();
                        break;
                    }
                }
            }
            // Lets the next sentence load before its views are read.
            idle(600);
        }
    }

    @Test
    public void storyCardsOpenTheirSentenceFileWithItsTitleAndItPlaysThrough() throws Exception {
        MainDesign main = Robolectric.buildActivity(MainDesign.class).setup().get();
        // The tests button comes first, then the stories button; the started intent is then read
        // from the shadow.
        main.findViewById(R.id.testetButtonHome).performClick();
        main.findViewById(R.id.tregimeButtonHome).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Krijo_tregimin_kategory.class.getName(), i.getComponent().getClassName());

        Krijo_tregimin_kategory kat = Robolectric.buildActivity(Krijo_tregimin_kategory.class, i).setup().get();
        Intent lvlIntent = click(kat, R.id.tregimNeShtepi);
        assertEquals(FormuloFjalin_level.class.getName(), lvlIntent.getComponent().getClassName());
        // The "fajlli" extra names the sentence file without its .json ending.
        assertEquals("fjalet_ne_shtepi", lvlIntent.getStringExtra("fajlli"));

        FormuloFjalin_level lvl = Robolectric.buildActivity(FormuloFjalin_level.class, lvlIntent).setup().get();
        assertEquals(kat.getString(R.string.fjalite_ne_shtepi), text(lvl, R.id.activityTitle));
        JSONArray data = level("fjalet_ne_shtepi.json", "fjalet_ne_shtepi");
        // the sentence is spoken and its Albanian shown
        String shown = text(lvl, R.id.fjalia);
        boolean known = false;
        for (int k = 0; k < data.length(); k++) {
            // The sentence shown first is searched for among all entries, and the spoken text must
            // be the German of that same entry.
            if (data.getJSONObject(k).getString("shqip").equals(shown)) {
                known = true;
                assertEquals(data.getJSONObject(k).getString("gjermanisht"), spoken(lvl));
            }
        }
        assertEquals(true, known);
        tapAllSentences(lvl, data.length());
        assertNotNull(endPopup());

        // any other sentence, the last one too, can lend its words as distractors
        Set<Integer> lent = new HashSet<>();
        // 500 calls with sentence 0 as the current one are enough to see every other index.
        for (int n = 0; n < 500; n++) lent.add(lvl.fjal_rondom(0));
        // For example, 12 sentences must give the 11 indices 1 to 11, which includes the last one.
        assertEquals(data.length() - 1, lent.size());
        assertEquals(false, lent.contains(0));
    }
}
