/*
 * Runs a photo quiz level: question data (image names and answers) is read from a JSON asset
 * chosen by intent extras, and each image is shown with four radio choices whose pick is checked
 * against the right answer. The data sits in two parallel lists indexed by counter.
 * continueButtonClick grades the current pick and stores it in rightA, then installs a close-popup
 * listener that advances counter, loads the next image and reshuffles the choices. When counter
 * reaches the number of questions, showPopUp opens a results dialog with an animated score.
 * onCreate must fill the lists before any view text or image is set, since those read from the
 * lists.
 */
package com.melnolin.mesogjuhet.Testet.Permes_Fotove;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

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

public class Permes_fotove_level extends AppCompatActivity {


    Method_called method_called;
    ImageView close_popup;
    TextView pergjigja_e_duhur, pergjigja_e_dhene;
    private AppActionBar appActionBar;
    LinearLayout e_pasakte_container, e_sakte_container;
    MaterialButton continueButton;
    ImageView image;
    RelativeLayout relativi_pytje_status;
    private RadioButton r1,r2,r3,r4;
    private ReklamatPopupat reklamat;
    /**
     * The intent is kept so its LEVEL, LEVELS and kategoria extras can be read again later, for
     * the score key and for restarting.
     */
    private Intent getI;
    /**
     * Holds the answers the user picked, one slot per question by index; it is sized in onCreate
     * from answersList, so it must be created after getAnswersJson fills that list.
     */
    private String[] rightA;
    /**
     * Index of the current question into both question and answersList; it advances only in the
     * close-popup listener and equals question.size() once every question is answered.
     */
    private int counter = 0;
    /**
     * Indices into answersList of the three other choices for the next question, drawn at random
     * and redrawn until they differ from each other and from counter.
     */
    int nextFirst, nextSecond, nextThird;
    /**
     * Slot positions 0 to 3 for the next question's choices: r1var is where the right answer goes,
     * the others are where nextFirst, nextSecond and nextThird go.
     */
    int r1var, r2var, r3var, r4var;
    /**
     * Drawable resource names, parallel to answersList: entry i is the image for answer i.
     */
    private ArrayList<String> question;
    private ArrayList<String> answersList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_permes_fotove_level);
        getI = getIntent();
        setUpAds();
        getViewsById();
        method_called = new Method_called(this);

        createArrayLists();
        // LEVEL names the asset file and LEVELS the array key inside it; the lists filled here
        // feed every later step.
        getAnswersJson(getI.getStringExtra("LEVEL"),getI.getStringExtra("LEVELS"));
        getImageFromDrawable();
        rightA = new String[answersList.size()];

        setButtonsText();
        continueButtonsListener();

        appActionBar = new AppActionBar(this,findViewById(R.id.backButton) ,findViewById(R.id.activityTitle),getI.getStringExtra("kategoria") , findViewById(R.id.shareButton) , reklamat,false);
        // The answer popup is tied to the first question here and is rebound in the close-popup
        // listener each time counter moves.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer) ,answersList.get(counter));

    }
    private void setUpAds(){
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }
    private void getViewsById() {

        image = findViewById(R.id.lvl3_image);

        relativi_pytje_status = findViewById(R.id.relativi_pytje_status);

        e_pasakte_container = findViewById(R.id.e_pasakte_container);
        e_sakte_container = findViewById(R.id.e_sakte_container);

        pergjigja_e_dhene = findViewById(R.id.pergjigja_e_dhene);
        pergjigja_e_duhur = findViewById(R.id.pergjigja_e_duhur);

        continueButton = findViewById(R.id.nextonclick);
        close_popup = findViewById(R.id.close_popup);

        r1 = findViewById(R.id.lvl2_radio1);
        r2 = findViewById(R.id.lvl2_radio2);
        r3 = findViewById(R.id.lvl2_radio3);
        r4 = findViewById(R.id.lvl2_radio4);
    }

    private void createArrayLists(){
        question = new ArrayList<>();
        answersList = new ArrayList<>();
    }

    private void getImageFromDrawable() {
                // Looks up the drawable by the name stored for the first question; getIdentifier
                // returns 0 when no drawable has that name.
                int imageResource = getResources().getIdentifier(question.get(0), "drawable", getPackageName());
        Drawable res = ResourcesCompat.getDrawable(getResources(), imageResource, null);
        image.setImageDrawable(res);
    }
    private void setButtonsText(){

        // The first question uses fixed entries: with counter at 0, r2 gets the right answer while
        // r1, r3 and r4 get answers 1 to 3, so the list needs at least four entries. Later
        // questions are shuffled in the close-popup listener instead.
        r1.setText(answersList.get(1));
        r2.setText(answersList.get(counter));

        r3.setText(answersList.get(2));
        r4.setText(answersList.get(3));

    }

    private void continueButtonsListener(){
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The ad helper is told of the back click first; the activity closes at once unless an ad
        // popup is ready, in which case the popup is shown and finish is not called here.
        method_called.playSound();
        reklamat.back_click(this);
        if(reklamat.isReadyToShow()){
            if(reklamat.popupi_gatshem()) reklamat.show_popup();
            else {
                reklamat.resetCounter();
                finish();
            }
        }else{
            finish();
        }

    }

    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = getAssets().open(filename);
            // available() is taken as the whole file size and a single read fills the buffer,
            // which is decoded as UTF-8. On an IOException the stack trace is printed and null is
            // returned.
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
    public void getAnswersJson(String filename,String level) {
        try {
            // The file must hold an object whose key level maps to an array of objects, each with
            // answer and image strings; both go into their lists at the same index, keeping the
            // lists parallel. A JSONException is only printed, leaving whatever entries were read
            // before it.
            JSONObject obj = new JSONObject(loadJSONFromAsset(filename));
            JSONArray m_jArry = obj.getJSONArray(level);
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String answer = jo_inside.getString("answer");
                String image = jo_inside.getString("image");
                answersList.add(answer);
                question.add(image);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getAnswer(RadioButton radio){
        // This method is for checking the clicked radio button and then saving this answer to string array to later check if this answer is right or wrong
        rightA[counter] = radio.getText().toString();
    }

    public void continueButtonClick(){
        method_called.playSound();
        // Nothing is graded until one of the four buttons is checked; otherwise only a toast is
        // shown.
        if(r1.isChecked() || r2.isChecked() || r3.isChecked() || r4.isChecked()) {

            Random rand = new Random();
            Map<String,String> varNames = new HashMap<String,String>();
            // Rejection sampling for a shuffle: four draws from 0 to 3 are repeated until all
            // differ, which gives a permutation of the four slots, for example 2, 0, 3, 1.
            r1var = rand.nextInt(4);
            r2var = rand.nextInt(4);
            r3var = rand.nextInt(4);
            r4var = rand.nextInt(4);
            //This is to be sure that the rander will not get the same int to all 4 radio answers
            while( r1var == r2var || r1var == r3var || r2var == r3var || r1var == r4var || r2var == r4var || r3var == r4var){
                r1var = rand.nextInt(4);
                r2var = rand.nextInt(4);
                r3var = rand.nextInt(4);
                r4var = rand.nextInt(4);
            }

            // The distractor indices are drawn here but checked only later, after counter moves,
            // so the check can exclude the next question's own answer.
            int maxValue = question.size();
            nextFirst = rand.nextInt(maxValue);
            nextSecond = rand.nextInt(maxValue);
            nextThird = rand.nextInt(maxValue);

            if(counter < maxValue) {
                relativi_pytje_status.setVisibility(View.VISIBLE);//show e pasakte pergjigja
                ((RelativeLayout) findViewById(R.id.activity_third_level)).bringChildToFront(relativi_pytje_status);

                // Continue stays disabled and hidden while the status overlay is up, so the same
                // question can't be graded twice; the close_popup handler restores it.
                continueButton.setEnabled(false);
                continueButton.setVisibility(View.INVISIBLE);

                // The chosen label is compared with the stored answer ignoring case; when nothing
                // is checked, checkboxString gives the literal text null. A wrong pick shows both
                // containers, with the given answer and the right one.
                if (checkboxString().equalsIgnoreCase(answersList.get(counter))) {// e pergjigja eshte e sakte
                    e_pasakte_container.setVisibility(View.GONE);
                    e_sakte_container.setVisibility(View.VISIBLE);
                    pergjigja_e_duhur.setText(answersList.get(counter));
                }else{ // e pergjigja eshte e pasakte
                    e_pasakte_container.setVisibility(View.VISIBLE);
                    e_sakte_container.setVisibility(View.VISIBLE);
                    pergjigja_e_duhur.setText(answersList.get(counter));
                    pergjigja_e_dhene.setText(checkboxString());
                }

                // Must run before counter moves, so the pick lands in rightA at the current
                // question's slot.
                checkRadio(); //save the answer selected by the user

                // Each graded click replaces the previous listener; the new one captures this
                // click's rand, varNames, maxValue and slot draws.
                close_popup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        method_called.playSound();
                        relativi_pytje_status.setVisibility(View.GONE);

                        continueButton.setEnabled(true);
                        continueButton.setVisibility(View.VISIBLE);

                        counter++;
                        // Redraws until the three indices differ from each other and from the new
                        // counter, which can only end when there are at least four questions.
                        // After the last question, counter equals maxValue, which no draw can
                        // match.
                        while(nextFirst == nextSecond || nextFirst == counter || nextSecond == counter || nextThird == counter || nextThird == nextFirst || nextSecond == nextThird){
                            //if the randomer gets the same number for everyone, generate random numbers again
                            nextFirst = rand.nextInt(maxValue);
                            nextSecond = rand.nextInt(maxValue);
                            nextThird = rand.nextInt(maxValue);
                        }
                        // Once counter passes the last index, the collected picks go to the
                        // results dialog and no further question is set.
                        if (counter == maxValue) {
                            showPopUp(rightA);
                        } else {
                            // Each answer is keyed by its shuffled slot, so ra0 to ra3 fill r1 to
                            // r4 in order. With slots 2, 0, 3, 1, the right answer is keyed ra2
                            // and shows on r3, while r1, r2 and r4 show the answers at nextFirst,
                            // nextThird and nextSecond.
                            varNames.put("ra"+r1var,answersList.get(counter));
                            varNames.put("ra"+r2var, answersList.get(nextFirst));
                            varNames.put("ra"+r3var,answersList.get(nextSecond));
                            varNames.put("ra"+r4var,answersList.get(nextThird));

                                                        int imageResource = getResources().getIdentifier(question.get(counter), "drawable", getPackageName());
                            Drawable res = ResourcesCompat.getDrawable(getResources(), imageResource, null);
                            image.setImageDrawable(res);

                            r1.setText(varNames.get("ra0"));
                            r2.setText(varNames.get("ra1"));

                            r3.setText(varNames.get("ra2"));
                            r4.setText(varNames.get("ra3"));
                            ((RadioGroup) r1.getParent()).clearCheck();
                            // The previous pick is cleared through the shared RadioGroup parent,
                            // and the answer popup is rebound to the new question's answer.
                            if(counter <question.size()) appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer) ,answersList.get(counter));

                        }
                    }
                });
            }else{

                method_called.show_toast(getString(R.string.nuk_ka_pytje));
            }

        }else{

            method_called.show_toast(getString(R.string.selekto_nje_opsion));
        }
    }

    public void chechboxclick(View view) {
        method_called.checkboxSound();
    }

    public void checkRadio(){
        // No pick is stored once counter equals the question count, since rightA has no slot at
        // that index.
        if (counter != question.size()) {
            if (r1.isChecked())
                getAnswer(r1);
            else if (r2.isChecked())
                getAnswer(r2);
            else if(r3.isChecked())
                getAnswer(r3);
            else if(r4.isChecked())
                getAnswer(r4);
        }



    }
    public String checkboxString(){
        // Starts as the text null, which is returned when no button is checked or when all
        // questions are done.
        String dhenja = "null";
        if (counter != question.size()) {
            if (r1.isChecked())
                dhenja = r1.getText().toString() ;
            else if(r2.isChecked())
                dhenja = r2.getText().toString() ;
            else if(r3.isChecked())
                dhenja = r3.getText().toString() ;
            else if(r4.isChecked())
                dhenja = r4.getText().toString() ;
        }
        return dhenja;
    }
    public void showPopUp(String[] answer){

        // The adapter gets the user's picks and the right answers, both indexed by question.
        final Testet_Popup adapter = new Testet_Popup(this,answer,answersList,null);

        final Dialog popupWindow = new Dialog(Permes_fotove_level.this, android.R.style.Theme_Translucent_NoTitleBar);
        popupWindow.setContentView(R.layout.popup_test_result);

        final MaterialButton back = popupWindow.findViewById(R.id.back);
        final MaterialButton perseri = popupWindow.findViewById(R.id.perseri);
        final ListView listView = popupWindow.findViewById(R.id.answerList);

        final FrameLayout progressBar = popupWindow.findViewById(R.id.progressBar);
        final TextView progress = popupWindow.findViewById(R.id.perqindja);

        // The dialog can't be dismissed by back or outside taps; only its two buttons close it.
        popupWindow.setCancelable(false);

        Window window = popupWindow.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        popupWindow.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.show();
        listView.setAdapter(adapter);
        // The score animation starts one second after the dialog opens, stored under a key that
        // joins the LEVEL and LEVELS extras with an underscore. Element 1 of the adapter's
        // getProgress goes into the results array and element 0 is the target passed to
        // setProgres.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int [] rezultatet = new int[]{0,(int)adapter.getProgress()[1]};
                ProgressBarAnimation anim = new ProgressBarAnimation(getApplicationContext(),getI.getStringExtra("LEVEL") + "_" + getI.getStringExtra("LEVELS"),progressBar, progress,rezultatet);
                anim.setProgres(0,(int)adapter.getProgress()[0]);
            }
        },1000);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Permes_fotove_level.this);
                if(reklamat.isReadyToShow()){
                    if(reklamat.popupi_gatshem()) reklamat.show_popup();
                    else {
                        reklamat.resetCounter();
                        finish();
                    }
                }else{
                    finish();
                }
                // The dialog is dismissed and finish is called whatever the ad branch did, so the
                // activity closes here in every case.
                popupWindow.dismiss();
                finish();
            }
        });

        perseri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                reklamat.back_click(Permes_fotove_level.this);
                if(reklamat.isReadyToShow()){
                    if(reklamat.popupi_gatshem()) reklamat.show_popup();
                    else {
                        reklamat.resetCounter();
                        finish();
                    }
                }else{
                    finish();
                }
                // After closing, the same intent with its extras starts the level again, so
                // counter and the lists begin fresh from the first question.
                popupWindow.dismiss();
                finish();
                startActivity(getIntent());
            }
        });
    }
}
