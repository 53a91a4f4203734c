/*
 * Lists sixteen picture-quiz categories as cards, each showing the score percentage saved in the
 * "PERQINDJA_TESTET" preferences. onCreate binds the views, fills the percentages, wires the click
 * listeners, loads the banner and builds the action bar. A card tap goes through hapeFaqen: it
 * disables the card for a second, plays a sound and builds an intent for Gjej_Foton_E_Duhur_Level
 * carrying the category's file key and title. The ad helper then decides whether to show a popup
 * or start that level. onResume re-reads the percentages, and the back button passes through the
 * same ad check before finishing.
 */
package com.melnolin.mesogjuhet.Testet.Gjej_Foton_E_Duhur;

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

public class Gjej_Foton_E_Duhur_Kategorit extends AppCompatActivity {



    /**
     * Percentage labels, one per category, in the same order as the cards below; each is written
     * by setUpPerqindja as a stored integer followed by "%".
     */
    private TextView gjejFotonPijetPerqindja,gjejFotonPerimetPerqindja, gjejFotonUshqimiPerqindja,gjejFotonProfesionetPerqindja,gjejFotonTrupiPerqindja,gjejFotonKafshetPerqindja,gjejFotonMotiPerqindja, gjejFotonEmocionetPerqindja,gjejFotonSportiPerqindja,
            gjejFotonObjektetPerqindja,gjejFotonMobiljetPerqindja,gjejFotonVeshjetPerqindja,gjejFotonVeglatPerqindja, insektet_Perqindja, natyraPerqindja, komunikacioniPerqindja;

    /**
     * Tappable category cards; every card's listener routes through hapeFaqen with its own file
     * key and title.
     */
    private CardView gjejFotonPijet,gjejFotonPerimet,gjejFotonUshqimi,gjejFotonProfesionet,gjejFotonTrupi,gjejFotonKafshet,gjejFotonMoti,
            gjejFotonEmocionet,gjejFotonSporti,gjejFotonObjektet,gjejFotonMobiljet,gjejFotonVeshjet,gjejFotonVeglat, insektet_buton, natyraButton, komunikacioniButton;

    /**
     * Ad helper shared by the action bar, hapeFaqen and onBackPressed; it is null until setUpAds
     * runs.
     */
    private ReklamatPopupat reklamat;
    /**
     * Score store, assigned on each setUpPerqindja call.
     */
    private SharedPreferences perqindja;
    /**
     * Plays the click sound on card taps and back presses; created at the start of getViewsById.
     */
    Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout, or findViewById returns null and the
        // later setText or setOnClickListener call throws.
        setContentView(R.layout.test_gjej_foton_e_duhur_kategory);

        // Listeners registered here use reklamat, which is assigned just after, but they cannot
        // fire until onCreate returns, so the order is harmless.
        getViewsById();
        setUpAds();

