/*
 * Builds the illustrated-categories menu from four parallel arrays. onCreate gives each card a
 * click listener that passes its position's title, asset file and bookmark key to hapeFaqen.
 * hapeFaqen disables the tapped card for a second, builds the intent for ListaNumratDitetMuajt,
 * and then either shows the ad popup or starts the list. The back button goes through the same ad
 * gate but finishes the screen instead of opening one.
 */
package com.melnolin.mesogjuhet.IlustrimeFoto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.ListaNumratDitetMuajt;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtCustomList;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

/**
 * Menu of the illustrated word categories: each card opens the ilustrime_ file of its category in
 * the word list screen ListaNumratDitetMuajt.
 */
public class IlustrimeFoto_kategory extends AppCompatActivity {

    // Card ids, asset files, titles and bookmark keys, by the same position.
    private static final int[] KARTAT = {R.id.ilustrimePijet, R.id.ilustrimePemet, R.id.ilustrimeUshqimi, R.id.ilustrimeProfesionet,
            R.id.ilustrimeTrupi, R.id.ilustrimeKafshet, R.id.ilustrimeMoti, R.id.ilustrimeEmocionet, R.id.ilustrimeSporti,
            R.id.ilustrimeObjektet, R.id.ilustrimeMobiljet, R.id.ilustrimeVeshjet, R.id.ilustrimeVeglat, R.id.ilustrimeInsektet,
            R.id.ilustrimeNatyra, R.id.ilustrimeKomunikacioni};
    /**
     * FAJLLAT, TITUJT and SHARED_NAMES are read with the index of KARTAT, so each needs at least
     * as many entries. A new category needs an entry at the same position in all four arrays.
     */
    private static final String[] FAJLLAT = {"ilustrime_pijet", "ilustrime_pemet", "ilustrime_ushqimi", "ilustrime_profesionet",
            "ilustrime_pjesetetrupit", "ilustrime_kafshet", "ilustrime_moti", "ilustrime_emocionet", "ilustrime_sportet",
            "ilustrime_objektet", "ilustrime_mobiljet", "ilustrime_veshjet", "ilustrime_veglat", "ilustrime_insektet",
            "ilustrime_natyra", "ilustrime_komunikacioni"};
    private static final int[] TITUJT = {R.string.pijet, R.string.pemet_dhe_perimet, R.string.ushqimi, R.string.profesionet,
            R.string.pjeset_e_trupit, R.string.kafshet, R.string.moti, R.string.emocionet, R.string.sporti,
            R.string.objektet, R.string.mobiljet, R.string.veshjet, R.string.veglat, R.string.insektet,
            R.string.natyra, R.string.komunikacioni};
    // The keys that the words menu passes for the same categories: each ilustrime_ file begins with
    // that word file's rows, so a star is kept in both lists and shown in the saved words.
    private static final String[] SHARED_NAMES = {"PIJET_AL", "PEMET_AL", "USHQIMI_AL", "PROFESIONET_AL",
            "PJESET_AL", "KAFSHET_AL", "MOTI_AL", "EMOCIONET_AL", "SPORTET_AL",
            "OBJEKTET_AL", "MOBILJET_AL", "VESHJET_AL", "VEGLAT_AL", "INSEKTET_AL",
            "NATYRA_AL", "KOMUNIKACIONI_AL"};

    private ReklamatPopupat reklamat;
    Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilustrime_foto_kategory);

        method_called = new Method_called(this);
        // Example: the fifth card, index 4, opens "ilustrime_pjesetetrupit" with the title
        // pjeset_e_trupit and the key "PJESET_AL".
        for (int i = 0; i < KARTAT.length; i++) {
            // The anonymous listener captures a final copy of i, so each listener keeps its own
            // position.
            final int pozita = i;
            CardView karta = findViewById(KARTAT[i]);
            karta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hapeFaqen(getString(TITUJT[pozita]), FAJLLAT[pozita], SHARED_NAMES[pozita], v);
                }
            });
        }

        // reklamat must exist before AppActionBar receives it and before any click or back press
        // uses it.
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();

        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getString(R.string.ilustrime_foto),
                findViewById(R.id.shareButton),
                reklamat, false);
    }

    @Override
    public void onBackPressed() {
        // If the gate and the popup are both ready, the popup is shown and the screen stays open
        // here. If only the gate is ready, the counter is reset and the screen finishes. If the
        // gate is not ready, the screen finishes.
        method_called.playSound();
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Opens the word list on the category's file, through the same ad gate as the other menus.
     */
    private void hapeFaqen(String emri_faqes, String fajlli, String shared_name, final View view) {
        // The static flag is reset before the list opens, so a value left by an earlier screen
        // does not carry over.
        NumratDitetMuajtCustomList.selectWords = false;
        method_called.playSound();
        // The card is disabled for 1000 ms so a quick double tap cannot open the list twice. The
        // Handler re-enables it on this thread's looper.
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
        Intent intent = new Intent(this, ListaNumratDitetMuajt.class);
        intent.putExtra("emri_faqes", emri_faqes);
        intent.putExtra("fajlli", fajlli);
        intent.putExtra("shared_name", shared_name);
        // The intent is complete before cancel_add_x receives it. When the popup is shown, this
        // method does not call startActivity.
        reklamat.cancel_add_x(intent);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }
}
