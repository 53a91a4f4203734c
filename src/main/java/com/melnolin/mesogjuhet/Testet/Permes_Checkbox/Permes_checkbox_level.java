/*
 * Runs a multiple-choice quiz in which each question shows three radio options, one holding the
 * correct answer and two drawn from other questions' answers. onCreate fills two parallel lists,
 * questions and answers, either from intent extras or from a JSON asset, and the index counter
 * ties them together. continueButtonClick grades the checked option and shows a status panel;
 * closing that panel records the choice, advances the counter and reshuffles the options. After
 * the last question, showPopUp shows a results dialog built from the recorded choices.
 */
package com.melnolin.mesogjuhet.Testet.Permes_Checkbox;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Permes_checkbox_level extends AppCompatActivity {

    TextView questionView, pergjigja_e_duhur, pergjigja_e_dhene;
    AppActionBar appActionBar;
    MaterialButton continueButton;
    /**
     * Holds the text the user chose for each question, indexed by counter; it is sized from
     * answersList once in onCreate.
     */
    private String[] rightA;
    LinearLayout e_pasakte_container, e_sakte_container;
    RelativeLayout relativi_pytje_status;
    ImageView close_popup;
    private RadioButton r1, r2, r3;
    private ArrayList<String> question, answersList;
    Method_called method_called;
    private Intent getI;
    /**
     * r1var..r3var form a random permutation of 0..2 that assigns the three answers to option
     * slots, and nextFirst and nextSecond are the answer indices used as distractors.
     */
    int r1var, r2var, r3var, nextFirst, nextSecond;
    private ReklamatPopupat reklamat;
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_permes_checkbox_level);
        getI = getIntent();
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();

        question = new ArrayList<>();
        answersList = new ArrayList<>();
        method_called = new Method_called(this);

        relativi_pytje_status = findViewById(R.id.relativi_pytje_status);
        e_pasakte_container = findViewById(R.id.e_pasakte_container);
        e_sakte_container = findViewById(R.id.e_sakte_container);
        pergjigja_e_dhene = findViewById(R.id.pergjigja_e_dhene);
        pergjigja_e_duhur = findViewById(R.id.pergjigja_e_duhur);
        continueButton = findViewById(R.id.continuebutton);
        close_popup = findViewById(R.id.close_popup);

        // Extras, when present, supply both lists directly; otherwise the "LEVEL" extra names the
        // asset file and "LEVELS" the array key inside it.
        if(getI.getStringArrayListExtra("fjalet_amtare") ==null) {
            getAnswersJson(getI.getStringExtra("LEVEL"), getI.getStringExtra("LEVELS"));
        }else{
            answersList = getI.getStringArrayListExtra("fjalet_amtare");
            question = getI.getStringArrayListExtra("fjalet_e_huaja");
        }
        // Must come after the lists are filled, because its length is later compared with the
        // question count to detect the end of the quiz.
        rightA = new String[answersList.size()];

        r1 = findViewById(R.id.firstQuestion);
        r2 = findViewById(R.id.secondQuestion);
        r3 = findViewById(R.id.thirdQuestion);

        // For the first question, the correct answer (index 0, since counter is 0) goes to the
        // middle button and answers 1 and 2 are distractors, so at least three answers are needed.
        r1.setText(answersList.get(1));
        r2.setText(answersList.get(counter));
        r3.setText(answersList.get(2));

        questionView = findViewById(R.id.questionView);
        questionView.setText(question.get(counter).toString());


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueButtonClick();
            }
        });

        // SETUP CUSTOM ACTIONBAR
        appActionBar = new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getI.getStringExtra("kategoria"),
                findViewById(R.id.shareButton),
                reklamat,false);
        // Gives the action bar's answer popup the first correct answer; continueButtonClick
        // updates it for each later question.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), answersList.get(0));


    }
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(Permes_checkbox_level.this);
        // When the ad helper is ready and its popup is available, the popup is shown and the
        // activity stays open; in every other case the activity finishes.
        if(reklamat.isReadyToShow()){
            if (reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }else{
                reklamat.resetCounter();
                finish();
            }
        }else{
            finish();
        }


    }
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = getAssets().open(fileName);
            // Reads the whole asset in one read of available() bytes and decodes it as UTF-8. An
            // IOException yields null instead of text.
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
     * Appends each entry's "answer" and "question" to the two lists in the same order, so index i
     * pairs a question with its answer; on a JSONException, entries added before the failure are
     * kept.
     */
    public void getAnswersJson(String levelsFileName, String level) {
        try {
            JSONObject json = new JSONObject(loadJSONFromAsset(levelsFileName));
            JSONArray jsonarray = json.getJSONArray(level);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String answers = jsonobject.getString("answer");
                String sentences = jsonobject.getString("question");

                answersList.add(answers);
                question.add(sentences);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //TO OBTAIN ANSWERS
    public void getAnswer(int idpyetesi){
        TextView text2 = findViewById(idpyetesi);
        // Stores the chosen text at the current counter slot, so it must run before counter is
        // incremented.
        rightA[counter]= text2.getText().toString();

    }
    public void continueButtonClick(){
        method_called.playSound();
        // Without a checked option the method stops after a toast, and nothing is graded.
        if(!r1.isChecked()&&!r2.isChecked()&&!r3.isChecked()){
            method_called.show_toast(getString(R.string.selekto_nje_opsion));
            return;
        }
        Random girl = new Random();
        Map<String, String> ra = new HashMap<>();

        r1var=girl.nextInt(3);
        r2var=girl.nextInt(3);
        r3var=girl.nextInt(3);
        // Redraws all three until they are distinct, giving a permutation such as r1var=2,
        // r2var=0, r3var=1.
        while(r1var==r3var||r1var==r2var||r2var==r3var){
            r1var=girl.nextInt(3);
            r2var=girl.nextInt(3);
            r3var=girl.nextInt(3);
        }
        // The distractor indices are only drawn here; they are made distinct from each other and
        // from the next question inside the close handler.
        int bound = question.size();
        nextFirst = girl.nextInt(bound);
        nextSecond = girl.nextInt(bound);



        if(counter <bound) {
            relativi_pytje_status.setVisibility(View.VISIBLE);
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.INVISIBLE);
            // Compares case-insensitively. A correct choice shows only the correct-answer panel; a
            // wrong one also shows what the user picked.
            if(checkboxString().equalsIgnoreCase(answersList.get(counter))){
                e_pasakte_container.setVisibility(View.GONE);
                e_sakte_container.setVisibility(View.VISIBLE);
                pergjigja_e_duhur.setText(answersList.get(counter));
            }else{
                e_pasakte_container.setVisibility(View.VISIBLE);
                e_sakte_container.setVisibility(View.VISIBLE);
                pergjigja_e_duhur.setText(answersList.get(counter));
                pergjigja_e_dhene.setText(checkboxString());
            }
            // Replaces any earlier listener, so each close acts on the random values and map drawn
            // by this click.
            close_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    method_called.playSound();
                    relativi_pytje_status.setVisibility(View.GONE);
                    continueButton.setEnabled(true);
                    continueButton.setVisibility(View.VISIBLE);
                    // Records the answer while counter still points at the graded question.
                    checkRadio();
                    counter++;
                    // Keeps both distractors away from the new correct answer and from each other;
                    // the loop can only finish when there are at least three questions. Once
                    // counter equals bound, no index can equal it, so only distinctness matters.
                    while (nextFirst==nextSecond || nextFirst==counter||nextSecond==counter){
                        nextFirst = girl.nextInt(bound);
                        nextSecond = girl.nextInt(bound);
                    }
                    // For example, with 10 questions, closing the panel after the tenth question
                    // gives counter 10, and the results are shown instead of a next question.
                    if(counter==bound && bound==rightA.length){
                        showPopUp(rightA);
                        return;
                    }
                    // Keys each answer by its slot. With the permutation 2,0,1, the correct answer
                    // lands in "ra2" (r3), nextFirst in "ra0" (r1) and nextSecond in "ra1" (r2).
                    ra.put("ra"+r1var,answersList.get(counter));
                    ra.put("ra"+r2var,answersList.get(nextFirst));
                    ra.put("ra"+r3var,answersList.get(nextSecond));

                    questionView.setText(question.get(counter));
                    r1.setText(ra.get("ra0"));
                    r2.setText(ra.get("ra1"));
                    r3.setText(ra.get("ra2"));
                    if(counter<question.size()) {
                        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), answersList.get(counter));
                    }
                }
            });
        }else{
            method_called.show_toast(getString(R.string.nuk_ka_pytje));
        }

    }
    /**
     * Receives the clicked view but only plays the checkbox sound.
     */
    public void chechboxclick(View v){
        method_called.checkboxSound();
    }
    public void checkRadio(){
        // After the last question there is no slot to write, so the method returns early.
        if(counter==question.size()){
            return;
        }
        if(r1.isChecked()){
            getAnswer(R.id.firstQuestion);
        }else if(r2.isChecked()){
            getAnswer(R.id.secondQuestion);
        }else if(r3.isChecked()){
            getAnswer(R.id.thirdQuestion);
        }

    }
    /**
     * Returns the checked button's text, or the literal "null" when nothing is checked or the quiz
     * has ended; that text is then compared with the correct answer and displayed.
     */
    public String checkboxString(){
        if(counter==question.size()){
            return "null";
        }
        String value = "null";
        if(r1.isChecked()){
            value = r1.getText().toString();
        }else if(r2.isChecked()){
            value = r2.getText().toString();
        }else if(r3.isChecked()){
            value = r3.getText().toString();
        }
        return value;
    }
    public void showPopUp(String[] maindata){
        // The adapter lists the recorded choices against the correct answers; it also supplies the
        // progress numbers used below.
        Testet_Popup popupa = new Testet_Popup(this,maindata,answersList,null);
        // Shows a full-screen, translucent, non-cancelable dialog centred in the window with the
        // blur flag cleared, so the user can leave only through its two buttons.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_test_result);
        MaterialButton backBtn;
        MaterialButton perseriBtn;
        backBtn=dialog.findViewById(R.id.back);
        perseriBtn=dialog.findViewById(R.id.perseri);
        ListView lv = dialog.findViewById(R.id.answerList);
        FrameLayout progresbari = dialog.findViewById(R.id.progressBar);
        TextView perqindja = dialog.findViewById(R.id.perqindja);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        lv.setAdapter(popupa);




        // Delays the progress animation by one second after the dialog is shown. The animation is
        // keyed by "LEVEL_LEVELS" and runs from 0 to the adapter's first progress value, passing
        // the second value in the array.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] value = {0, (int) popupa.getProgress()[1]};

                new ProgressBarAnimation(getApplicationContext(), getI.getStringExtra("LEVEL")+"_"+getI.getStringExtra("LEVELS"), progresbari, perqindja, value)
                        .setProgres(0, (int) popupa.getProgress()[0]);

            }
        },1000);

        // Uses the same ad-or-finish logic as onBackPressed, then calls finish again in every
        // case.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Permes_checkbox_level.this);
                if(reklamat.isReadyToShow()){
                    if (reklamat.popupi_gatshem()){
                        reklamat.show_popup();
                    }else{
                        reklamat.resetCounter();
                        finish();
                    }
                }else{
                    finish();
                }
                finish();
            }
        });
        // Follows the back button's logic, then restarts this activity with the same intent, so
        // the quiz repeats with the same level or word lists.
        perseriBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Permes_checkbox_level.this);
                if(reklamat.isReadyToShow()){
                    if (reklamat.popupi_gatshem()){
                        reklamat.show_popup();
                    }else{
                        reklamat.resetCounter();
                        finish();
                    }
                }else{
                    finish();
                }
                finish();
                startActivity(getIntent());
            }
        });

    }

}
