/*
 * Robolectric tests that star rows in the phrase, grammar, number and conversation lists, then
 * open the matching saved screen from the main screen's card and check that it shows the same
 * "answer | ger_w" text pairs in the same order. star opens a menu, follows one card into its list
 * and clicks the save area of each chosen row, recording the row's text pairs. shown reads the
 * pairs back from a saved screen. Starring must come before openSaved in each test, because the
 * saved screen reads what the stars stored. The tall screen qualifier matters because a ListView
 * only has children for the rows it lays out.
 */
package com.melnolin.mesogjuhet.Te_Ruajturat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Bisedat.BisedatActivity;
import com.melnolin.mesogjuhet.Bisedat.ListaBisedave;
import com.melnolin.mesogjuhet.Fjalite.FjaliteActivity;
import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.Gramatika.GramatikaActivity;
import com.melnolin.mesogjuhet.Gramatika.ListaGramatika;
import com.melnolin.mesogjuhet.IlustrimeFoto.IlustrimeFoto_kategory;
import com.melnolin.mesogjuhet.MainDesign;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.ListaNumratDitetMuajt;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtActivity;
import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.clickAndGetStarted;
import static com.melnolin.mesogjuhet.LearningTestSupport.lastSpoken;
import static com.melnolin.mesogjuhet.LearningTestSupport.relayout;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the main screen's saved cards open the saved lists, which show what the stars saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class SavedListsTest {

    @Before
    public void setUp() {
        allowSounds();
    }

    /** Opens the saved screen through the main screen's card. */
    private Activity openSaved(int card, Class<? extends Activity> screen) {
        // Each call starts a fresh main screen, so no state from an earlier screen instance is
        // involved.
        MainDesign main = start(MainDesign.class, new Intent());
        Intent next = clickAndGetStarted(main, card);
        // Fails at once if a card starts the wrong saved screen, before that screen is built from
        // the intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Opens the list behind a menu card and stars the given rows; returns their texts, line by line. */
    private List<String> star(Class<? extends Activity> menuClass, int card, Class<? extends Activity> listClass, int... positions) {
        Activity menu = start(menuClass, new Intent());
        // The list is started with the card's own intent, so it gets whatever extras the card
        // adds.
        Activity list = start(listClass, clickAndGetStarted(menu, card));
        ListView rows = list.findViewById(R.id.listaFjaleve);
        // Without a layout pass the ListView has no child views, and getChildAt would return null.
        relayout(rows);
        List<String> saved = new ArrayList<>();
        for (int position : positions) {
            View row = rows.getChildAt(position);
            // Clicking the save area toggles the star: the conversation test clicks an already
            // starred row again to unstar it.
            row.findViewById(R.id.saveWordContainer).performClick();
            // A row can carry two lines, answer/ger_w and answer2/ger_w2, so one starred
            // conversation row yields two strings, for example four for rows 3 and 5.
            for (int[] line : new int[][]{{R.id.answer, R.id.ger_w}, {R.id.answer2, R.id.ger_w2}}) {
                TextView alb = row.findViewById(line[0]);
                // Rows whose layout has no answer2 view give null here and contribute only their
                // first line.
                if (alb != null) {
                    // The pair is written as "first | second", exactly as shown formats it, so the
                    // two lists can be compared directly.
                    saved.add(alb.getText() + " | " + ((TextView) row.findViewById(line[1])).getText());
                }
            }
        }
        return saved;
    }

    /**
     * Reads every laid-out row of the saved list, using only answer and ger_w, so each saved line
     * appears as a row of its own.
     */
    private List<String> shown(Activity savedScreen) {
        ListView rows = savedScreen.findViewById(R.id.teruajturatList);
        relayout(rows);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.add(((TextView) row.findViewById(R.id.answer)).getText() + " | " + ((TextView) row.findViewById(R.id.ger_w)).getText());
        }
        return shown;
    }

    @Test
    public void starredRowsShowInTheirSavedLists() {
        // Each line stars one row and expects the saved screen to hold exactly that row, which
        // relies on every test starting with nothing saved.
        assertEquals(star(FjaliteActivity.class, R.id.dailyWordsButton, ListaFjalive.class, 2),
                shown(openSaved(R.id.fjaliteTeruajturatButton, FjaliteTeRuajturatActivity.class)));
        assertEquals(star(GramatikaActivity.class, R.id.peremratButton, ListaGramatika.class, 0),
                shown(openSaved(R.id.gramatikaTeruajturatButton, GramatikaTeRuajturatActivity.class)));
        assertEquals(star(NumratDitetMuajtActivity.class, R.id.alfabetiKafshetButton, ListaNumratDitetMuajt.class, 4),
                shown(openSaved(R.id.numratTeruajturatButton, NumratDitetMuajtTeruajturayActivity.class)));
    }

    @Test
    public void aWordStarredInAnIllustrationsListIsOneOfTheSavedWords() {
        // An illustrations category also opens ListaNumratDitetMuajt, and a row starred there is
        // expected among the saved number words.
        assertEquals(star(IlustrimeFoto_kategory.class, R.id.ilustrimePijet, ListaNumratDitetMuajt.class, 0),
                shown(openSaved(R.id.numratTeruajturatButton, NumratDitetMuajtTeruajturayActivity.class)));
        // The words menu's list of the same category shows that row starred.
        Activity words = start(ListaNumratDitetMuajt.class,
                clickAndGetStarted(start(NumratDitetMuajtActivity.class, new Intent()), R.id.alfabetiPijetButton));
        ListView rows = words.findViewById(R.id.listaFjaleve);
        relayout(rows);
        ImageView bookmark = rows.getChildAt(0).findViewById(R.id.ruajFjaline);
        // getCreatedFromResId tells which drawable resource the bookmark image came from, so the
        // row opened from the words menu must show star_on.
        assertEquals(R.drawable.star_on, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSavedConversationKeepsItsTwoLinesTogether() {
        // Two conversation rows with two lines each give four strings, which the next line checks.
        List<String> lines = star(BisedatActivity.class, R.id.bisedatNehotel, ListaBisedave.class, 3, 5);
        assertEquals(4, lines.size());
        Activity saved = openSaved(R.id.bisedatTeruajturatButton, BisedaTeRuajturaActivity.class);
        assertEquals(lines, shown(saved));

        ListView rows = saved.findViewById(R.id.teruajturatList);
        // Child 1 is the second line of the first saved conversation; its sound button should
        // speak that line's second half.
        rows.getChildAt(1).findViewById(R.id.soundButton).performClick();
        // split takes a regex, so the pipe is escaped; index 1 is the text after " | ".
        assertEquals(lines.get(1).split(" \\| ")[1], lastSpoken(rows.getAdapter()));

        // Unstarring one conversation drops both of its lines.
        star(BisedatActivity.class, R.id.bisedatNehotel, ListaBisedave.class, 3);
        // Starring row 3 again removes both of its lines, so only row 5's two lines are left,
        // indices 2 to 3.
        assertEquals(lines.subList(2, 4), shown(openSaved(R.id.bisedatTeruajturatButton, BisedaTeRuajturaActivity.class)));
    }

    @Test
    public void emptySavedListsSayTheyAreEmpty() {
        // Each of the four saved screens is started directly, with nothing starred.
        for (Class<? extends Activity> screen : Arrays.asList(FjaliteTeRuajturatActivity.class, BisedaTeRuajturaActivity.class,
                GramatikaTeRuajturatActivity.class, NumratDitetMuajtTeruajturayActivity.class)) {
            Activity saved = start(screen, new Intent());
            ViewGroup relative = saved.findViewById(R.id.teruajturatRelative);
            // The message is taken as the last child of teruajturatRelative, so it must be the
            // view added last.
            TextView message = (TextView) relative.getChildAt(relative.getChildCount() - 1);
            assertEquals(saved.getString(R.string.e_zbrazet), message.getText().toString());
            // With nothing saved the list gets no adapter at all, not merely an empty one.
            assertNull(((ListView) saved.findViewById(R.id.teruajturatList)).getAdapter());
        }
    }
}
