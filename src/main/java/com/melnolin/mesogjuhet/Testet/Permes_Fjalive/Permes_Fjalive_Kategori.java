/*
 * Shows twelve sentence-test categories as cards, each paired with a percentage label read from
 * the "PERQINDJA_TESTET" shared preferences. onCreate binds the views, wires the click listeners,
 * fills in the percentages, loads a banner ad and builds the action bar; onResume fills the
 * percentages in again, so scores saved elsewhere appear when the user comes back. Every card
 * click goes through hapeFaqen, which builds an intent for Permes_fjalive_level and either starts
 * it or, when the ad helper says a popup is due and ready, shows the popup instead. The back
 * button passes through the same ad check before finishing.
 */
package com.melnolin.mesogjuhet.Testet.Permes_Fjalive;

import android.content.Context;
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

public class Permes_Fjalive_Kategori extends AppCompatActivity {
    Method_called method_called;
    /**
     * The card-to-level mapping in setUpClickListeners is not in field order: restaurant opens
     * level1, home opens level2, and komunikimi and ndjenjat open level11 and level12
     * respectively.
     */
    private CardView neshtepiPermesFjalive, nerestaurantPermesFjalive, neshkollePermesFjalive, nerrugePermesFjalive, nehotelPermesFjalive, nedyqanPermesFjalive,
            nespitalPermesFjalive, nepunePermesFjalive, sportiPermesFjalive, tetjeraPermesFjalive, ndjenjatButton, komunikimiButton;
    private ReklamatPopupat reklamat;
    /**
     * Fetched again on every setUpPerqindja call, so onCreate and onResume both read the current
     * stored values.
     */
    private SharedPreferences perqindja;

