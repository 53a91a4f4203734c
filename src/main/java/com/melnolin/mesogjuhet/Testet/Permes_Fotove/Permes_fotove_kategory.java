/*
 * Shows a menu of thirteen photo-quiz categories, where each card opens Permes_fotove_level with
 * its own level key and each card's label shows a stored percentage. onCreate binds the views,
 * click listeners and percentages through getViewsById, then creates the ad helper and the action
 * bar. onResume reads the percentages again, so scores saved while a level was open appear on
 * return. A card tap and a back press make the same ad decision: if the helper is ready and its
 * popup is prepared, the popup is shown and nothing else happens here; otherwise the counter is
 * reset or navigation simply proceeds.
 */
package com.melnolin.mesogjuhet.Testet.Permes_Fotove;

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

public class Permes_fotove_kategory extends AppCompatActivity {
    /**
     * Plays the tap sound for card clicks and for back presses.
     */
    Method_called method_called;
    /**
     * Category cards, each tied to one "niveli-N" key in setUpClickListeners.
     */
    private CardView permesFotoveNeShtepi_1, permesFotoveNeShtepi_2, permesFotoveNeShtepi_3, permesFotoveFrutat, permesFotovePerimet,
            permesFotoveKafshet, permesFotoveNumrat_1, permesFotoveNumrat_2, permesFotoveNePune, permesFotoveProfesionet,
            insektet_buton, natyraButton, komunikacioniButton;
    /**
     * Percentage labels, one per card, filled by setUpPerqindja.
     */
    private TextView permesFotoveNeShtepi_1Perqindja, permesFotoveNeShtepi_2Perqindja, permesFotoveNeShtepi_3Perqindja,
            permesFotoveFrutatPerqindja, permesFotovePerimetPerqindja, permesFotoveKafshetPerqindja, permesFotoveNumrat_1Perqindja,
            permesFotoveNumrat_2Perqindja, permesFotoveNePunePerqindja, permesFotoveProfesionetPerqindja, insektet_butonPerqindja,
            natyraButtonPerqindja, komunikacioniButtonPerqindja;
    private SharedPreferences perqindja;
    /**
     * Created in setUpAds, after getViewsById has already attached the listeners; that works
     * because the listeners only read it when clicked, but any code that runs during binding must
     * not use it.
     */
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_permes_fotove_kategory);
        getViewsById();
        // Must run before AppActionBar is built, because reklamat is passed to it; in the other
        // order the action bar would receive null.
        setUpAds();
        new AppActionBar(
                this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getString(R.string.permes_fotove),
                findViewById(R.id.shareButton),
                reklamat,
                false
        );
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }
    /**
     * Also creates method_called. The labels have to be bound by getPerqindjaTexts before
     * setUpPerqindja writes to them, or setText would be called on null fields.
     */
    private void getViewsById() {
        method_called = new Method_called(this);
        permesFotoveNeShtepi_1 = findViewById(R.id.permesFotoveNeShtepi_1);
        permesFotoveNeShtepi_2 = findViewById(R.id.permesFotoveNeShtepi_2);
        permesFotoveNeShtepi_3 = findViewById(R.id.permesFotoveNeShtepi_3);
        permesFotoveFrutat = findViewById(R.id.permesFotoveFrutat);
        permesFotovePerimet = findViewById(R.id.permesFotovePerimet);
        permesFotoveKafshet = findViewById(R.id.permesFotoveKafshet);
        permesFotoveNumrat_1 = findViewById(R.id.permesFotoveNumrat_1);
        permesFotoveNumrat_2 = findViewById(R.id.permesFotoveNumrat_2);
        permesFotoveNePune = findViewById(R.id.permesFotoveNePune);
        permesFotoveProfesionet = findViewById(R.id.permesFotoveProfesionet);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);
        getPerqindjaTexts();
        setUpClickListeners();
        setUpPerqindja();
    }

    /**
     * The key numbers do not follow card order: Kafshet is niveli-1 and Frutat is niveli-4. The
     * three NeShtepi cards share one title, as do the two Numrat cards, so only the level key
     * tells them apart.
     */
    private void setUpClickListeners() {
        permesFotoveNeShtepi_1.setOnClickListener(view -> hapeFaqen("niveli-6",getString(R.string.fjalite_ne_shtepi),view));

        permesFotoveNeShtepi_2.setOnClickListener(view -> hapeFaqen("niveli-7",getString(R.string.fjalite_ne_shtepi),view));

        permesFotoveNeShtepi_3.setOnClickListener(view -> hapeFaqen("niveli-8",getString(R.string.fjalite_ne_shtepi),view));

        permesFotoveFrutat.setOnClickListener(view -> hapeFaqen("niveli-4",getString(R.string.pemet),view));

        permesFotovePerimet.setOnClickListener(view -> hapeFaqen("niveli-5",getString(R.string.perimet),view));

        permesFotoveKafshet.setOnClickListener(view -> hapeFaqen("niveli-1",getString(R.string.kafshet),view));

        permesFotoveNumrat_1.setOnClickListener(view -> hapeFaqen("niveli-2",getString(R.string.numrat),view));

        permesFotoveNumrat_2.setOnClickListener(view -> hapeFaqen("niveli-3",getString(R.string.numrat),view));

        permesFotoveNePune.setOnClickListener(view -> hapeFaqen("niveli-9",getString(R.string.fjalite_ne_pune),view));

        permesFotoveProfesionet.setOnClickListener(view -> hapeFaqen("niveli-10",getString(R.string.profesionet),view));

        insektet_buton.setOnClickListener(view ->hapeFaqen("niveli-13",getString(R.string.insektet),view));

        natyraButton.setOnClickListener(view -> hapeFaqen("niveli-12",getString(R.string.natyra),view));

        komunikacioniButton.setOnClickListener(view -> hapeFaqen("niveli-11",getString(R.string.komunikacioni),view));

    }

    /**
     * Plays the sound and reports the back press to the ad helper, then makes the same three-way
     * choice as hapeFaqen, with finish() in place of startActivity. While a prepared popup is
     * shown, the activity stays open.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()){
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }else {
                reklamat.resetCounter();
                finish();
            }
        }else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpPerqindja();
    }

    private void hapeFaqen(final String level, final String kategoria, final View button) {
        method_called.playSound();
        // Block repeated taps for a second
        button.setEnabled(false);
        // The no-argument Handler uses the current thread's Looper, which is the main thread here,
        // so the button is re-enabled on the UI thread after 1000 ms.
        new Handler().postDelayed(() -> button.setEnabled(true), 1000);

        // LEVEL carries the fixed quiz file, LEVELS the category key and kategoria the title shown
        // on the level screen; shared_name is sent empty.
        Intent hapeFaqene = new Intent(this, Permes_fotove_level.class);
        hapeFaqene.putExtra("LEVEL", "loja_permes_fotove.json");
        hapeFaqene.putExtra("LEVELS", level);
        hapeFaqene.putExtra("kategoria", kategoria);
        hapeFaqene.putExtra("shared_name", "");
        // The finished intent is passed to the ad helper before the decision below, so the helper
        // has it even in the branch that shows the popup and does not call startActivity here.
        reklamat.cancel_add_x(hapeFaqene);

        // When the helper is ready but its popup is not prepared, the counter is reset and the
        // level opens at once; when the helper is not ready, the level opens without a reset.
        if (reklamat.isReadyToShow()){
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }else {
                reklamat.resetCounter();
                startActivity(hapeFaqene);
            }
        }else {
            startActivity(hapeFaqene);
        }
    }

    /**
     * Each preference key is "perqindja_kategorise_" plus the LEVEL file name plus "_" plus the
     * LEVELS key sent by hapeFaqen. For example, Kafshet reads
     * "perqindja_kategorise_loja_permes_fotove.json_niveli-1", so a stored 75 shows "75%" and a
     * missing key shows "0%". On first start this runs twice, once from onCreate and once from
     * onResume.
     */
    private void setUpPerqindja(){
        perqindja = getSharedPreferences("PERQINDJA_TESTET", MODE_PRIVATE);
        // The leading "" turns the int into string concatenation, so setText gets a CharSequence
        // and not the int overload, which would treat the number as a resource ID.
        permesFotoveNeShtepi_1Perqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-6", 0)+"%");
        permesFotoveNeShtepi_2Perqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-7",0)+"%");
        permesFotoveNeShtepi_3Perqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-8",0)+"%");
        permesFotoveFrutatPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-4",0)+"%");
        permesFotovePerimetPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-5",0)+"%");
        permesFotoveKafshetPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-1",0)+"%");
        permesFotoveNumrat_1Perqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-2",0)+"%");
        permesFotoveNumrat_2Perqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-3",0)+"%");
        permesFotoveNePunePerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-9",0)+"%");
        permesFotoveProfesionetPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-10",0)+"%");
        insektet_butonPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-13",0)+"%");
        natyraButtonPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-12",0)+"%");
        komunikacioniButtonPerqindja.setText(""+perqindja.getInt("perqindja_kategorise_loja_permes_fotove.json_niveli-11",0)+"%");
    }

    /**
     * The last three fields are bound to IDs named after the category (Insektet, Natyra,
     * Komunikimi), not after the button field names.
     */
    private void getPerqindjaTexts() {
        permesFotoveNeShtepi_1Perqindja = findViewById(R.id.permesFotoveNeShtepi_1Perqindja);
        permesFotoveNeShtepi_2Perqindja = findViewById(R.id.permesFotoveNeShtepi_2Perqindja);
        permesFotoveNeShtepi_3Perqindja = findViewById(R.id.permesFotoveNeShtepi_3Perqindja);
        permesFotoveFrutatPerqindja = findViewById(R.id.permesFotoveFrutatPerqindja);
        permesFotovePerimetPerqindja = findViewById(R.id.permesFotovePerimetPerqindja);
        permesFotoveKafshetPerqindja = findViewById(R.id.permesFotoveKafshetPerqindja);
        permesFotoveNumrat_1Perqindja = findViewById(R.id.permesFotoveNumrat_1Perqindja);
        permesFotoveNumrat_2Perqindja = findViewById(R.id.permesFotoveNumrat_2Perqindja);
        permesFotoveNePunePerqindja = findViewById(R.id.permesFotoveNePunePerqindja);
        permesFotoveProfesionetPerqindja = findViewById(R.id.permesFotoveProfesionetPerqindja);
        insektet_butonPerqindja = findViewById(R.id.permesFotoveInsektetPerqindja);
        natyraButtonPerqindja = findViewById(R.id.permesFotoveNatyraPerqindja);
        komunikacioniButtonPerqindja = findViewById(R.id.permesFotoveKomunikimiPerqindja);
    }

}
