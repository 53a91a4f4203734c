/*
 * Runs a drag-and-drop matching test. Six option cards show words from one list and six choice
 * cards show words from the other, and the user drags an option onto the choice that holds its
 * pair. onCreate loads the word pairs, fills the cards and records their entries in usedOption and
 * usedChoice. The pairs come either from a level's JSON asset, with each entry prefixed by its
 * index, or as they are from intent lists. Each option card's tag holds the pair of its shown
 * word, and ChoiceDragListener counts a drop as correct when the target's text equals that tag.
 * While undrawn entries remain, a correct drop refills both cards with random unused entries;
 * after that, matched cards are only hidden, and the completion popup shows once sakt reaches
 * arrSize.
 */
package com.melnolin.mesogjuhet.Testet.Bashko_Fjalite;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both word lists must hold at least ten entries, since the cards read indexes up to 8 and the
 * first refill draws from indexes 0 to 9.
 */
public class BashkoFjalite_level extends AppCompatActivity {

    private Intent getI;

    private MaterialCardView option1, option2, option3, option4, option5, option6, choice1, choice2, choice3, choice4,
            choice5, choice6;

    private TextView option_1_text, option_2_text, option_3_text, option_4_text, option_5_text, option_6_text, choice_1_text, choice_2_text, choice_3_text,
            choice_4_text, choice_5_text, choice_6_text, levizjettext, sakttext;

    /**
     * numriLevizjeve counts every drop, right or wrong. sakt counts only correct drops.
     */
    private int numriLevizjeve = 0, sakt, randomNumber, arrSize;

    private Random random = new Random();

    /**
     * usedOption and usedChoice hold the full list entries, prefix included, already placed on
     * option and choice cards; the prefix keeps two entries with the same word distinct in the
     * contains checks.
     */
    private ArrayList<String> usedOption, usedChoice, gjermanisht, shqip;

    /**
     * gj, shq and shq1 hold the latest drawn option text, option tag and choice text, stripped of
     * their prefixes when selected is false.
     */
    private String nukeshte, tesakta, gj, shq, shq1, levizjet;
    /**
     * selected is true when the words come from the intent; those entries carry no index prefix,
     * so every place that shows or compares an entry skips the substring call.
     */
    private boolean selected = false;

     Method_called method_called;

     private ReklamatPopupat reklamat;

