/*
 * Runs a drag-and-drop spelling exercise: a random sentence is taken from two parallel lists, its
 * native-language text is shown, one row of empty slots is built per space-separated word, and its
 * letters are scattered as draggable buttons below the slots. Each drop goes from
 * ChoiceTouchListener to checkIfCorrect, which fills a nearby empty slot carrying the same
 * character or sends the letter back and counts a mistake through incorrectAnswer. The lists
 * shkronjat, usedLetters, buttonatLart and indexeperdorur are shared state that these methods read
 * and rebuild, so fjalaEndare must be set before the slot rows and container height are built, and
 * containerWidth must be known before letters are scattered. nextonclick moves to a sentence not
 * yet used, and six mistakes on one attempt rebuild the current sentence.
 */
package com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GjejVendineShkronjes_level extends AppCompatActivity {
    public ArrayList<Character> shkronjat = null;
    public String fjalashqip;
    Method_called method_called;
    private Intent getI;
    private AppActionBar actionBar;
    private ReklamatPopupat reklamat;
    DisplayMetrics metrics;
    LinearLayout.LayoutParams params;
    public int containerWidth,containerHeight;
    int padding;
    private RelativeLayout.LayoutParams currentButton;
    int metricsDensityDpi,metricsDensityDefault;
    /**
     * fjalacount counts sentences already moved past; numrigabimeve counts mistakes on the current
     * attempt and drives the bomb size; gabimetTotalCount counts mistakes on the whole sentence
     * and decides whether a point is awarded; numripikeve is the score.
     */
    int fjalacount=0,numrigabimeve=0,gabimetTotalCount=0,numripikeve=0;
    private String fjala;
    String[] fjalaEndare;
    public ArrayList<String> fjalet;
    public ArrayList<String> fjaletshqip;
    private Animation bomb_animacion,animation;

    //Lojica e lekundjes sesamembajtes
    private int xDelta = 0;
    /**
     * xDelta and yDelta hold the offset between the raw touch point and the dragged letter's
     * margins, so the letter keeps the same position relative to the finger while moving.
     */
    private int yDelta = 0;
    int numratrondom;
    /**
     * Height in pixels reserved for the slot rows at the top of letterContainer; scattered letters
     * are placed below it.
     */
    private int topOffset=0;
    Random rand;
    /**
     * Translation of the dragged letter at touch down, used to put it back after a wrong drop.
     */
    private float originX = 0.0f;
    private float originY = 0.0f;

    //Elemants
    MaterialButton nextonclick;
    TextView gabimet,gabimetTotal,tekstishqip,piket,pytjet;
    private ArrayList<Integer> usedLetters,indexeperdorur;
    private RelativeLayout letterContainer,letterContainerCard;
    private LinearLayout grid;
    ImageView fotot_gabimeve;
    private ArrayList<Button> buttonatLart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gjejvendin_shkronjes_level);

        getI = getIntent();

        setUpAds();

        getViewsById();

        createArrayLists();

        metrics = getResources().getDisplayMetrics();
        metricsDensityDpi = metrics.densityDpi;
        metricsDensityDefault = DisplayMetrics.DENSITY_DEFAULT;

        createAnimations();

        checkIfFromPhrases();

        setUpArray();

        setUpContainerHeight();

        addFrameLayouts();

        setUpLetterContainer();

        setButtonsText();

        // At start usedLetters is empty, so the next button is disabled unless the sentence has no
        // draggable letters, as with a sentence made only of spaces and punctuation.
        if (usedLetters.size() != shkronjat.size()) {
            nextonclick.setEnabled(false);
            nextonclick.setAlpha(0.7f);
        }

        nextonclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextonclick();
            }
        });

        actionBar = new AppActionBar(this,findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),getI.getStringExtra("kategoria"),
                findViewById(R.id.shareButton),reklamat,false);

        // The answer popup gets the foreign sentence chosen in setUpArray, so this must run after
        // it.
        actionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),fjala);
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void getViewsById() {
        method_called = new Method_called(this);
        letterContainer = findViewById(R.id.letterContainer);
        tekstishqip = findViewById(R.id.tekstishqip);
        piket = findViewById(R.id.piket);
        pytjet = findViewById(R.id.pytjet);
        gabimet = findViewById(R.id.nrGabimeve);
        gabimetTotal = findViewById(R.id.gabimet);
        fotot_gabimeve = findViewById(R.id.gabimetfoto);
        letterContainerCard = findViewById(R.id.letter_container);
        grid = findViewById(R.id.gridLayout);
        nextonclick = findViewById(R.id.nextonclick);
    }

    private void createArrayLists() {
        fjalet = new ArrayList<>();
        fjaletshqip = new ArrayList<>();
        usedLetters = new ArrayList<>();
        shkronjat = new ArrayList<>();
        indexeperdorur = new ArrayList<>();
        buttonatLart = new ArrayList<>();
    }

    private void createAnimations() {
        bomb_animacion = AnimationUtils.loadAnimation(this,R.anim.bomb_animacion);
        animation = AnimationUtils.loadAnimation(this,R.anim.animation);
    }

    private void checkIfFromPhrases() {
        // Sentences passed in the intent as two parallel lists take precedence; without them the
        // lists are read from the JSON asset named by the LEVEL extra.
        if (getI.getStringArrayListExtra("fjalet_amtare") == null) {
            getWords(getI.getStringExtra("LEVEL"));
        } else {
            fjaletshqip = getI.getStringArrayListExtra("fjalet_amtare");
            fjalet = getI.getStringArrayListExtra("fjalet_e_huaja");
        }
    }

    /**
     * Adds the sentence's draggable letters to shkronjat. Spaces and the punctuation marks , . ! ?
     * are skipped; for "Guten Tag!", this gives 8 letters.
     */
    private void shtoShkronjat(String fjalia) {
        for (int i = 0; i < fjalia.length(); i++) {
            char c = fjalia.charAt(i);
            if (c != ' ' && c != ',' && c != '.' && c != '!' && c != '?') {
                shkronjat.add(c);
            }
        }
    }

    private void setUpArray() {
        rand = new Random();
        // fjalet must not be empty: nextInt(0) throws IllegalArgumentException. The same index is
        // used for fjalet and fjaletshqip, so both lists must line up entry by entry.
        numratrondom = rand.nextInt(fjalet.size());
        // Recording the first index keeps nextonclick from choosing this sentence again.
        indexeperdorur.add(numratrondom);
        shtoShkronjat(fjalet.get(numratrondom));

        fjala = fjalet.get(numratrondom);
        fjalaEndare = splitWord(fjala);

        fjalashqip = fjaletshqip.get(numratrondom);
        tekstishqip.setText(fjalashqip);
    }

    private void setUpLetterContainer() {
        letterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = letterContainer.getWidth();
                // The container width comes from layout, but the height used for scattering is
                // fixed at method_called.convertToDp(200) regardless of the measured size.
                containerHeight = method_called.convertToDp(200);
            }
        });

        // Posted on the container, the delay only starts once it is attached, so its first layout
        // pass has set containerWidth. With a width of 0, the random bound in
        // addLettersToContainer would be negative and nextInt would throw.
        letterContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                addLettersToContainer();
            }
        },700);

        letterContainerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card reshuffles the remaining letters. removeAllViews also removes
                // the slot grid, so the grid is added back before the letters, and
                // addLettersToContainer skips ids already in usedLetters.
                letterContainer.removeAllViews();
                letterContainer.addView(grid);
                addLettersToContainer();
            }
        });
    }

    private void setButtonsText() {
        // The question counter shows fjalacount + 1, so the first sentence reads 1 out of the list
        // size.
        pytjet.setText(getString(R.string.pytjet) + " " + (fjalacount + 1) + "/" + fjaletshqip.size());
        gabimetTotal.setText(getString(R.string.gabimet) + " " + numrigabimeve);
        piket.setText(getString(R.string.piket) + " 0");
        gabimet.setText(numrigabimeve + " /6");
    }

    public String[] splitWord(String fjala) {
        // Splits only on single spaces; punctuation stays attached, so "Guten Tag!" gives the
        // words "Guten" and "Tag!".
        return fjala.split(" ");
    }

    @SuppressLint("WrongConstant")
    private void setUpContainerHeight(){
        // One slot row per word plus one extra row's worth of space: a two-word sentence gives 3 *
        // method_called.convertToDp(40).
        topOffset = (fjalaEndare.length + 1) * method_called.convertToDp(40);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = topOffset + method_called.convertToDp(200);
        // The container starts below the native-language text, using that view's layout height
        // plus a small gap.
        params.topMargin = tekstishqip.getLayoutParams().height + method_called.convertToDp(20);
        letterContainer.setLayoutParams(params);
    }

    private void addFrameLayouts() {
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scale factor metricsDensityDpi / metricsDensityDefault uses integer division: at 480
        // dpi it is 480 / 160 = 3, giving padding 12, but at 420 dpi it is 2.
        padding =  (metricsDensityDpi / metricsDensityDefault) * 4;
        int paddingMeMar = (metricsDensityDpi / metricsDensityDefault) * 2;
        for (int j=0;j<fjalaEndare.length;j++) {
            LinearLayout linearLayout = new LinearLayout(this);
            params2.gravity = Gravity.CENTER;
            params2.topMargin = padding;
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(params2);
            // Each row's weight sum equals the word's length, one unit per slot.
            linearLayout.setWeightSum(fjalaEndare[j].length());
            String currentString = fjalaEndare[j];
            for(int i = 0; i < currentString.length(); i++)
            {
                Button button = new Button(this);
                button.setId(j + i);
                button.setBackgroundResource(R.drawable.alfabeticolor);
                button.setText("");
                button.setTextColor(Color.WHITE);
                // The tag holds the expected character, and checkIfCorrect compares it with the
                // dragged letter's tag. A word like "Tag!" also gets a slot tagged '!'; no
                // draggable letter carries it, because shtoShkronjat skips it, and completion is
                // judged by the number of placed letters, not by filled slots.
                button.setTag(currentString.charAt(i));
                params.leftMargin = paddingMeMar;
                params.rightMargin = paddingMeMar;
                params.topMargin = method_called.convertToDp(2);
                params.bottomMargin = method_called.convertToDp(2);
                params.width = method_called.convertToDp(25);
                params.height = method_called.convertToDp(30);
                button.setLayoutParams(params);
                linearLayout.addView(button);
                // buttonatLart collects every slot in order; checkIfCorrect scans it from the
                // start and fills the first matching empty slot.
                buttonatLart.add(button);
            }
            grid.addView(linearLayout);
        }
    }

    @SuppressLint("WrongConstant")
    private void addLettersToContainer() {
        Random rand = new Random();
        int btnColor = getResources().getColor(R.color.titleColor);
        ArrayList<Integer> nums = new ArrayList<>();
        // Each letter's id is its index in shkronjat, and usedLetters stores those ids, so the
        // placed count can be compared with shkronjat.size().
        for(int i = 0; i < shkronjat.size(); i++) {
            RelativeLayout.LayoutParams lp = null;
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (shkronjat.get(i) == ' ' || shkronjat.get(i) == ',' || shkronjat.get(i) == '.' || shkronjat.get(i) == '?') continue;
            Button b = new Button(this);
            b.setId(i);
            b.setText("" + shkronjat.get(i));
            b.setTag(shkronjat.get(i));
            b.setTextColor(btnColor);
            b.setOnTouchListener(new ChoiceTouchListener());
            //Rregullimi i saktesise se te treguarit te elementit gjate levizjes
            padding =  (metricsDensityDpi / metricsDensityDefault) * 10;
            // Sizes for the overlap check and position range are scaled the same integer way; at
            // scale 3 the overlap band is 105 px and 180 px is kept free at the right and bottom.
            int vijezxtiri = (metricsDensityDpi / metricsDensityDefault) * 35;
            int vijezxpesembedhjet = (metricsDensityDpi / metricsDensityDefault) * 35;
            int vijezshtatedhjete = (metricsDensityDpi / metricsDensityDefault) * 60;
            int gjashteedhjete = (metricsDensityDpi / metricsDensityDefault) * 60;
            // containerWidth must exceed vijezshtatedhjete, or nextInt gets a bound of zero or
            // less and throws. With width 1080 at scale 3, x lies in 0..899.
            int x = rand.nextInt(containerWidth - vijezshtatedhjete);
            // y is shifted down by topOffset so letters fall below the slot rows, inside a band of
            // containerHeight minus the scaled margin.
            int y = topOffset + rand.nextInt(containerHeight - gjashteedhjete);
            for (int j=0;j<nums.size();j++) {
                // nums holds the x and y values of earlier letters in one list, and any stored
                // value falling inside the new x band or y band causes both coordinates to be
                // drawn again. Each check runs once per stored value, so a new draw is not
                // rechecked against earlier entries.
                if ((nums.get(j) >= x && nums.get(j) <= x + vijezxtiri) || (nums.get(j) >= y && nums.get(j) <= y + vijezxpesembedhjet)) {
                    x = rand.nextInt(containerWidth - vijezshtatedhjete);
                    y = topOffset + rand.nextInt(containerHeight - gjashteedhjete);
                }
            }
            // An exact repeat of a stored value is pushed past the band by its width plus 5 px.
            if (nums.contains(x)) {
                x += vijezxtiri + 5;
            }
            if (nums.contains(y)) {
                y += vijezxpesembedhjet + 5;
            }
            nums.add(x);
            nums.add(y);
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
                lp.leftMargin = x;
                lp.topMargin = y;
                lp.width = method_called.convertToDp(25);
                lp.height = method_called.convertToDp(30);
                b.setLayoutParams(lp);
            }else {
                params.leftMargin = x;
                params.topMargin = y;
                params.width = method_called.convertToDp(25);
                params.height = method_called.convertToDp(30);
                b.setLayoutParams(params);
                b.setPadding(0,0,0,0);
            }
            b.setAllCaps(false);
            b.setBackgroundResource(R.drawable.test_buttons_white);
            b.setGravity(Gravity.CENTER);
            // Letters already placed are still positioned but not added, so a reshuffle or rebuild
            // shows only the remaining ones.
            if (!usedLetters.contains(i)) {
                letterContainer.addView(b);
            }
        }
    }

    public void nextonclick(){
        // A new sentence starts with no mistakes, so it can again earn a point.
        gabimetTotalCount = 0;
        numratrondom = rand.nextInt(fjalet.size());
        // All sentences are used once indexeperdorur is as long as the list. With 3 sentences, the
        // first press loads a second one, the second press loads the third, and the third press
        // shows the popup and the toast instead.
        if (indexeperdorur.size() < fjalet.size()) {
            // Draws again until it finds an index not yet used; the size check above guarantees
            // one exists, so the loop ends.
            while (indexeperdorur.contains(numratrondom)) {
                numratrondom = rand.nextInt(fjalet.size());
            }
            indexeperdorur.add(numratrondom);
            nextonclick.setEnabled(false);
            nextonclick.setAlpha(0.7f);
            method_called.playSound();
            fotot_gabimeve.setImageResource(R.drawable.bashko_fjalet_tick);
            numrigabimeve = 0;
            gabimetTotal.setText(getString(R.string.gabimet) + " " + 0);
            gabimet.setText("0" + "/6");
            usedLetters.clear();
            fjalacount++;
            if (fjalet.size() != fjalacount) {
                fjala = fjalet.get(numratrondom);
                fjalashqip = fjaletshqip.get(numratrondom);
                fjalaEndare = splitWord(fjala);

                tekstishqip.setText(fjalashqip);

                // The old slots and letters are removed, and the grid is put back into the
                // container before new slot rows are added to it.
                grid.removeAllViews();
                letterContainer.removeAllViews();
                letterContainer.addView(grid);

                // Only draggable letters are counted, as in setUpArray.
                shkronjat.clear();
                shtoShkronjat(fjala);

                addFrameLayouts();
                // This recomputes topOffset for the new word count, and addLettersToContainer
                // reads it, so this call must come before that one. containerWidth is kept from
                // the first layout.
                setUpContainerHeight();
                addLettersToContainer();

                pytjet.setText(getString(R.string.pytjet) + " " + (fjalacount + 1) + "/" + fjaletshqip.size());

                if (fjalacount<fjaletshqip.size()){
                    actionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),fjala);
                }
            }
        } else {
            method_called.showPopup();
            method_called.show_toast(getString(R.string.skafjalme));
        }
    }

    /*
    Duke lexuar files prej folderit assets dhe marres permbajtjen e tyre ne kete rast te JSON files
    JSON files permbajne te dhenat qe duhen shfaqur ne aplikacion
     */

    @Nullable
    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream is = getAssets().open(file +".json");
            // The whole asset is read in a single read call into a buffer sized by available() and
            // decoded as UTF-8; on an IOException the method returns null.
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

    /*
    Kjo metode permes te dhenat qe merr prej funksionit loadJSONFromAsset i jep vlere vargjeve fjalet dhe fjalet_shqip
     */

    public void getWords(String LEVEL) {
        try {
            // The asset file and the array inside it share the LEVEL name: the top-level object
            // holds, under that key, an array of objects with "gjermanisht" and "shqip" fields.
            JSONObject obj = new JSONObject(loadJSONFromAsset(LEVEL));
            JSONArray fjala_jsonArray = obj.getJSONArray(LEVEL);
            for (int i=0;i<fjala_jsonArray.length();i++) {
                JSONObject fjala_array_level = fjala_jsonArray.getJSONObject(i);
                String fjala_german = fjala_array_level.getString("gjermanisht");
                String fjala_shqip = fjala_array_level.getString("shqip");

                // Both lists are appended at the same step, which keeps a sentence and its
                // translation at the same index. A JSONException stops the loop, and entries read
                // up to then are kept.
                fjaletshqip.add(fjala_shqip);
                fjalet.add(fjala_german);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkIfCorrect(View item){
        int measuredWidth = item.getMeasuredWidth();
        int measuredHeight = item.getMeasuredHeight();
        int[] slotLocation = new int[2];

        int killi =0;
        int letterLocation[] = new int[2];
        // Positions are compared in window coordinates, so slots and letters in different parents
        // can be matched.
        item.getLocationInWindow(letterLocation);
        item.bringToFront();

        for (int i=0;i<buttonatLart.size();i++){
            Button btn = buttonatLart.get(i);
            btn.getLocationInWindow(slotLocation);

            // The letter's center must fall from 50 px left to 70 px right of the slot's left edge
            // and from 30 px above to 70 px below its top edge. A slot at (200, 400) accepts a
            // letter 60 by 70 px at (180, 380), whose center is (210, 415).
            if (letterLocation[0] + measuredWidth/2 >= slotLocation[0] -50 && letterLocation[0] + measuredWidth/2 <= slotLocation[0] +70 && letterLocation[1] + measuredHeight/2 >= slotLocation[1] - 30 && letterLocation[1] + measuredHeight/2 <= slotLocation[1] +70 ) {
                // A letter only fits a still empty slot holding the same character. It fills the
                // first such slot nearby, and its own id is recorded as placed.
                if (item.getTag().equals(btn.getTag()) && btn.getText().length() == 0){
                    item.setVisibility(View.INVISIBLE);
                    btn.setText(btn.getTag().toString());
                    usedLetters.add(item.getId());
                    if (usedLetters.size() == shkronjat.size()){
                        nextonclick.setEnabled(true);
                        nextonclick.setAlpha(1);
                        // A point is awarded only when the whole sentence is finished with fewer
                        // than 6 mistakes in total on it, counted across rebuilds.
                        if (gabimetTotalCount<6) {
                            numripikeve = numripikeve + 1;
                            piket.setText(getString(R.string.piket) + " " + numripikeve);
                        }
                    }
                    killi = killi + 1;
                    break;
                }
            }
        }
        if (killi>0) {
            method_called.correctSound();
        }else {
            // A miss puts the letter back where the drag started and restores the layout params
            // and translation saved on touch down.
            item.setTranslationX(originX);
            item.setTranslationY(originY);
            method_called.incorrectSound();
            item.setLayoutParams(currentButton);
            incorrectAnswer();
        }
    }

    private void incorrectAnswer(){
        // numrigabimeve grows the bomb and is reset by resetTest; gabimetTotalCount stays for the
        // whole sentence until nextonclick.
        numrigabimeve += 1;
        gabimetTotalCount+=1;
        gabimetTotal.setText(getString(R.string.gabimet) + " " + gabimetTotalCount);
        gabimet.setText(numrigabimeve + " /6");

        if (numrigabimeve==1){
            // The bomb grows by one converted unit per mistake, from 16 to 21, multiplied by the
            // integer density scale.
            changeBombSize((method_called.convertToDp(16))*(metricsDensityDpi / metricsDensityDefault));
        }else if (numrigabimeve==2) {
            changeBombSize((method_called.convertToDp(17))*(metricsDensityDpi / metricsDensityDefault));
        }else if (numrigabimeve==3){
            changeBombSize((method_called.convertToDp(18))*(metricsDensityDpi / metricsDensityDefault));
        }else if (numrigabimeve==4){
            changeBombSize((method_called.convertToDp(19))*(metricsDensityDpi / metricsDensityDefault));
        }else if (numrigabimeve==5){
            changeBombSize((method_called.convertToDp(20))*(metricsDensityDpi / metricsDensityDefault));
        }else if (numrigabimeve == 6){
            changeBombSize((method_called.convertToDp(21))*(metricsDensityDpi / metricsDensityDefault));
            // The sixth mistake rebuilds the current sentence from scratch, and the tick image
            // returns 700 ms later, after the bomb animation has started.
            resetTest();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fotot_gabimeve.setImageResource(R.drawable.bashko_fjalet_tick);
                }
            },700);
        }
    }

    private void changeBombSize(int sizeWH){
        fotot_gabimeve.setImageResource(R.drawable.bomb);
        // The size is written straight into the existing layout params, with no new params object
        // set on the view.
        fotot_gabimeve.getLayoutParams().height = sizeWH;
        fotot_gabimeve.getLayoutParams().width = sizeWH;
        fotot_gabimeve.startAnimation(bomb_animacion);
    }

    private void resetTest(){
        // Slots and letters are rebuilt for the same sentence: usedLetters is emptied so every
        // letter is shown again, and the grid is put back into the container after removeAllViews.
        grid.removeAllViews();
        letterContainer.removeAllViews();
        usedLetters.clear();
        addFrameLayouts();
        addLettersToContainer();
        gabimet.setText("0" + "/6");
        numrigabimeve = 0;
        letterContainer.addView(grid);
    }

    /*
    Metoda me te cilen aplikoret queston efekti i zerit dhe e referon prapa ne vend te ndodhene ekranit meparshem
    */

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // When an ad popup is ready it is shown and the activity stays open; otherwise the ad
        // counter is reset and the activity closes. If ads are not ready the activity closes at
        // once.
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

    private final class ChoiceTouchListener implements View.OnTouchListener{
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // Raw screen coordinates are used so the offset stays correct while the view's own
            // position changes.
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            // A copy of the params is saved on touch down so a wrong drop can restore them.
            if (event.getAction() == MotionEvent.ACTION_DOWN) currentButton = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) view.getLayoutParams());
            switch (event.getAction() )
            {
                case MotionEvent.ACTION_DOWN :
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                    originX = view.getTranslationX();
                    originY = view.getTranslationY();
                    letterContainer.invalidate();
                    // Returning true on touch down is needed to receive the move and up events of
                    // the same gesture; other actions return false.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Margins follow the finger using the saved offset. Touch down at raw (300,
                    // 900) with margins (250, 600) gives a delta of (50, 300); a move to (320,
                    // 950) sets left 270 and top 650 minus method_called.convertToDp(50), lifting
                    // the letter above the finger.
                    layoutParams.leftMargin = X - xDelta;
                    layoutParams.topMargin = Y - yDelta - method_called.convertToDp(50);
                    layoutParams.rightMargin = 0;
                    layoutParams.bottomMargin = 0;
                    view.setLayoutParams(layoutParams);
                    letterContainer.invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Only the release position is checked; a letter dropped anywhere that matches
                    // no slot goes back and counts as a mistake.
                    checkIfCorrect(view);
                    return true;
            }
            return false;
        }
    }
}
