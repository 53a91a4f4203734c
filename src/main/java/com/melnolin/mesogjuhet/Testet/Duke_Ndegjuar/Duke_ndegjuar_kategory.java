/*
 * Builds a menu screen of thirteen listening-test sets, grouped by place (home, street, school,
 * work) plus three topic cards, and shows each set's stored percentage under its card. onCreate
 * inflates the layout, then getViewsById binds the cards, attaches click listeners, binds the
 * percentage TextViews and fills them; only after that are the ReklamatPopupat helper and the
 * action bar created. A card tap goes through hapeFaqen, which builds an Intent for
 * Duke_ndegjuar_level and lets the ReklamatPopupat helper decide whether to show its popup or
 * start the level. onResume reloads the percentages so they refresh when the user returns from a
 * level.
 */
package com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar;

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

public class Duke_ndegjuar_kategory extends AppCompatActivity {

    /**
     * One card per set; the ten place cards map in order to level1 through level10 in
     * setUpClickListeners, and each level key must match the one read in setUpPerqindja.
     */
    private CardView dukeDegjuarNeshtepi_1,dukeDegjuarNeshtepi_2,dukeDegjuarNeshtepi_3,
            dukeDegjuarNerruge_1,dukeDegjuarNerruge_2,
            dukeDegjuarNeshkolle_1,dukeDegjuarNeshkolle_2,dukeDegjuarNeshkolle_3,
            dukeDegjuarNepune_1,dukeDegjuarNepune_2;
    /**
     * Percentage labels, one per card, filled from SharedPreferences in setUpPerqindja; they must
     * be bound by getPerqindjaTexts before any setText call.
     */
    private TextView dukeDegjuarNeshtepi_1Perqindja,dukeDegjuarNeshtepi_2Perqindja,dukeDegjuarNeshtepi_3Perqindja,
            dukeDegjuarNerruge_1Perqindja,dukeDegjuarNerruge_2Perqindja,
            dukeDegjuarNeshkolle_1Perqindja,dukeDegjuarNeshkolle_2Perqindja,dukeDegjuarNeshkolle_3Perqindja,
            dukeDegjuarNepune_1Perqindja,dukeDegjuarNepune_2Perqindja,insektetPerqindja,natyraPerqindja,komunikacioniPerqindja;

    /**
     * Created in onCreate after getViewsById, so it is null while listeners are being attached;
     * this is harmless only because it is first read inside click and back handlers.
     */
    private ReklamatPopupat reklamat;

    /**
     * Reopened on every setUpPerqindja call from the "PERQINDJA_TESTET" file.
     */
    private SharedPreferences perqindja;
    /**
     * Shared helper whose playSound is called on every card tap and on back press.
     */
    Method_called method_called;