    int index = 1, index2 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_bashko_fjalit_level);

        getI = getIntent();

        // Must run before the AppActionBar is built, since that constructor receives reklamat.
        setUpAds();

        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), getI.getStringExtra("kategoria"),
                findViewById(R.id.shareButton), reklamat, false);

        // The lists must exist before checkkIfFromePhrases, whose getWords call appends to them.
        createArrayLists();

        nukeshte = getString(R.string.pasakt);
        levizjet = getString(R.string.levizjet);
        tesakta = getString(R.string.tesakta);

        method_called = new Method_called(this);

        // Views are looked up before any text, tag or listener is set on them.
        initOptionsChoices();

        checkkIfFromePhrases();

        setOptionsText();

        setChoiceText();

        setOptionsTag();

        // Records the six entries just placed, so the first refill cannot draw them again.
        addUsedWords();

        createListeners();

    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);

        reklamat.loadBanner();
    }

    private void createArrayLists() {
        sakttext = findViewById(R.id.tesakta);
        levizjettext = findViewById(R.id.levizjet);
        usedOption = new ArrayList<>();
        usedChoice = new ArrayList<>();
        gjermanisht = new ArrayList<>();
        shqip = new ArrayList<>();
    }

    /**
     * On the asset path, the LEVEL extra names both the asset file and the JSON key that holds its
     * array.
     */
    private void checkkIfFromePhrases() {
        if (getI.getStringArrayListExtra("fjalet_amtare") == null) {
            getWords(getI.getStringExtra("LEVEL"));

        }else {
            selected = true;
            shqip = getI.getStringArrayListExtra("fjalet_amtare");
            gjermanisht = getI.getStringArrayListExtra("fjalet_e_huaja");
        }

        // randomNumber is the exclusive upper bound of the index window that refills draw from; it
        // starts at 10 and grows by one per refill until it reaches arrSize.
        arrSize = gjermanisht.size();
        randomNumber = 10;
    }

    /**
     * Options show gjermanisht at indexes 0, 3, 1, 8, 5 and 2; substring(1) drops a one-digit
     * prefix, which fits all of these indexes because they are below 10.
     */
    private void setOptionsText() {
        if (!selected) {
            option_1_text.setText(gjermanisht.get(0).substring(1));
            option_2_text.setText(gjermanisht.get(3).substring(1));
            option_3_text.setText(gjermanisht.get(1).substring(1));
            option_4_text.setText(gjermanisht.get(8).substring(1));
            option_5_text.setText(gjermanisht.get(5).substring(1));
            option_6_text.setText(gjermanisht.get(2).substring(1));
        }else{
            option_1_text.setText(gjermanisht.get(0));
            option_2_text.setText(gjermanisht.get(3));
            option_3_text.setText(gjermanisht.get(1));
            option_4_text.setText(gjermanisht.get(8));
            option_5_text.setText(gjermanisht.get(5));
            option_6_text.setText(gjermanisht.get(2));
        }
    }

    /**
     * Choices show shqip at indexes 2, 5, 1, 4, 7 and 3, a different set from the options. Only
     * indexes 1, 2, 3 and 5 have their pair on both sides at the start, so the options holding 0
     * and 8 and the choices holding 4 and 7 wait for a refill to bring their partner.
     */
    private void setChoiceText() {
        if (!selected) {
            choice_1_text.setText(shqip.get(2).substring(1));
            choice_2_text.setText(shqip.get(5).substring(1));
            choice_3_text.setText(shqip.get(1).substring(1));
            choice_4_text.setText(shqip.get(4).substring(1));
            choice_5_text.setText(shqip.get(7).substring(1));
            choice_6_text.setText(shqip.get(3).substring(1));
        }else {
            choice_1_text.setText(shqip.get(2));
            choice_2_text.setText(shqip.get(5));
            choice_3_text.setText(shqip.get(1));
            choice_4_text.setText(shqip.get(4));
            choice_5_text.setText(shqip.get(7));
            choice_6_text.setText(shqip.get(3));
        }
    }

    /**
     * Each option's tag is the shqip entry at the same index as its shown gjermanisht entry. For
     * example, option2 shows index 3 and is tagged with shqip index 3, which choice6 shows, so
     * dropping option2 on choice6 matches.
     */
    private void setOptionsTag() {
        if (!selected) {
            option1.setTag(shqip.get(0).substring(1));
            option2.setTag(shqip.get(3).substring(1));
            option3.setTag(shqip.get(1).substring(1));
            option4.setTag(shqip.get(8).substring(1));
            option5.setTag(shqip.get(5).substring(1));
            option6.setTag(shqip.get(2).substring(1));
        }else {
            option1.setTag(shqip.get(0));
            option2.setTag(shqip.get(3));
            option3.setTag(shqip.get(1));
            option4.setTag(shqip.get(8));
            option5.setTag(shqip.get(5));
            option6.setTag(shqip.get(2));
        }

    }

    /**
     * Plays the sound and reports the back press to reklamat. If reklamat is ready and its popup
     * is prepared, the popup is shown and the activity stays open. If it is ready but the popup is
     * not prepared, the counter is reset and the activity finishes. Otherwise it just finishes.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();

        reklamat.back_click(this);

        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }

        }else {
            finish();
        }
    }

    /**
     * ChoiceDragListener reads each card's text through getChildAt(0), so each TextView here must
     * be the first child of its card.
     */
    public void initOptionsChoices() {
        option1 = findViewById(R.id.option_1);
        option2 = findViewById(R.id.option_2);
        option3 = findViewById(R.id.option_3);
        option4 = findViewById(R.id.option_4);
        option5 = findViewById(R.id.option_5);
        option6 = findViewById(R.id.option_6);

        option_1_text = findViewById(R.id.option_1_text);
        option_2_text = findViewById(R.id.option_2_text);
        option_3_text = findViewById(R.id.option_3_text);
        option_4_text = findViewById(R.id.option_4_text);
        option_5_text = findViewById(R.id.option_5_text);
        option_6_text = findViewById(R.id.option_6_text);

        choice_1_text = findViewById(R.id.choice_1_text);
        choice_2_text = findViewById(R.id.choice_2_text);
        choice_3_text = findViewById(R.id.choice_3_text);
        choice_4_text = findViewById(R.id.choice_4_text);
        choice_5_text = findViewById(R.id.choice_5_text);
        choice_6_text = findViewById(R.id.choice_6_text);

        choice1 = findViewById(R.id.choice_1);
        choice2 = findViewById(R.id.choice_2);
        choice3 = findViewById(R.id.choice_3);
        choice4 = findViewById(R.id.choice_4);
        choice5 = findViewById(R.id.choice_5);
        choice6 = findViewById(R.id.choice_6);
    }

    /**
     * Option cards are the drag sources and choice cards the drop targets.
     */
    public void createListeners() {

        option1.setOnTouchListener(new ChoiceTouchListener());

        option2.setOnTouchListener(new ChoiceTouchListener());

        option3.setOnTouchListener(new ChoiceTouchListener());

        option4.setOnTouchListener(new ChoiceTouchListener());

        option5.setOnTouchListener(new ChoiceTouchListener());

        option6.setOnTouchListener(new ChoiceTouchListener());

        choice1.setOnDragListener(new ChoiceDragListener());

        choice2.setOnDragListener(new ChoiceDragListener());

        choice3.setOnDragListener(new ChoiceDragListener());

        choice4.setOnDragListener(new ChoiceDragListener());

        choice5.setOnDragListener(new ChoiceDragListener());

        choice6.setOnDragListener(new ChoiceDragListener());
    }

    /**
     * These indexes mirror setOptionsText and setChoiceText; a change there must be made here too,
     * or a refill could place a word that is already on a card.
     */
    public void addUsedWords() {
        usedOption.add(gjermanisht.get(0));
        usedOption.add(gjermanisht.get(3));
        usedOption.add(gjermanisht.get(1));
        usedOption.add(gjermanisht.get(8));
        usedOption.add(gjermanisht.get(5));
        usedOption.add(gjermanisht.get(2));

        usedChoice.add(shqip.get(2));
        usedChoice.add(shqip.get(5));
        usedChoice.add(shqip.get(1));
        usedChoice.add(shqip.get(4));
        usedChoice.add(shqip.get(7));
        usedChoice.add(shqip.get(3));

    }

    /**
     * Reads the asset with one read call into a buffer sized by available() and decodes it as
     * UTF-8; returns null if opening or reading throws IOException.
     */
    public String loadJSONFromAsset(String filename) {
        String json;
        try {
            InputStream inputStream = getAssets().open(filename);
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
     * Expects an object whose key l holds an array of objects with "shqip" and "gjermanisht"
     * strings. Entry i is stored as i followed by the word, so entry 12 gets the two-character
     * prefix "12". The "shqip" field goes into gjermanisht and the "gjermanisht" field into shqip.
     * A JSONException ends the loop, and the entries added so far stay in the lists.
     */
    public void getWords(String l) {

        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset(l + ".json"));
            JSONArray jsonArray = jsonObject.getJSONArray(l);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Each entry is prefixed with its index, stripped again when shown
                String shq = i + object.getString("shqip");
                String gjer = i + object.getString("gjermanisht");

               gjermanisht.add(shq);
               shqip.add(gjer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * On ACTION_DOWN starts a drag with an empty clip and the touched card as local state, which
     * ChoiceDragListener reads back as the dragged option; other touch actions are reported as
     * unhandled.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, shadowBuilder, view, 0);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returning true for every event, ACTION_DRAG_STARTED included, keeps the choice card
     * receiving the later events of the drag, ACTION_DROP among them.
     */
    private class ChoiceDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:

                    break;
                case DragEvent.ACTION_DROP:
                    // v is the choice card this listener was set on, and the local state is the
                    // option card that was passed to startDrag.
                    MaterialCardView choice = (MaterialCardView) v;
                    MaterialCardView option = (MaterialCardView) event.getLocalState();

                    TextView option_text = (TextView) option.getChildAt(0);
                    TextView choice_text = (TextView) choice.getChildAt(0);

                    // While fewer entries have been placed than arrSize, a correct drop refills
                    // the pair of cards; once every entry is placed, correct drops only remove the
                    // cards.
                    if (usedOption.size() < arrSize) {

                        // Compares the choice's shown word with the option's tag,
                        // case-sensitively.
                        if (choice_text.getText().toString().equals(option.getTag().toString())) {
                            numriLevizjeve++;
                            sakt++;
                            method_called.correctSound();
                            levizjettext.setText(levizjet + " " + numriLevizjeve);
                            sakttext.setText(tesakta + " " +sakt);
                            // The choice shows the matched pair as "option - choice" until the
                            // cards are hidden at 500 ms.
                            choice_text.setText(option_text.getText() + " - " + choice_text.getText());
                            try {
                                option.setOnTouchListener(new ChoiceTouchListener());
                                choice.setOnDragListener(new ChoiceDragListener());

                            }catch (NullPointerException exception){
                                exception.printStackTrace();
                            }

                            // Option and choice are drawn independently, so the new choice need
                            // not pair with the new option; its partner may sit on another option
                            // card or still be undrawn.
                            int random_number = random.nextInt(randomNumber);
                            int random_number2 = random.nextInt(randomNumber);
                            // The draw loops end because the window always holds an unused index.
                            // It starts with 10 slots and 6 used, and each refill adds one used
                            // entry and one slot, keeping 4 free until the window reaches arrSize.
                            // From then on, usedOption.size() < arrSize guarantees at least one
                            // free index.
                            while (usedOption.contains(gjermanisht.get(random_number))) {
                                random_number = random.nextInt(randomNumber);
                            }

                            while (usedChoice.contains(shqip.get(random_number2))){
                                random_number2 = random.nextInt(randomNumber);
                            }

                            // Strip the index prefix: one digit below 10, two digits above
                            if (random_number < 10 ){
                                if (!selected) {
                                    gj = gjermanisht.get(random_number).substring(1);
                                    shq = shqip.get(random_number).substring(1);
                                }else {
                                    gj = gjermanisht.get(random_number);
                                    shq = shqip.get(random_number);
                                }
                            }else {
                                if (!selected) {
                                    gj = gjermanisht.get(random_number).substring(2);
                                    shq = shqip.get(random_number).substring(2);
                                }else {
                                    gj = gjermanisht.get(random_number);
                                    shq = shqip.get(random_number);
                                }
                            }

                            if (random_number2 < 10 ){
                                if (!selected) {
                                shq1 = shqip.get(random_number2).substring(1);
                                }else {
                                    shq1 = shqip.get(random_number2);
                                }
                            }else {
                                if (!selected) {
                                shq1 = shqip.get(random_number2).substring(2);
                                }else {
                                    shq1 = shqip.get(random_number2);
                                }
                            }

                            // Grows the window only after the draw, so the next refill can reach
                            // one more index.
                            if (randomNumber < arrSize) {
                                randomNumber++;
                            }

                            // The cards are hidden at 500 ms and refilled and shown again at 700
                            // ms. The refill uses the words drawn for this drop, kept here, since a
                            // later drop within those 700 ms draws new gj, shq and shq1.
                            final String drawn_gj = gj, drawn_shq = shq, drawn_shq1 = shq1;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    option.setVisibility(View.INVISIBLE);
                                    choice.setVisibility(View.INVISIBLE);
                                }
                            }, 500);


                            // Recorded at once rather than in the delayed runnable, so a drop
                            // within the next 700 ms cannot draw the same entries.
                            usedOption.add(gjermanisht.get(random_number));
                            usedChoice.add(shqip.get(random_number2));

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    option_text.setText(drawn_gj);
                                    choice_text.setText(drawn_shq1);
                                    option.setTag(drawn_shq);
                                    option.setVisibility(View.VISIBLE);
                                    choice.setVisibility(View.VISIBLE);
                                }
                            }, 700);

                            index++;

                        } else {
                            // A wrong drop counts as a move but not toward sakt, and the toast
                            // names the attempted pair.
                            method_called.incorrectSound();
                            numriLevizjeve++;
                            levizjettext.setText(levizjet + " " + numriLevizjeve);
                            method_called.show_toast("'" + option_text.getText().toString() + " - " + choice_text.getText().toString() + "' " + nukeshte);

                        }
                    } else {

                            // Unlike the refill branch, this comparison ignores case.
                            if (choice_text.getText().toString().equalsIgnoreCase(option.getTag().toString())) {
                                method_called.correctSound();
                                numriLevizjeve++;
                                sakt++;
                                levizjettext.setText(levizjet + " " + numriLevizjeve);
                                sakttext.setText(tesakta + " " + sakt);
                                // The completion check works out as follows for arrSize 12. Six
                                // correct drops refill cards while usedOption grows from 6 to 12,
                                // and the six pairs left on the board are matched here. The
                                // twelfth correct drop brings sakt to 12 and shows the popup.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sakt == arrSize) {

                                            method_called.showPopup();
                                        }

                                    }
                                }, 500);
                                choice_text.setText(option_text.getText() + " - " + choice_text.getText());
                                option.setOnTouchListener(new ChoiceTouchListener());
                                choice.setOnDragListener(new ChoiceDragListener());

                                // Matched cards are hidden but not refilled, so the board empties
                                // as the last pairs are found.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        option.setVisibility(View.INVISIBLE);
                                        choice.setVisibility(View.INVISIBLE);
                                    }
                                }, 500);
                            } else {
                                method_called.incorrectSound();
                                numriLevizjeve++;
                                levizjettext.setText(levizjet + " " + numriLevizjeve);
                                method_called.show_toast( "'" + option_text.getText().toString() + " - " + choice_text.getText().toString() + "' " + nukeshte );
                            }

                    }

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }
            return true;
        }
    }

}