        // Runs after setUpAds because reklamat is passed in and would otherwise be null.
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getString(R.string.gjej_foton_e_duhur_text),
                findViewById(R.id.shareButton),
                reklamat,false);
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById() {
        // Created before the listeners are attached so every click and back press finds it set.
        method_called = new Method_called(this);

        gjejFotonPijet = findViewById(R.id.gjejFotonPijet);
        gjejFotonPerimet = findViewById(R.id.gjejFotonPerimet);
        gjejFotonUshqimi = findViewById(R.id.gjejFotonUshqimi);
        gjejFotonProfesionet = findViewById(R.id.gjejFotonProfesionet);
        gjejFotonTrupi = findViewById(R.id.gjejFotonTrupi);
        gjejFotonKafshet = findViewById(R.id.gjejFotonKafshet);
        gjejFotonMoti = findViewById(R.id.gjejFotonMoti);
        gjejFotonEmocionet = findViewById(R.id.gjejFotonEmocionet);
        gjejFotonSporti = findViewById(R.id.gjejFotonSporti);
        gjejFotonObjektet = findViewById(R.id.gjejFotonObjektet);
        gjejFotonMobiljet = findViewById(R.id.gjejFotonMobiljet);
        gjejFotonVeshjet = findViewById(R.id.gjejFotonVeshjet);
        gjejFotonVeglat = findViewById(R.id.gjejFotonVeglat);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);


        // The labels must be bound before setUpPerqindja writes to them, or it hits null fields.
        getPerqindjaTexts();
        setUpPerqindja();

        //setup click listeners
        setUpClickListeners();
    }

    private void setUpClickListeners() {



        // Each listener sends a file key, the localized category title and the tapped view; the
        // file key also forms the tail of the matching score key in setUpPerqindja.
        gjejFotonPijet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_pijet",getString(R.string.pijet),v);
            }
        });
        gjejFotonPerimet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_pemet",getString(R.string.pemet_dhe_perimet),v);
            }
        });
        gjejFotonUshqimi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_ushqimi",getString(R.string.ushqimi),v);
            }
        });
        gjejFotonProfesionet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_profesionet",getString(R.string.profesionet),v);
            }
        });
        gjejFotonTrupi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_pjesetetrupit",getString(R.string.pjeset_e_trupit),v);
            }
        });
        gjejFotonKafshet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_kafshet",getString(R.string.kafshet),v);
            }
        });
        gjejFotonMoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_moti",getString(R.string.moti),v);
            }
        });
        gjejFotonEmocionet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_emocionet",getString(R.string.emocionet),v);
            }
        });
        gjejFotonSporti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_sportet",getString(R.string.sporti),v);
            }
        });
        gjejFotonObjektet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_objektet",getString(R.string.objektet),v);
            }
        });
        gjejFotonMobiljet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_mobiljet",getString(R.string.mobiljet),v);
            }
        });
        gjejFotonVeshjet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_veshjet",getString(R.string.veshjet),v);
            }
        });
        gjejFotonVeglat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_veglat",getString(R.string.veglat),v);
            }
        });
        insektet_buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_insektet",getString(R.string.insektet),v);
            }
        });
        natyraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_natyra",getString(R.string.natyra),v);
            }
        });
        komunikacioniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen("ilustrime_komunikacioni",getString(R.string.komunikacioni),v);
            }
        });





    }

    /**
     * Builds each score key as "perqindja_kategorise_gjej_foton_" plus the file key used for that
     * card, so renaming a file key in setUpClickListeners means renaming it here too.
     */
    private void setUpPerqindja() {
        // Fetched again on every call rather than cached; reading it is cheap and keeps the method
        // self-contained.
        perqindja = getSharedPreferences("PERQINDJA_TESTET",MODE_PRIVATE);

        // A category never scored has no entry and falls back to 0, showing "0%"; a stored 75
        // becomes "75%" through int-to-string concatenation.
        gjejFotonPijetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_pijet",0) +"%");
        gjejFotonPerimetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_pemet",0)+ "%");
        gjejFotonUshqimiPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_ushqimi",0)+ "%");
        gjejFotonProfesionetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_profesionet",0)+ "%");
        gjejFotonTrupiPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_pjesetetrupit",0)+ "%");
        gjejFotonKafshetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_kafshet",0)+ "%");
        gjejFotonMotiPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_moti",0)+ "%");
        gjejFotonEmocionetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_emocionet",0)+ "%");
        gjejFotonSportiPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_sportet",0)+ "%");
        gjejFotonObjektetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_objektet",0)+ "%");
        gjejFotonMobiljetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_mobiljet",0)+ "%");
        gjejFotonVeshjetPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_veshjet",0)+ "%");
        gjejFotonVeglatPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_veglat",0)+ "%");
        insektet_Perqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_insektet",0)+ "%");
        natyraPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_natyra",0)+ "%");
        komunikacioniPerqindja.setText(perqindja.getInt("perqindja_kategorise_gjej_foton_ilustrime_komunikacioni",0)+ "%");

    }

    /**
     * Looks up only the sixteen percentage labels; the cards are bound in getViewsById.
     */
    private void getPerqindjaTexts() {
        gjejFotonPijetPerqindja = findViewById(R.id.gjejFotonPijetPerqindja);
        gjejFotonPerimetPerqindja = findViewById(R.id.gjejFotonPerimetPerqindja);
        gjejFotonUshqimiPerqindja = findViewById(R.id.gjejFotonUshqimiPerqindja);
        gjejFotonProfesionetPerqindja = findViewById(R.id.gjejFotonProfesionetPerqindja);
        gjejFotonTrupiPerqindja = findViewById(R.id.gjejFotonTrupiPerqindja);
        gjejFotonKafshetPerqindja = findViewById(R.id.gjejFotonKafshetPerqindja);
        gjejFotonMotiPerqindja = findViewById(R.id.gjejFotonMotiPerqindja);
        gjejFotonEmocionetPerqindja = findViewById(R.id.gjejFotonEmocionetPerqindja);
        gjejFotonSportiPerqindja = findViewById(R.id.gjejFotonSportiPerqindja);
        gjejFotonObjektetPerqindja = findViewById(R.id.gjejFotonObjektetPerqindja);
        gjejFotonMobiljetPerqindja = findViewById(R.id.gjejFotonMobiljetPerqindja);
        gjejFotonVeshjetPerqindja = findViewById(R.id.gjejFotonVeshjetPerqindja);
        gjejFotonVeglatPerqindja = findViewById(R.id.gjejFotonVeglatPerqindja);
        // The last three ids use the "gjejFoton…Perqindja" pattern, although their fields are
        // named differently.
        insektet_Perqindja = findViewById(R.id.gjejFotonInsektetPerqindja);
        natyraPerqindja = findViewById(R.id.gjejFotonNatyraPerqindja);
        komunikacioniPerqindja = findViewById(R.id.gjejFotonKomunikacioniPerqindja);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Onresume also runs straight after onCreate, so the labels are filled twice on first
        // launch; on later resumes it shows any score stored while this screen was hidden.
        setUpPerqindja();
    }

    @Override
    public void onBackPressed() {
        // The sound and back_click run on every back press, before the ad check.
        method_called.playSound();
        reklamat.back_click(this);
        // Not ready means the activity finishes at once. Ready with a loaded popup shows the popup
        // and does not finish on this press. Ready without a popup resets the counter and
        // finishes.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        } else {finish();}
    }

    /**
     * Shared handler for every card. level becomes the FILE extra, kategoria the title extra, and
     * button is the view to debounce.
     */
    private void hapeFaqen(final String level, final String kategoria, final View button){
        // Blocking the tapped card for 1000 ms stops a fast double tap from launching two level
        // screens.
        button.setEnabled(false);

        // The no-argument Handler binds to the calling thread's looper, here the main thread. The
        // re-enable still runs if the user has already left this screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);

        method_called.playSound();
        // The level screen reads FILE, kategoria and shared_name from this intent.
        Intent intent = new Intent(this, Gjej_Foton_E_Duhur_Level.class);
        intent.putExtra("FILE", level);
        intent.putExtra("kategoria", kategoria);
        intent.putExtra("shared_name","");

        // The intent is passed to the ad helper before the branch below; in the popup branch this
        // method never starts the level itself.
        reklamat.cancel_add_x(intent);
        // The same three-way branch as onBackPressed, with startActivity in place of finish: start
        // now, show the popup instead, or reset the counter and start.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                startActivity(intent);
            }
        } else {startActivity(intent);}
    }



}
