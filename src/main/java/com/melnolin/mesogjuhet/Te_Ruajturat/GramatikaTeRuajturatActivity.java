/*
 * Shows the grammar items the user saved, taken from three preference files holding Albanian text,
 * German text and an audio entry under matching keys. onCreate loads the banner and action bar,
 * then reads the saved count from the ALB file. If the count is positive, it probes every position
 * from 0 to the count in each of eight categories and hands the three filled lists to a
 * TeRuajturat_level adapter. A count of zero shows a centred empty-state message instead.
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

public class GramatikaTeRuajturatActivity extends AppCompatActivity {

    private ListView words;
    private ReklamatPopupat reklamat;
    SharedPreferences albPref, gerPref, audioPref;
    ArrayList<String> albArray, gerArray, audioArray;
    Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_te_ruajturat);

        setUpAds();

        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getString(R.string.gramatikamain), findViewById(R.id.shareButton),  reklamat, false);

        method_called = new Method_called(GramatikaTeRuajturatActivity.this);

        getSharedPreferencesData();

        createArrayLists();

        // The count comes only from the ALB file. The GER and AUDIO files are walked with the same
        // positions and have no count of their own.
        int albSize = albPref.getInt("ALB-SIZE-GR", 0);

        // The list view is looked up before the branch, but it only gets an adapter when the count
        // is positive.
        words = findViewById(R.id.teruajturatList);

        if (albSize > 0){
            String[] array = new String[]{"GR_ESHKUARA", "GR_LIDHEZA", "GR_MBIEMRAT", "GR_NDAJFOLJE", "GR_PEREMRAT", "GR_SHPREHJE", "GR_TEKUNDERTAT", "GR_URDHERORE"};

            // Position is the outer loop, so output is grouped by position and then by category
            // order. A count of 1 probes 2 × 8 = 16 keys per file, such as "ALB-GR_LIDHEZA-1".
            for (int i = 0; i <= albSize; i++){
                for (int j = 0; j < array.length; j++){
                    saveSharedPrefs(i, j, array);
                }
            }
            TeRuajturat_level Adapter = new TeRuajturat_level(this, albArray, gerArray, audioArray);
            words.setAdapter(Adapter);
        }else if (albSize == 0){
            // Reached only for a count of exactly zero. A negative count shows neither list nor
            // message.
            RelativeLayout relative = findViewById(R.id.teruajturatRelative);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The 60 dp margin is turned into pixels using the screen's display metrics.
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

    private void getSharedPreferencesData() {
        albPref = getSharedPreferences("ALB_GR", MODE_PRIVATE);
        gerPref = getSharedPreferences("GER_GR", MODE_PRIVATE);
        audioPref = getSharedPreferences("AUDIO_GR", MODE_PRIVATE);
    }

    private void createArrayLists() {
        albArray = new ArrayList<>();
        gerArray = new ArrayList<>();
        audioArray = new ArrayList<>();
    }

    /**
     * A missing key adds nothing to that file's list, so the three lists line up only when every
     * key is present in all three files. A stored empty string is still added.
     */
    private void saveSharedPrefs(int i, int j, String[] array) {
        //ruajme te dhenat ne array rresht pas rreshti

        if (albPref.getString("ALB-" + array[j] + "-" + i, null)!= null){
            albArray.add(albPref.getString("ALB-" + array[j] + "-" + i, ""));
        }

        if (gerPref.getString("GER-" + array[j] + "-" + i, null) != null){
            gerArray.add(gerPref.getString("GER-" + array[j] + "-" + i, ""));
        }

        if (audioPref.getString("AUDIO-" + array[j] + "-" + i, null) != null){
            audioArray.add(audioPref.getString("AUDIO-" + array[j] + "-" + i, ""));
        }
    }

    /**
     * The popup is shown and the screen kept open only when an ad is ready and the popup is due. A
     * ready ad that is not due resets the counter before finishing, and no ready ad finishes
     * straight away.
     */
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
