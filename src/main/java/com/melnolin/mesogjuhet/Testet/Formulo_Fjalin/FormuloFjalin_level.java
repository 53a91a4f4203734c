/*
 * Runs a sentence-building quiz. It shows a prompt sentence, and the learner rebuilds its paired
 * target sentence by tapping word buttons in order. Sentences come either as three parallel lists
 * in the launching intent or from a JSON asset, and a shuffled list of their indices sets the
 * question order. For each question, the target sentence and one other sentence are split on
 * spaces and mixed into one shuffled button set. The buttons sit beside a row of hidden slots, one
 * per target word, and each correct tap reveals the next slot. Audio comes from a raw resource or
 * from text-to-speech; filling the last slot builds the next question until a popup ends the run.
 */
package com.melnolin.mesogjuhet.Testet.Formulo_Fjalin;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormuloFjalin_level extends AppCompatActivity {
    Method_called method_called ;
    private int px;
    /**
     * Position in the shuffled order, not a sentence index. The sentence shown is
     * array_rondom_number.get(count_fjala_pozicioni), so with order [2, 0, 1] position 0 shows
     * sentence 2.
     */
    int count_fjala_pozicioni=0;
    /**
     * Left and top margins for the next view that krijoButonat places. Slot rows and word buttons
     * both advance these shared fields, so they must be reset to 0 before each layout pass.
     */
    private int leftM=0;
    private int topM=0;
    private Animation showButtonAnim ;
    private Animation hideButtonAnim;
    private TextView fjalia;
    private String titulli;
    private Intent getI;
    private Animation animation ;
    /**
     * fjaletEklikuara counts filled slots: only its size is read, and it grows by one per correct
     * tap. array_rondom_number holds the indices 0..n-1 of the loaded sentences and is shuffled
     * once, so the three sentence lists stay aligned while the order changes.
     */
    private ArrayList<Integer> fjaletEklikuara ,array_rondom_number;
    /**
     * Slot views for the current target sentence in word order; slot i holds word i of
     * fjalaEsakteEndare.
     */
    private ArrayList<View> teGjithaFjaletEsakta;
    private RelativeLayout fjaliaEkrijuar ,relativi_kryesor;
    private RelativeLayout fjaliteContainer;
    MediaPlayer sound_click ;
    private int width ;
    /**
     * fjalaEsakteEndare is the target sentence split on single spaces. kompletFjalia is those
     * words plus the distractor sentence's words, shuffled, and is what the tappable buttons show.
     */
    private String[] fjalaEsakteEndare,kompletFjalia ;
    private AppActionBar appActionBar;
    /**
     * Parallel lists: entry i of each belongs to the same sentence.
     */
    private ArrayList<String> array_fjalet_shqip , array_fjalet_gjermanisht , array_fjalet_audio;
    private CardView audioButton_cont ;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_formulo_fjalin_level);
        getI = getIntent();
        setUpAds();
        getViewsById();
        // Read before checkIfFromPhrases, which overwrites it with the "kategoria" extra when
        // sentences come from the intent.
        titulli = getI.getStringExtra("emri_faqes");
        createArrayLists();
        // Must run after createArrayLists, since the JSON path appends into those lists and both
        // paths fill array_rondom_number.
        checkIfFromPhrases();
        method_called =new Method_called(this);
        fjaletEklikuara = new ArrayList<>();
        teGjithaFjaletEsakta = new ArrayList<>();
        // Sets the row width that krijoButonat wraps against, so it must come before any views are
        // built.
        width =getWidth();
        createAnimations();
        // Shuffling before shuffleArrays decides which sentence is asked first.
        Collections.shuffle(array_rondom_number);
        // Builds the first question's word arrays and, inside it, the slot row via
        // krijoButonat(true); leftM and topM are still 0 at that point.
        shuffleArrays();
        // Reset so the word buttons start at the top left of their own container rather than after
        // the slot row's last position.
        leftM=0;
        topM=0;
        krijoButonat(false);

        // The "shared_name" extra must be present, since equalsIgnoreCase is called on it
        // directly. Audio files are used only when the source isn't "online" and text_to_sound_app
        // isn't "po"; otherwise the target sentence is spoken at once.
        if (!getI.getStringExtra("shared_name").equalsIgnoreCase("online")
                && !getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
            // The raw resource is looked up by the name stored in the audio list for the current
            // sentence.
            sound_click = MediaPlayer.create(FormuloFjalin_level.this, getResources().getIdentifier(array_fjalet_audio.get(array_rondom_number.get(count_fjala_pozicioni)), "raw", getPackageName()));
        }else{
            method_called.text_to_speach(array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)));
        }
        audioListener();

        appActionBar = new AppActionBar(FormuloFjalin_level.this,findViewById(R.id.backButton),findViewById(R.id.activityTitle),
                titulli,findViewById(R.id.shareButton),reklamat,false);

        // The answer popup gets the full target sentence for the current question; next_question
        // refreshes it.
        appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)));
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(FormuloFjalin_level.this);
        reklamat.loadBanner();
    }

    private void getViewsById() {
        fjaliaEkrijuar = findViewById(R.id.fjaliaQeDoTeKrijohet);
        fjaliteContainer = findViewById(R.id.wordsContainer);
        relativi_kryesor = findViewById(R.id.relativi_kryesor);

        fjalia = findViewById(R.id.fjalia);


    }

    private void createArrayLists() {
        array_fjalet_shqip = new ArrayList<>();
        array_fjalet_gjermanisht = new ArrayList<>();
        array_fjalet_audio = new ArrayList<>();
        array_rondom_number = new ArrayList<>();
    }

    private void checkIfFromPhrases() {
        // Without the "fjalet_amtare" list, sentences come from the JSON asset named by "fajlli".
        // The intent path expects three lists of equal length; the index list is sized from the
        // first.
        if (getI.getStringArrayListExtra("fjalet_amtare") ==null){
            getWordsgetWords(getI.getStringExtra("fajlli"));
        }else {
            array_fjalet_shqip = getI.getStringArrayListExtra("fjalet_amtare");
            array_fjalet_gjermanisht = getI.getStringArrayListExtra("fjalet_e_huaja");
            array_fjalet_audio = getI.getStringArrayListExtra("emrat_sound");
            titulli = getI.getStringExtra("kategoria");
            for (int i = 0; i < array_fjalet_shqip.size(); i++) {
                array_rondom_number.add(i);
            }
        }
    }

    private void audioListener() {
        audioButton_cont= findViewById(R.id.audioButton_cont);
        audioButton_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);

                // Same test as in onCreate, inverted, so each tap uses the audio source chosen
                // there.
                if (getI.getStringExtra("shared_name").equalsIgnoreCase("online")
                        || getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                    method_called.text_to_speach(array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)));
                } else {
                    try {
                        // The try catches failures such as sound_click being null when no player
                        // could be created; the error is only printed.
                        sound_click.start();
                        sound_click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // A released player can't be restarted, so after each playback a
                                // fresh one is created for the current sentence, ready for the
                                // next tap.
                                mp.release();
                                sound_click = MediaPlayer.create(FormuloFjalin_level.this,
                                        getResources().getIdentifier(array_fjalet_audio.get(array_rondom_number.get(count_fjala_pozicioni)), "raw", getPackageName()));

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void createAnimations() {
        showButtonAnim = AnimationUtils.loadAnimation(this, R.anim.show_buttonanim);
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_buttonanim);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation);
    }

    private void shuffleArrays() {

        // Splitting on single spaces keeps punctuation attached: "Ich bin hier." gives the slots
        // "Ich", "bin" and "hier.".
        fjalaEsakteEndare = array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)).split(" ");
        // The distractor is chosen by sentence index, not by position, so it never equals the
        // sentence being asked.
        int rond = fjal_rondom(array_rondom_number.get(count_fjala_pozicioni));

        String[] iosifjaletRondome = array_fjalet_gjermanisht.get(rond).split(" ");

        List<String> kompletiFjalive = new ArrayList<String>();
        Collections.addAll(kompletiFjalive, fjalaEsakteEndare);
        Collections.addAll(kompletiFjalive, iosifjaletRondome);
        // For example, target "Ich bin" and distractor "Du gehst" give four buttons in random
        // order.
        Collections.shuffle(kompletiFjalive);
        kompletFjalia = new String[kompletiFjalive.size()];
        kompletFjalia = kompletiFjalive.toArray(kompletFjalia);

        fjalia.setText(array_fjalet_shqip.get(array_rondom_number.get(count_fjala_pozicioni)));
        // Builds only the slot row; the caller builds the word buttons after resetting the
        // margins.
        krijoButonat(true);
    }


    /**
     * Picks the index of the sentence whose words are mixed in as distractors. nextInt(size)
     * gives 0..size-1, so any sentence can come out. The loop retries until the pick differs
     * from nr, so the distractors never come from the sentence being asked. The list needs at
     * least two entries, or no other sentence is left to pick.
     */
    public int fjal_rondom(int nr){
        Random ran = new Random();
        int randomNum = ran.nextInt(array_fjalet_gjermanisht.size());
        while (nr==randomNum){
            randomNum = ran.nextInt(array_fjalet_gjermanisht.size());
        }

        return randomNum;
    }

    public int getWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Screen width in pixels minus 10 dp, used as the row width for wrapping.
        return displayMetrics.widthPixels - convertToDp(10);
    }

    /**
     * Converts a size in dp to whole pixels by display density, truncating, and also stores the
     * result in px. At density 2.0, 10 gives 20.
     */
    public int convertToDp(int paddingSize) {
        px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                paddingSize,
                this.getResources().getDisplayMetrics()
        );
        return px;
    }

    //methods for accessing json file

    public String loadJSONFromAsset(String vendndodhjaJson) {
        String json = null;
        try {
            InputStream is = getAssets().open(vendndodhjaJson);
            // available() is taken as the full asset size, a single read fills the buffer, and the
            // bytes are decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null tells the caller the read failed.
            return null;
        }
        return json;
    }


    /**
     * For a name n, reads "n.json" and the array under key n. Each element needs "shqip",
     * "gjermanisht" and "audio" strings and appends one value to each list plus its position to
     * the index list.
     */
    public void getWordsgetWords(String json_file_name) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(json_file_name + ".json"));
            JSONArray m_jArry = obj.getJSONArray(json_file_name);
            for(int i=0 ; i< m_jArry.length() ; i++){
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String shqip = jo_inside.getString("shqip");
                String gjermanisht = jo_inside.getString("gjermanisht");
                String audio = jo_inside.getString("audio");

                this.array_fjalet_shqip.add(shqip);
                this.array_fjalet_gjermanisht.add(gjermanisht);
                this.array_fjalet_audio.add(audio);
                this.array_rondom_number.add(i);
            }

        } catch (JSONException e) {
            // A JSONException ends the loop; entries read before it stay in the lists.
            e.printStackTrace();
        }
    }

    /**
     * With true, adds one hidden slot per target word to fjaliaEkrijuar; with false, adds one
     * tappable button per shuffled word to fjaliteContainer. Placement follows the shared
     * leftM/topM cursor, so callers reset both first.
     */
    public void krijoButonat(boolean puntocNdarjetenEkrijuaras){

        int paddingSize = convertToDp(5);
        int builder_size = 0;
        int drawable_item = 0;


        if (puntocNdarjetenEkrijuaras == true){
            builder_size = fjalaEsakteEndare.length;
            drawable_item=R.drawable.undeline_bottom;
        }else {
            builder_size = kompletFjalia.length;
            drawable_item=R.drawable.test_buttons;
        }

        for (int i=0;i<builder_size;i++){
            RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView buttons = new TextView(FormuloFjalin_level.this);

            if (puntocNdarjetenEkrijuaras == true){
                buttons.setText(fjalaEsakteEndare[i]);
            }else {
                buttons.setText(kompletFjalia[i]);
                buttons.setTextColor(Color.BLACK);
            }

            // Padding is 10 dp left and right and 15 dp top and bottom, built from the 5 dp unit.
            buttons.setPadding(paddingSize+paddingSize,paddingSize+paddingSize+paddingSize,paddingSize+paddingSize,paddingSize+paddingSize+paddingSize);
            buttons.setTextSize(16);
            buttons.setGravity(Gravity.CENTER);
            buttons.isClickable();
            buttons.setBackgroundResource(drawable_item);
            // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size for its
            // text and padding before it is placed.
            buttons.measure(0,0);
            int buttonWidth=buttons.getMeasuredWidth();
            // When the room left on the row (width minus 20 dp minus leftM) is at most the button
            // width, a new row starts 10 dp lower. Example: width 1060 px, 20 dp = 40 px, leftM
            // 800 leaves 220 px, so a 230 px button wraps. A word wider than a whole row moves
            // down even from leftM 0.
            if (width-convertToDp(20)-leftM<=buttonWidth){
                leftM=0;
                topM=topM+buttons.getMeasuredHeight()+convertToDp(10);
            }

            lp.leftMargin=leftM;
            lp.topMargin=topM;

            buttons.setLayoutParams(lp);

            // Slots sit edge to edge, while word buttons get a 5 dp gap.
            if(puntocNdarjetenEkrijuaras==true){
                leftM=leftM+buttonWidth;
            }else {
                leftM=leftM+buttonWidth+paddingSize;
            }

            if(puntocNdarjetenEkrijuaras==true){
                // Transparent text hides the answer until a correct tap turns the slot text black.
                buttons.setTextColor(Color.TRANSPARENT);
                fjaliaEkrijuar.addView(buttons);

            }else {
                fjaliteContainer.addView(buttons);

            }

            if(puntocNdarjetenEkrijuaras != true){
                buttons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TextView t = (TextView) v;

                            // Once every slot is filled, further taps only flash red for 700 ms,
                            // with no sound, while the next question is pending.
                            if (fjaletEklikuara.size()==teGjithaFjaletEsakta.size()){

                                t.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                                t.setTextColor(Color.WHITE);
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        t.setBackgroundResource(R.drawable.test_buttons);
                                        t.setTextColor(Color.BLACK);
                                    }
                                }, 700);
                            }else {


                                // Both branches end in break, so only the first pass runs. The
                                // expected slot comes from the filled count, not from itemIndex.
                                for (int itemIndex = 0; itemIndex < teGjithaFjaletEsakta.size(); itemIndex++) {

                                    TextView item = (TextView) teGjithaFjaletEsakta.get(itemIndex);
                                    if (itemIndex == 0 && fjaletEklikuara.size() == 0) {
                                        // Matching is by text, so when the distractor sentence
                                        // holds the same word, either button fills the slot.
                                        if (t.getText().equals(item.getText())) {
                                            method_called.correctSound();

                                            item.setTextColor(Color.BLACK);
                                            t.setTextColor(Color.WHITE);
                                            // The tapped button is hidden but keeps its space, so
                                            // the other buttons stay in place.
                                            t.setVisibility(View.INVISIBLE);

                                            item.startAnimation(showButtonAnim);
                                            t.startAnimation(hideButtonAnim);

                                            fjaletEklikuara.add(itemIndex);

                                            // A one-word sentence is complete after this first
                                            // correct tap. The 500 ms delay lets the animations
                                            // play before the views are rebuilt.
                                            if (teGjithaFjaletEsakta.size()==1){
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        next_question();
                                                    }
                                                }, 500);
                                            }

                                        } else {
                                            // A wrong tap flashes the button red for 700 ms, then
                                            // restores its normal look; nothing is counted.
                                            method_called.incorrectSound();
                                            t.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                                            t.setTextColor(Color.WHITE);
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    t.setBackgroundResource(R.drawable.test_buttons);
                                                    t.setTextColor(Color.BLACK);

                                                }
                                            }, 700);
                                        }
                                        break;

                                    } else if (fjaletEklikuara.size() > 0) {
                                        // The expected slot is at the index equal to the filled
                                        // count, so after two correct taps slot 2 must match.
                                        item = (TextView) teGjithaFjaletEsakta.get(fjaletEklikuara.size());
                                        if (t.getText().equals(item.getText())) {
                                            method_called.correctSound();

                                            item.setTextColor(Color.BLACK);
                                            t.setTextColor(Color.WHITE);

                                            item.startAnimation(showButtonAnim);
                                            t.startAnimation(hideButtonAnim);

                                            t.setVisibility(View.INVISIBLE);
                                            // itemIndex is 0 here; the value added doesn't matter,
                                            // since only the list size is read.
                                            fjaletEklikuara.add(itemIndex);

                                            // When the filled count reaches the slot count, the
                                            // sentence is complete and the next question follows
                                            // 500 ms later.
                                            if (fjaletEklikuara.size()==teGjithaFjaletEsakta.size()){
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        next_question();
                                                    }
                                                }, 500);
                                            }

                                        } else {
                                            method_called.incorrectSound();
                                            t.setBackgroundResource(R.drawable.pergjigja_e_pasakte_bg);
                                            t.setTextColor(Color.WHITE);
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    t.setBackgroundResource(R.drawable.test_buttons);
                                                    t.setTextColor(Color.BLACK);

                                                }
                                            }, 700);
                                        }

                                        break;
                                    }
                                }

                            }
                    }

                });
            }
        }

        // Slots are collected by child position, so getChildAt(i) is word i only while
        // fjaliaEkrijuar holds nothing else; next_question empties it before rebuilding.
        if(puntocNdarjetenEkrijuaras==true){
            teGjithaFjaletEsakta = new ArrayList<>();
            for (int i=0;i<fjalaEsakteEndare.length;i++){
                teGjithaFjaletEsakta.add(fjaliaEkrijuar.getChildAt(i));
            }
        }
    }

    public void next_question(){
        count_fjala_pozicioni+=1;
        // Once the position reaches the list size, the run ends with method_called's popup and no
        // views are rebuilt.
        if (array_fjalet_gjermanisht.size()<=count_fjala_pozicioni) {
            method_called.showPopup();
        }else {
            // Old views and both lists are cleared so the new slot row starts at child 0 and the
            // filled count restarts at 0.
            fjaliaEkrijuar.removeAllViews();
            fjaliteContainer.removeAllViews();
            teGjithaFjaletEsakta.clear();
            fjaletEklikuara.clear();

            // Same word-array construction as shuffleArrays, but both layout passes run here, each
            // after a margin reset.
            fjalaEsakteEndare = array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)).split(" ");

            int rond = fjal_rondom(array_rondom_number.get(count_fjala_pozicioni));

            String[] iosifjaletRondome = array_fjalet_gjermanisht.get(rond).split(" ");

            List<String> kompletiFjalive = new ArrayList<String>();
            Collections.addAll(kompletiFjalive, fjalaEsakteEndare);
            Collections.addAll(kompletiFjalive, iosifjaletRondome);
            Collections.shuffle(kompletiFjalive);

            kompletFjalia = new String[kompletiFjalive.size()];

            kompletFjalia = kompletiFjalive.toArray(kompletFjalia);
            fjalia.setText(array_fjalet_shqip.get(array_rondom_number.get(count_fjala_pozicioni)));
            // Each layout pass starts at the top left of its own container; without these resets,
            // the word buttons would continue from the slot row's last position.
            leftM=0;
            topM=0;
            krijoButonat(true);
            leftM=0;
            topM=0;
            krijoButonat(false);

            if (!getI.getStringExtra("shared_name").equalsIgnoreCase("online")
                    && !getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                // The previous player is released before a new one is created for the new
                // sentence.
                if (sound_click != null) sound_click.release();
                sound_click = MediaPlayer.create(FormuloFjalin_level.this, getResources().getIdentifier(array_fjalet_audio.get(array_rondom_number.get(count_fjala_pozicioni)), "raw", getPackageName()));
            }else {
                method_called.text_to_speach(array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)));
            }

            if (count_fjala_pozicioni<array_fjalet_shqip.size()) {
                appActionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),array_fjalet_gjermanisht.get(array_rondom_number.get(count_fjala_pozicioni)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);

        // If reklamat is ready and its popup is ready, the popup is shown and the activity stays
        // open. If ready but no popup is available, the counter is reset and the activity
        // finishes; otherwise it simply finishes.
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


}
