/*
 * Robolectric tests for list screens opened in online mode, where the rows come from a
 * shared-preferences string rather than from bundled data. The first test stores three JSON rows
 * under a key, opens a list screen whose extras name that key, its title key and the "online"
 * mode, and taps one row twice. It then expects the word counter to read "0" again. The second
 * test opens four list screens with keys that hold nothing and expects an empty adapter. It also
 * expects the checkbox and start button to be clickable without an exception.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Bisedat.ListaBisedave;
import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.Gramatika.GramatikaCustomList;
import com.melnolin.mesogjuhet.Gramatika.ListaGramatika;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.ListaNumratDitetMuajt;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtCustomList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.relayout;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;
import static org.junit.Assert.assertEquals;

/** Rows of an online list (no audio names) can be selected and unselected again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class OnlineListSelectionTest {

    /**
     * Builds the row string one element at a time, putting a comma before every element except the
     * first, so three passes give [{"gj_a":"shqip 0","gj_h":"deutsch 0"},{…1…},{…2…}] with exactly
     * three objects.
     */
    private void selectAndUnselect(Class<? extends Activity> list, String prefs) {
        allowSounds();
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < 3; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"gj_a\":\"shqip ").append(i).append("\",\"gj_h\":\"deutsch ").append(i).append("\"}");
        }
        // commit() writes synchronously, so the list and its title are stored before the activity
        // reads them on start.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putString("lista_1", rows.append("]").toString()).putString("titulli_1", "Imja").commit();
        // The extras pass key names, not data: the screen looks up "titulli_1" and "lista_1"
        // itself.
        Activity screen = start(list, new Intent().putExtra("emri_faqes", "titulli_1").putExtra("fajlli", "lista_1")
                .putExtra("shared_name", "online"));
        screen.findViewById(R.id.startTestButton).performClick();
        ListView words = screen.findViewById(R.id.listaFjaleve);
        // A ListView creates its child rows only during layout, so getChildAt(1) needs the layout
        // pass asked for here.
        relayout(words);
        // The first tap on the second row selects it and the second tap on the same row unselects
        // it, so the counter must be back to "0".
        words.getChildAt(1).findViewById(R.id.wordsContainer).performClick();
        words.getChildAt(1).findViewById(R.id.wordsContainer).performClick();
        assertEquals("0", ((TextView) screen.findViewById(R.id.count_words)).getText().toString());
    }

    @Test
    public void onlineGrammarAndWordRowsUnselect() {
        // selectWords is static and outlives a single screen, so it is set before each list
        // instead of depending on what an earlier test left.
        GramatikaCustomList.selectWords = false;
        selectAndUnselect(ListaGramatika.class, "gramatika_online");
        NumratDitetMuajtCustomList.selectWords = false;
        selectAndUnselect(ListaNumratDitetMuajt.class, "alfabeti_online");
    }

    @Test
    public void anOnlineListWithNothingStoredOpensEmptyAndItsButtonsWork() {
        allowSounds();
        for (Class<? extends Activity> list : Arrays.asList(ListaFjalive.class, ListaGramatika.class,
                ListaNumratDitetMuajt.class, ListaBisedave.class)) {
            Activity screen = start(list, new Intent().putExtra("emri_faqes", "titulli_9").putExtra("fajlli", "lista_9")
                    .putExtra("shared_name", "online"));
            assertEquals(0, ((ListView) screen.findViewById(R.id.listaFjaleve)).getAdapter().getCount());
            ((CheckBox) screen.findViewById(R.id.fshiheGjuhenAmtare)).performClick();
            screen.findViewById(R.id.startTestButton).performClick();
        }
    }
}
