/*
 * Runs a multiple-choice sentence quiz: onCreate loads one JSON array from an asset into three
 * parallel lists (answer, question text, translation), then each continue click grades the checked
 * radio button against the current entry and shows a result panel. Closing that panel advances
 * counter and fills the four radio buttons with the next correct answer and three other entries in
 * shuffled slots. The text picked for each question is stored in rightA, and once every question
 * is answered, showPopUp passes rightA and answersList to Testet_Popup for a final result dialog.
 * The lists, counter and rightA are shared by all these steps, so the lists must be filled before
 * rightA is sized or any button text is set.
 */
package com.melnolin.mesogjuhet.Testet.Permes_Fjalive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Activity for one quiz level, with the asset path and array key read from the "LEVEL" and
 * "LEVELS" intent extras.
 */
public class Permes_fjalive_level extends AppCompatActivity {

    private RadioButton r1, r2, r3, r4;
    private TextView questionView, questionView2;
    private AppActionBar appActionBar;
    private ReklamatPopupat reklamat;
    /**
     * Parallel lists: index i of answersList, question and question2 all come from the same JSON
     * item, so one counter value indexes all three.
     */
    private ArrayList<String> answersList,question,question2;
    /**
     * Holds the radio text the user picked for each question, indexed by counter; it is sized from
     * answersList after loading.
     */
    private String[] rightA;
    /**
     * Index of the current question; it is incremented only when the result panel is closed.
     */
    private int counter = 0;
    RelativeLayout relativi_pytje_status;
    LinearLayout e_pasakte_container, e_sakte_container;
    TextView pergjigja_e_dhene,pergjigja_e_duhur;
    MaterialButton continueButton,translatebutton;
    ImageView close_popup;
    /**
     * r1var..r4var are a random permutation of 0..3 that decides which slot gets which answer;
     * nextFirst..nextThird are indices of the three other entries shown as wrong options.
     */
    int r1var,r2var,r3var,r4var,nextFirst, nextSecond, nextThird;
    Method_called method_called;
    private Intent getI;
    private Animation textanimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_permes_fjalive_level);
        getI  = getIntent();
        setUpAds();
        textanimation=AnimationUtils.loadAnimation(Permes_fjalive_level.this, R.anim.text_animation);
        method_called = new Method_called(this);
        createArrayLists();
        getViewsById();
        // Must run before rightA is sized and before setButtonsText, because both read
        // answersList.
        getAnswersJson(getI.getStringExtra("LEVEL"), getI.getStringExtra("LEVELS"));
        rightA = new String[answersList.size()];
        // For the first question the buttons are not shuffled: r2 gets entry 0, the correct one,
        // and r1, r3 and r4 get entries 1, 2 and 3, so the asset array needs at least four items.
        setButtonsText();
        questionView.setText(question.get(counter).toString());
        questionView2.setText(question2.get(counter).toString());
        setUpContinueTranslateButtons();
        appActionBar = new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle),
                getI.getStringExtra("kategoria"), findViewById(R.id.shareButton), reklamat,
                false);
        // The answer popup is bound to the current correct answer and is rebound each time the
        // question advances.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), answersList.get(counter));
    }
    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById() {
        r1 = findViewById(R.id.firstQuestion);
        r2 = findViewById(R.id.secondQuestion);
        r3 = findViewById(R.id.thirdQuestion);
        r4 = findViewById(R.id.fourthQuestion);
        relativi_pytje_status = findViewById(R.id.relativi_pytje_status);
        e_pasakte_container = findViewById(R.id.e_pasakte_container);
        e_sakte_container = findViewById(R.id.e_sakte_container);
        pergjigja_e_dhene = findViewById(R.id.pergjigja_e_dhene);
        pergjigja_e_duhur = findViewById(R.id.pergjigja_e_duhur);
        continueButton = findViewById(R.id.continueButton);
        close_popup = findViewById(R.id.close_popup);
        questionView = findViewById(R.id.questionView);
        questionView2 = findViewById(R.id.questionView2);
        translatebutton = findViewById(R.id.translatebutton);
    }
    private void createArrayLists(){
        question = new ArrayList<>();
        question2 = new ArrayList<>();
        answersList = new ArrayList<>();
    }
    private void setButtonsText() {
        r1.setText(answersList.get(1));
        r2.setText(answersList.get(counter));
        r3.setText(answersList.get(2));
        r4.setText(answersList.get(3));
    }
    private void setUpContinueTranslateButtons(){
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    continueButtonClick();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        translatebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                questionView2.setVisibility(View.VISIBLE);
                questionView2.startAnimation(textanimation);
            }
        });
    }

    /**
     * Back press first passes through the ad helper: if it is ready and its popup check passes,
     * the popup is shown and the activity stays open; otherwise the activity finishes, resetting
     * the helper's counter on the ready path.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(Permes_fjalive_level.this);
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
    /**
     * Returns the whole asset as a UTF-8 string, or null if it cannot be opened or read.
     */
    public String loadJSONFromAsset(String path) {
        String json = null;
        try {
            InputStream is = this.getAssets().open(path);
            // The buffer is sized from available() and filled with a single read, so the result is
            // only the bytes that one read returns.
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
     * Reads the array named emriKategoris and appends each item's "audio", "gjermanisht" and
     * "shqip" strings to the three lists in the same order; a JSON error stops the loop and keeps
     * what was already added.
     */
    public void getAnswersJson(String file, String emriKategoris) {
        String json = loadJSONFromAsset(file);
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray keyForArray = obj.getJSONArray(emriKategoris);
            for (int i = 0; i < keyForArray.length(); i++) {
                JSONObject item = keyForArray.getJSONObject(i);
                String audio = item.getString("audio");
                String gjermanisht = item.getString("gjermanisht");
                String shqip = item.getString("shqip");
                answersList.add(audio);
                question.add(gjermanisht);
                question2.add(shqip);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the text of the radio button with the given id into rightA at the current question's
     * slot.
     */
    public void getAnswer(int id) {
        TextView textView1 = findViewById(id);
        rightA[counter] = textView1.getText().toString();
    }
    /**
     * Grades the current question and arms close_popup so that it advances to the next one;
     * nothing happens beyond a toast if no option is checked.
     */
    public void continueButtonClick() throws IOException {
        // The translation is hidden again for each new question and shown only through
        // translatebutton.
        questionView2.setVisibility(View.INVISIBLE);
        method_called.playSound();
        if (r1.isChecked() || r2.isChecked() || r3.isChecked() || r4.isChecked()) {
            Random random = new Random();
            Map<String, String> variableNames = new HashMap<>();
            // Four values in 0..3 are redrawn until all differ, giving a permutation such as
            // r1var=2, r2var=0, r3var=3, r4var=1, where the correct answer then goes to slot ra2
            // and so to r3.
            r1var = random.nextInt(4);
            r2var = random.nextInt(4);
            r3var = random.nextInt(4);
            r4var = random.nextInt(4);
            if (r1var == r3var || r1var == r2var || r1var == r4var || r2var == r3var || r2var == r4var || r3var == r4var) {
                r1var = random.nextInt(4);
                r2var = random.nextInt(4);
                r3var = random.nextInt(4);
                r4var = random.nextInt(4);
                while (r1var == r3var || r1var == r2var || r1var == r4var || r2var == r3var || r2var == r4var || r3var == r4var) {
                    r1var = random.nextInt(4);
                    r2var = random.nextInt(4);
                    r3var = random.nextInt(4);
                    r4var = random.nextInt(4);
                }
            }
            int size = question.size();

            // Initial distractor indices; they may collide here and are fixed by the loop inside
            // the close handler.
            nextFirst = random.nextInt(size);
            nextSecond = random.nextInt(size);
            nextThird = random.nextInt(size);

            // counter stays below size during normal play because the final dialog opens as soon
            // as counter reaches size.
            if (counter < size) {
                relativi_pytje_status.setVisibility(View.VISIBLE);
                // The continue button is disabled and hidden while the result panel is open, so it
                // cannot be graded twice.
                continueButton.setEnabled(false);
                continueButton.setVisibility(View.INVISIBLE);
                // Case-insensitive comparison of the checked text with the current correct answer;
                // a correct pick shows only the correct container, a wrong one also shows the
                // given answer.
                if (checkboxString().equalsIgnoreCase(answersList.get(counter))) {
                    e_pasakte_container.setVisibility(View.GONE);
                    e_sakte_container.setVisibility(View.VISIBLE);
                    pergjigja_e_duhur.setText(answersList.get(counter));
                } else {
                    e_pasakte_container.setVisibility(View.VISIBLE);
                    e_sakte_container.setVisibility(View.VISIBLE);
                    pergjigja_e_duhur.setText(answersList.get(counter));
                    pergjigja_e_dhene.setText(checkboxString());
                }
                // Records the chosen text into rightA before counter is incremented in the close
                // handler.
                checkRadio();
                // The listener is replaced on every graded click, so it always uses the random,
                // size and variableNames values of the latest click.
                close_popup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        method_called.playSound();
                        relativi_pytje_status.setVisibility(View.GONE);
                        continueButton.setEnabled(true);
                        continueButton.setVisibility(View.VISIBLE);
                        counter++;
                        // Redraws until the three distractors differ from each other and from the
                        // new counter; with fewer than four entries no such triple exists and the
                        // loop does not end.
                        while (nextFirst == nextSecond || nextFirst == counter || nextSecond == counter || nextThird == counter || nextThird == nextFirst || nextSecond == nextThird) {
                            nextFirst = random.nextInt(size);
                            nextSecond = random.nextInt(size);
                            nextThird = random.nextInt(size);
                        }
                        // After the last question counter equals size, which is also
                        // rightA.length, so the result dialog opens instead of loading another
                        // question.
                        if (counter == size && size == rightA.length) {
                            showPopUp(rightA);
                        } else {
                            // Keys "ra0".."ra3" are filled through the permutation, so each slot
                            // gets exactly one answer; e.g. r1var=1 puts the correct answer under
                            // "ra1", shown on r2.
                            variableNames.put("ra" + r1var, answersList.get(counter));
                            variableNames.put("ra" + r2var, answersList.get(nextFirst));
                            variableNames.put("ra" + r3var, answersList.get(nextSecond));
                            variableNames.put("ra" + r4var, answersList.get(nextThird));
                            questionView.setText(question.get(counter));
                            questionView2.setText(question2.get(counter));
                            r1.setText(variableNames.get("ra0"));
                            r2.setText(variableNames.get("ra1"));
                            r3.setText(variableNames.get("ra2"));
                            r4.setText(variableNames.get("ra3"));
                            ((RadioGroup) r1.getParent()).clearCheck();
                            if (counter < question.size()) {
                                appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), answersList.get(counter));
                            }
                        }
                    }
                });
            } else {
                method_called.show_toast(getString(R.string.nuk_ka_pytje));
            }
        } else {
            method_called.show_toast(getString(R.string.selekto_nje_opsion));
        }
    }

    /**
     * Click handler for the option buttons; it only plays a sound.
     */
    public void chechboxclick(View view) {
        method_called.checkboxSound();
    }

    /**
     * Stores the text of whichever radio button is checked; when counter equals the question count
     * it returns without writing, since rightA has no slot there.
     */
    public void checkRadio() {
        if (counter == question.size()) {
            return;
        }
        if (r1.isChecked()) {
            getAnswer(R.id.firstQuestion);
        } else if (r2.isChecked()) {
            getAnswer(R.id.secondQuestion);
        } else if (r3.isChecked()) {
            getAnswer(R.id.thirdQuestion);
        } else if (r4.isChecked()) {
            getAnswer(R.id.fourthQuestion);
        }

    }

    /**
     * Returns the checked button's text, or the literal string "null" when nothing is checked or
     * the quiz is past its last question.
     */
    public String checkboxString() {
        if (counter == question.size()) {
            return "null";
        }
        if (r1.isChecked())
            return r1.getText().toString();
        else if ((r2.isChecked())) {
            return r2.getText().toString();
        } else if (r3.isChecked()) {
            return r3.getText().toString();
        } else if (r4.isChecked()) {
            return r4.getText().toString();
        }
        return "null";
    }
    /**
     * Shows a full-screen dialog that cannot be cancelled, listing the picked answers against
     * answersList through Testet_Popup and animating a progress view.
     */
    public void showPopUp(final String[] ans) {
        final Testet_Popup adapter=new Testet_Popup(Permes_fjalive_level.this,ans,answersList,null);
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_test_result);
        MaterialButton back = dialog.findViewById(R.id.back);
        MaterialButton perseri = dialog.findViewById(R.id.perseri);
        ListView listView=dialog.findViewById(R.id.answerList);
        FrameLayout frameLayout=dialog.findViewById(R.id.progressBar);
        TextView perqindja=dialog.findViewById(R.id.perqindja);
        dialog.setCancelable(false);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.gravity = Gravity.CENTER;
        // Clears the blur flag so the window behind the dialog is not blurred.
        windowAttributes.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(windowAttributes);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        listView.setAdapter(adapter);
        // The progress animation starts one second after the dialog is shown, using the two values
        // from adapter.getProgress() and a key built as LEVEL + "_" + LEVELS.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int progres[]=new int[]{0,(int) adapter.getProgress()[1]};
                ProgressBarAnimation progressBarAnimation=new ProgressBarAnimation(Permes_fjalive_level.this.getApplicationContext(),getI.getStringExtra("LEVEL")+"_"+getI.getStringExtra("LEVELS"),frameLayout,perqindja,progres);
                progressBarAnimation.setProgres(0,(int) adapter.getProgress()[0]);
            }
        },1000);
        // Runs the same ad steps as onBackPressed, then always dismisses the dialog and finishes
        // the activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Permes_fjalive_level.this);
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
                dialog.dismiss();
                finish();
            }
        });
        // Same ad steps as back, then restarts this level by starting the activity again with the
        // original intent, so the same extras are reused.
        perseri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Permes_fjalive_level.this);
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
                dialog.dismiss();
                finish();
                startActivity(getIntent());
            }
        });
    }


}
