/*
 * Plays the two spelling games and the find-the-picture game through every question. Each spelling
 * level is fed the item's answer by the TestetUtil spell helper, and the first answer is cut to
 * one letter so that exactly one question is wrong. The picture game taps a wrong image first and
 * then right ones, and waits for timed work between taps. Each test checks the best stored under
 * its own key; two of them also check the category card's percent after pause and resume.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar.Duke_ndegjuar_kategory;
import com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar.Duke_ndegjuar_level;
import com.melnolin.mesogjuhet.Testet.Duke_Shkruar.Duke_shkruar_kategory;
import com.melnolin.mesogjuhet.Testet.Duke_Shkruar.Duke_shkruar_level;
import com.melnolin.mesogjuhet.Testet.Gjej_Foton_E_Duhur.Gjej_Foton_E_Duhur_Kategorit;
import com.melnolin.mesogjuhet.Testet.Gjej_Foton_E_Duhur.Gjej_Foton_E_Duhur_Level;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The spelling games and the picture game: each plays through to its result popup. */
@RunWith(RobolectricTestRunner.class)
public class SpellAndPictureLevelsTest {

    /** Spells each answer (the first one cut short, so wrong) and returns the result popup. */
    private Dialog spellAll(Activity lvl, JSONArray items, int questionId, String questionKey) throws Exception {
        // Assumes the level asks the items in array order, since each question text is compared
        // with the item at the same index.
        for (int q = 0; q < items.length(); q++) {
            String answer = items.getJSONObject(q).getString("answer");
            assertEquals(items.getJSONObject(q).getString(questionKey), text(lvl, questionId));
            // For the first question only the answer's first letter is spelled; for "Hund" that is
            // "H", which counts as wrong.
            spell(lvl, q == 0 ? answer.substring(0, 1) : answer);
            lvl.findViewById(R.id.continueButton).performClick();
            // The wrong-answer box appears only after the shortened first answer.
            assertEquals(q == 0 ? View.VISIBLE : View.GONE, lvl.findViewById(R.id.e_pasakte_container).getVisibility());
            assertEquals(answer, text(lvl, R.id.pergjigja_e_duhur));
            lvl.findViewById(R.id.close_popup).performClick();
        }
        // The second argument here is one less than the item count, unlike the 1 that the radio
        // games pass.
        return firstWrongResult(items.length(), items.length() - 1);
    }

    @Test
    public void dukeShkruarSpellsWithTheGridAndStoresTheBest() throws Exception {
        ActivityController<Duke_shkruar_kategory> kat = Robolectric.buildActivity(Duke_shkruar_kategory.class).setup();
        Intent i = click(kat.get(), R.id.dukeShkruarNeshtepi_1);
        JSONArray items = level(i.getStringExtra("LEVEL"), i.getStringExtra("LEVELS"));
        Duke_shkruar_level lvl = Robolectric.buildActivity(Duke_shkruar_level.class, i).setup().get();

        // Pressing continue on an empty input shows the must-not-be-empty toast.
        lvl.findViewById(R.id.continueButton).performClick();
        assertEquals(lvl.getString(R.string.fusha_nukduhet_tejete_ezbrazet), ShadowToast.getTextOfLatestToast());
        // a tapped letter can be taken back
        spell(lvl, items.getJSONObject(0).getString("answer").substring(0, 2));
        // Two letters were tapped, so two presses of delete must empty the input.
        lvl.findViewById(R.id.fshij_shkronjen).performClick();
        lvl.findViewById(R.id.fshij_shkronjen).performClick();
        // The input must be empty afterwards, which shows each press removes one letter.
        assertEquals("", text(lvl, R.id.answerInput));

        // The question for this game is shown in albQuestion and is compared with each item's
        // "question" field.
        spellAll(lvl, items, R.id.albQuestion, "question");
        int n = items.length();
        int pct = Math.round((n - 1) * 100f / n);
        // The key is the level file name, an underscore and the LEVELS extra.
        assertEquals(pct, stored("perkthe_nga_shqip_ne_gjermanisht.json_" + i.getStringExtra("LEVELS")));
        kat.pause().resume();
        assertEquals(pct + "%", text(kat.get(), R.id.dukeShkruarNeshtepi_1Perqindja));
    }

