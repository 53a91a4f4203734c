/*
 * Runs one picture quiz level: a word list is read from a JSON asset, and each round shows one
 * foreign word with four pictures, of which exactly one is that word's picture. The five word
 * lists are parallel, and a shuffled index list fixes the question order. `start_activity` builds
 * a round, each picture's click handler records the choice, and `foto_sakt` schedules the reveal
 * and the next round on the shared handler. After the last round `showPopUp` presents the chosen
 * words beside the correct ones and offers to leave or replay the level.
 */
package com.melnolin.mesogjuhet.Testet.Gjej_Foton_E_Duhur;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.ProgressBarAnimation;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Testet.Testet_Popup;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance plays one level from start to finish; replaying starts a fresh instance
 * from the same intent.
 */
public class Gjej_Foton_E_Duhur_Level extends AppCompatActivity {
    TextView fjala_huaj, pytja_momentale, pytjet_total;
    ImageView foto_1, foto_2, foto_3, foto_4;
    /**
     * Position in `numrat_rondom` of the current question, from 0 up to the word count, which
     * signals the end.
     */
    int counter = 0;
    /**
     * The first three and `fjalaAmtare` are parallel lists filled per JSON entry, so index i in
     * each refers to the same word. `fotot_path_array` and `fjaletgjermanisht_momental_array` hold
     * the current round's four candidates, with the correct one at index 0.
     */
    ArrayList<String> fjala_huaj_array, zerat_array, foto_array, fotot_path_array, fjaletgjermanisht_momental_array, fjalaAmtare;
    /**
     * `numrat_rondom` holds the shuffled question order, `numrat_rondom_actual` the pool of wrong
     * choices for a round, and `numrat_rondom_4` a permutation of 0..3 mapping the four picture
     * slots to candidates.
     */
    ArrayList<Integer> numrat_rondom, numrat_rondom_actual, numrat_rondom_4;
    /**
     * Carries the delayed reveal and next-round steps that `onDestroy` clears.
     */
    Handler handler_second = new Handler();
    Method_called method_called;
    /**
     * Holds the word the user picked for each question, indexed by question position, so it lines
     * up with the question order used in `showPopUp`.
     */
    private String[] rightA;
    private Bundle extras;

