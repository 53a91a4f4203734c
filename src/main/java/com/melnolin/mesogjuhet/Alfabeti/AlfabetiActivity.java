/*
 * Builds the alphabet screen: letter and audio-name pairs are read from the alfabeti.json asset
 * into two static lists, which a ListaShkronjave adapter then shows in the list view, with a
 * banner and an action bar set up as well. Back presses go through ReklamatPopupat, which may show
 * an interstitial whose closing finishes the activity.
 */
package com.melnolin.mesogjuhet.Alfabeti;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlfabetiActivity extends AppCompatActivity {

    private ReklamatPopupat reklamat;
    /**
     * These lists are static and replaced on each onCreate, so a re-created screen refills empty
     * lists instead of appending a second alphabet. Index i pairs a letter with its audio name.
     */
    public static ArrayList<String> shkronjaList, audioFiles;
    private ListView shkronjat;

    public Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_alfabeti);

        method_called = new Method_called(this);

        // This runs first because createActionBar hands reklamat to AppActionBar.
        setUpAds();
        createActionBar();
        createArrayLists();

        getAllWords("alfabeti.json");

        ListaShkronjave listaShkronjave = new ListaShkronjave(AlfabetiActivity.this, shkronjaList, audioFiles);
        shkronjat = findViewById(R.id.alfabetiList);
        shkronjat.setAdapter(listaShkronjave);
    }

    private void setUpAds(){
        reklamat = new ReklamatPopupat(AlfabetiActivity.this);
        reklamat.loadBanner();
    }

    private void createActionBar(){
        new AppActionBar(AlfabetiActivity.this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getString(R.string.alfabeti), findViewById(R.id.shareButton), reklamat, false);
    }

    private void createArrayLists(){
        shkronjaList = new ArrayList<>();
        audioFiles = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(AlfabetiActivity.this);
        // The counter comes due every third press. If it is due but no interstitial is loaded,
        // resetCounter sets it back so the next press tries again. When an ad is shown, finishing
        // the activity is left to the callback that back_click attached.
        if (reklamat.isReadyToShow()) {
            // Thjesht tregojme adsat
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

    /**
     * Reads the whole asset in one read sized by available(), and returns null if the asset cannot
     * be opened or read.
     */
    public  String loadJSONFromAsset(String filePath) {
        String json = null;
        try {
            InputStream is = this.getAssets().open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void getAllWords(String path){
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset(path));
            JSONArray jsonArray = jsonObject.getJSONArray("alfabeti");

            for(int i=0;i<jsonArray.length();i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                // Both keys are read before either add, so a bad entry throws before anything is
                // appended and the two lists stay equal in length; entries parsed before it are
                // kept.
                String shkronja = object.getString("shkronja");
                String audioName = object.getString("audio");

                //Add
                shkronjaList.add(shkronja);
                audioFiles.add(audioName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
