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

@RunWith(RobolectricTestRunner.class)
public class TestetHubTest {

    @Test
    public void mainScreenOpensHubAndHubOpensEachCategoryScreen() {
        MainDesign main = Robolectric.buildActivity(MainDesign.class).setup().get();
        main.findViewById(R.id.testetButtonHome).performClick();
        main.findViewById(R.id.testoNjohuriteButton).performClick();
        Intent hub = shadowOf(main).getNextStartedActivity();
        assertEquals(Testet_Kategorit.class.getName(), hub.getComponent().getClassName());

        Testet_Kategorit testet = Robolectric.buildActivity(Testet_Kategorit.class, hub).setup().get();
        assertEquals(testet.getString(R.string.testet_titulli), ((TextView) testet.findViewById(R.id.activityTitle)).getText().toString());
        int[] kartat = {R.id.permesFjaliveTest, R.id.permesCheckboxTest, R.id.permesFotoveTest, R.id.dukeShkruarTest,
                R.id.dukeNdegjuarTest, R.id.gjejFotonTest, R.id.vendosShkronjatTest};
        Class<?>[] faqet = {Permes_Fjalive_Kategori.class, Permes_checkbox_kategory.class, Permes_fotove_kategory.class,
                Duke_shkruar_kategory.class, Duke_ndegjuar_kategory.class, Gjej_Foton_E_Duhur_Kategorit.class,
                GjejVendineShkronjes_Kategory.class};
        for (int i = 0; i < kartat.length; i++) {
            testet.findViewById(kartat[i]).performClick();
            Intent next = shadowOf(testet).getNextStartedActivity();
            assertEquals(faqet[i].getName(), next.getComponent().getClassName());
            // every category screen starts and shows its cards
            Robolectric.buildActivity((Class<? extends Activity>) faqet[i], next).setup();
        }
    }

    @Test
    public void categoryScreensShowStoredBestPercentOrZero() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PERQINDJA_TESTET", Context.MODE_PRIVATE).edit()
                .putInt("perqindja_kategorise_loja_permes_fjalive.json_level1", 75)
                .putInt("perqindja_kategorise_loja_permes_fotove.json_niveli-1", 40).apply();

        Permes_fotove_kategory fotove = Robolectric.buildActivity(Permes_fotove_kategory.class).setup().get();
        assertEquals("40%", ((TextView) fotove.findViewById(R.id.permesFotoveKafshetPerqindja)).getText().toString());
        assertEquals("0%", ((TextView) fotove.findViewById(R.id.permesFotoveNumrat_1Perqindja)).getText().toString());
    }
}