    /**
     * Topic cards whose level keys run in reverse of their field order: insektet uses level13,
     * natyra level12, komunikacioni level11.
     */
    private CardView insektet_buton,natyraButton,komunikacioniButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_duke_ndegjuar_kategory);

        // Must run before setUpAds only for view lookups; it also loads percentages once, and
        // onResume then loads them again right after.
        getViewsById();

        setUpAds();

        // Receives reklamat, so setUpAds has to come first or the action bar would get a null
        // helper.
        new AppActionBar(this, findViewById(R.id.backButton),findViewById(R.id.activityTitle)
                ,getString(R.string.duke_ndegjuar),findViewById(R.id.shareButton),reklamat,false);
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
    }

    private void getViewsById() {
        method_called = new Method_called(this);
        dukeDegjuarNeshtepi_1 = findViewById(R.id.dukeDegjuarNeshtepi_1);
        dukeDegjuarNeshtepi_2 = findViewById(R.id.dukeDegjuarNeshtepi_2);
        dukeDegjuarNeshtepi_3 = findViewById(R.id.dukeDegjuarNeshtepi_3);
        dukeDegjuarNerruge_1 = findViewById(R.id.dukeDegjuarNerruge_1);
        dukeDegjuarNerruge_2 = findViewById(R.id.dukeDegjuarNerruge_2);
        dukeDegjuarNeshkolle_1 = findViewById(R.id.dukeDegjuarNeshkolle_1);
        dukeDegjuarNeshkolle_2 = findViewById(R.id.dukeDegjuarNeshkolle_2);
        dukeDegjuarNeshkolle_3 = findViewById(R.id.dukeDegjuarNeshkolle_3);
        dukeDegjuarNepune_1 = findViewById(R.id.dukeDegjuarNepune_1);
        dukeDegjuarNepune_2 = findViewById(R.id.dukeDegjuarNepune_2);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);

        // Listeners are attached before the percentage views are bound; the order between these
        // two does not matter, but getPerqindjaTexts must precede setUpPerqindja or setText would
        // hit null fields.
        setUpClickListeners();
        getPerqindjaTexts();
        setUpPerqindja();
    }

    private void setUpClickListeners() {

        dukeDegjuarNeshtepi_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level1",getString(R.string.fjalite_ne_shtepi),view);
            }
        });

        dukeDegjuarNeshtepi_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level2",getString(R.string.fjalite_ne_shtepi),view);
            }
        });

        dukeDegjuarNeshtepi_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level3",getString(R.string.fjalite_ne_shtepi),view);
            }
        });

        dukeDegjuarNerruge_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level4",getString(R.string.fjalite_ne_rruge),view);
            }
        });

        dukeDegjuarNerruge_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level5",getString(R.string.fjalite_ne_rruge),view);
            }
        });

        dukeDegjuarNeshkolle_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level6",getString(R.string.fjalite_ne_shkolle),view);
            }
        });

        dukeDegjuarNeshkolle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level7",getString(R.string.fjalite_ne_shkolle),view);
            }
        });

        dukeDegjuarNeshkolle_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level8",getString(R.string.fjalite_ne_shkolle),view);
            }
        });

        dukeDegjuarNepune_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level9",getString(R.string.fjalite_ne_pune),view);
            }
        });

        dukeDegjuarNepune_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level10",getString(R.string.fjalite_ne_pune),view);
            }
        });

        insektet_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level13",getString(R.string.insektet),view);
            }
        });

        natyraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level12",getString(R.string.natyra),view);
            }
        });

        komunikacioniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("level11",getString(R.string.komunikacioni),view);
            }
        });
    }

    /**
     * Replaces the default back handling without calling super, so the screen closes only through
     * the finish calls below.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        // ADS _____
        reklamat.back_click(Duke_ndegjuar_kategory.this);

        // When the helper is ready and its popup is ready, the popup is shown and the activity
        // stays open; when ready but the popup is not, the counter is reset and the screen closes;
        // otherwise it just closes.
        if (reklamat.isReadyToShow()){
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }
            else {
                reklamat.resetCounter();
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * Opens one test set: level is the key such as "level4", kategoria is the title string from
     * resources, and button is the tapped card that gets briefly locked.
     */
    private void hapeFaqen(final String level, final String kategoria, final View button) {
        method_called.playSound();
        // Disabling the card stops a quick double tap from launching the level twice.
        button.setEnabled(false); // Disable the button

        // new Handler() binds to the looper of the calling thread, here the UI thread, so the
        // re-enable runs safely on the view after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true); // Re-enable the button after a short delay
            }
        }, 1000); // Delay for 1 second

        Intent intent = new Intent(this,Duke_ndegjuar_level.class);
        // Every set reads the same JSON file; the level is chosen by the LEVELS extra, and this
        // file name also forms part of the score key read in setUpPerqindja.
        intent.putExtra("LEVEL", "degjo_fjaline_dhe_sheno.json");
        intent.putExtra("kategoria",kategoria);
        intent.putExtra("LEVELS",level);
        intent.putExtra("shared_name","");

        // ____ ADS
        reklamat.cancel_add_x(intent);

        // popupi gatkshem!
        if (reklamat.isReadyToShow()){
            // Same three-way decision as onBackPressed: show the popup and start nothing, reset
            // the counter and start the level, or start the level directly.
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }
            else {
                reklamat.resetCounter();
                startActivity(intent);
            }
        }
        else {
            startActivity(intent);
        }
    }

    /**
     * Builds each key as "perqindja_kategorise_" plus the JSON file name plus "_" plus the level
     * key, matching the extras sent in hapeFaqen; for the second street card that is
     * "...degjo_fjaline_dhe_sheno.json_level5". A key never stored yields 0, so an untried set
     * shows "0%".
     */
    private void setUpPerqindja() {
        perqindja = getSharedPreferences("PERQINDJA_TESTET",MODE_PRIVATE);
        dukeDegjuarNeshtepi_1Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level1",0)+"%");
        dukeDegjuarNeshtepi_2Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level2",0)+"%");
        dukeDegjuarNeshtepi_3Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level3",0)+"%");
        dukeDegjuarNerruge_1Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level4",0)+"%");
        dukeDegjuarNerruge_2Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level5",0)+"%");
        dukeDegjuarNeshkolle_1Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level6",0)+"%");
        dukeDegjuarNeshkolle_2Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level7",0)+"%");
        dukeDegjuarNeshkolle_3Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level8",0)+"%");
        dukeDegjuarNepune_1Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level9",0)+"%");
        dukeDegjuarNepune_2Perqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level10",0)+"%");
        // The topic labels read level13, level12 and level11, mirroring the reversed mapping in
        // setUpClickListeners; changing one side without the other shows the wrong score.
        insektetPerqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level13",0)+"%");
        natyraPerqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level12",0)+"%");
        komunikacioniPerqindja.setText(perqindja.getInt("perqindja_kategorise_degjo_fjaline_dhe_sheno.json_level11",0)+"%");
    }

    private void getPerqindjaTexts() {
        dukeDegjuarNeshtepi_1Perqindja = findViewById(R.id.neShtepi_1_Perqindja);
        dukeDegjuarNeshtepi_2Perqindja = findViewById(R.id.neShtepi_2_Perqindja);
        dukeDegjuarNeshtepi_3Perqindja = findViewById(R.id.neShtepi_3_Perqindja);
        dukeDegjuarNerruge_1Perqindja = findViewById(R.id.dukeDegjuarNerruge_1_Perqindja);
        dukeDegjuarNerruge_2Perqindja = findViewById(R.id.dukeDegjuarNerruge_2_Perqindja);
        dukeDegjuarNeshkolle_1Perqindja = findViewById(R.id.dukeDegjuarNeshkolle_1_Perqindja);
        dukeDegjuarNeshkolle_2Perqindja = findViewById(R.id.dukeDegjuarNeshkolle_2_Perqindja);
        dukeDegjuarNeshkolle_3Perqindja = findViewById(R.id.dukeDegjuarNeshkolle_3_Perqindja);
        dukeDegjuarNepune_1Perqindja = findViewById(R.id.dukeDegjuarNepune_1_Perqindja);
        dukeDegjuarNepune_2Perqindja = findViewById(R.id.dukeDegjuarNepune_2_Perqindja);
        insektetPerqindja = findViewById(R.id.insektet_butonPerqindja);
        natyraPerqindja = findViewById(R.id.natyraPerqindja);
        komunikacioniPerqindja = findViewById(R.id.komunikacioniPerqindja);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored percentages each time the screen returns to the foreground, so scores
        // saved under these keys while a level was open appear without recreating the activity.
        setUpPerqindja();
    }
}
