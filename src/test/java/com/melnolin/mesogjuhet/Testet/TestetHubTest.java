/*
 * Checks how screens are reached from the main screen's tests button through to each category
 * screen, and what percent each card shows. One test follows the launch intents from screen to
 * screen and builds each category activity to see that it starts. The other walks every card on
 * six category screens, reads the key its level intent implies, stores a different value for each
 * card and rebuilds the screen to see each card show its own value. The percent label is found by
 * searching each card's view tree, so the test does not depend on the label's id.
 */
package com.melnolin.mesogjuhet.Testet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melnolin.mesogjuhet.MainDesign;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar.Duke_ndegjuar_kategory;
import com.melnolin.mesogjuhet.Testet.Duke_Shkruar.Duke_shkruar_kategory;
import com.melnolin.mesogjuhet.Testet.Gjej_Foton_E_Duhur.Gjej_Foton_E_Duhur_Kategorit;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_kategory;
import com.melnolin.mesogjuhet.Testet.Permes_Fjalive.Permes_Fjalive_Kategori;
import com.melnolin.mesogjuhet.Testet.Permes_Fotove.Permes_fotove_kategory;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_Kategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs on Robolectric, so clicks start no real activities; each started intent is read back from
 * the shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class TestetHubTest {

    @Test
    public void mainScreenOpensHubAndHubOpensEachCategoryScreen() {
        MainDesign main = Robolectric.buildActivity(MainDesign.class).setup().get();
        // The tests button on the home screen must be pressed first to reach testoNjohuriteButton.
        main.findViewById(R.id.testetButtonHome).performClick();
        main.findViewById(R.id.testoNjohuriteButton).performClick();
        // Only the intent is taken; the hub is built from it in the next step.
        Intent hub = shadowOf(main).getNextStartedActivity();
        assertEquals(Testet_Kategorit.class.getName(), hub.getComponent().getClassName());

        Testet_Kategorit testet = Robolectric.buildActivity(Testet_Kategorit.class, hub).setup().get();
        assertEquals(testet.getString(R.string.testet_titulli), ((TextView) testet.findViewById(R.id.activityTitle)).getText().toString());
        // The card ids and the classes they open are paired by index, so the two arrays must keep
        // the same order.
        int[] kartat = {R.id.permesFjaliveTest, R.id.permesCheckboxTest, R.id.permesFotoveTest, R.id.dukeShkruarTest,
                R.id.dukeNdegjuarTest, R.id.gjejFotonTest, R.id.vendosShkronjatTest};
        Class<?>[] faqet = {Permes_Fjalive_Kategori.class, Permes_checkbox_kategory.class, Permes_fotove_kategory.class,
                Duke_shkruar_kategory.class, Duke_ndegjuar_kategory.class, Gjej_Foton_E_Duhur_Kategorit.class,
                GjejVendineShkronjes_Kategory.class};
        // The next-started intent is consumed on each pass, so every click is checked against its
        // own intent.
        for (int i = 0; i < kartat.length; i++) {
            testet.findViewById(kartat[i]).performClick();
            Intent next = shadowOf(testet).getNextStartedActivity();
            // Each class is then built from that intent, so a screen that fails in setup fails
            // this test.
            assertEquals(faqet[i].getName(), next.getComponent().getClassName());
            // every category screen starts and shows its cards
            Robolectric.buildActivity((Class<? extends Activity>) faqet[i], next).setup();
        }
    }

    /** The percent label inside a card. */
    private static String percentIn(android.view.View v) {
        // Searches depth first and returns the first TextView whose text ends in "%", checking the
        // view itself before its children.
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith("%")) return ((TextView) v).getText().toString();
        // Only a ViewGroup can hold children to search.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String p = percentIn(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        // Returns null when no percent label exists under the view.
        return null;
    }

    @Test
    public void eachCardShowsTheBestStoredForItsOwnLevelOrZero() {
        // Six screens are walked here, one fewer than the hub opens.
        Class<?>[] faqet = {Permes_Fjalive_Kategori.class, Permes_checkbox_kategory.class, Permes_fotove_kategory.class,
                Duke_shkruar_kategory.class, Duke_ndegjuar_kategory.class, Gjej_Foton_E_Duhur_Kategorit.class};
        // The file in which each card's stored best is put.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PERQINDJA_TESTET", Context.MODE_PRIVATE);
        for (Class<?> faqja : faqet) {
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) faqja).setup().get();
            java.util.List<android.view.View> all = new java.util.ArrayList<>();
            // Reaches the card column through the view tree: the share button's grandparent's
            // second child is a ScrollView, and its first child holds the cards.
            android.view.ViewGroup column = (android.view.ViewGroup) ((android.widget.ScrollView) ((android.view.ViewGroup) screen.findViewById(R.id.shareButton).getParent().getParent()).getChildAt(1)).getChildAt(0);
            for (int c = 0; c < column.getChildCount(); c++) {
                android.view.View card = column.getChildAt(c);
                // Before anything is stored, each card must show 0%.
                assertEquals("0%", percentIn(card));
                card.performClick();
                Intent level = shadowOf(screen).getNextStartedActivity();
                // The key is the picture game's gjej_foton_ plus FILE form when a FILE extra is
                // present, otherwise LEVEL, an underscore and LEVELS.
                String key = level.hasExtra("FILE") ? "gjej_foton_" + level.getStringExtra("FILE")
                        : level.getStringExtra("LEVEL") + "_" + level.getStringExtra("LEVELS");
                // Each card gets a different value, 11 + its index, so a card that read another
                // card's key would show the wrong number; the third card, index 2, expects 13%.
                prefs.edit().putInt("perqindja_kategorise_" + key, 11 + c).apply();
                all.add(card);
            }
            // A fresh instance has to read the stored values again when it is created.
            Activity again = Robolectric.buildActivity((Class<? extends Activity>) faqja).setup().get();
            for (android.view.View card : all) {
                // The index comes from the first screen's column, and the card is then found on
                // the new screen by its id.
                int c = column.indexOfChild(card);
                // The message names the screen and card index, so a failure shows which card reads
                // the wrong key.
                assertEquals(faqja.getSimpleName() + " card " + c, (11 + c) + "%", percentIn(again.findViewById(card.getId())));
            }
        }
    }
}
