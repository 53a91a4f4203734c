/*
 * Plays the three option-based games, one test each, from a category card through every question
 * to the result popup. Each test gets the level's items from the extras of the intent the card
 * produced, so the expected answers come from the same data the level shows. A shared helper
 * answers the first question wrong and the rest right, which makes the stored best equal to
 * round((n − 1) · 100 / n). The tests then check the stored key, and in one case the percent shown
 * on the category screen and what the popup's again and back buttons do.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_kategory;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_level;
import com.melnolin.mesogjuhet.Testet.Permes_Fjalive.Permes_Fjalive_Kategori;
import com.melnolin.mesogjuhet.Testet.Permes_Fjalive.Permes_fjalive_level;
import com.melnolin.mesogjuhet.Testet.Permes_Fotove.Permes_fotove_kategory;
import com.melnolin.mesogjuhet.Testet.Permes_Fotove.Permes_fotove_level;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The three option games: each plays through from its category card to the result popup. */
@RunWith(RobolectricTestRunner.class)
public class RadioLevelsTest {

    /** Answers every question, the first one wrong, and returns the result popup. */
    private Dialog play(Activity lvl, JSONArray items, String answerKey, int continueId, int... radios) throws Exception {
        // Goes question by question in item order, which assumes the level asks the items in the
        // order they appear in the array.
        for (int q = 0; q < items.length(); q++) {
            String right = items.getJSONObject(q).getString(answerKey);
            // The third argument is false only for q == 0, so only the first question is answered
            // wrongly.
            pick(lvl, right, q != 0, radios);
            lvl.findViewById(continueId).performClick();
            assertEquals(View.VISIBLE, lvl.findViewById(R.id.relativi_pytje_status).getVisibility());
            assertEquals(right, text(lvl, R.id.pergjigja_e_duhur));
            // The wrong-answer box is shown only after the first question and is gone after every
            // later one.
            assertEquals(q == 0 ? View.VISIBLE : View.GONE, lvl.findViewById(R.id.e_pasakte_container).getVisibility());
            lvl.findViewById(R.id.close_popup).performClick();
        }
        // All questions are answered at this point, so the result popup should be showing.
        return firstWrongResult(items.length(), 1);
    }

    @Test
    public void permesFjalivePlaysStoresBestAndCategoryShowsIt() throws Exception {
        // The controller is kept instead of just the activity, so the category screen can be
        // paused and resumed later to refresh its percent.
        ActivityController<Permes_Fjalive_Kategori> kat = Robolectric.buildActivity(Permes_Fjalive_Kategori.class).setup();
        Intent i = click(kat.get(), R.id.neshtepiPermesFjalive);
        // The level's items are taken from the intent's LEVEL and LEVELS extras, so the test
        // follows whatever level the card points to.
        JSONArray items = level(i.getStringExtra("LEVEL"), i.getStringExtra("LEVELS"));
        Permes_fjalive_level lvl = Robolectric.buildActivity(Permes_fjalive_level.class, i).setup().get();
        assertEquals(items.getJSONObject(0).getString("gjermanisht"), text(lvl, R.id.questionView));

        // nothing chosen: it says so and waits
        lvl.findViewById(R.id.continueButton).performClick();
        // Pressing continue with nothing chosen only shows a toast, and the status panel stays
        // gone, so no question is spent.
        assertEquals(lvl.getString(R.string.selekto_nje_opsion), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lvl.findViewById(R.id.relativi_pytje_status).getVisibility());

        // In this game the right answer is read from each item's "audio" field, and four radio ids
        // are passed.
        Dialog d = play(lvl, items, "audio", R.id.continueButton,
                R.id.firstQuestion, R.id.secondQuestion, R.id.thirdQuestion, R.id.fourthQuestion);
        int n = items.length();
        // Example: with 4 questions and 1 wrong, 3 · 100 / 4 = 75; with 3 questions, 66.67 rounds
        // to 67.
        int pct = Math.round((n - 1) * 100f / n);
        assertEquals(pct, stored("loja_permes_fjalive.json_level2"));
        // The category screen shows the new value only after onResume, so the percent is read
        // after pause and resume.
        kat.pause().resume();
        assertEquals(pct + "%", text(kat.get(), R.id.neshtepiPermesFjalivePerqindja));

        // again starts the same level anew
        d.findViewById(R.id.perseri).performClick();
        // Pressing again finishes the level and starts a new one that carries the same LEVELS
        // extra.
        assertTrue(lvl.isFinishing());
        assertEquals(i.getStringExtra("LEVELS"), shadowOf(lvl).getNextStartedActivity().getStringExtra("LEVELS"));
    }

    @Test
    public void permesCheckboxPlaysAndBackLeaves() throws Exception {
        Permes_checkbox_kategory kat = Robolectric.buildActivity(Permes_checkbox_kategory.class).setup().get();
        // Here the card's intent is used as is, and the stored key is built from "answers.json_"
        // and its LEVELS extra.
        Intent i = click(kat, R.id.checkboxNeshtepi_1);
        JSONArray items = level(i.getStringExtra("LEVEL"), i.getStringExtra("LEVELS"));
        Permes_checkbox_level lvl = Robolectric.buildActivity(Permes_checkbox_level.class, i).setup().get();

        lvl.findViewById(R.id.continuebutton).performClick();
        assertEquals(lvl.getString(R.string.selekto_nje_opsion), ShadowToast.getTextOfLatestToast());

        // This game has three options, not four, and its continue button id is spelled in lower
        // case.
        Dialog d = play(lvl, items, "answer", R.id.continuebutton, R.id.firstQuestion, R.id.secondQuestion, R.id.thirdQuestion);
        int n = items.length();
        assertEquals(Math.round((n - 1) * 100f / n), stored("answers.json_" + i.getStringExtra("LEVELS")));
        // Pressing back only finishes the level, and no check is made for a newly started
        // activity.
        d.findViewById(R.id.back).performClick();
        assertTrue(lvl.isFinishing());
    }

    @Test
    public void permesFotoveShowsPictureAndPlays() throws Exception {
        Permes_fotove_kategory kat = Robolectric.buildActivity(Permes_fotove_kategory.class).setup().get();
        Intent i = click(kat, R.id.permesFotoveKafshet);
        JSONArray items = level(i.getStringExtra("LEVEL"), i.getStringExtra("LEVELS"));
        Permes_fotove_level lvl = Robolectric.buildActivity(Permes_fotove_level.class, i).setup().get();
        // The first item's "image" name must resolve to the drawable that the level shows first.
        int foto = lvl.getResources().getIdentifier(items.getJSONObject(0).getString("image"), "drawable", lvl.getPackageName());
        assertEquals(foto, shadowOf(((android.widget.ImageView) lvl.findViewById(R.id.lvl3_image)).getDrawable()).getCreatedFromResId());

        // The returned popup is not used; the stored best is checked below.
        play(lvl, items, "answer", R.id.nextonclick, R.id.lvl2_radio1, R.id.lvl2_radio2, R.id.lvl2_radio3, R.id.lvl2_radio4);
        int n = items.length();
        // The key's level part is fixed at niveli-1 instead of being read from the intent.
        assertEquals(Math.round((n - 1) * 100f / n), stored("loja_permes_fotove.json_niveli-1"));
    }
}
