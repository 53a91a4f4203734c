/*
 * Runs a sentence-building exercise: a sentence from fjalet is split on spaces into words, each
 * word gets an empty slot in grid and a draggable tile at a random spot in letterContainer, and
 * dropping a tile on a slot with the same word fills it. Sentences and their paired texts come
 * either from two string lists in the launching intent or from a JSON asset named after the level.
 * A wrong drop snaps the tile back and grows a bomb icon, and the sixth wrong drop rebuilds the
 * current sentence. When every slot is filled the next button is enabled, and pressing it draws an
 * unused random sentence until all have been shown.
 */
package com.melnolin.mesogjuhet.Testet.Vendos_FjalitNeVend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Most state lives in fields shared by the setup methods, the touch listener and the answer check,
 * so the current sentence is described together by fjala, fjalaEndare, shkronjat, buttonatLart and
 * usedLetters.
 */
public class Vendos_FjalitNeVend_level extends AppCompatActivity {
    //Views
    private RelativeLayout letterContainer;
    private LinearLayout grid;
    private HorizontalScrollView scrolli;
    MaterialButton nextonclick,translate_button;
    TextView tekstishqip,piket,pytjet,gabimet,gabimetTotal;
    ImageView fotot_gabimeve;

    //Other classes
    private ReklamatPopupat reklamat;
    private AppActionBar actionBar;
    Method_called method_called;
    Random rand;

    //primitives
    public String fjalashqip;
    private String fjala;
    LinearLayout.LayoutParams params;
    public int containerWidth,containerHeight;
    int padding;
    /**
     * Words of the current sentence in order; index i is the tag of slot i and the text of tile i,
     * and its size is what usedLetters must reach to finish the sentence.
     */
    public ArrayList<String> shkronjat = null;
    /**
     * Parallel lists: fjalet.get(n) is the sentence to build and fjaletshqip.get(n) the text shown
     * by the translate button, so both must keep the same order and length.
     */
    public ArrayList<String> fjalet,fjaletshqip;
    /**
     * numrigabimeve counts mistakes in the current attempt and returns to 0 when the sixth one
     * rebuilds the sentence. gabimetTotalCount only resets on the next sentence, which is what
     * withholds the point after six mistakes.
     */
    int fjalacount = 0,numrigabimeve = 0,gabimetTotalCount = 0,numripikeve = 0;
    String[] fjalaEndare;
    private boolean moneyRewarded = false;
    /**
     * Vertical offset built into every tile's top margin: the height of scrolli plus 50dp, set in
     * setUpContainerHeight.
     */
    private int topOffset = 0;

    //preferences
    private SharedPreferences my_money_shared;

    // Dragging code variables
    private int x;
    private int y;
    private int xDelta;
    private int yDelta;
    /**
     * Tile position at ACTION_DOWN; a drop that fills no slot moves the tile back here.
     */
    private float originX = 0,originY = 0;

    //ArreyLists
    private ArrayList<TextView> buttonatLart;
    /**
     * Ids of filled slots, which equal their word index; addLettersToContainer also skips tile
     * indexes found here.
     */
    private ArrayList<Integer> usedLetters;
    /**
     * Indexes into fjalet already drawn, including the first one from setUpArray.
     */
    private ArrayList<Integer> indexeperdorur;

    //Intent
    private Intent getI;
    int numratrondom;

    private int dpTopX;

    //Animations
    private Animation bomb_animacion,animation;

