/*
 * Runs a spelling test in which each prompt is answered by tapping shuffled letter buttons that
 * spell the expected answer plus four random alphabet letters. Prompts and answers come either
 * from two string-list extras or from a JSON asset chosen by the LEVEL and LEVELS extras, and the
 * alphabet comes from alfabeti.json. onCreate must fill these lists before the first grid is
 * built. Taps then feed ansInput and a stack of hidden button indices, which remove_char unwinds.
 * The continue button records the typed answer in rightA and shows a correct/incorrect panel;
 * closing that panel advances counter, rebuilds the grid and, after the last prompt, opens a
 * results dialog with an animated score.
 */
package com.melnolin.mesogjuhet.Testet.Duke_Shkruar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class Duke_shkruar_level extends AppCompatActivity {
    /**
     * Characters of the current answer plus the decoy letters, shuffled; position i matches the
     * button tagged i.
     */
    private ArrayList<Character> fjala_char;
    /**
     * Buttons for the current prompt, built in fjala_char order, so a button's tag is also its
     * index here.
     */
    private ArrayList<Button> buttons_array;
    /**
     * Stack of tapped button indices in tap order; remove_char restores the last entry.
     */
    private ArrayList<Integer> num_butoni_invizible;
    /**
     * Parallel lists: question at index i is the prompt, and answersList at index i is its
     * expected answer.
     */
    private ArrayList<String> question, answersList;
    private ArrayList<String> array_alfabeti;

    GridLayout grid_button;
    RelativeLayout relativi_pytje_status;
    Method_called method_called;
    MaterialButton continueButton;
    LinearLayout e_pasakte_container, e_sakte_container;
    ImageView close_popup;
    TextView pergjigja_e_dhene, pergjigja_e_duhur;
    private EditText ansInput;
    private TextView albQuestion;
    /**
     * Answer given for each prompt, indexed by counter and sized to answersList in onCreate; it is
     * passed to the results dialog.
     */
    private String rightA[];

    /**
     * Index of the current prompt; it equals the answer count once every prompt is done.
     */
    private int counter = 0;
    /**
     * Button size and margin in pixels, recomputed from dp on each Button_String call.
     */
    int button_pixel = 0, margin_button = 0;

    private Intent getI;
    private AppActionBar appActionBar;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_duke_shkruar_level);

        getI = getIntent();

        setUpAds();

        getViewsById();

        // The lists must exist before checkIfFromPhrases and get_alfabeti_json add to them.
        createArrayLists();

        checkIfFromPhrases();

        get_alfabeti_json();

        // Expects at least one prompt, since index 0 is read here and again for the answer popup
        // below.
        albQuestion.setText(question.get(counter));

        // Sized only after loading, so there is one slot per answer.
        rightA = new String[answersList.size()];

        // Needs the alphabet loaded above, because it draws four decoy letters from it.
        Button_String();

        continueButtonListener();

        appActionBar = new AppActionBar(this,findViewById(R.id.backButton),findViewById(R.id.activityTitle), getI.getStringExtra("kategoria"), findViewById(R.id.shareButton),reklamat, false);
        // The answer popup starts with the first answer and is set again each time counter
        // advances.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),answersList.get(0));

    }

    private void setUpAds() {
        //Reklamat
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById() {
        method_called = new Method_called(this);

        ansInput = findViewById(R.id.answerInput);
        relativi_pytje_status = findViewById(R.id.relativi_pytje_status);
        e_pasakte_container = findViewById(R.id.e_pasakte_container);
        e_sakte_container = findViewById(R.id.e_sakte_container);
        pergjigja_e_dhene = findViewById(R.id.pergjigja_e_dhene);
        pergjigja_e_duhur = findViewById(R.id.pergjigja_e_duhur);
        continueButton = findViewById(R.id.continueButton);
        close_popup = findViewById(R.id.close_popup);
        grid_button = findViewById(R.id.grid_button);
        albQuestion = findViewById(R.id.albQuestion);
    }


    private void createArrayLists() {
        fjala_char = new ArrayList<>();
        buttons_array = new ArrayList<>();
        num_butoni_invizible = new ArrayList<>();
        array_alfabeti = new ArrayList<>();
        question = new ArrayList<>();
        answersList = new ArrayList<>();
    }

    /**
     * Without the "fjalet_amtare" extra, pairs are read from the asset named by LEVEL, using the
     * array keyed by LEVELS. Otherwise both lists are replaced by the two extras.
     */
    private void checkIfFromPhrases() {
        if (getI.getStringArrayListExtra("fjalet_amtare") == null)
            getAnswersJson(getI.getStringExtra("LEVEL"), getI.getStringExtra("LEVELS"));
        else {
            question = getI.getStringArrayListExtra("fjalet_amtare");
            answersList = getI.getStringArrayListExtra("fjalet_e_huaja");
        }
    }

    private void continueButtonListener() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueButtonClick();
            }
        });
    }

    /**
     * Undoes the last tap: shows again the button whose index is on top of the stack and drops the
     * last character of the input. Each tap adds exactly one character (a letter or a space), so
     * removing one character keeps the text and the stack in step. An empty stack does nothing.
     */
    public void remove_char(View view) {
        method_called.playSound();
        if (!num_butoni_invizible.isEmpty()){
            buttons_array.get(num_butoni_invizible.get(num_butoni_invizible.size()-1)).setVisibility(View.VISIBLE);
            ansInput.setText(ansInput.getText().toString().substring(0,
                    ansInput.getText().toString().length()-1));
            num_butoni_invizible.remove(num_butoni_invizible.size()-1);
        }
    }

    public void Button_String() {
        // All per-prompt state and the grid are cleared before the early return below, so the call
        // made after the last prompt leaves the grid empty.
        num_butoni_invizible.clear();
        buttons_array.clear();
        grid_button.removeAllViews();
        grid_button.setColumnCount(5);
        fjala_char.clear();

        final float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; at density 2.0, 45 dp gives (int)90.5 = 90 px and 5
        // dp gives 10 px.
        button_pixel = (int) (45 * scale + 0.5f);
        margin_button = (int) (5 * scale + 0.5f);

        if (counter == answersList.size())
            return;

        String fjalia = answersList.get(counter);

        // Shuffling and then taking the first four entries picks four different list positions as
        // decoys, so the list must hold at least four entries. Each entry is appended whole, so an
        // entry of several characters gives several buttons.
        Collections.shuffle(array_alfabeti);
        fjalia = fjalia + array_alfabeti.get(0);
        fjalia = fjalia + array_alfabeti.get(1);
        fjalia = fjalia + array_alfabeti.get(2);
        fjalia = fjalia + array_alfabeti.get(3);

        // For example, answer "CAT" plus four decoys gives seven characters, laid out as five
        // buttons in the first row and two in the second.
        for (char c : fjalia.toCharArray())
            fjala_char.add(c);

        // A single params object is shared by every button in the grid.
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(button_pixel, button_pixel);

        params.setMargins(margin_button,margin_button,margin_button,margin_button);
        Collections.shuffle(fjala_char);



        for (int i=0; i < fjala_char.size(); i++)
        {
            final Button char_button = new Button(this);

            // A space is shown as "_" so its button has a visible label; the click handler turns
            // "_" back into a space.
            if (!fjala_char.get(i).toString().equals(" "))
                char_button.setText(fjala_char.get(i).toString());
            else
                char_button.setText("_");

            // The tag stores the button's index in buttons_array; it is pushed onto the stack when
            // the button is tapped.
            char_button.setTag(i);

            char_button.setLayoutParams(params);
            char_button.setBackgroundResource(R.drawable.test_buttons);
            char_button.setTextColor(getResources().getColor(R.color.titleColor));

            buttons_array.add(char_button);

            char_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    method_called.playSound();
                    // The whole input is uppercased on each letter tap. Answers are compared
                    // ignoring case, so this changes only the display.
                    if (!char_button.getText().toString().equalsIgnoreCase("_"))
                        ansInput.setText((ansInput.getText().toString()+char_button.getText().toString()).toUpperCase());
                    else
                        ansInput.setText(ansInput.getText().toString() + " ");

                    num_butoni_invizible.add(Integer.parseInt(char_button.getTag().toString()));
                    // INVISIBLE keeps the button's cell in the grid, so the other buttons do not
                    // shift.
                    char_button.setVisibility(View.INVISIBLE);
                }
            });
            grid_button.addView(char_button);
        }

    }

    @Override
    public void onBackPressed() {
        method_called.playSound();

        // The ad helper counts the press. If a popup is ready it is shown and the activity stays
        // open; otherwise the counter is reset and the activity finishes.
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem())
                reklamat.show_popup();
            else {
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream inputStream = getAssets().open(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Each array element needs "answer" and "question" strings. A JSONException stops the loop but
     * keeps the pairs already added.
     */
    public void getAnswersJson(String file, String niveli) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(file));
            JSONArray m_jArry = obj.getJSONArray(niveli);
            String answer, questionText;

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                answer = jo_inside.getString("answer");
                questionText = jo_inside.getString("question");
                answersList.add(answer);
                question.add(questionText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the "shkronja" string of each element in the "alfabeti" array as the pool of decoy
     * letters.
     */
    public void get_alfabeti_json(){
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset("alfabeti.json"));
            JSONArray m_jArry = obj.getJSONArray("alfabeti");
            String alfabeti;

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                alfabeti = jo_inside.getString("shkronja");
                array_alfabeti.add(alfabeti);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the slot for the current prompt, so only the last submission for that prompt
     * counts.
     */
    public void checkAnswer(String answer){
        rightA[counter] = answer;
    }


    public void continueButtonClick(){
        method_called.playSound();
        int questionCount = question.size();

        // After the last prompt only a toast is shown. Input that is empty after trimming is
        // refused with a toast, and counter stays unchanged.
        if (counter == questionCount)
            method_called.show_toast(getString(R.string.nuk_ka_pytje));
        else if (ansInput.getText().toString().trim() == null || ansInput.getText().toString().trim().isEmpty()) {
            method_called.show_toast(getString(R.string.fusha_nukduhet_tejete_ezbrazet));
        }
        else {
            checkAnswer(ansInput.getText().toString());
            // The letter buttons are disabled so the input cannot change while the result panel is
            // open; Button_String later builds fresh ones.
            for (Button b_disable : buttons_array)
                b_disable.setEnabled(false);

            if (counter < questionCount) {
                relativi_pytje_status.setVisibility(View.VISIBLE);
                continueButton.setEnabled(false);
                continueButton.setVisibility(View.INVISIBLE);

                // The match ignores case. The wrong-answer branch shows both containers, so the
                // user sees their answer next to the expected one.
                if (ansInput.getText().toString().equalsIgnoreCase(answersList.get(counter))) {
                    e_pasakte_container.setVisibility(View.GONE);
                    e_sakte_container.setVisibility(View.VISIBLE);
                    pergjigja_e_duhur.setText(answersList.get(counter));
                } else {
                    e_pasakte_container.setVisibility(View.VISIBLE);
                    e_sakte_container.setVisibility(View.VISIBLE);
                    pergjigja_e_duhur.setText(answersList.get(counter));
                    pergjigja_e_dhene.setText(ansInput.getText().toString());
                }

                // Registered on every submission, replacing the previous listener. Only this
                // listener advances counter, so the next prompt loads only when the panel is
                // closed.
                close_popup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        method_called.playSound();
                        relativi_pytje_status.setVisibility(View.GONE);
                        continueButton.setEnabled(true);
                        continueButton.setVisibility(View.VISIBLE);

                        counter++;
                        ansInput.setText("");
                        // Called after the increment, so the grid shows the next answer's letters,
                        // or is emptied after the last answer.
                        Button_String();

                        if (counter == questionCount)
                            showPopUp(rightA);
                        else {
                            albQuestion.setText(question.get(counter));
                            if (counter < question.size())
                                appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),answersList.get(counter));
                        }

                    }
                });
            }
        }
    }
    /**
     * Shows a full-screen, non-cancelable results dialog that lists each given answer against
     * answersList through Testet_Popup.
     */
    public void showPopUp(String ans[]){
        String level_name;

        final Testet_Popup adapter = new Testet_Popup(this, ans, answersList, null);

        Dialog popup_test1 = new Dialog(Duke_shkruar_level.this, android.R.style.Theme_Translucent_NoTitleBar);
        popup_test1.setContentView(R.layout.popup_test_result);

        final MaterialButton backButton = popup_test1.findViewById(R.id.back);
        final MaterialButton perseriButton = popup_test1.findViewById(R.id.perseri);
        final ListView answerListView = popup_test1.findViewById(R.id.answerList);
        final FrameLayout progressBar = popup_test1.findViewById(R.id.progressBar);
        final TextView perqindja = popup_test1.findViewById(R.id.perqindja);

        popup_test1.setCancelable(false);

        Window window = popup_test1.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        popup_test1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        popup_test1.show();

        answerListView.setAdapter(adapter);

        // The level key is LEVEL + "_" + LEVELS and is handed to ProgressBarAnimation.
        level_name = getI.getStringExtra("LEVEL") + "_"+ getI.getStringExtra("LEVELS");

        final String finalLevel_name = level_name;
        Handler handler = new Handler();
        // Runs one second after the dialog is shown. Element 1 of the adapter's progress array
        // becomes the end of the range array, and element 0 is passed to setProgres; both are cast
        // to int.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress_final[] = new int[] {0 , (int) adapter.getProgress()[1]};
                ProgressBarAnimation test_1 = new ProgressBarAnimation(getApplicationContext(),
                        finalLevel_name, progressBar, perqindja,
                        progress_final);
                test_1.setProgres(0, (int) adapter.getProgress()[0]);
            }
        }, 1000);

        // Uses the same ad handling as onBackPressed, then dismisses the dialog and finishes the
        // activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Duke_shkruar_level.this);
                if (reklamat.isReadyToShow()) {
                    if (reklamat.popupi_gatshem())
                        reklamat.show_popup();
                    else {
                        reklamat.resetCounter();
                        finish();
                    }
                } else {
                    finish();
                }
                popup_test1.dismiss();
                finish();
            }
        });

        perseriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                reklamat.back_click(Duke_shkruar_level.this);
                if (reklamat.isReadyToShow()) {
                    if (reklamat.popupi_gatshem())
                        reklamat.show_popup();
                    else {
                        reklamat.resetCounter();
                        finish();
                    }
                } else {
                    finish();
                }

                popup_test1.dismiss();
                finish();
                // Relaunching with the same intent restarts the test with the same extras, so the
                // same level or word lists load again.
                startActivity(getIntent());
            }
        });

    }
}
