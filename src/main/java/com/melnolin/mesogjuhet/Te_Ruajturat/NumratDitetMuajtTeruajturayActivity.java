/*
 * Shows the saved vocabulary items from twenty-two categories, read from three preference files
 * holding Albanian text, German text and an audio entry under matching keys. onCreate creates the
 * ad helper and banner before the action bar, which is given that helper, then reads the count
 * stored in the ALB file. A positive count makes it probe every position from 0 to the count in
 * each category, filling three lists for a TeRuajturat_level adapter. A count of zero shows a
 * centred empty-state message.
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

public class NumratDitetMuajtTeruajturayActivity extends AppCompatActivity {

    private ListView words;
    private ReklamatPopupat reklamat;
    SharedPreferences albPref, gerPref, audioPref;
    ArrayList<String> albArray, gerArray, audioArray;
    Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_te_ruajturat);

        // The helper has to exist before AppActionBar receives it and before onBackPressed uses
        // it.
        reklamat = new ReklamatPopupat(NumratDitetMuajtTeruajturayActivity.this);
        reklamat.loadBanner();

        new AppActionBar(NumratDitetMuajtTeruajturayActivity.this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getString(R.string.te_ruajturat_numrat), findViewById(R.id.shareButton),  reklamat, false);

        method_called = new Method_called(NumratDitetMuajtTeruajturayActivity.this);

        getSharedPreferencesData();

        createArrayList();

        //Marrim numrin e SharedPreferences Files qe kemi
        int albSize = albPref.getInt("ALB-SIZE-AL", 0);

        words = findViewById(R.id.teruajturatList);

        if (albSize > 0){
            // Within each position, items appear in the order of these category names.
            String[] array = new String [] {"NJEREZIT_AL",  "NUMRAT_AL", "EMOCIONET_AL", "JAVET_AL", "KAFSHET_AL", "MOBILJET_AL", "MOTI_AL", "MUAJT_AL", "NGJYRAT_AL", "OBJEKTET_AL", "PEMET_AL", "PIJET_AL", "PJESET_AL", "PROFESIONET_AL", "SPORTET_AL", "STINET_AL", "VEGLAT_AL", "USHQIMI_AL", "VESHJET_AL", "INSEKTET_AL", "NATYRA_AL", "KOMUNIKACIONI_AL"};

            // With a count of 3, positions 0 to 3 across 22 categories make 4 × 22 = 88 lookups
            // per file.
            for (int i = 0; i <= albSize; i++){
                for (int j = 0; j < array.length; j++){
                    saveSharedPrefs(i, j, array);
                }
            }
            TeRuajturat_level Adapter = new TeRuajturat_level(this, albArray, gerArray, audioArray);
            words.setAdapter(Adapter);
        }else if (albSize == 0){
            // Reached only for a count of exactly zero. A negative count leaves the screen with
            // neither list nor message.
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

    private void getSharedPreferencesData() {
        albPref = getSharedPreferences("ALB-AL", MODE_PRIVATE);
        gerPref = getSharedPreferences("GER-AL", MODE_PRIVATE);
        audioPref = getSharedPreferences("AUDIO-AL", MODE_PRIVATE);
    }

    private void createArrayList() {
        albArray = new ArrayList<>();
        gerArray = new ArrayList<>();
        audioArray = new ArrayList<>();
    }

    /**
     * Keys carry an extra "AL" part after the file prefix, so position 3 of the first category is
     * read as "ALB-AL-NJEREZIT_AL-3". Absent keys are skipped per file, so the lists stay aligned
     * only when each key is present in all three files. A stored empty string is still appended.
     */
    private void saveSharedPrefs(int i, int j, String[] array) {
        //ruajme te dhenat ne array rresht pas rreshti

        if (albPref.getString("ALB-AL" + "-" + array[j] + "-" + i, null)!= null){
            albArray.add(albPref.getString("ALB-AL" + "-" + array[j] + "-" + i, ""));
        }

        if (gerPref.getString("GER-AL" + "-" + array[j] + "-" + i, null) != null){
            gerArray.add(gerPref.getString("GER-AL" + "-" + array[j] + "-" + i, ""));
        }

        if (audioPref.getString("AUDIO-AL" + "-" + array[j] + "-" + i, null) != null){
            audioArray.add(audioPref.getString("AUDIO-AL" + "-" + array[j] + "-" + i, ""));
        }
    }

    /**
     * Plays the click sound and reports the back press to the ad helper. A ready and due popup is
     * shown while the screen stays open. A ready ad that is not due resets the counter and
     * finishes, and with no ready ad the screen finishes without a reset.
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
    }else
            finish();
    }
}
