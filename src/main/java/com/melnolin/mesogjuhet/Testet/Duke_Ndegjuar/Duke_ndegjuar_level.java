/*
 * An Android quiz screen where the learner hears a word and spells it by tapping letter tiles. The
 * question, answer and audio lists come either from intent extras or from a JSON asset. For each
 * question, Button_String builds a shuffled grid of tiles from the answer plus four random
 * alphabet letters. Tapping a tile appends its letter to ansInput and hides the tile, and
 * remove_char undoes the last tap. continueButtonClick stores the input in rightA and shows a
 * correct/incorrect panel, whose close handler advances counter and rebuilds the grid. After the
 * last question, showPopUp shows the results, and counter, equal to answersList.size() by then,
 * makes the other methods stop early.
 */
package com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.ProgressBarAnimation;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Testet.Testet_Popup;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Duke_ndegjuar_level extends AppCompatActivity {
    /**
     * question, answersList and audio are parallel lists, so entries at the same index describe
     * one item, and counter indexes all three.
     */
    private ArrayList<String> question, answersList, audio;
    /**
     * Holds the raw input submitted for each question. It is sized to answersList in onCreate, and
     * entries not yet answered stay null.
     */
    private String[] rightA;
    /**
     * Index of the current question. It reaches answersList.size() after the last one is closed,
     * which Button_String, makeSound and continueButtonClick check to do nothing.
     */
    private int counter = 0;
    private Intent getI;
    TextView pergjigja_e_dhene, pergjigja_e_duhur;
    ImageView close_popup;
    MaterialButton continueButton;
    private AppActionBar appActionBar;
    private ReklamatPopupat reklamat;
    Method_called method_called;
    RelativeLayout relativi_pytje_status;
    LinearLayout e_pasakte_container, e_sakte_container;
    private Animation animation;
    private TextView questionNumber;
    private EditText ansInput;
    GridLayout grid_button;
    /**
     * Characters of the current answer plus four extra letters, shuffled. Position i here is also
     * position i in buttons_array and the tag of that button.
     */
    private ArrayList<Character> fjala_char;
    private ArrayList<String> array_alfabeti;
    private ArrayList<Button> buttons_array;
    /**
     * A stack of the tags of hidden tiles, in tap order, so remove_char can restore the most
     * recent one.
     */
    private ArrayList<Integer> num_butoni_invizible;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_duke_ndegjuar_level);
        getI = getIntent();
        setUpAds();
        animation = AnimationUtils.loadAnimation(this,R.anim.animation);
        getViewsById();
        createArrayLists();
        // Must run after createArrayLists, because it either fills those lists from JSON or
        // replaces them with the extras.
        checkIfFromPhrases();

        // Must run before Button_String, which draws the four extra letters from array_alfabeti.
        get_alfabeti_json(); // nxjerr nga json alfabetin shqiptar
        // Assumes at least one question was loaded, since an empty list makes get(0) throw.
        questionNumber.setText(question.get(0));
        // Sized only after the lists are loaded, so there is one slot per answer.
        rightA = new String[answersList.size()];
        Button_String();
        continueButtonListener();

        appActionBar = new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getI.getStringExtra("kategoria"), findViewById(R.id.shareButton), reklamat, false);
        // Shows the first answer here, and the close handler in continueButtonClick updates it for
        // each later question.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), answersList.get(0));

    }

    private void setUpAds(){
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById(){
        method_called = new Method_called(this);
        ansInput = findViewById(R.id.answerInput);
        relativi_pytje_status = findViewById(R.id.relativi_pytje_status);
        e_pasakte_container = findViewById(R.id.e_pasakte_container);
        e_sakte_container = findViewById(R.id.e_sakte_container);
        pergjigja_e_dhene = findViewById(R.id.pergjigja_e_dhene);
        pergjigja_e_duhur = findViewById(R.id.pergjigja_e_duhur);
        continueButton = findViewById(R.id.continueButton);
        close_popup = findViewById(R.id.close_popup);
        questionNumber = findViewById(R.id.questionNumber);
        grid_button = findViewById(R.id.grid_button);
    }

    private void createArrayLists(){
        audio = new ArrayList<>();
        answersList = new ArrayList<>();
        question = new ArrayList<>();
        fjala_char = new ArrayList<>();
        buttons_array = new ArrayList<>(); // ruan një listë të butonave
        num_butoni_invizible = new ArrayList<>(); // ruan një listë me indekset e butonave që kanë bëhen invizible
        array_alfabeti = new ArrayList<>();
    }

    private void checkIfFromPhrases(){
        // Without the fjalet_amtare extra, the lists are read from the asset named by LEVEL under
        // the array key LEVELS. With it, all three lists are replaced by the extras.
        if (getI.getStringArrayListExtra("fjalet_amtare") == null){
            getAnswersJson(getI.getStringExtra("LEVEL"),getI.getStringExtra("LEVELS"));
        }else {
            question = getI.getStringArrayListExtra("fjalet_amtare");
            answersList = getI.getStringArrayListExtra("fjalet_e_huaja");
            audio = getI.getStringArrayListExtra("emrat_sound");
        }
    }

    private void continueButtonListener() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonClick();
            }
        });
    }

    /**
     * Each tap adds exactly one character and one tag, so undoing pops both. For example, taps on
     * tiles 3 then 7 leave the stack [3, 7]. One call shows tile 7 again, drops the last
     * character, and leaves [3].
     */
    public void remove_char(View v){
        method_called.playSound();
        if (!num_butoni_invizible.isEmpty()){
            buttons_array.get(num_butoni_invizible.get(num_butoni_invizible.size() -1)).setVisibility(View.VISIBLE);
            ansInput.setText(ansInput.getText().toString().substring(0,ansInput.getText().toString().length() - 1));
            num_butoni_invizible.remove(num_butoni_invizible.size() - 1);
        }
    }

    /**
     * Tile size and margin in pixels, recomputed from dp on every Button_String call.
     */
    int button_pixel = 0, margin_button = 0;

    /**
     * Clears the previous grid, the tile list, the undo stack and the characters, then builds one
     * tile per character. It is called from onCreate and after each status panel is closed.
     */
    public void Button_String(){
        num_butoni_invizible.clear();
        buttons_array.clear();
        grid_button.removeAllViews();
        grid_button.setColumnCount(5);
        fjala_char.clear();

        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 2.0, 45 * 2 + 0.5 = 90.5 truncates to 90
        // px, and the margin becomes 10 px.
        button_pixel = (int) (45 * scale + 0.5f);
        margin_button = (int) (5 * scale + 0.5f);

        // After the last question, the grid stays empty because it was already cleared above.
        if (counter == answersList.size()){
            return;
        }

        String fjala = answersList.get(counter); // fjala

        // Gjeneroj 4 shkronja random nga alfabeti
        Collections.shuffle(array_alfabeti);
        // Needs at least four alphabet entries. Each entry is appended as text, so an entry with
        // several characters becomes several tiles. A four-letter answer usually gives eight
        // tiles.
        fjala += array_alfabeti.get(0);
        fjala += array_alfabeti.get(1);
        fjala += array_alfabeti.get(2);
        fjala += array_alfabeti.get(3);

        for (char ch: fjala.toCharArray()) {
            fjala_char.add(ch);
        }

        // A single LayoutParams instance is shared by every tile in this grid.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(button_pixel,button_pixel);
        layoutParams.setMargins(margin_button,margin_button,margin_button,margin_button);


        Collections.shuffle(fjala_char);

        for (int i = 0; i < fjala_char.size(); i++) {
            Button char_button = new Button(this);

            // A space would give a blank label, so it is shown as "_", and the click handler turns
            // "_" back into a space.
            if (!fjala_char.get(i).toString().equals(" ")){
                char_button.setText(fjala_char.get(i).toString());
            }else{
                char_button.setText("_");
            }


            // The tag is the tile's index in buttons_array, which is what remove_char uses to find
            // it again.
            char_button.setTag(i);

            char_button.setLayoutParams(layoutParams);
            char_button.setBackgroundResource(R.drawable.test_buttons);
            char_button.setTextColor(getResources().getColor(R.color.titleColor));

            buttons_array.add(char_button);


            char_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    method_called.playSound();

                    if (!char_button.getText().toString().equalsIgnoreCase("_")){
                        // The whole input is uppercased after each letter. The later answer check
                        // ignores case, so this does not affect grading.
                        ansInput.setText((ansInput.getText().toString() + char_button.getText().toString()).toUpperCase());
                    }else{
                        ansInput.setText(ansInput.getText().toString() + " ");
                    }

                    // The tile is hidden rather than removed, so remove_char can show it again in
                    // the same grid cell.
                    num_butoni_invizible.add(Integer.parseInt(char_button.getTag().toString()));
                    char_button.setVisibility(View.INVISIBLE);

                }
            });

            grid_button.addView(char_button);
        }

    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // When reklamat reports ready and its popup is prepared, the popup is shown and the
        // activity stays open. Otherwise the activity closes, first resetting reklamat's counter
        // in the ready-but-no-popup case.
        reklamat.back_click(this);

        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        }else{
            finish();
        }

    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = getAssets().open(filename);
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

    /**
     * Each element must have question, answer and audio keys. All three are read before anything
     * is added, so a missing key stops the loop without leaving the lists at different lengths.
     */
    public void getAnswersJson(String emriJSON, String levelet){
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(emriJSON));
            JSONArray m_jArry = obj.getJSONArray(levelet);

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String question_value = jo_inside.getString("question");
                String answer_value = jo_inside.getString("answer");
                String sound_value = jo_inside.getString("audio");

                question.add(question_value); // pyetja
                answersList.add(answer_value); // përgjigjet e pyetjes
                audio.add(sound_value); // emri i zërit të shqiptimit
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object with an array "alfabeti" whose elements each hold one letter under
     * "shkronja".
     */
    public void get_alfabeti_json(){
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("alfabeti.json"));
            JSONArray m_jArry = obj.getJSONArray("alfabeti");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String shkronja = jo_inside.getString("shkronja");
                array_alfabeti.add(shkronja);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Plays the current answer. The shared_name extra must be present because equalsIgnoreCase is
     * called on it.
     */
    public void makeSound(View v){
        if (counter == answersList.size())
            return;

        method_called.rrite_volumin();
        v.startAnimation(animation);
        // Text-to-speech of the answer is used when shared_name is "online" or the
        // text_to_sound_app string is "po". Otherwise a raw resource named by the audio list is
        // played.
        if (getI.getStringExtra("shared_name").equalsIgnoreCase("online") || getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
            method_called.text_to_speach(answersList.get(counter));
        }else {

            int id_audio = getResources().getIdentifier(audio.get(counter), "raw", getPackageName());
            // If the name matches no raw resource, create returns null, and the failing start call
            // is caught below.
            MediaPlayer audioplay = MediaPlayer.create(this, id_audio);
            try {
                audioplay.start();
                audioplay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Frees the player once playback ends, since a new one is created on every
                        // tap.
                        mp.reset();
                        mp.release();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records the input at the current index. Correctness is decided in continueButtonClick
     * for the panel and from rightA and answersList for the results.
     */
    public void checkAnswer(String userAnswer) {
        rightA[counter] = userAnswer;
    }

    public void continueButtonClick(){
        method_called.playSound();
        if (counter == answersList.size()){
            method_called.show_toast(getApplicationContext().getString(R.string.skafjalme));
            return;
        }

        // Blank or whitespace-only input shows a toast and leaves counter unchanged, so the same
        // question stays.
        if (ansInput.getText().toString().trim() != null && !ansInput.getText().toString().trim().isEmpty()) {
            checkAnswer(ansInput.getText().toString());
        } else {
            method_called.show_toast(getApplicationContext().getString(R.string.fusha_nukduhet_tejete_ezbrazet));
            return;
        }

        final int total = answersList.size();

        // Tiles are disabled while the status panel is up, so the input cannot change.
        // Button_String later creates new, enabled tiles.
        for (Button buton: buttons_array
             ) {
            buton.setEnabled(false);
        }

        if(counter < total){
            relativi_pytje_status.setVisibility(View.VISIBLE);
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.INVISIBLE);

            // statusi
            if(ansInput.getText().toString().equalsIgnoreCase(answersList.get(counter))) {
                e_pasakte_container.setVisibility(View.GONE);
                e_sakte_container.setVisibility(View.VISIBLE);
                pergjigja_e_duhur.setText(answersList.get(counter));
            }else{
                // For a wrong answer, both containers are shown so the learner sees their input
                // next to the correct one.
                e_pasakte_container.setVisibility(View.VISIBLE);
                e_sakte_container.setVisibility(View.VISIBLE);
                pergjigja_e_duhur.setText(answersList.get(counter));
                pergjigja_e_dhene.setText(ansInput.getText().toString());
            }
            // nese eshte mbyll
            close_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    method_called.playSound();
                    relativi_pytje_status.setVisibility(View.GONE);
                    continueButton.setEnabled(true);
                    continueButton.setVisibility(View.VISIBLE);

                    // Incremented before Button_String, so the grid is built for the next word, or
                    // stays empty when counter reaches total.
                    counter++;
                    if(counter < total){
                        questionNumber.setText(question.get(counter));
                    }

                    ansInput.setText("");
                    Button_String();

                    if(counter == total){
                        showPopUp(rightA);
                        return;
                    }

                    // Updates the answer popup to the new current answer while questions remain.
                    if(!(counter >= question.size())) {
                        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), answersList.get(counter));
                    }else
                        return;

                }
            });
        }
    }

    /**
     * Shows the results in a full-screen dialog that cannot be cancelled, so only the back and
     * perseri buttons leave it. The list adapter gets the stored inputs and the answers.
     */
    public void showPopUp(String resault_rights[]) {

        Testet_Popup adapter = new Testet_Popup(this, resault_rights, answersList, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_test_result);
        MaterialButton back = dialog.findViewById(R.id.back);
        MaterialButton perseri = dialog.findViewById(R.id.perseri);
        ListView list = dialog.findViewById(R.id.answerList);
        FrameLayout progressBar = dialog.findViewById(R.id.progressBar);
        TextView perqindja = dialog.findViewById(R.id.perqindja);

        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

        list.setAdapter(adapter);


        // After one second, animates the progress view from 0 to the adapter's first progress
        // value. The progress is stored under the key LEVEL + "_" + LEVELS, so "a" and "b" give
        // "a_b".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    int progressoret[] = {0, (int) adapter.getProgress()[1]};
                ProgressBarAnimation anim = new ProgressBarAnimation(getApplicationContext(), getI.getStringExtra("LEVEL") + "_" + getI.getStringExtra("LEVELS"), progressBar, perqindja, progressoret);
                anim.setProgres(0, (int) adapter.getProgress()[0]);
            }
        },1000);


        // Whichever ad branch runs, the dialog is dismissed and the activity finished at the end,
        // even when an ad popup was just shown.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                reklamat.back_click(Duke_ndegjuar_level.this);
                if (reklamat.isReadyToShow()) {
                    if (reklamat.popupi_gatshem()) {
                        reklamat.show_popup();
                    } else {
                        reklamat.resetCounter();
                        dialog.dismiss();
                        Duke_ndegjuar_level.this.finish();
                    }
                }else {
                    dialog.dismiss();
                    Duke_ndegjuar_level.this.finish();
                }
                dialog.dismiss();
                Duke_ndegjuar_level.this.finish();
            }
        });


        // Runs the same ad handling as back, then relaunches this activity with the same intent,
        // so the quiz restarts from question 0 with the same extras.
        perseri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                reklamat.back_click(Duke_ndegjuar_level.this);
                if (reklamat.isReadyToShow()) {
                    if (reklamat.popupi_gatshem()) {
                        reklamat.show_popup();
                    } else {
                        reklamat.resetCounter();
                        dialog.dismiss();
                        Duke_ndegjuar_level.this.finish();
                    }
                }else {
                    dialog.dismiss();
                    Duke_ndegjuar_level.this.finish();
                }

                dialog.dismiss();
                Duke_ndegjuar_level.this.finish();
                startActivity(getIntent());
            }
        });


    }

}