    //other
    DisplayMetrics metrics;
    /**
     * Sizes use the integer division densityDpi / DENSITY_DEFAULT, so 480 dpi gives a factor of 3
     * but 240 dpi truncates to 1.
     */
    int metricsDensityDpi,metricsDensityDefault;




    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_vendos_fjalitnevend_level);
        getI = getIntent();

        setUpAds();
        // getViewsById also sets metricsDensityDefault, which the size formulas divide by, so it
        // must run before addFrameLayouts.
        getViewsById();
        // The lists must exist before checkIfFromPhrases, since getWords appends to them.
        createArrayLists();
        metrics = getResources().getDisplayMetrics();
        metricsDensityDpi = metrics.densityDpi;
        createAnimations();

        method_called = new Method_called(this);
        buttonatLart = new ArrayList<>();

        checkIfFromPhrases();
        // setUpArray fills fjalaEndare and shkronjat, which addFrameLayouts and the delayed tile
        // placement read; with no sentences loaded its nextInt call throws, as the bound must be
        // positive.
        setUpArray();

        addFrameLayouts();
        setUpContainerHeight();
        setUpLetterContainer();

        setButtonsText();
        // usedLetters is still empty here, so the next button starts disabled for any sentence
        // with at least one word.
        if(usedLetters.size() != shkronjat.size()){
            nextonclick.setEnabled(false);
            nextonclick.setAlpha(.7f);
        }

        setUpButtonsListeners();


        // Built last because it needs reklamat and the chosen sentence fjala for the answer popup.
        actionBar = new AppActionBar(this,findViewById(R.id.backButton),findViewById(R.id.activityTitle),getI.getStringExtra("kategoria"),findViewById(R.id.shareButton),reklamat,false);
        actionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),fjala);
    }

    private void setUpAds(){
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }
    private void getViewsById(){
        grid =  findViewById(R.id.gridLayout);
        translate_button = findViewById(R.id.translate_button);
        letterContainer = findViewById(R.id.letterContainer);
        metricsDensityDefault = DisplayMetrics.DENSITY_DEFAULT;
        tekstishqip = findViewById(R.id.tekstishqip);
        piket = findViewById(R.id.piket);
        pytjet = findViewById(R.id.pytjet);
        gabimet = findViewById(R.id.nrGabimeve);
        gabimetTotal = findViewById(R.id.gabimet);
        fotot_gabimeve = findViewById(R.id.gabimetfoto);
        nextonclick = findViewById(R.id.nextonclick);
        scrolli = findViewById(R.id.scrollii);
    }

    private void createAnimations(){
        bomb_animacion = AnimationUtils.loadAnimation(this,R.anim.bomb_animacion);
        animation = AnimationUtils.loadAnimation(this,R.anim.animation);
    }
    private void createArrayLists(){
        fjalet = new ArrayList<>();
        fjaletshqip = new ArrayList<>();
        usedLetters = new ArrayList<>();
        shkronjat = new ArrayList<>();
        indexeperdorur = new ArrayList<>();
    }
    /**
     * An intent carrying the fjalet_amtare list supplies both lists directly; otherwise sentences
     * are read from the asset named by the LEVEL extra.
     */
    private void checkIfFromPhrases(){
        if(getI.getStringArrayListExtra("fjalet_amtare") == null){
            getWords(getI.getStringExtra("LEVEL"));
        }else{
            fjaletshqip = getI.getStringArrayListExtra("fjalet_amtare");
            fjalet = getI.getStringArrayListExtra("fjalet_e_huaja");
        }
    }
    private void setUpLetterContainer(){
        // Sizes are only known after layout; this listener keeps containerWidth and
        // containerHeight current on every layout pass.
        letterContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = letterContainer.getWidth();
                containerHeight = letterContainer.getHeight();
            }
        });

        final Handler handler = new Handler();
        // The 700 ms delay gives the first layout time to set the container size, which
        // addLettersToContainer uses as a random bound; if the width is not larger than a tile,
        // nextInt throws.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addLettersToContainer();
            }
        }, 700);

        letterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the container reshuffles the tiles: removeAllViews also detaches
                // scrolli, so it is put back before new tiles are placed.
                letterContainer.removeAllViews();
                letterContainer.addView(scrolli);
                addLettersToContainer();
            }
        });
    }
    private void setButtonsText(){
        // The counter is 1-based: with fjalacount 0 and 10 sentences it reads 1/10.
        pytjet.setText(getString(R.string.pytjet) + " " + (fjalacount+1) + "/" + fjaletshqip.size());
        gabimetTotal.setText(getString(R.string.gabimet) + " " + numrigabimeve);
        piket.setText(getString(R.string.piket) + " 0");
        gabimet.setText(numrigabimeve + " /6");
    }
    private void setUpButtonsListeners(){
        //Move next onclick
        nextonclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextonclick();
            }
        });

        //Show the translation
        translate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The translation stays visible until nextonclick hides it.
                method_called.playSound();
                tekstishqip.setVisibility(View.VISIBLE);
                tekstishqip.startAnimation(bomb_animacion);
            }
        });
    }

    private void setUpArray(){
        //auto pick word
        rand = new Random();
        // The pick is recorded in indexeperdorur so nextonclick never draws it again.
        numratrondom = rand.nextInt(fjalet.size());
        indexeperdorur.add(numratrondom);
        fjala = fjalet.get(numratrondom);
        fjalaEndare = splitWord(fjala);
        for(int i = 0; i < fjalaEndare.length; i++){
            shkronjat.add(fjalaEndare[i]);
        }

        fjalashqip = fjaletshqip.get(numratrondom);
        tekstishqip.setText(fjalashqip);
    }
    /**
     * Splitting on single spaces means two spaces in a row yield an empty word, which then gets
     * its own slot and tile.
     */
    public String[] splitWord(String word){
        return word.split(" ");
    }
    private void setUpContainerHeight(){
        // The container is topOffset plus 210dp tall and sits below translate_button and
        // tekstishqip plus 60dp; these read the views' layout-param heights, not measured sizes.
        topOffset = scrolli.getLayoutParams().height + method_called.convertToDp(50);
        RelativeLayout.LayoutParams parMM = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parMM.height = topOffset + method_called.convertToDp(210);
        parMM.topMargin = translate_button.getLayoutParams().height + method_called.convertToDp(60) + tekstishqip.getLayoutParams().height;
        letterContainer.setLayoutParams(parMM);
    }
    private void addFrameLayouts(){
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // Division happens first: at 480 dpi the factor is 480/160 = 3, so padding is 12 px and
        // mar 9 px.
        padding = metricsDensityDpi / metricsDensityDefault * 4;
        int mar = metricsDensityDpi / metricsDensityDefault * 3;

        // One slot per word, each wrapped in its own LinearLayout in grid; the id i and the word
        // as tag are what checkIfCorrect matches a tile against. All slots share the one params
        // object, so they get the same margins.
        for(int i = 0; i < fjalaEndare.length; i++){
            LinearLayout llayout = new LinearLayout(this);

            TextView t = new TextView(this);

            t.setId(i);
            t.setBackgroundResource(R.drawable.vendose_fjalit_underline);
            t.setText("");
            t.setTextColor(getResources().getColor(R.color.titleColor));
            t.setTag(shkronjat.get(i));
            t.setPadding(padding + padding + padding,padding,padding + padding + padding,padding);
            params.leftMargin = mar;
            params.rightMargin = mar;
            t.setLayoutParams(params);
            llayout.addView(t);
            buttonatLart.add(t);
            grid.addView(llayout);
        }
    }
    private void addLettersToContainer(){
        int height = -1;
        int marginX;
        int marginY;

        Random rand = new Random();

        // A tile is created for every word, so a sentence with a repeated word gets two tiles with
        // equal tags.
        int childrens = fjalaEndare.length;
        // Holds the x and then the y of each placed tile in one list, so the closeness test below
        // compares every stored value with both the new x range and the new y range.
        ArrayList<Integer> xpostion = new ArrayList<>();

        for(int i = 0; i < childrens; i++){
            RelativeLayout.LayoutParams parWW = null;

            // On KITKAT and below tiles get RelativeLayout params; above it a fresh
            // LinearLayout.LayoutParams goes into the params field. Either way only leftMargin and
            // topMargin place the tile, and the touch listener reads the tile's params as
            // RelativeLayout params.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                parWW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }


            TextView ti = new TextView(this);
            ti.setId(i);
            ti.setText("" + shkronjat.get(i));
            ti.setTag(shkronjat.get(i));
            ti.setTextColor(getResources().getColor(R.color.titleColor));
            ti.setOnTouchListener(new ChoiceTouchListener());

            // At 320 dpi the factor is 2: padding 10 px, closeness distance 70 px, tile box 120
            // px.
            padding = metricsDensityDpi / metricsDensityDefault * 5;
            int checkerX = metricsDensityDpi / metricsDensityDefault * 35;
            int checkerY = metricsDensityDpi / metricsDensityDefault * 35;

            int width = metricsDensityDpi / metricsDensityDefault * 60;
            height =  metricsDensityDpi / metricsDensityDefault * 60;


            // x lies in [0, containerWidth - width) and y starts at topOffset minus 10dp, below
            // the scroll view; e.g. a 1000 px container with a 120 px tile gives x from 0 to 879.
            int x = rand.nextInt(containerWidth - width);
            int y = rand.nextInt(containerHeight - height) + topOffset - method_called.convertToDp(10);

            // Re-roll the position when it lands too close to an earlier letter
            for(int z = 0; z < xpostion.size(); z++){
                // Each stored value inside [x, x + checkerX] or [y, y + checkerY] triggers one
                // re-roll, and the loop goes on from the next stored value with the new position.
                if((xpostion.get(z) >= x && xpostion.get(z) <= x + checkerX) || (xpostion.get(z) >= y && xpostion.get(z) <= y + checkerY)){
                    x = rand.nextInt(containerWidth - width);
                    y = rand.nextInt(containerHeight - height) + topOffset - method_called.convertToDp(10);
                }
            }

            // An exact repeat of a stored value is pushed on by checker plus 5, e.g. 75 px at
            // factor 2.
            if(xpostion.contains(x)){
                x += (5 + checkerX);
            }
            if(xpostion.contains(y)){
                y += (5 + checkerY);
            }

            xpostion.add(x);
            xpostion.add(y);
            marginX = x;
            marginY = y;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                parWW.leftMargin = marginX;
                parWW.topMargin = marginY;
                ti.setLayoutParams(parWW);
            } else {
                params.leftMargin = marginX;
                params.topMargin = marginY;
                ti.setLayoutParams(params);
                ti.setPadding(padding, 0, padding, 0);
            }

            ti.setBackgroundResource(R.drawable.test_buttons_white);
            ti.setGravity(Gravity.CENTER);

            // Tile i is built but not added when i is in usedLetters, so a reshuffle leaves out
            // tiles matching filled slot ids.
            if(!usedLetters.contains(i)){
                letterContainer.addView(ti);
            }
        }
    }


    /**
     * Advances to another sentence; gabimetTotalCount resets here, so the new sentence can earn a
     * point again.
     */
    public void nextonclick(){
        method_called.playSound();
        tekstishqip.setVisibility(View.GONE);
        gabimetTotalCount = 0;

        // The while loop below redraws until it hits an index not yet in indexeperdorur, which
        // exists whenever that list is smaller than fjalet.
        numratrondom = rand.nextInt(fjalet.size());
        // Trace with 3 sentences: onCreate leaves 1 used index, the next two presses load the
        // second and third, and on the third press the list already holds 3 entries, so the else
        // branch shows the toast and popup.
        if(indexeperdorur.size() < fjalet.size()){

            while(indexeperdorur.contains(numratrondom)){
                numratrondom = rand.nextInt(fjalet.size());
            }
            indexeperdorur.add(numratrondom);

            // Disabled again until checkIfCorrect sees every slot filled.
            nextonclick.setEnabled(false);
            nextonclick.setAlpha(.7f);
            fotot_gabimeve.setImageResource(R.drawable.bashko_fjalet_tick);

            numrigabimeve = 0;
            gabimetTotal.setText(getString(R.string.gabimet) + " 0");
            gabimet.setText("0/6");

            usedLetters.clear();
            fjalacount++;

            if(fjalet.size() != fjalacount){
                fjala = fjalet.get(numratrondom);
                fjalashqip = fjaletshqip.get(numratrondom);
                fjalaEndare = splitWord(fjala);
                tekstishqip.setText(fjalashqip);

                // Old slots and tiles are removed and scrolli re-added before the new ones are
                // built; tiles are placed at once since the container size is already known.
                grid.removeAllViews();
                letterContainer.removeAllViews();
                letterContainer.addView(scrolli);

                shkronjat.clear();
                for(int i = 0; i < fjalaEndare.length; i++){
                    shkronjat.add(fjalaEndare[i]);
                }

                addFrameLayouts();
                addLettersToContainer();
                setUpContainerHeight();

                pytjet.setText(getString(R.string.pytjet) + " " + (fjalacount+1) + "/" + fjaletshqip.size());

                if(fjalacount < fjalet.size()){
                    actionBar.setUpAnswerPopup(findViewById(R.id.showAnswer),fjala);
                }



            }
        }else{
            method_called.show_toast(getString(R.string.skafjalme));
            method_called.showPopup();
        }
    }

    /**
     * Reads the whole asset <level>.json with one read sized by available() and decodes it as
     * UTF-8; returns null when the asset can't be opened or read.
     */
    public String loadJSONFromAsset(String curent_level) {
        String json = null;
        try {
            InputStream is = getAssets().open(curent_level+".json");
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
     * Expects an object whose key equals the level name and holds an array of objects with
     * gjermanisht and shqip strings; a JSONException ends the loop and keeps what was added so
     * far.
     */
    public void getWords(String curent_level){
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(curent_level));
            JSONArray m_jArry = obj.getJSONArray(curent_level);

            for(int o = 0; o < m_jArry.length(); o++){
                JSONObject jo_inside = m_jArry.getJSONObject(o);
                String german = jo_inside.getString("gjermanisht");
                String albanian = jo_inside.getString("shqip");
                String[] img = splitWord(german);

                // Only sentences of three or more space-separated words are kept, and both lists
                // grow together so their indexes stay paired.
                if(img.length >= 3){
                    fjaletshqip.add(albanian);
                    fjalet.add(german);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on ACTION_UP and compares the dropped tile's window position with that of each TextView
     * in buttonatLart.
     */
    private void checkIfCorrect(View view){
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        int correct = 0;
        int[] slotLocation = new int[2];
        int[] wordLocation = new int[2];
        // Tolerances are raw pixels, not dp: the tile's center must fall from 20 px left to 50 px
        // right of a slot's left edge and from 50 px above to 50 px below its top. E.g. tile x
        // 100, width 80, center 140; a slot at x 130 gives 110 to 180, so it passes.
        int maxi = 50,mini = -20;

        view.getLocationInWindow(wordLocation);
        // bringToFront keeps the dropped tile drawn above the other tiles.
        view.bringToFront();
        TextView shkronjaNeTeksht;

        for(int i = 0; i < buttonatLart.size(); i++){
            shkronjaNeTeksht = buttonatLart.get(i);
            shkronjaNeTeksht.getLocationInWindow(slotLocation);

            if (wordLocation[0] + (measuredWidth / 2) >= slotLocation[0] + mini && wordLocation[0] + (measuredWidth / 2) <= slotLocation[0] + maxi){
                if (wordLocation[1] + (measuredHeight / 2) >= slotLocation[1] - 50 &&wordLocation[1] + (measuredHeight / 2) <= slotLocation[1] + maxi) {
                    // Repeated words have equal tags, so one drop can fill every empty matching
                    // slot under the word; a slot already filled is skipped, and each fill adds to
                    // usedLetters and correct.
                    if(view.getTag().equals(shkronjaNeTeksht.getTag()) && !usedLetters.contains(shkronjaNeTeksht.getId())){
                        view.setVisibility(View.INVISIBLE);

                        shkronjaNeTeksht.setText(shkronjaNeTeksht.getTag().toString());

                        usedLetters.add(shkronjaNeTeksht.getId());

                        // Sentence complete: the next button is enabled, and a point is given only
                        // if fewer than six mistakes were made since this sentence began.
                        if(usedLetters.size() == shkronjat.size()){
                            nextonclick.setEnabled(true);
                            nextonclick.setAlpha(1f);

                            if(gabimetTotalCount < 6){
                                numripikeve++;
                                piket.setText(getString(R.string.piket) + " " + numripikeve);
                            }
                        }
                        correct++;
                    }
                }
            }
        }

        // Any fill counts as correct; otherwise the tile returns to where ACTION_DOWN found it and
        // a mistake is counted.
        if(correct > 0) {
            method_called.correctSound();
        } else {
            view.setX(originX);
            view.setY(originY);
            // incorrectAnswer plays the incorrect sound.
            incorrectAnswer();

        }
    }
    /**
     * Each mistake raises both counters: numrigabimeve drives the x/6 label and bomb size,
     * gabimetTotalCount the total label and the point check.
     */
    private void incorrectAnswer(){
        method_called.incorrectSound();

        numrigabimeve++;
        gabimetTotalCount++;
        gabimetTotal.setText(getString(R.string.gabimet) + " " + gabimetTotalCount);
        gabimet.setText(numrigabimeve + " /6");

        // The bomb side passed to changeBombSize is convertToDp(16) for the first mistake up to
        // convertToDp(21) for the sixth, times the truncated density factor.
        if(numrigabimeve == 1){
            changeBombSize((method_called.convertToDp(16) * (metricsDensityDpi / metricsDensityDefault)));
        }else  if(numrigabimeve == 2){
            changeBombSize((method_called.convertToDp(17) * (metricsDensityDpi / metricsDensityDefault)));
        }else if(numrigabimeve == 3){
            changeBombSize((method_called.convertToDp(18) * (metricsDensityDpi / metricsDensityDefault)));
        }else if(numrigabimeve == 4){
            changeBombSize((method_called.convertToDp(19) * (metricsDensityDpi / metricsDensityDefault)));
        }else if(numrigabimeve == 5){
            changeBombSize((method_called.convertToDp(20) * (metricsDensityDpi / metricsDensityDefault)));
        }else if(numrigabimeve == 6){
            changeBombSize((method_called.convertToDp(21) * (metricsDensityDpi / metricsDensityDefault)));
            // The sixth mistake rebuilds the same sentence with empty slots and resets
            // numrigabimeve, but gabimetTotalCount stays at 6 or more, so finishing this sentence
            // scores no point.
            resetTest();


            // The bomb shows for 700 ms before the tick image returns; the enlarged size stays as
            // set.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fotot_gabimeve.setImageResource(R.drawable.bashko_fjalet_tick);

                }
            }, 700);
        }
    }

    private void changeBombSize(int dimension){
        fotot_gabimeve.setImageResource(R.drawable.bomb);
        // The existing layout params object is changed in place; nothing else resets it, so the
        // icon keeps the last size until the next change.
        fotot_gabimeve.getLayoutParams().height = dimension;
        fotot_gabimeve.getLayoutParams().width = dimension;


        fotot_gabimeve.startAnimation(bomb_animacion);
    }

    /**
     * Keeps fjala and shkronjat and rebuilds only slots, tiles and the mistake label; scrolli is
     * re-added because removeAllViews detached it.
     */
    private void resetTest(){
        grid.removeAllViews();
        letterContainer.removeAllViews();
        usedLetters.clear();
        addFrameLayouts();
        addLettersToContainer();
        gabimet.setText("0/6");
        numrigabimeve = 0;
        letterContainer.addView(scrolli);
    }


    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);

        // When reklamat is ready and its popup is ready, the popup is shown and the activity stays
        // open; ready without a popup resets the counter and finishes; not ready just finishes.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()){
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
     * Each tile gets its own listener, but xDelta, yDelta and the origin are activity fields, so
     * only one drag is tracked at a time.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    //Camvas X/Y - non snapping
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // The deltas are the finger's distance from the tile's margins, so during MOVE
                    // the tile keeps that offset under the finger instead of jumping its corner to
                    // it.
                    xDelta = X - lParams.leftMargin;
                    yDelta = Y - lParams.topMargin;
                    originX = view.getX();
                    originY = view.getY();
                    letterContainer.invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    //Camvas X + - non snapping
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

                    layoutParams.leftMargin = X - xDelta;
                    // The extra convertToDp(50) lifts the tile above where the margin delta alone
                    // would put it.
                    layoutParams.topMargin = Y - yDelta - method_called.convertToDp(50);
                    layoutParams.rightMargin = 0;
                    layoutParams.bottomMargin = 0;

                    view.setLayoutParams(layoutParams);
                    letterContainer.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    checkIfCorrect(view);
                    break;

                // Other actions, such as ACTION_CANCEL, return false and run no answer check, so
                // the tile stays where it was moved.
                default:
                    return false;
            }
            return true;
        }
    }


}
