/*
 * Runs a spoken-answer test over three intent lists read by the same index counter: native words,
 * foreign words and sound names. The size of answersList sets the number of questions. Each round
 * follows shfaqPyetjen (show the word and play it), then degjo (start the recognizer), then
 * onActivityResult (store and judge the top result, disable speaking), then tjetra (hide the
 * feedback and advance). After the last answer, showPopUp scores rightA with Testet_Popup and
 * animates the result bar. Back presses and leaving the result go through the ReklamatPopupat
 * gate.
 */
package com.melnolin.mesogjuhet.Testet.Text_Speech;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.ProgressBarAnimation;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Testet.Testet_Popup;

import java.util.ArrayList;

/**
 * Speaking test over the words chosen in a list: each Albanian word is shown, its foreign word is
 * played, and what the user says is compared (case ignored) with the foreign word.
 */
public class TestSpeech extends AppCompatActivity {
    /**
     * Tags the recognizer request so onActivityResult can ignore results it did not start.
     */
    private static final int KERKESA_ZERIT = 100;

    Method_called method_called;
    private ReklamatPopupat reklamat;
    private Intent getI;
    private ArrayList<String> question, answersList, audio;
    /**
     * One slot per question, null until speech is recognized; null slots count as wrong in
     * Testet_Popup.
     */
    private String[] rightA;
    /**
     * Index of the current question; it equals answersList.size() once the last one is passed,
     * which the guards in makeSound and onActivityResult check.
     */
    private int counter = 0;
    private TextView questionNumber, pergjigja_e_dhene, pergjigja_e_duhur;
    private RelativeLayout relativi_pytje_status;
    private LinearLayout e_pasakte_container, e_sakte_container;
    private MaterialButton speakButton;
    private ImageView close_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_speech);
        getI = getIntent();
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
        method_called = new Method_called(this);

        questionNumber = findViewById(R.id.questionNumber);
        relativi_pytje_status = findViewById(R.id.relativi_pytje_status);
        e_pasakte_container = findViewById(R.id.e_pasakte_container);
        e_sakte_container = findViewById(R.id.e_sakte_container);
        pergjigja_e_dhene = findViewById(R.id.pergjigja_e_dhene);
        pergjigja_e_duhur = findViewById(R.id.pergjigja_e_duhur);
        speakButton = findViewById(R.id.speakButton);
        close_popup = findViewById(R.id.close_popup);

        question = getI.getStringArrayListExtra("fjalet_amtare");
        answersList = getI.getStringArrayListExtra("fjalet_e_huaja");
        audio = getI.getStringArrayListExtra("emrat_sound");
        // The intent must carry fjalet_e_huaja, plus fjalet_amtare with at least as many entries,
        // because both are read at every counter value.
        rightA = new String[answersList.size()];

        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle),
                getI.getStringExtra("kategoria"), findViewById(R.id.shareButton), reklamat, false);

        speakButton.setOnClickListener(v -> degjo());
        close_popup.setOnClickListener(v -> tjetra());
        // Shows and plays the first question as soon as the screen opens.
        shfaqPyetjen();
    }

    private void shfaqPyetjen() {
        questionNumber.setText(question.get(counter));
        makeSound(questionNumber);
    }

    /** Plays the current foreign word, as Duke_ndegjuar_level does. */
    public void makeSound(View v) {
        // Past the last question there is nothing to play.
        if (counter == answersList.size())
            return;
        method_called.rrite_volumin();
        // Speech is used for online lists, when no sound names were passed, or when the app string
        // is "po"; otherwise a raw resource named by audio is played.
        if ("online".equalsIgnoreCase(getI.getStringExtra("shared_name")) || audio == null
                || getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
            method_called.text_to_speach(answersList.get(counter));
        } else {
            // A new player per call, released by the completion listener once playback ends.
            MediaPlayer audioplay = MediaPlayer.create(this, getResources().getIdentifier(audio.get(counter), "raw", getPackageName()));
            try {
                audioplay.start();
                audioplay.setOnCompletionListener(MediaPlayer::release);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void degjo() {
        method_called.playSound();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.emri_gjuhes_text_speach));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.thuaj_diqka));
        try {
            // On a device without a speech recognizer, this throws and the user gets a toast
            // instead.
            startActivityForResult(intent, KERKESA_ZERIT);
        } catch (ActivityNotFoundException e) {
            method_called.show_toast(getString(R.string.nuksupporton_speechrecognition));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled recognition, a foreign request code or missing data leaves the question open
        // so the user can speak again.
        if (requestCode != KERKESA_ZERIT || resultCode != RESULT_OK || data == null) return;
        ArrayList<String> rezultati = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // The counter guard keeps a late result from writing past the end of rightA.
        if (rezultati == null || rezultati.isEmpty() || counter == answersList.size()) return;

        // Only the top-ranked hypothesis is judged.
        String thene = rezultati.get(0);
        // Stored before judging, so the result popup lists what was said even when it is wrong.
        rightA[counter] = thene;
        relativi_pytje_status.setVisibility(View.VISIBLE);
        // Disabling the speak button allows one answer per question until tjetra enables it again.
        speakButton.setEnabled(false);
        pergjigja_e_duhur.setText(answersList.get(counter));
        // Case is ignored, so "guten tag" matches "Guten Tag".
        if (thene.equalsIgnoreCase(answersList.get(counter))) {
            e_pasakte_container.setVisibility(View.GONE);
            method_called.correctSound();
        } else {
            e_pasakte_container.setVisibility(View.VISIBLE);
            pergjigja_e_dhene.setText(thene);
            method_called.incorrectSound();
        }
        // The expected answer is shown in both cases; the given answer only when it was wrong.
        e_sakte_container.setVisibility(View.VISIBLE);
    }

    private void tjetra() {
        method_called.playSound();
        relativi_pytje_status.setVisibility(View.GONE);
        speakButton.setEnabled(true);
        // When the counter reaches the question count, rightA goes to the popup instead of showing
        // another word.
        counter++;
        if (counter == answersList.size()) {
            showPopUp(rightA);
        } else {
            shfaqPyetjen();
        }
    }

    public void showPopUp(String[] ans) {
        // The adapter scores the spoken answers against answersList.
        final Testet_Popup adapter = new Testet_Popup(this, ans, answersList, null);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_test_result);
        MaterialButton back = dialog.findViewById(R.id.back);
        MaterialButton perseri = dialog.findViewById(R.id.perseri);
        ListView list = dialog.findViewById(R.id.answerList);
        FrameLayout progressBar = dialog.findViewById(R.id.progressBar);
        TextView perqindja = dialog.findViewById(R.id.perqindja);
        // The dialog cannot be cancelled, so it closes only through its two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        list.setAdapter(adapter);

        // After 1000 ms the bar grows from 0 to the scored width in px, and the percent range {0,
        // percent} is passed along with the key LEVEL_kategoria.
        new Handler().postDelayed(() -> {
            int[] progresi = {0, (int) adapter.getProgress()[1]};
            ProgressBarAnimation anim = new ProgressBarAnimation(getApplicationContext(),
                    getI.getStringExtra("LEVEL") + "_" + getI.getStringExtra("kategoria"), progressBar, perqindja, progresi);
            anim.setProgres(0, (int) adapter.getProgress()[0]);
        }, 1000);

        back.setOnClickListener(v -> {
            dialog.dismiss();
            // Leaving from the result goes through the same ad gate as the system back button.
            onBackPressed();
        });
        perseri.setOnClickListener(v -> {
            method_called.playSound();
            dialog.dismiss();
            // Finishing and restarting with the same intent starts a fresh test over the same
            // words.
            finish();
            startActivity(getIntent());
        });
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // The helper is told of the press before the same show-popup-or-finish gate used by the
        // tests hub.
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {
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
}