    @Test
    public void dukeNdegjuarPlaysTheWordAndSpells() throws Exception {
        Duke_ndegjuar_kategory kat = Robolectric.buildActivity(Duke_ndegjuar_kategory.class).setup().get();
        Intent i = click(kat, R.id.dukeDegjuarNeshtepi_1);
        JSONArray items = level(i.getStringExtra("LEVEL"), i.getStringExtra("LEVELS"));
        Duke_ndegjuar_level lvl = Robolectric.buildActivity(Duke_ndegjuar_level.class, i).setup().get();

        // The sound button speaks the first item's answer, so this is a listening test.
        lvl.findViewById(R.id.soundButton).performClick();
        assertEquals(items.getJSONObject(0).getString("answer"), spoken(lvl));
        lvl.findViewById(R.id.continueButton).performClick();
        assertEquals(lvl.getString(R.string.fusha_nukduhet_tejete_ezbrazet), ShadowToast.getTextOfLatestToast());

        // This game shows its question in questionNumber instead of albQuestion.
        spellAll(lvl, items, R.id.questionNumber, "question");
        int n = items.length();
        assertEquals(Math.round((n - 1) * 100f / n), stored("degjo_fjaline_dhe_sheno.json_" + i.getStringExtra("LEVELS")));
    }

    @Test
    public void gjejFotonTapsTheRightPicture() throws Exception {
        ActivityController<Gjej_Foton_E_Duhur_Kategorit> kat = Robolectric.buildActivity(Gjej_Foton_E_Duhur_Kategorit.class).setup();
        Intent i = click(kat.get(), R.id.gjejFotonKafshet);
        String file = i.getStringExtra("FILE");
        // The picture game passes a single FILE extra, and the level file name is that value plus
        // ".json".
        JSONArray items = level(file + ".json", file);
        Gjej_Foton_E_Duhur_Level lvl = Robolectric.buildActivity(Gjej_Foton_E_Duhur_Level.class, i).setup().get();
        int[] fotot = {R.id.foto_1, R.id.foto_2, R.id.foto_3, R.id.foto_4};
        int n = items.length();
        for (int q = 0; q < n; q++) {
            String fjala = text(lvl, R.id.fjala_huaj);
            String image = null;
            // Finds the image for the asked word by scanning all items; if a word appears twice,
            // the last match wins.
            for (int k = 0; k < n; k++) {
                if (items.getJSONObject(k).getString("gjermanisht").equals(fjala)) image = items.getJSONObject(k).getString("image");
            }
            boolean clicked = false;
            for (int id : fotot) {
                ImageView foto = lvl.findViewById(id);
                // Taps the first picture whose tag differs from the right image in the first
                // round, and the first whose tag matches in the later rounds.
                if (!clicked && foto.getTag().equals(image) == (q != 0)) {
                    foto.performClick();
                    clicked = true;
                }
            }
            // After 400 ms the tapped word has been spoken; the next question is expected only
            // after a further 1700 ms.
            idle(400);
            assertEquals(fjala, spoken(lvl));
            idle(1700);
            // On every question but the last, the asked word must have changed by now.
            if (q < n - 1) assertNotEquals(fjala, text(lvl, R.id.fjala_huaj));
        }
        // Also fails if the result popup does not show once every picture has been tapped.
        firstWrongResult(n, 1);
        int pct = Math.round((n - 1) * 100f / n);
        // The picture game stores its best under "gjej_foton_" plus the FILE extra.
        assertEquals(pct, stored("gjej_foton_" + file));
        kat.pause().resume();
        assertEquals(pct + "%", text(kat.get(), R.id.gjejFotonKafshetPerqindja));
    }
}