    //Texti i perqindjes
    private TextView neshtepiPermesFjalivePerqindja, nerestaurantPermesFjalivePerqindja, neshkollePermesFjalivePerqindja, nerrugePermesFjalivePerqindja, nehotelPermesFjalivePerqindja,
            nedyqanPermesFjalivePerqindja, nespitalPermesFjalivePerqindja, nepunePermesFjalivePerqindja, sportiPermesFjalivePerqindja,
            tetjeraPermesFjalivePerqindja, ndjenjatButtonPerqindja, komunikimiButtonPerqindja;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_permes_fjalive_kategorit);
        // Must run before the percentages can be shown, because it binds the percentage TextViews
        // that setUpPerqindja writes to.
        getViewsById();
        // Has to come before the AppActionBar line, which is handed reklamat and would otherwise
        // receive null.
        setUpAds();
        new AppActionBar(this,findViewById(R.id.backButton),findViewById(R.id.activityTitle),
                getString(R.string.permes_fjalive),findViewById(R.id.shareButton),reklamat,false);
    }

    private void setUpAds(){
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById(){
        // Created before any listener is attached, since every click and the back press call
        // playSound on it.
        method_called = new Method_called(this);

        neshtepiPermesFjalive = findViewById(R.id.neshtepiPermesFjalive);
        nerestaurantPermesFjalive = findViewById(R.id.nerestaurantPermesFjalive);
        neshkollePermesFjalive = findViewById(R.id.neshkollePermesFjalive);
        nerrugePermesFjalive = findViewById(R.id.nerrugePermesFjalive);
        nehotelPermesFjalive = findViewById(R.id.nehotelPermesFjalive);
        nedyqanPermesFjalive = findViewById(R.id.nedyqanPermesFjalive);
        nespitalPermesFjalive = findViewById(R.id.nespitalPermesFjalive);
        nepunePermesFjalive = findViewById(R.id.nepunePermesFjalive);
        sportiPermesFjalive = findViewById(R.id.sportiPermesFjalive);
        tetjeraPermesFjalive = findViewById(R.id.tetjeraPermesFjalive);
        ndjenjatButton = findViewById(R.id.ndjenjatButton);
        komunikimiButton = findViewById(R.id.komunikimiButton);

        // These three calls must stay in this order: setText in setUpPerqindja would throw a
        // NullPointerException if the label fields were not yet bound.
        getPerqindjaTexts();
        setUpClickListeners();
        setUpPerqindja();

    }

    private void setUpClickListeners(){
        neshtepiPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card passes its own level key and a category title from string resources;
                // the view itself is passed so hapeFaqen can disable it briefly.
                hapeFaqen("level2", getString(R.string.fjalite_ne_shtepi),view);
            }
        });

        nerestaurantPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level1",getString(R.string.fjalite_ne_restaurant),view);
            }
        });

        neshkollePermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level3",getString(R.string.fjalite_ne_shkolle),view);
            }
        });

        nerrugePermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level4", getString(R.string.fjalite_ne_rruge),view);
            }
        });

        nehotelPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level5",getString(R.string.hoteli),view);
            }
        });

        nedyqanPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level6",getString(R.string.fjalite_ne_dyqan),view);
            }
        });

        nespitalPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level7",getString(R.string.fjalite_ne_spital),view);
            }
        });

        nepunePermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level8",getString(R.string.fjalite_ne_pune),view);
            }
        });

        sportiPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level9",getString(R.string.sporti),view);
            }
        });

        tetjeraPermesFjalive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level10",getString(R.string.fjalite_te_tjera),view);
            }
        });

        ndjenjatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level12",getString(R.string.fjalite_ndjenjat),view);
            }
        });

        komunikimiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level11",getString(R.string.fjalite_komunikimi),view);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so finish is the only way this screen closes on back.
        // If an ad is due and its popup is ready, the popup is shown and the activity stays open.
        // If an ad is due but not ready, the counter is reset and the screen finishes. If no ad is
        // due, the screen simply finishes.
        method_called.playSound();
        // Runs before the isReadyToShow check, so the ad helper sees each back press before
        // deciding.
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after returning from a level, so the labels show any percentage that changed while
        // that level was open.
        setUpPerqindja();
    }

    private void hapeFaqen(final String level, final String kategoria, final View button){
        method_called.playSound();
        // Disabling the tapped card for 1000 ms stops a quick double tap from opening the level
        // twice; the Handler posts to this thread's looper, so re-enabling happens on the UI
        // thread.
        button.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);
        Intent intent = new Intent(this, Permes_fjalive_level.class);
        // Every card sends the same file name under LEVEL; only LEVELS, the level key, tells the
        // next screen which category to load.
        intent.putExtra("LEVEL", "loja_permes_fjalive.json");
        intent.putExtra("LEVELS", level);
        intent.putExtra("kategoria", kategoria);
        // Always sent as an empty string from this screen.
        intent.putExtra("shared_name","");
        // The intent is handed to the ad helper before the gate below, which matters in the branch
        // where the popup is shown and startActivity is not called here.
        reklamat.cancel_add_x(intent);
        // Same three-way gate as the back button: if an ad is ready, show it; if it is due but not
        // ready, reset the counter and continue; if none is due, continue directly.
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

    private void setUpPerqindja(){
        perqindja = getSharedPreferences("PERQINDJA_TESTET", Context.MODE_PRIVATE);

        // Keys are "perqindja_kategorise_" plus the file name, an underscore and the card's level
        // key; for example, the restaurant card reads
        // "perqindja_kategorise_loja_permes_fjalive.json_level1". A category with no stored value
        // defaults to 0 and shows "0%".
        neshtepiPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level2", 0)+"%");
        nerestaurantPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level1", 0)+"%");
        neshkollePermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level3", 0)+"%");
        nerrugePermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level4", 0)+"%");
        nehotelPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level5", 0)+"%");
        nedyqanPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level6", 0)+"%");
        nespitalPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level7", 0)+"%");
        nepunePermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level8", 0)+"%");
        sportiPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level9", 0)+"%");
        tetjeraPermesFjalivePerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level10", 0)+"%");
        // Matches the click mapping: ndjenjat reads level12 and komunikimi reads level11.
        ndjenjatButtonPerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level12", 0)+"%");
        komunikimiButtonPerqindja.setText(perqindja.getInt("perqindja_kategorise_loja_permes_fjalive.json_level11", 0)+"%");
    }

    private void getPerqindjaTexts(){
        neshtepiPermesFjalivePerqindja = findViewById(R.id.neshtepiPermesFjalivePerqindja);
        nerestaurantPermesFjalivePerqindja = findViewById(R.id.nerestaurantPermesFjalivePerqindja);
        neshkollePermesFjalivePerqindja = findViewById(R.id.neshkollePermesFjalivePerqindja);
        nerrugePermesFjalivePerqindja = findViewById(R.id.nerrugePermesFjalivePerqindja);
        nehotelPermesFjalivePerqindja = findViewById(R.id.nehotelPermesFjalivePerqindja);
        nedyqanPermesFjalivePerqindja = findViewById(R.id.nedyqanPermesFjalivePerqindja);
        nespitalPermesFjalivePerqindja = findViewById(R.id.nespitalPermesFjalivePerqindja);
        nepunePermesFjalivePerqindja = findViewById(R.id.nepunePermesFjalivePerqindja);
        sportiPermesFjalivePerqindja = findViewById(R.id.sportiPermesFjalivePerqindja);
        tetjeraPermesFjalivePerqindja = findViewById(R.id.tetjeraPermesFjalivePerqindja);
        // The layout ids for these two labels use the PermesFjalive naming, while the fields use
        // the Button naming.
        ndjenjatButtonPerqindja = findViewById(R.id.ndjenjatPermesFjalivePerqindja);
        komunikimiButtonPerqindja = findViewById(R.id.komunikimiPermesFjalivePerqindja);
    }
}
