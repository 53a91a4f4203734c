/*
 * Collects a titled list of word pairs and passes it to Online_method to be saved. onCreate runs
 * declare_button, which reads the category, adds one empty row and wires the add and save buttons;
 * only then does it build the action bar with the ad object declare_button created. Each added row
 * carries its own delete button. ruaj reads every row still in rreshtat, keeps the complete ones
 * and checks the title before anything is sent.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Adds the user's own list to the category in the "emri_kategoris" extra (fjalit, gramatika,
 * alfabeti or bisedat): a title and rows of Albanian / foreign pairs, for bisedat two pairs a row.
 * Saving keeps the list in the first free local slot and publishes it under 111_Projekti.
 */
public class Shto_Fjali_Fjal extends AppCompatActivity {
    Method_called method_called;
    Online_method online_method;
    EditText titulli_listes;
    LinearLayout rreshtat;
    MaterialButton shto_rresht, ruaj_listen;
    RelativeLayout loading_icon;
    String emri_kategoris;
    boolean bisedat;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shto_fjali_fjal);
        // declare_button must come first, because it creates reklamat, which AppActionBar receives
        // and the back handler uses.
        declare_button();
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getString(R.string.online_shto_listen),
                findViewById(R.id.shareButton),
                reklamat, false);
    }

    public void declare_button() {
        method_called = new Method_called(this);
        online_method = new Online_method(this);

        titulli_listes = findViewById(R.id.titulli_listes);
        rreshtat = findViewById(R.id.rreshtat);
        shto_rresht = findViewById(R.id.shto_rresht);
        ruaj_listen = findViewById(R.id.ruaj_listen);
        loading_icon = findViewById(R.id.loading_icon);
        emri_kategoris = getIntent().getStringExtra("emri_kategoris");
        // The category is read once and compared case-insensitively, so "Bisedat" also gets the
        // two-pair rows; a missing extra gives false.
        bisedat = "bisedat".equalsIgnoreCase(emri_kategoris);

        // The screen opens with one empty row, so the user can start typing without tapping add.
        shto_rresht();
        shto_rresht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                shto_rresht();
            }
        });
        ruaj_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                ruaj();
            }
        });

        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void shto_rresht() {
        // The container is passed as parent so the row gets the right layout params, but the row
        // is attached only by addView at the end.
        final View rreshti = getLayoutInflater().inflate(R.layout.shto_fjali_fjal_rresht, rreshtat, false);
        if (bisedat) {
            rreshti.findViewById(R.id.gj_a2).setVisibility(View.VISIBLE);
            rreshti.findViewById(R.id.gj_h2).setVisibility(View.VISIBLE);
        }
        // The delete listener holds this row's view, so it removes exactly its own row wherever
        // that row sits.
        rreshti.findViewById(R.id.fshi_rreshtin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                rreshtat.removeView(rreshti);
            }
        });
        rreshtat.addView(rreshti);
    }

    private String teksti(View rreshti, int id) {
        return ((EditText) rreshti.findViewById(id)).getText().toString().trim();
    }

    /** Only complete rows are kept; for bisedat a row needs both pairs. */
    private void ruaj() {
        String titulli = titulli_listes.getText().toString().trim();
        ArrayList<Fjalet_Fjalit_objekt> fjalet_array = new ArrayList<>();
        // Rows are read in screen order, so the saved list keeps the order the user sees.
        for (int i = 0; i < rreshtat.getChildCount(); i++) {
            View rreshti = rreshtat.getChildAt(i);
            String gj_a = teksti(rreshti, R.id.gj_a), gj_h = teksti(rreshti, R.id.gj_h);
            // Outside bisedat, the second pair is stored as empty strings.
            String gj_a2 = bisedat ? teksti(rreshti, R.id.gj_a2) : "";
            String gj_h2 = bisedat ? teksti(rreshti, R.id.gj_h2) : "";
            // Example, not bisedat: a row with "mollë" and "Apfel" is kept, while a row with only
            // "mollë" is dropped without a message.
            if (!gj_a.isEmpty() && !gj_h.isEmpty() && (!bisedat || (!gj_a2.isEmpty() && !gj_h2.isEmpty()))) {
                fjalet_array.add(new Fjalet_Fjalit_objekt(gj_a, gj_h, gj_a2, gj_h2));
            }
        }

        // The title is checked first, so when there is no title and no complete row, only the
        // title message is shown.
        if (titulli.isEmpty()) {
            method_called.show_toast(getString(R.string.online_shkruani_titullin));
        } else if (fjalet_array.isEmpty()) {
            method_called.show_toast(getString(R.string.online_plotesoni_rreshtin));
        } else {
            // set_projekt_fjalit gives both back (and finishes) once the database has answered; only a
            // new title is also kept in a local slot.
            loading_icon.setVisibility(View.VISIBLE);
            // Making the button unclickable stops a second tap from sending the list again while
            // the database answers.
            ruaj_listen.setClickable(false);
            online_method.set_projekt_fjalit(emri_kategoris, online_method.get_username(), titulli,
                    loading_icon, fjalet_array, ruaj_listen);
        }
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // This is the same ad gate as in the menus. A ready popup keeps the screen open; otherwise
        // the screen finishes, with the counter reset first when the gate was ready.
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
}