    private ReklamatPopupat reklamat;
    private AppActionBar appActionBar;
    private MaterialCardView foto1Card,foto2Card,foto3Card,foto4Card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gjej_foton_e_duhur_level);

        // Extras supply "FILE", which is both the asset name and the JSON array key, and
        // "kategoria" for the title.
        extras = getIntent().getExtras();

        // Ads are set up first because the action bar and back handling use `reklamat`.
        setUpAds();
        getViewsById();
        createArrayLists();

        // The slot permutation starts as 0,1,2,3 and is reshuffled every round.
        numrat_rondom_4.add(0);
        numrat_rondom_4.add(1);
        numrat_rondom_4.add(2);
        numrat_rondom_4.add(3);

        // Fills all parallel lists; the shuffle, the total count and `rightA`'s size below depend
        // on this having run first.
        getAllWords(extras.getString("FILE")+".json");

        // A new question order is drawn on each launch, e.g. five words might give [3,0,4,1,2].
        Collections.shuffle(numrat_rondom);
        pytjet_total.setText(""+fjala_huaj_array.size());
        rightA = new String[fjala_huaj_array.size()];
        start_activity();

        appActionBar = new AppActionBar(
                this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                extras.getString("kategoria"),
                findViewById(R.id.shareButton),
                reklamat,
                false);

        // Sets the answer popup to the native word of the first question; later questions update
        // it after each round.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), fjalaAmtare.get(numrat_rondom.get(counter)));
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById() {
        fjala_huaj = findViewById(R.id.fjala_huaj);
        foto_1 = findViewById(R.id.foto_1);
        foto_2 = findViewById(R.id.foto_2);
        foto_3 = findViewById(R.id.foto_3);
        foto_4 = findViewById(R.id.foto_4);

        foto1Card=findViewById(R.id.foto1Card);
        foto2Card=findViewById(R.id.foto2Card);
        foto3Card=findViewById(R.id.foto3Card);
        foto4Card=findViewById(R.id.foto4Card);


        pytja_momentale = findViewById(R.id.pytja_momentale);
        pytjet_total = findViewById(R.id.pytjet_total);
    }

    private void createArrayLists() {
        method_called = new Method_called(this);

        fjala_huaj_array = new ArrayList<>();
        zerat_array = new ArrayList<>();
        foto_array = new ArrayList<>();
        numrat_rondom = new ArrayList<>();
        numrat_rondom_actual = new ArrayList<>();
        fotot_path_array = new ArrayList<>();
        fjaletgjermanisht_momental_array = new ArrayList<>();
        numrat_rondom_4 = new ArrayList<>();
        fjalaAmtare=new ArrayList<>();
    }

    public void start_activity() {
        // Per-round lists are emptied so each round holds exactly four fresh candidates.
        numrat_rondom_actual.clear();
        fotot_path_array.clear();
        fjaletgjermanisht_momental_array.clear();

        // Once the counter passes the last question, the pictures stay disabled and the results
        // popup is shown instead of a new round.
        if (counter == fjala_huaj_array.size()) {
            foto_1.setEnabled(false);
            foto_2.setEnabled(false);
            foto_3.setEnabled(false);
            foto_4.setEnabled(false);

            showPopUp(rightA);
            return;
        }

        pytja_momentale.setText("" + (counter + 1));

        // Cards from the previous round may still show a right or wrong background, so all four
        // are reset.
        foto1Card.setBackgroundResource(R.drawable.test_buttons_white);
        foto2Card.setBackgroundResource(R.drawable.test_buttons_white);
        foto3Card.setBackgroundResource(R.drawable.test_buttons_white);
        foto4Card.setBackgroundResource(R.drawable.test_buttons_white);

        foto1Card.setCardBackgroundColor(getResources().getColor(R.color.background_color));
        foto2Card.setCardBackgroundColor(getResources().getColor(R.color.background_color));
        foto3Card.setCardBackgroundColor(getResources().getColor(R.color.background_color));
        foto4Card.setCardBackgroundColor(getResources().getColor(R.color.background_color));


        fjala_huaj.setText(fjala_huaj_array.get(numrat_rondom.get(counter)));

        // Collects every word except the current question's as wrong-choice candidates; at least
        // four words are needed for the three picks below.
        for (int i = 0; i < numrat_rondom.size(); i++) {
            if (i != counter) {
                numrat_rondom_actual.add(numrat_rondom.get(i));
            }
        }

        Collections.shuffle(numrat_rondom_actual);

        //random fotot
        fotot_path_array.add(foto_array.get(numrat_rondom.get(counter)));
        // Three distinct wrong pictures are taken from the shuffled pool. With order [3,0,4,1,2]
        // and counter 1 the answer is word 0, and a pool shuffled to [4,2,3,1] gives candidates
        // [img0, img4, img2, img3].
        fotot_path_array.add(foto_array.get(numrat_rondom_actual.get(0)));
        fotot_path_array.add(foto_array.get(numrat_rondom_actual.get(1)));
        fotot_path_array.add(foto_array.get(numrat_rondom_actual.get(2)));

        //random fjalet gjermanisht momental
        fjaletgjermanisht_momental_array.add(fjala_huaj_array.get(numrat_rondom.get(counter)));
        // Words are added in the same order as the pictures, so a slot's index gives both its
        // picture and its word.
        fjaletgjermanisht_momental_array.add(fjala_huaj_array.get(numrat_rondom_actual.get(0)));
        fjaletgjermanisht_momental_array.add(fjala_huaj_array.get(numrat_rondom_actual.get(1)));
        fjaletgjermanisht_momental_array.add(fjala_huaj_array.get(numrat_rondom_actual.get(2)));

        // Places the correct picture in a random slot. Continuing the example, permutation
        // [2,0,3,1] shows img2, img0, img3 and img4 in slots 1 to 4, so slot 2 is correct.
        Collections.shuffle(numrat_rondom_4);

        // Each picture is looked up as a drawable by its name, and the name is stored as the tag
        // for the later comparison.
        foto_1.setImageResource(getResources().getIdentifier(fotot_path_array.get(numrat_rondom_4.get(0)), "drawable", getPackageName()));
        foto_1.setTag(fotot_path_array.get(numrat_rondom_4.get(0)));

        foto_2.setImageResource(getResources().getIdentifier(fotot_path_array.get(numrat_rondom_4.get(1)), "drawable", getPackageName()));
        foto_2.setTag(fotot_path_array.get(numrat_rondom_4.get(1)));

        foto_3.setImageResource(getResources().getIdentifier(fotot_path_array.get(numrat_rondom_4.get(2)), "drawable", getPackageName()));
        foto_3.setTag(fotot_path_array.get(numrat_rondom_4.get(2)));

        foto_4.setImageResource(getResources().getIdentifier(fotot_path_array.get(numrat_rondom_4.get(3)), "drawable", getPackageName()));
        foto_4.setTag(fotot_path_array.get(numrat_rondom_4.get(3)));

        foto_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chosen word is stored whether right or wrong; the results popup compares it
                // later.
                checkAnswer(fjaletgjermanisht_momental_array.get(numrat_rondom_4.get(0)));

                // Correctness is judged by comparing picture names without regard to case, so the
                // wrong sound and red background apply only when this slot's name differs from the
                // answer's.
                if (!fotot_path_array.get(numrat_rondom_4.get(0)).equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    method_called.incorrectSound();
                    foto1Card.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                }

                // Every tap, right or wrong, ends the round through the same reveal-and-advance
                // path.
                foto_sakt(foto_1, foto_2, foto_3, foto_4);

            }
        });

        foto_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkAnswer(fjaletgjermanisht_momental_array.get(numrat_rondom_4.get(1)));

                if (!fotot_path_array.get(numrat_rondom_4.get(1)).equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    method_called.incorrectSound();
                    foto2Card.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                }

                foto_sakt(foto_1, foto_2, foto_3, foto_4);

            }
        });

        foto_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(fjaletgjermanisht_momental_array.get(numrat_rondom_4.get(2)));

                if (!fotot_path_array.get(numrat_rondom_4.get(2)).equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    method_called.incorrectSound();
                    foto3Card.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                }

                foto_sakt(foto_1, foto_2, foto_3, foto_4);

            }
        });

        foto_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(fjaletgjermanisht_momental_array.get(numrat_rondom_4.get(3)));

                if (!fotot_path_array.get(numrat_rondom_4.get(3)).equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    method_called.incorrectSound();
                    foto4Card.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                }

                foto_sakt(foto_1, foto_2, foto_3, foto_4);

            }
        });
    }

    public void checkAnswer(String zgjedhjaPerdoruesit) {
        // Overwrites any earlier value for the same question; the pictures are disabled right
        // after, so each question gets one entry.
        rightA[counter] = zgjedhjaPerdoruesit;
    }

    public void foto_sakt(final ImageView foto1, final ImageView foto2, final ImageView foto3, final ImageView foto4) {

        // Disabling all four blocks further taps until the next round re-enables them.
        foto_1.setEnabled(false);
        foto_2.setEnabled(false);
        foto_3.setEnabled(false);
        foto_4.setEnabled(false);

        // Runs after 300 ms, well before the 2000 ms step that advances `counter`, so here
        // `counter` still points at the answered question.
        handler_second.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every card whose tag matches the answer's picture name is marked correct, so the
                // answer is shown even after a wrong tap.
                if (foto1.getTag().toString().equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    foto1Card.setBackgroundResource(R.drawable.pergjigja_e_sakte_bg);
                }

                if (foto2.getTag().toString().equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    foto2Card.setBackgroundResource(R.drawable.pergjigja_e_sakte_bg);
                }

                if (foto3.getTag().toString().equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    foto3Card.setBackgroundResource(R.drawable.pergjigja_e_sakte_bg);
                }

                if (foto4.getTag().toString().equalsIgnoreCase(foto_array.get(numrat_rondom.get(counter)))) {
                    foto4Card.setBackgroundResource(R.drawable.pergjigja_e_sakte_bg);
                }

                // A "po" setting speaks the foreign word; otherwise the word's recording is played
                // from raw resources.
                if (getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                    method_called.text_to_speach(fjala_huaj_array.get(numrat_rondom.get(counter)));
                } else {
                    int sound_number = getResources().getIdentifier(zerat_array.get(numrat_rondom.get(counter)), "raw", getPackageName());
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), sound_number);
                    try {
                        // The player releases itself when playback ends; any exception while
                        // setting up or starting is printed and the round continues.
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 300);

        // After two seconds the next round is built, or the results popup if that was the last
        // question.
        handler_second.postDelayed(new Runnable() {
            @Override
            public void run() {
                counter++;
                start_activity();

                // Pictures are enabled again after `start_activity` has placed the new candidates
                // and listeners.
                foto_1.setEnabled(true);
                foto_2.setEnabled(true);
                foto_3.setEnabled(true);
                foto_4.setEnabled(true);

                // The bound check keeps the lookup from running past the last word once the quiz
                // is over.
                if(counter<fjala_huaj_array.size()){
                    appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer), fjalaAmtare.get(numrat_rondom.get(counter)));
                }
            }
        }, 2000);
    }

    /**
     * The rounds' delayed steps are dropped, so none runs on the closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler_second.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // When the ad helper has a popup ready, it is shown and the activity stays open; otherwise
        // the counter is reset and the level closes.
        method_called.playSound();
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

    public String loadJSONFromAsset(String emriSkedarit) {
        String json = null;
        try {
            InputStream is = getAssets().open(emriSkedarit);

            // The whole asset is read in one call into a buffer sized by `available()`, then
            // decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Returns null when the asset can't be opened or read.
            return null;
        }
        return json;
    }

    public void getAllWords(String emriSkedarit) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(emriSkedarit));
            // The top-level object must contain an array under the same key as the file's base
            // name.
            JSONArray m_jArry = obj.getJSONArray(extras.getString("FILE"));

            int counterArray = m_jArry.length();

            for (int i = 0; i < counterArray; i++) {

                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String fjala_shqip = jo_inside.getString("shqip");
                String fjala_gjermanisht = jo_inside.getString("gjermanisht");
                String emri_audios = jo_inside.getString("audio");
                String emri_fotos = jo_inside.getString("image");

                // Each entry needs "shqip", "gjermanisht", "audio" and "image"; the first missing
                // key throws, and the entries already added are kept.
                fjalaAmtare.add(fjala_shqip);
                fjala_huaj_array.add(fjala_gjermanisht);
                foto_array.add(emri_fotos);
                numrat_rondom.add(i);
                zerat_array.add(emri_audios);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showPopUp(final String rightA[]) {

        // Lists the correct foreign word for each question in the same order `rightA` was filled,
        // so index i of both refers to the same question.
        final ArrayList<String> wrongA=new ArrayList<>();

        for (int i = 0; i < numrat_rondom.size(); i++) {
            wrongA.add(fjala_huaj_array.get(numrat_rondom.get(i)));
        }

        // The adapter gets the chosen words and the correct words and also supplies the figures
        // for the progress animation.
        final Testet_Popup adapter = new Testet_Popup(this, rightA, wrongA, null);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_test_result);

        MaterialButton back = dialog.findViewById(R.id.back);
        MaterialButton perseri = dialog.findViewById(R.id.perseri);
        ListView answertList = dialog.findViewById(R.id.answerList);

        FrameLayout progressBar = dialog.findViewById(R.id.progressBar);
        TextView perqindjaText = dialog.findViewById(R.id.perqindja);

        // The result can only be left through its two buttons.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // The window is centred and full screen, with the blur behind it turned off.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        dialog.show();

        answertList.setAdapter(adapter);

        Handler h = new Handler();
        // One second after showing, the stored progress keyed by "gjej_foton_" plus the file name
        // is animated from 0 to the adapter's first figure, with the second figure as the range
        // limit.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] rangeLimit = new int[]{0, (int) adapter.getProgress()[1]};

                ProgressBarAnimation anim = new ProgressBarAnimation(
                        getApplicationContext(),
                        "gjej_foton_" + extras.getString("FILE"),
                        progressBar, perqindjaText, rangeLimit
                );
                anim.setProgres(0, (int) adapter.getProgress()[0]);

            }
        }, 1000);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                reklamat.back_click(Gjej_Foton_E_Duhur_Level.this);

                // Same ad handling as the back key, after which the dialog is always dismissed and
                // the level closed.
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
                dialog.dismiss();
                finish();
            }
        });

        perseri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                reklamat.back_click(Gjej_Foton_E_Duhur_Level.this);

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
                dialog.dismiss();
                finish();
                // Replays the level by relaunching with the same intent and extras, which draws a
                // new question order.
                startActivity(getIntent());
            }
        });
    }
}
