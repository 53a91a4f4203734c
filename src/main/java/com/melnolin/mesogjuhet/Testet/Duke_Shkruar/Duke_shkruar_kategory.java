/*
 * Shows a screen of thirteen category cards for the writing test, each tied to a level key and a
 * category title, with a stored percentage label under each card. onCreate builds the views, wires
 * one click listener per card, fills the labels from SharedPreferences, and then sets up the ad
 * helper and action bar. A tap runs hapeFaqen, which builds an Intent for Duke_shkruar_level and
 * either starts it or lets the ad helper show a popup. onResume rereads the percentages, so values
 * stored while the user was on another screen show up on return.
 */
package com.melnolin.mesogjuhet.Testet.Duke_Shkruar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

public class Duke_shkruar_kategory extends AppCompatActivity {
    /**
     * Opened again on every setUpPerqindja call, from the "PERQINDJA_TESTET" file in private mode.
     */
    private SharedPreferences perqindja;
    /**
     * The thirteen tappable cards; each is paired with the TextView of the same position in the
     * next declaration.
     */
    private CardView dukeShkruarNeshtepi_1, dukeShkruarNeshtepi_2, dukeShkruarNeshtepi_3, dukeShkruarNeshkolle_1, dukeShkruarNeshkolle_2,
     dukeShkruarNespital, dukeShkruarNerruge, dukeShkruarNepune_1, dukeShkruarNepune_2,
     natyraButton, insektet_buton, dukeShkruarTetjera, komunikacioniButton;
    /**
     * Percentage labels, set only in setUpPerqindja; they stay null until getPerqindjaTexts has
     * run.
     */
    private TextView dukeShkruarNeshtepi_1Perqindja, dukeShkruarNeshtepi_2Perqindja, dukeShkruarNeshtepi_3Perqindja, dukeShkruarNeshkolle_1Perqindja,
            dukeShkruarNeshkolle_2Perqindja, dukeShkruarNespitalPerqindja, dukeShkruarNerrugePerqindja, dukeShkruarNepune_1Perqindja,
            dukeShkruarNepune_2Perqindja, dukeShkruarTetjeraPerqindja, insektet_butonPerqindja, natyraButtonPerqindja, komunikacioniButtonPerqindja;
    /**
     * Helper created in getViewsById and used here only for playSound on taps and back presses.
     */
    Method_called method_called;
    /**
     * Ad helper; it is null until setUpAds runs, so nothing that calls it may run earlier in
     * onCreate.
     */
    private ReklamatPopupat reklamat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_duke_shkruar_kategory);

        getViewsById();
        // Must run before the AppActionBar line, which receives reklamat as an argument.
        setUpAds();
        new AppActionBar(this, findViewById(R.id.backButton),findViewById(R.id.activityTitle), getString(R.string.duke_shkruar), findViewById(R.id.shareButton), reklamat,false);

    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Besides finding the cards, this runs the label lookup before setUpPerqindja, because
     * setUpPerqindja calls setText on those labels and would hit null TextViews if the order were
     * swapped.
     */
    private void getViewsById() {
        method_called = new Method_called(this);
        dukeShkruarNeshtepi_1 = findViewById(R.id.dukeShkruarNeshtepi_1);
        dukeShkruarNeshtepi_2 = findViewById(R.id.dukeShkruarNeshtepi_2);
        dukeShkruarNeshtepi_3 = findViewById(R.id.dukeShkruarNeshtepi_3);
        dukeShkruarNeshkolle_1 = findViewById(R.id.dukeShkruarNeshkolle_1);
        dukeShkruarNeshkolle_2 = findViewById(R.id.dukeShkruarNeshkolle_2);
        dukeShkruarNespital = findViewById(R.id.dukeShkruarNespital);
        dukeShkruarNerruge = findViewById(R.id.dukeShkruarNerruge);
        dukeShkruarNepune_1 = findViewById(R.id.dukeShkruarNepune_1);
        dukeShkruarNepune_2 = findViewById(R.id.dukeShkruarNepune_2);
        dukeShkruarTetjera = findViewById(R.id.dukeShkruarTetjera);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);

        // Must come before setUpPerqindja below.
        getPerqindjaTexts();
        setUpClickListeners();
        setUpPerqindja();

    }

    /**
     * Each card passes its own level key and a title string. Several cards share a title: the
     * three home cards use lvl10, lvl6 and lvl5, all with fjalite_ne_shtepi. Key numbers do not
     * follow card order, so a new card needs its key in both here and setUpPerqindja.
     */
    private void setUpClickListeners() {
        dukeShkruarNeshtepi_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl10",getString(R.string.fjalite_ne_shtepi), v);

            }
        });
        dukeShkruarNeshtepi_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl6",getString(R.string.fjalite_ne_shtepi), v);
            }
        });
        dukeShkruarNeshtepi_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl5",getString(R.string.fjalite_ne_shtepi), v);
            }
        });
        dukeShkruarNeshkolle_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl4",getString(R.string.fjalite_ne_shkolle), v);
            }
        });
        dukeShkruarNeshkolle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl3",getString(R.string.fjalite_ne_shkolle), v);
            }
        });
        dukeShkruarNespital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl9",getString(R.string.fjalite_ne_spital), v);
            }
        });
        dukeShkruarNerruge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl7",getString(R.string.fjalite_ne_rruge), v);
            }
        });
        dukeShkruarNepune_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl2",getString(R.string.fjalite_ne_pune), v);
            }
        });
        dukeShkruarNepune_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl1",getString(R.string.fjalite_ne_pune), v);
            }
        });
        dukeShkruarTetjera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl8",getString(R.string.fjalite_te_tjera), v);
            }
        });
        insektet_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl13",getString(R.string.insektet), v);
            }
        });
        natyraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl12",getString(R.string.natyra), v);
            }
        });
        komunikacioniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("shqip_gjermanisht_lvl11",getString(R.string.komunikacioni), v);
            }
        });
    }

    /**
     * super.onBackPressed is not called, so the screen closes only through finish(). When a popup
     * is ready, it is shown and the activity stays open. Otherwise the counter is reset and finish
     * runs. If the helper is not ready, finish runs straight away.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);
        // Same two-step check as in hapeFaqen, with finish() in place of startActivity.
        if (reklamat.isReadyToShow()){
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }else{
                reklamat.resetCounter();
                finish();
            }
        }else{
            finish();
        }
    }
    /**
     * Reloads the percentage labels each time the activity comes to the front, not only at
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpPerqindja();
    }
    /**
     * Opens the level screen for one category. Takes the level key, the localized category title
     * and the tapped view, which is briefly disabled.
     */
    private void hapeFaqen(final String level, final String kategoria, final View v) {
        // Blocks a second tap on the same card for 1000 ms so a double tap cannot queue two
        // launches. The Handler posts to the main thread, where onClick runs, and re-enables the
        // view.
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        },1000);
        method_called.playSound();
        Intent intent = new Intent(this, Duke_shkruar_level.class);
        // LEVEL is the same JSON file name for every card; only LEVELS and kategoria differ
        // between cards.
        intent.putExtra("LEVEL", "perkthe_nga_shqip_ne_gjermanisht.json");
        intent.putExtra("kategoria",kategoria);
        intent.putExtra("LEVELS", level);
        intent.putExtra("shared_name","");

        // The Intent is handed to the ad helper before the branch below, because in the popup
        // branch this method never calls startActivity itself.
        reklamat.cancel_add_x(intent);
        // Three outcomes. Helper ready with a popup: show the popup and do not start the Intent
        // here. Ready without a popup: reset the counter, then start. Not ready: start directly.
        if (reklamat.isReadyToShow()){
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }else{
                reklamat.resetCounter();
                startActivity(intent);
            }
        }else{
            startActivity(intent);
        }

    }
    /**
     * Each key is the prefix "perqindja_kategorise_", plus the JSON file name, "_" and the level
     * key. For the first home card that gives
     * "perqindja_kategorise_perkthe_nga_shqip_ne_gjermanisht.json_shqip_gjermanisht_lvl10". A key
     * that was never stored reads as 0 and shows "0%".
     */
    private void setUpPerqindja() {
        perqindja = getSharedPreferences("PERQINDJA_TESTET",MODE_PRIVATE);
        dukeShkruarNeshtepi_1Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl10",0)+"%");
        dukeShkruarNeshtepi_2Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl6",0)+"%");
        dukeShkruarNeshtepi_3Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl5",0)+"%");
        dukeShkruarNeshkolle_1Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl4",0)+"%");
        dukeShkruarNeshkolle_2Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl3",0)+"%");
        dukeShkruarNespitalPerqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl9",0)+"%");
        dukeShkruarNerrugePerqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl7",0)+"%");
        dukeShkruarNepune_1Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl2",0)+"%");
        dukeShkruarNepune_2Perqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl1",0)+"%");
        dukeShkruarTetjeraPerqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl8",0)+"%");
        insektet_butonPerqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl13",0)+"%");
        natyraButtonPerqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl12",0)+"%");
        komunikacioniButtonPerqindja.setText(perqindja.getInt("perqindja_" + "kategorise_" + "perkthe_nga_shqip_ne_gjermanisht.json"+"_" + "shqip_gjermanisht_lvl11",0)+"%");
    }

    /**
     * Must run before setUpPerqindja.
     */
    private void getPerqindjaTexts() {
        dukeShkruarNeshtepi_1Perqindja = findViewById(R.id.dukeShkruarNeshtepi_1Perqindja);
        dukeShkruarNeshtepi_2Perqindja = findViewById(R.id.dukeShkruarNeshtepi_2Perqindja);
        dukeShkruarNeshtepi_3Perqindja = findViewById(R.id.dukeShkruarNeshtepi_3Perqindja);
        dukeShkruarNeshkolle_1Perqindja = findViewById(R.id.dukeShkruarNeshkolle_1Perqindja);
        dukeShkruarNeshkolle_2Perqindja = findViewById(R.id.dukeShkruarNeshkolle_2Perqindja);
        dukeShkruarNespitalPerqindja = findViewById(R.id.dukeShkruarNespitalPerqindja);
        dukeShkruarNerrugePerqindja = findViewById(R.id.dukeShkruarNerrugePerqindja);
        dukeShkruarNepune_1Perqindja = findViewById(R.id.dukeShkruarNepune_1Perqindja);
        dukeShkruarNepune_2Perqindja = findViewById(R.id.dukeShkruarNepune_2Perqindja);
        dukeShkruarTetjeraPerqindja = findViewById(R.id.dukeShkruarTetjeraPerqindja);
        // The last three label ids use the pattern dukeShkruar<name>Perqindja, not the field
        // names, so renaming a field does not change which id it looks up.
        insektet_butonPerqindja = findViewById(R.id.dukeShkruarinsektetPerqindja);
        natyraButtonPerqindja = findViewById(R.id.dukeShkruarnatyraPerqindja);
        komunikacioniButtonPerqindja = findViewById(R.id.dukeShkruarkomunikacioniPerqindja);
    }

}
