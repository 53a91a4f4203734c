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
import java.util.Arrays;

public class BisedaTeRuajturaActivity extends AppCompatActivity {

    private ListView words;
    private ReklamatPopupat reklamat;
    SharedPreferences albPref, albPref2, gerPref, gerPref2, audioPref, audioPref2;
    ArrayList<String> albArray, gerArray, audioArray;
    ArrayList<String> albArray2, gerArray2, audioArray2;
    Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_te_ruajturat);

        setUpAds();

        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getString(R.string.bisedatmamin), findViewById(R.id.shareButton),  reklamat, false);

        method_called = new Method_called(BisedaTeRuajturaActivity.this);

        getSharedPreferencesData();

        createArrayList();

        //Marrim numrin e SharedPreferences Files qe kemi
        int albSize = albPref.getInt("ALB-SIZE-BISEDAT", 0);
        int albSize2 = albPref2.getInt("ALB-SIZE-BISEDAT2", 0);

        //Hapim rendesisht Files

        String[] array = new String[] {"B_ARGUMENTIME", "B_NEHOTEL", "B_NEPUNE", "B_NERESTAURANT", "B_NEUDHETIM", "B_NEUDHETIM2", "B_TESHKURTRA", "B_TEPERDITSHME"
        };

        //Kontrollojme nese kemi te dhena per tu paraqitur
        //Nese po kalojme nga lista per te parqitur fjalite ne array
        //Nese jo shfaqim nje mesazh per te treguar se boshe eshte
        if (albSize > 0 || albSize2 > 0) {
            // Index i runs from 0 through the larger size inclusive, so each category is probed at
            // every saved position. Keys missing at a position are skipped by the null checks.
            // Each saved dialogue adds its first line and then, right after it, its second line,
            // so the two lines of a conversation stay together in the list.
            for (int i = 0; i <= Math.max(albSize, albSize2); i++) {
                for (int j = 0; j < array.length; j++) {
                            saveSharedPrefs1(i, j, array);
                            saveSharedPrefs2(j, i, array);
                }
            }

            // Passing a list of null and "" drops every null and every empty entry in one call.
            // Because of this, the list positions move, and the three lists only stay aligned if
            // the same rows were blanked in each.
            albArray.removeAll(Arrays.asList(null, ""));
            gerArray.removeAll(Arrays.asList(null, ""));
            audioArray.removeAll(Arrays.asList(null, ""));

            // The adapter gets the three lists side by side, so entry n of each is meant to be the
            // same saved row.
            TeRuajturat_level Adapter = new TeRuajturat_level(this, albArray, gerArray, audioArray);

            words = findViewById(R.id.teruajturatList);
            words.setAdapter(Adapter);
        } else  if (albSize == 0 && albSize2 == 0){
            RelativeLayout relative = findViewById(R.id.teruajturatRelative);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Converts 60 dp to pixels for the current screen density. At a density of 2.0 the
            // margin is 120 px.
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

    private void setUpAds(){
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The "1" files feed saveSharedPrefs1, and the "2" files are
     * read in saveSharedPrefs2.
     */
    private void getSharedPreferencesData() {
        albPref = getSharedPreferences("BISEDAT_ALB1", MODE_PRIVATE);
        gerPref = getSharedPreferences("BISEDAT_GER1", MODE_PRIVATE);
        audioPref = getSharedPreferences("BISEDAT_AUDIO1", MODE_PRIVATE);

        albPref2 = getSharedPreferences("BISEDAT_ALB2", MODE_PRIVATE);
        gerPref2 = getSharedPreferences("BISEDAT_GER2", MODE_PRIVATE);
        audioPref2 = getSharedPreferences("BISEDAT_AUDIO2", MODE_PRIVATE);
    }

    private void createArrayList() {
        albArray = new ArrayList<>();
        gerArray = new ArrayList<>();
        audioArray = new ArrayList<>();

        // These second lists are created but never filled: both lines of a dialogue go into
        // albArray, gerArray and audioArray, one after the other.
        albArray2 = new ArrayList<>();
        gerArray2 = new ArrayList<>();
        audioArray2 = new ArrayList<>();
    }

    /**
     * Adds the second line saved under the same key as saveSharedPrefs1, read from the "2" files.
     */
    private void saveSharedPrefs2(int j, int i, String[] array) {
        //ruajme te dhenat ne array rresht pas rreshti
        if (albPref2.getString("ALB-BISEDAT-" + array[j] + "-" + i, null)!= null || !albPref2.getString("ALB-BISEDAT-" + array[j] + "-" + i, "").trim().isEmpty()){
            albArray.add(albPref2.getString("ALB-BISEDAT-" + array[j] + "-" + i, ""));
        }

        if (gerPref2.getString("GER-BISEDAT-" + array[j] + "-" + i, null) != null || !gerPref2.getString("GER-BISEDAT-" + array[j] + "-" + i, "").trim().isEmpty()){
            gerArray.add(gerPref2.getString("GER-BISEDAT-" + array[j] + "-" + i, ""));
        }

        if (audioPref2.getString("AUDIO-BISEDAT-" + array[j] + "-" + i, null) != null || !audioPref2.getString("AUDIO-BISEDAT-" + array[j] + "-" + i, "").trim().isEmpty()){
            audioArray.add(audioPref2.getString("AUDIO-BISEDAT-" + array[j] + "-" + i, ""));
        }
    }

    /**
     * Builds a key such as "ALB-BISEDAT-B_NEHOTEL-3" for category j and index i. It adds that
     * key's value from each of the first three files.
     */
    private void saveSharedPrefs1(int i, int j, String[] array) {
        //ruajme te dhenat ne array rresht pas rreshti
        if (albPref.getString("ALB-BISEDAT-" + array[j] + "-" + i, null)!= null || !albPref.getString("ALB-BISEDAT-" + array[j] + "-" + i, "").trim().isEmpty()){
            albArray.add(albPref.getString("ALB-BISEDAT-" + array[j] + "-" + i, ""));
        }

        if (gerPref.getString("GER-BISEDAT-" + array[j] + "-" + i, null) != null || !gerPref.getString("GER-BISEDAT-" + array[j] + "-" + i, "").trim().isEmpty()){
            gerArray.add(gerPref.getString("GER-BISEDAT-" + array[j] + "-" + i, ""));
        }

        if (audioPref.getString("AUDIO-BISEDAT-" + array[j] + "-" + i, null) != null || !audioPref.getString("AUDIO-BISEDAT-" + array[j] + "-" + i, "").trim().isEmpty()){
            audioArray.add(audioPref.getString("AUDIO-BISEDAT-" + array[j] + "-" + i, ""));
        }
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();

        //Klikojme per backini nga fillimi
        reklamat.back_click(this);

        if (reklamat.isReadyToShow()) {
            //Kontrollojme se a jemi ne milesh per tu shfaqur
            if(reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }else {
                reklamat.resetCounter();
                finish();
            }
        }else
            finish();
    }
}
