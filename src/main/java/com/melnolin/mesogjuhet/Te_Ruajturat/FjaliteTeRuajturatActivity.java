/*
 * Lists the sentences the user saved. They are read from three preference files that hold, under
 * matching keys, the Albanian text, the German text and an audio entry. onCreate sets up the
 * banner and action bar, then reads the stored count. It walks every saved position across every
 * category and appends each value it finds to the matching list. The three lists go to a
 * TeRuajturat_level adapter, or a count of zero shows a centred empty-state message instead.
 */
package com.melnolin.mesogjuhet.Te_Ruajturat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

import java.util.ArrayList;

public class FjaliteTeRuajturatActivity extends AppCompatActivity {

    private ListView words;
    private ReklamatPopupat reklamat;
    /**
     * Each file is read with its own key prefix. Each list is appended to on its own, so the three
     * lists stay in step only when a key exists in all three files.
     */
    SharedPreferences albPref, gerPref, audioPref;
    ArrayList<String> albArray, gerArray, audioArray;
    Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_te_ruajturat);

        setUpAds();

        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getString(R.string.fjalitmain), findViewById(R.id.shareButton),  reklamat, false);

        method_called = new Method_called(FjaliteTeRuajturatActivity.this);

        getSharedPreferencesData();

        createArrayLists();

        //Marrim numrin e SharedPreferences Files qe kemi
            int albSize;
            // When the ALB file holds no entries at all, the count is not read and is treated as
            // zero.
            if (albPref.getAll().size() != 0 && albPref.getAll().size() > 0) {
                albSize = albPref.getInt("ALB-SIZE", 0);
            } else {
                albSize = 0;
            }

        //Hapim rendesisht Files
        String[] array = new String[]{
                "TEPERDITSHME", "NESHTEPI", "NESPITAL", "TETJERA", "NERESTAURANT", "NESHKOLLE", "NERRUGE", "NEPUNE", "NEDYQAN",
                "SPORTI", "KOHA", "KOMUNIKIMI", "NDJENJA"
        };

        //Kontrollojme nese kemi te dhena per tu paraqitur
        //Nese po kalojme nga lista per te parqitur fjalite ne array
        //Nese jo shfaqim nje mesazh per te treguar se boshe eshte
        if (albSize > 0) {
            // Positions run from 0 up to and including the count, with the category loop inside.
            // All items at position 0 therefore come before any at position 1. A count of 2 probes
            // 3 × 13 = 39 keys per file, such as "ALB-NESHTEPI-1".
            for (int i = 0; i <= albSize; i++) {
                for (int j = 0; j < array.length; j++) {
                    saveSharedPrefs(i, j, array);
                }
            }

            TeRuajturat_level Adapter = new TeRuajturat_level(FjaliteTeRuajturatActivity.this, albArray, gerArray, audioArray);

            words = findViewById(R.id.teruajturatList);
            words.setAdapter(Adapter);
        } else if (albSize == 0) {
            // Reached only for a count of exactly zero. A negative count matches neither branch,
            // so neither list nor message is shown.
            RelativeLayout relative = findViewById(R.id.teruajturatRelative);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The 60 dp top margin is converted to pixels for the current screen density.
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            TextView text = new TextView(this);
            text.setLayoutParams(params);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            text.setText(getString(R.string.e_zbrazet));
            text.setTextColor(getResources().getColor(R.color.titleColor));

            //Vendosim pozicionin si ne rol
            relative.addView(text);
        }
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getSharedPreferencesData() {
        albPref = getSharedPreferences("ALB", MODE_PRIVATE);
        gerPref = getSharedPreferences("GER", MODE_PRIVATE);
        audioPref = getSharedPreferences("AUDIO", MODE_PRIVATE);
    }

    private void createArrayLists() {
        albArray = new ArrayList<>();
        gerArray = new ArrayList<>();
        audioArray = new ArrayList<>();
    }

    /**
     * Builds each key from the prefix, category and position, for example "GER-KOHA-0". A missing
     * key adds nothing, while a stored empty string is still appended.
     */
    private void saveSharedPrefs(int i, int j, String[] array) {
        //ruajme te dhenat ne array rresht pas rreshti
            if (albPref.getString("ALB-" + array[j] + "-" + i, null) != null) {
                albArray.add(albPref.getString("ALB-" + array[j] + "-" + i, ""));
            }

            if (gerPref.getString("GER-" + array[j] + "-" + i, null) != null) {
                gerArray.add(gerPref.getString("GER-" + array[j] + "-" + i, ""));
            }

            if (audioPref.getString("AUDIO-" + array[j] + "-" + i, null) != null) {
                audioArray.add(audioPref.getString("AUDIO-" + array[j] + "-" + i, ""));
            }
    }

    /**
     * Plays the click sound and reports the back press to the ad helper first. If an ad is ready
     * and the popup is due, the popup is shown and the screen stays open. A ready ad that is not
     * due resets the counter before finishing, and with no ready ad the screen just finishes.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();

        //Klikojme per backini nga fillimi
        reklamat.back_click(this);

        if (reklamat.isReadyToShow()) {
            //Kontrollojme se a jemi ne milesh per tu shfaqur
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        } else
            finish();
    }
}
