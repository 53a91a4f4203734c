/*
 * Shows thirteen category cards that each open a checkbox test level, and shows the score
 * percentage saved for each level. onCreate binds the views, sets click listeners, fills the
 * percentages, loads a banner, then builds the action bar. Percentages come from the
 * "PERQINDJA_TESTET" preferences under keys of the form
 * "perqindja_kategorise_answers.json_levelN". They are read again in onResume, so values saved
 * while a level was open show up on return. Opening a level and going back both pass through the
 * ReklamatPopupat object, which may show a popup instead of moving on.
 */
package com.melnolin.mesogjuhet.Testet.Permes_Checkbox;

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

public class Permes_checkbox_kategory extends AppCompatActivity {
    /**
     * Ten category cards plus three topic cards. Each one is bound to its own level key in
     * setUpClickListeners.
     */
    private CardView checkboxNeshtepi_1, checkboxNeshtepi_2, checkboxNeshtepi_3, checkboxNerruge_1, checkboxNerruge_2, checkboxNeshkolle_1, checkboxNeshkolle_2, checkboxNeshkolle_3, checkboxNepune_1, checkboxNepune_2, insektet_buton, natyraButton, komunikacioniButton;
    /**
     * Percentage labels, one per card with the matching name. They stay null until
     * getPerqindjaTexts runs.
     */
    private TextView checkboxNeshtepi_1Perqindja, checkboxNeshtepi_2Perqindja, checkboxNeshtepi_3Perqindja, checkboxNerruge_1Perqindja, checkboxNerruge_2Perqindja, checkboxNeshkolle_1Perqindja, checkboxNeshkolle_2Perqindja, checkboxNeshkolle_3Perqindja, checkboxNepune_1Perqindja, checkboxNepune_2Perqindja, insektet_butonPerqindja, natyraButtonPerqindja, komunikacioniButtonPerqindja;
    /**
     * Created in setUpAds, which runs after getViewsById. Listeners only touch it on click, so it
     * is never read while null during setup.
     */
    private ReklamatPopupat reklamat;
    Method_called method_called;
    /**
     * Stays null until the first setUpPerqindja call.
     */
    private SharedPreferences perqindja;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_permes_checkbox_kategory);

        // Must come before setUpAds and the action bar. It also fills the percentages on first
        // launch, before onResume runs.
        getViewsById();

        setUpAds();

        // Needs reklamat, so it has to follow setUpAds.
        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getString(R.string.permes_checkbox), findViewById(R.id.shareButton), reklamat, false);
    }
    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Order matters here: method_called is built first, and the labels are looked up before
     * setUpPerqindja calls setText on them.
     */
    private void getViewsById() {
        method_called = new Method_called(this);
        checkboxNerruge_1 = findViewById(R.id.checkboxNerruge_1);
        checkboxNerruge_2 = findViewById(R.id.checkboxNerruge_2);
        checkboxNeshtepi_1 = findViewById(R.id.checkboxNeshtepi_1);
        checkboxNeshtepi_2 = findViewById(R.id.checkboxNeshtepi_2);
        checkboxNeshtepi_3 = findViewById(R.id.checkboxNeshtepi_3);
        checkboxNeshkolle_1 = findViewById(R.id.checkboxNeshkolle_1);
        checkboxNeshkolle_2 = findViewById(R.id.checkboxNeshkolle_2);
        checkboxNeshkolle_3 = findViewById(R.id.checkboxNeshkolle_3);
        checkboxNepune_1 = findViewById(R.id.checkboxNepune_1);
        checkboxNepune_2 = findViewById(R.id.checkboxNepune_2);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);

        // Without this lookup, setUpPerqindja would throw a NullPointerException on the first
        // label.
        getPerqindjaTexts();

        setUpClickListeners();
        setUpPerqindja();
    }

    /**
     * The level number does not follow card order for the last three: insektet uses level13,
     * natyra level12 and komunikacioni level11. setUpPerqindja must read the same numbers so each
     * card shows its own score.
     */
    private void setUpClickListeners() {
        checkboxNerruge_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level4", getString(R.string.fjalite_ne_rruge), v); }
        });
        checkboxNerruge_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level5", getString(R.string.fjalite_ne_rruge), v); }
        });
        checkboxNeshtepi_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level1", getString(R.string.fjalite_ne_shtepi), v); }
        });
        checkboxNeshtepi_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level2", getString(R.string.fjalite_ne_shtepi), v); }
        });
        checkboxNeshtepi_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level3", getString(R.string.fjalite_ne_shtepi), v); }
        });
        checkboxNeshkolle_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level6", getString(R.string.fjalite_ne_shkolle), v); }
        });
        checkboxNeshkolle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level7", getString(R.string.fjalite_ne_shkolle), v); }
        });
        checkboxNeshkolle_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level8", getString(R.string.fjalite_ne_shkolle), v); }
        });
        checkboxNepune_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level9", getString(R.string.fjalite_ne_pune), v); }
        });
        checkboxNepune_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level10", getString(R.string.fjalite_ne_pune), v); }
        });
        insektet_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level13", getString(R.string.insektet), v); }
        });
        natyraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level12", getString(R.string.natyra), v); }
        });
        komunikacioniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { hapeFaqen("level11", getString(R.string.komunikacioni), v); }
        });
    }

    /**
     * Does not call super; the activity closes only through finish. If an ad is ready and its
     * popup is ready, the popup is shown and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);
        // If an ad is ready but the popup is not, the counter is reset before leaving. If no ad is
        // ready, the activity just finishes.
        if(reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) reklamat.show_popup();
            else {
                reklamat.resetCounter();
                finish();
            }
        } else finish();
    }

    /**
     * Starts Permes_checkbox_level for one level. The level key (e.g. "level4") and the category
     * title (e.g. the fjalite_ne_rruge string) come from the clicked card's listener.
     */
    private void hapeFaqen(final String level, final String kategoria, final View buton){
        // Disables the tapped card for 1000 ms, so a fast double tap cannot start two level
        // screens. The Handler is bound to the main thread's looper, so re-enabling happens on the
        // UI thread.
        buton.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                buton.setEnabled(true);
            }
        },1000
        );
        method_called.playSound();
        Intent intent = new Intent(this, Permes_checkbox_level.class);

        // Every card passes the same "answers.json" value. The cards differ only by LEVELS and
        // kategoria.
        intent.putExtra("LEVEL", "answers.json");
        intent.putExtra("LEVELS", level);
        intent.putExtra("kategoria", kategoria);
        // Always an empty string from this screen.
        intent.putExtra("shared_name", "");

        // The intent is handed over before the popup decision, so it is available even on the
        // branch that shows the popup instead of starting the activity here.
        reklamat.cancel_add_x(intent);
        // Same three-way decision as onBackPressed. If the popup is shown, startActivity is not
        // called here.
        if(reklamat.isReadyToShow()) {
            if(reklamat.popupi_gatshem()) reklamat.show_popup();
            else {
                reklamat.resetCounter();
                startActivity(intent);
            }
        } else startActivity(intent);
    }

    /**
     * Runs from getViewsById and again from every onResume, so returning from a level refreshes
     * the labels.
     */
    private void setUpPerqindja() {
        perqindja = getSharedPreferences("PERQINDJA_TESTET", MODE_PRIVATE);
        // Each key joins three fixed pieces, e.g. "perqindja_kategorise" + "_answers.json" +
        // "_level1". A missing key gives the default 0, shown as "0%", and a stored 75 is shown as
        // "75%". Keep these pieces in step with the LEVEL and LEVELS extras in hapeFaqen, which
        // use the same strings.
        checkboxNeshtepi_1Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level1", 0) + "%");
        checkboxNeshtepi_2Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level2", 0) + "%");
        checkboxNeshtepi_3Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level3", 0) + "%");
        checkboxNerruge_1Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level4", 0) + "%");
        checkboxNerruge_2Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level5", 0) + "%");
        checkboxNeshkolle_1Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level6", 0) + "%");
        checkboxNeshkolle_2Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level7", 0) + "%");
        checkboxNeshkolle_3Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level8", 0) + "%");
        checkboxNepune_1Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level9", 0) + "%");
        checkboxNepune_2Perqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level10", 0) + "%");
        // Reads level13, matching insektet_buton's listener, not the next number in sequence.
        insektet_butonPerqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level13", 0) + "%");
        natyraButtonPerqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level12", 0) + "%");
        komunikacioniButtonPerqindja.setText(perqindja.getInt("perqindja_kategorise" + "_answers.json" + "_level11", 0) + "%");
    }

    /**
     * Each label must exist in test_permes_checkbox_kategory, or findViewById returns null and
     * setUpPerqindja fails.
     */
    private void getPerqindjaTexts() {
        checkboxNeshtepi_1Perqindja = findViewById(R.id.checkboxNeshtepi_1Perqindja);
        checkboxNeshtepi_2Perqindja = findViewById(R.id.checkboxNeshtepi_2Perqindja);
        checkboxNeshtepi_3Perqindja = findViewById(R.id.checkboxNeshtepi_3Perqindja);
        checkboxNerruge_1Perqindja = findViewById(R.id.checkboxNerruge_1Perqindja);
        checkboxNerruge_2Perqindja = findViewById(R.id.checkboxNerruge_2Perqindja);
        checkboxNeshkolle_1Perqindja = findViewById(R.id.checkboxNeshkolle_1Perqindja);
        checkboxNeshkolle_2Perqindja = findViewById(R.id.checkboxNeshkolle_2Perqindja);
        checkboxNeshkolle_3Perqindja = findViewById(R.id.checkboxNeshkolle_3Perqindja);
        checkboxNepune_1Perqindja = findViewById(R.id.checkboxNepune_1Perqindja);
        checkboxNepune_2Perqindja = findViewById(R.id.checkboxNepune_2Perqindja);
        insektet_butonPerqindja = findViewById(R.id.insektet_butonPerqindja);
        natyraButtonPerqindja = findViewById(R.id.natyraButtonPerqindja);
        komunikacioniButtonPerqindja = findViewById(R.id.komunikacioniButtonPerqindja);
    }

    /**
     * Re-reads the preferences so a score saved in Permes_checkbox_level is shown once the user
     * comes back to this list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setUpPerqindja();
    }

}
