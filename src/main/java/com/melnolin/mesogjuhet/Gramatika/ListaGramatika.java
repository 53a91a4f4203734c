/*
 * Shows a list of word pairs, loaded either from a bundled JSON asset or from a JSON array kept in
 * shared preferences, and lets the user hide one column, play every entry aloud, or pick words and
 * start a test activity. onCreate builds the lists and reads the launching intent. It then fills
 * the static alb_words, ger_words and audioFiles lists, which the list adapter, the play-all popup
 * and the tests all read by the same position. Play-all walks indeksat, a play order that the
 * shuffle button can permute, using the static index as its cursor. It speaks through
 * method_called's text-to-speech when the list is online or the text_to_sound_app string equals
 * "po", and otherwise chains raw audio clips 1500 ms apart. Closing the popup, pressing back or
 * destroying the screen sets exit and resets index and shuffled.
 */
package com.melnolin.mesogjuhet.Gramatika;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.PlayAllListAdapter;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Testet.Bashko_Fjalite.BashkoFjalite_level;
import com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar.Duke_ndegjuar_level;
import com.melnolin.mesogjuhet.Testet.Formulo_Fjalin.FormuloFjalin_level;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_level;
import com.melnolin.mesogjuhet.Testet.Text_Speech.TestSpeech;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_level;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaGramatika extends AppCompatActivity {

    /**
     * mediaPlayer holds the clip play-all is on. It is set to null after each clip completes and
     * when the popup is dismissed, and the play button uses that null to tell a fresh start from
     * resuming a paused clip.
     */
    MediaPlayer clickbutton, mediaPlayer, mediaPlayer2;
    private CheckBox chHuaj, chAmtare;
    private TextView fjalaTextview;
    TextView startTestButton, countWords;
    private RelativeLayout anuloSelektimin, mainContainer;
    RelativeLayout relativi_mesearch, relativi_pasearch, contentview;
    SharedPreferences online_share;
    private AppActionBar actionBar;
    private ReklamatPopupat reklamat;
    Method_called method_called;
    MaterialCardView close_search;
    /**
     * These three lists are handed to getJsonWords_search in onCreate, and the search button later
     * passes the same list objects to setUpSearch, so whatever fills them is seen by the search.
     */
    ArrayList<String> fjalet_shqip, fjalet_gjermanisht, audio_fjalet;
    /**
     * Words picked for a test. They are cleared whenever the selection is cancelled, the tests
     * popup closes or the screen pauses outside a test, and their size decides whether those paths
     * reset the list's checkboxes.
     */
    ArrayList<String> fjalet_shqip_selected, fjalet_gjermanisht_selected, audio_fjalet_selected;
    private String fjalaHuaj, fjalaeThene, file;
    EditText edit_search, textInput;
    /**
     * Static, so setUpArrayLists assigns fresh lists on every onCreate before loading; otherwise a
     * second visit would append to the entries of the first.
     */
    public static ArrayList<String> alb_words, ger_words, audioFiles;
    /**
     * Cursor into indeksat for play-all, not a position in the word lists. It is static, so the
     * dismiss, back and destroy paths all set it back to 0 to keep it from carrying into the next
     * popup or instance.
     */
    static int index;
    private GramatikaCustomList adapter;
    private Intent getI;
    private ListView words, lista_searchit;
    PopupWindow popUpWindow;
    ImageView playButton;
    RecyclerView mRecyclerView;
    private Animation animation;
    /**
     * True stops the text-to-speech polling and the delayed next-clip step from advancing; each
     * play press that turns playing on clears it again.
     */
    boolean exit = false;
    // Runs the text-to-speech polling and the delayed next-clip step, so both can be cancelled.
    Handler h = new Handler();
    /**
     * The two hide flags are still false when handed to the adapter; later hiding goes through the
     * static flags that the checkbox handlers set.
     */
    boolean fshiheGjuheneHuaj, fshiheGjuheneAmtare, allTextIsPlaying = false, shuffled = false;
    private ArrayList<String> fjaetEthena;
    private String emriFaqes;
    private int pos;
    /**
     * Holds index at the moment shuffle is turned on, so turning it off puts the cursor back where
     * it was.
     */
    int currentIndex = 0;
    /**
     * Play order as positions into alb_words. Each opening of play-all rebuilds it as 0, 1, 2, and
     * so on, and the shuffle button permutes it in place.
     */
    private ArrayList<Integer> indeksat;
    /**
     * Set when the tests popup is opened, so onPause leaves the selection and the popup alone
     * while a test activity covers this screen; only playAllButtonClick sets it back to false.
     */
    private boolean isTesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fjalit_gramatika_numrat);
        method_called = new Method_called(this);

        // Order matters. The lists must exist before createListView fills them; getViewsById reads
        // the title and finds the views the later steps use; and setUpAds creates reklamat before
        // it is handed to AppActionBar.
        setUpArrayLists();
        getViewsById();
        setUpAds();


        // The title passed here is emriFaqes as resolved in getViewsById, and reklamat is the same
        // object onBackPressed consults.
        actionBar = new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                emriFaqes,
                findViewById(R.id.shareButton),
                reklamat,
                true);

        method_called.createTranslator(
                findViewById(R.id.translateButtonBar),
                findViewById(R.id.translateTextContainer),
                mainContainer);
        // The translator panel with its input is built by createTranslator, so the input is looked up after it.
        textInput = findViewById(R.id.textInputButton);

        createSearchButton();

        // Runs after getViewsById because it needs getI and the words ListView, and it is what
        // fills the static word lists that play-all and the tests read.
        createListView();

        method_called.getJsonWords_search(
                fjalet_shqip,
                fjalet_gjermanisht,
                audio_fjalet);

        createCloseSearchButton();
    }

    /**
     * Every list, including the static ones, gets a new empty instance here.
     */
    private void setUpArrayLists() {
        fjalet_gjermanisht = new ArrayList<>();
        fjalet_shqip = new ArrayList<>();
        audio_fjalet = new ArrayList<>();
        fjalet_shqip_selected = new ArrayList<>();
        fjalet_gjermanisht_selected = new ArrayList<>();
        audio_fjalet_selected = new ArrayList<>();
        alb_words = new ArrayList<>();
        ger_words = new ArrayList<>();
        audioFiles = new ArrayList<>();
        indeksat = new ArrayList<>();
    }

    private void getViewsById() {
        online_share = getSharedPreferences("gramatika_online", MODE_PRIVATE);
        getI = getIntent();
        // The shared_name extra picks the source, and it must be present because toString is
        // called on it. For "online" (in any case), emri_faqes is a key into the gramatika_online
        // preferences whose stored value becomes the title, or "" if absent; otherwise the extra
        // itself is the title.
        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")) {
            emriFaqes = online_share.getString(getI.getStringExtra("emri_faqes"), "");
        } else {
            emriFaqes = getI.getStringExtra("emri_faqes");
        }
        words = findViewById(R.id.listaFjaleve);
        edit_search = findViewById(R.id.edit_search);
        relativi_mesearch = findViewById(R.id.relativi_mesearch);
        relativi_pasearch = findViewById(R.id.relativi_pasearch);
        contentview = findViewById(R.id.contentview);
        close_search = findViewById(R.id.close_search);
        // The search header starts hidden; the search button shows it and the close-search button
        // hides it again.
        relativi_mesearch.setVisibility(View.GONE);
        anuloSelektimin = findViewById(R.id.anulo_selektimin);
        countWords = findViewById(R.id.count_words);
        lista_searchit = findViewById(R.id.lista_searchit);
        mainContainer = findViewById(R.id.fjalet);
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Swaps the normal header for the search header, focuses the field and lets the action bar
     * wire the search list to the three search lists. The click animation is loaded in
     * createListView, which runs before any click can happen.
     */
    private void createSearchButton() {
        findViewById(R.id.searchButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        method_called.playSound();
                        v.startAnimation(animation);
                        edit_search.requestFocus();
                        relativi_pasearch.setVisibility(View.GONE);
                        relativi_mesearch.setVisibility(View.VISIBLE);
                        actionBar.setUpSearch(lista_searchit, edit_search,
                                fjalet_shqip, fjalet_gjermanisht, audio_fjalet);
                    }
                });
    }

    private void createListView() {

        clickbutton = MediaPlayer.create(this, R.raw.clickbutton);
        // For asset lists this is the asset base name without ".json"; for online lists it is the
        // preferences key holding the JSON array.
        file = getI.getStringExtra("fajlli");
        // Placeholder boxes, so each hide handler can call setChecked on the other box before that
        // box has been clicked; the handlers replace them with the clicked view.
        chAmtare = new CheckBox(this);
        chHuaj = new CheckBox(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation);

        // Online lists come from preferences through get_online_word, which fills only alb_words
        // and ger_words. A JSONException is printed, and the lists keep whatever entries were
        // added before it.
        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")) {
            try {
                get_online_word();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else getWords(file);


        //this is the list view with every words
        adapter = new GramatikaCustomList(
                this,
                alb_words,
                ger_words,
                audioFiles,
                getI.getStringExtra("shared_name"),
                fshiheGjuheneHuaj,
                fshiheGjuheneAmtare);
        // The adapter receives the static word lists themselves, so play-all and the tests see the
        // same entries the list shows.
        words.setAdapter(adapter);
    }

    /**
     * Reverses the search button: restores the normal header, releases mediaPlayer2 if it is set,
     * and hides the soft keyboard using contentview's window token.
     */
    private void createCloseSearchButton() {
        close_search.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        method_called.playSound();
                        relativi_mesearch.setVisibility(View.GONE);
                        relativi_pasearch.setVisibility(View.VISIBLE);
                        if (mediaPlayer2 != null) {
                            mediaPlayer2.release();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                contentview.getWindowToken(), 0);
                    }
                });
    }

    /**
     * Clearing isTesting here makes onPause dismiss the play-all popup and reset any selection
     * when the app is left.
     */
    public void playAllButtonClick(View caller) {
        isTesting = false;
        playAllPopup();
    }

    /**
     * Builds a full-screen popup that plays every entry. indeksat is rebuilt first to the identity
     * order, so for three words it becomes 0, 1, 2. This matches shuffled, which dismissal always
     * resets to false.
     */
    public void playAllPopup() {
        indeksat.clear();
        for (int i = 0; i < alb_words.size(); i++) {
            indeksat.add(i);
        }

        // The popup is sized to the display's pixel width and height and shown centred over this
        // local mainContainer, which shadows the field of the same name.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        RelativeLayout mainContainer = findViewById(R.id.fjalet);

        // Drawables are looked up by name at run time; the same lookup is repeated wherever the
        // play button switches between its play and pause images.
        int playButtonDrawable = getResources().getIdentifier(
                "drawable/play_button",
                null,
                getPackageName());

        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_play_te_gjitha_fjalite, null);
        playButton = popupView.findViewById(R.id.playAllButton);
        playButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                        getResources(),
                        playButtonDrawable, null));

        int shuffleButtonDrawable = getResources().getIdentifier(
                "drawable/shuffle_icon",
                null,
                getPackageName());
        ImageView shuffleButton = popupView.findViewById(R.id.shuffleList);
        shuffleButton.setImageDrawable(
                ResourcesCompat.getDrawable(
                        getResources(), shuffleButtonDrawable,
                        null));

        RelativeLayout closePlayAll = popupView.findViewById(R.id.closePlayAll);

        // A horizontal list of the alb_words and ger_words pairs. Every step scrolls it to
        // indeksat.get(index), which is the entry's position in the original order, since this
        // adapter is given the unshuffled lists.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView = popupView.findViewById(R.id.wordList);
        mRecyclerView.setLayoutManager(layoutManager);
        PlayAllListAdapter adapter = new PlayAllListAdapter(this, alb_words, ger_words);
        mRecyclerView.setAdapter(adapter);

        playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(animation);
                        method_called.rrite_volumin();
                        exit = false;
                        // Each press flips allTextIsPlaying, so presses alternate between starting
                        // and stopping; exit is cleared first so a fresh start can advance.
                        allTextIsPlaying = !allTextIsPlaying;
                        // The speech path is taken for online lists or when the text_to_sound_app
                        // string equals "po" (in any case). Online lists carry no audio names, so
                        // they always use speech.
                        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online") ||
                                getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                            // If speech is still going when a press turns playing on, nothing new
                            // starts, yet allTextIsPlaying stays true, so the next press takes the
                            // stop branch.
                            if (allTextIsPlaying) {
                                if (!method_called.getText_speach().isSpeaking() &&
                                        method_called.getText_speach() != null) {
                                    exit = false;
                                    int pauseButtonDrawable = getResources().getIdentifier(
                                            "drawable/pause_button",
                                            null, getPackageName());
                                    playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButtonDrawable, null));
                                    // This first utterance reads through indeksat, as
                                    // tjetra_fjale does.
                                    method_called.text_to_speach(ger_words.get(indeksat.get(index)));
                                    isTTSSpeaking();
                                }
                            } else {
                                int playButtonDrawable = getResources().getIdentifier("drawable/play_button",
                                        null,
                                        getPackageName());
                                playButton.setImageDrawable(
                                        ResourcesCompat.getDrawable(
                                                getResources(), playButtonDrawable, null));
                                exit = true;
                                method_called.getText_speach().stop();
                            }
                        } else {

                            if (allTextIsPlaying) {
                                // Three cases. A loaded but paused clip resumes. No loaded clip
                                // starts the chain at the current entry. A clip that is already
                                // playing leaves only the flipped flag.
                                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                    exit = false;
                                    int pauseButtonDrawable = getResources().getIdentifier(
                                            "drawable/pause_button",
                                            null,
                                            getPackageName());
                                    playButton.setImageDrawable(
                                            ResourcesCompat.getDrawable(
                                                    getResources(),
                                                    pauseButtonDrawable, null));
                                    try {
                                        // A resumed player still carries the completion listener
                                        // attached when it was created, so the chain goes on after
                                        // this clip.
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (mediaPlayer == null) {
                                    // A next-clip step still pending from before a pause is
                                    // dropped, as this starts the chain again.
                                    h.removeCallbacksAndMessages(null);
                                    int pauseButtonDrawable = getResources().getIdentifier(
                                            "drawable/pause_button",
                                            null,
                                            getPackageName());
                                    playButton.setImageDrawable(ResourcesCompat.getDrawable(
                                            getResources(),
                                            pauseButtonDrawable, null));
                                    // The audio name is resolved to a raw resource by name. If the
                                    // resource can't be loaded, create returns null and the
                                    // exception from start is caught and logged by the catch
                                    // below.
                                    int audioFilesId = getResources().getIdentifier(
                                            audioFiles.get(indeksat.get(index)), "raw",
                                            getPackageName());
                                    mediaPlayer = MediaPlayer.create(ListaGramatika.this, audioFilesId);
                                    try {
                                        mediaPlayer.start();
                                        mediaPlayer.setOnCompletionListener(
                                                new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        // Releasing and nulling on completion makes the next
                                                        // step build a new player, and makes a press during
                                                        // the 1500 ms gap take the null branch.
                                                        if(mediaPlayer != null){
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                        }
                                                        // This same listener is attached to each next clip,
                                                        // so the chain runs: clip ends, 1500 ms wait, next
                                                        // clip starts, and it ends the same way.
                                                        final MediaPlayer.OnCompletionListener onc = this;
                                                        h.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // A pause or dismissal during the 1500 ms wait sets
                                                                // exit, so this step does nothing and the chain
                                                                // stops with index unchanged.
                                                                if (!exit) {
                                                                    index++;
                                                                    // With four clips, finishing the fourth takes index
                                                                    // from 3 to 4, which equals the size. Playback then
                                                                    // ends rather than looping: the button, the cursor
                                                                    // and the scroll go back to the start. Asset lists
                                                                    // add one entry to each list per JSON element, so
                                                                    // this size matches alb_words.
                                                                    if (index == audioFiles.size()) {
                                                                        int playButtonDrawable = getResources().getIdentifier(
                                                                                "drawable/play_button",
                                                                                null,
                                                                                getPackageName());
                                                                        playButton.setImageDrawable(
                                                                                ResourcesCompat.getDrawable(
                                                                                        getResources(),
                                                                                        playButtonDrawable,
                                                                                        null));
                                                                        index = 0;
                                                                        allTextIsPlaying = false;
                                                                        exit = true;
                                                                        mRecyclerView.scrollToPosition(0);
                                                                    } else {
                                                                        // The step reads the next position from indeksat, so
                                                                        // a shuffled order is followed while the list still
                                                                        // scrolls to the entry's original place.
                                                                        mRecyclerView.scrollToPosition(indeksat.get(index));
                                                                        int audioFilesId = getResources().getIdentifier(
                                                                                audioFiles.get(indeksat.get(index)),
                                                                                "raw",
                                                                                getPackageName());
                                                                        mediaPlayer = MediaPlayer.create(ListaGramatika.this, audioFilesId);
                                                                        mediaPlayer.start();
                                                                        mediaPlayer.setOnCompletionListener(onc);
                                                                    }
                                                                }
                                                            }
                                                        }, 1500);
                                                    }
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                int playButtonDrawable = getResources()
                                        .getIdentifier("drawable/play_button", null,
                                                getPackageName());
                                playButton.setImageDrawable(
                                        ResourcesCompat.getDrawable(
                                                getResources(), playButtonDrawable,
                                                null));
                                exit = true;
                                try {
                                    if (mediaPlayer != null){
                                        mediaPlayer.pause();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

        shuffleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turning shuffle on saves the cursor and permutes indeksat in place
                        // without moving index, so the following steps read shuffled positions
                        // from the same cursor. Turning it off restores the identity order and the
                        // saved cursor. For example, shuffling at index 2, then playing three more
                        // entries, and unshuffling sets index back to 2.
                        shuffled = !shuffled;
                        if (shuffled) {
                            int shuffleDrawable = getResources()
                                    .getIdentifier("drawable/unshuffle_button", null, getPackageName());
                            shuffleButton.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                            getResources(),
                                            shuffleDrawable, null));

                            currentIndex = index;
                            Collections.shuffle(indeksat);
                        } else {
                            int shuffleDrawable = getResources()
                                    .getIdentifier("drawable/shuffle_icon", null, getPackageName());
                            shuffleButton.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                            getResources(), shuffleDrawable, null));
                            index = currentIndex;
                            indeksat.clear();
                            for (int i = 0; i < alb_words.size(); i++) {
                                indeksat.add(i);
                            }
                        }
                    }
                });

        // Focusable, so the popup takes key input and the back key or a touch outside dismisses
        // it; that runs the dismiss listener below.
        popUpWindow = new PopupWindow(
                popupView,
                width,
                height,
                true);
        popUpWindow.showAtLocation(
                mainContainer,
                Gravity.CENTER,
                0, 0);
        closePlayAll.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popUpWindow.dismiss();
                    }
                });
        popUpWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Every way of closing the popup comes through here. Clearing the handler
                        // ends both the speech polling loop and any pending next-clip step, and
                        // the player is freed so the next opening starts from no loaded clip.
                        allTextIsPlaying = false;
                        index = 0;
                        shuffled = false;
                        exit = true;
                        h.removeCallbacksAndMessages(null);
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Checks every 2000 ms and moves to the next word once TTS is quiet and exit is false. The
     * runnable always posts itself again, even after exit is set. Each play press replaces the
     * running loop, and closing the popup or the screen ends it.
     */
    public void isTTSSpeaking() {
        h.removeCallbacksAndMessages(null);
        h.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Once tjetra_fjale reaches the end it sets exit, so later ticks only post
                        // themselves again without advancing.
                        if (!method_called.getText_speach().isSpeaking() && !exit) {
                            tjetra_fjale();
                        }
                        h.postDelayed(this, 2000);
                    }
                }, 2000);
    }

    /**
     * Advances the speech cursor and speaks the next entry. With three words, moving from index 2
     * gives 3, which equals the size, so the button shows play again, the cursor and the scroll go
     * back to 0, and exit halts the polling.
     */
    public void tjetra_fjale() {
        index++;
        if (index == ger_words.size()) {
            int playButtonDrawable = getResources().getIdentifier("drawable/play_button",
                    null,
                    getPackageName());
            playButton.setImageDrawable(ResourcesCompat.getDrawable(
                    getResources(),
                    playButtonDrawable, null));
            index = 0;
            allTextIsPlaying = false;
            exit = true;
            mRecyclerView.scrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(indeksat.get(index));
            method_called.text_to_speach(ger_words.get(indeksat.get(index)));
        }
    }


    ///we ensure that only one of the languages can be hidden from showing
    public void fshiheGjuheneHuaj(View caller) {
        // Checking this box sets visible and clears fshiheGjuhen on GramatikaCustomList, and
        // unchecks the other box so only one side is hidden at a time. Unchecking it only clears
        // visible.
        chHuaj = (CheckBox) caller;
        if (chHuaj.isChecked()) {
            GramatikaCustomList.visible = true;
            GramatikaCustomList.fshiheGjuhen = false;
            chAmtare.setChecked(false);
        } else if (!chHuaj.isChecked()) {
            GramatikaCustomList.visible = false;
        }
        adapter.notifyDataSetChanged();
    }

    public void fshiheGjuhenAmtare(View caller) {
        // Mirror of fshiheGjuheneHuaj: checking sets fshiheGjuhen, clears visible and unchecks the
        // other box; unchecking only clears fshiheGjuhen.
        chAmtare = (CheckBox) caller;
        if (chAmtare.isChecked()) {
            GramatikaCustomList.fshiheGjuhen = true;
            GramatikaCustomList.visible = false;
            chHuaj.setChecked(false);
        } else if (!chAmtare.isChecked()) {
            GramatikaCustomList.fshiheGjuhen = false;
        }
        adapter.notifyDataSetChanged();
    }

    public void startTestButtonClick(View caller) {
        startTestButton = (TextView) caller;
        // The button's label acts as its state. start_test enters selection mode, sepaku_5_button
        // only repeats the hint toast, and start opens the tests popup. Any other label does
        // nothing.
        String text = startTestButton.getText().toString();
        if (text.equalsIgnoreCase(getString(R.string.start_test))) {
            startTestButton.setText(getString(R.string.sepaku_5_button));
            Toast.makeText(this, getString(R.string.sepaku_5_toast), Toast.LENGTH_SHORT).show();
            // Turns on word selection in the list and shows the cancel control. Its listener is
            // set again on every entry into selection mode, replacing the previous one.
            GramatikaCustomList.selectWords = true;
            adapter.notifyDataSetChanged();
            anuloSelektimin.setVisibility(View.VISIBLE);
            anuloSelektimin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTestButton.setText(getString(R.string.start_test));
                    // Cancelling drops every picked word, clears the list's checkboxes, leaves
                    // selection mode and hides both the cancel control and the counter.
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    GramatikaCustomList.resetCheckbox();
                    GramatikaCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                    v.setVisibility(View.GONE);
                    countWords.setVisibility(View.GONE);
                }
            });

        } else if (text.equalsIgnoreCase(getString(R.string.sepaku_5_button))) {
            startTestButton.setText(getString(R.string.sepaku_5_button));
            Toast.makeText(this, getString(R.string.sepaku_5_toast), Toast.LENGTH_SHORT).show();
        } else if (text.equalsIgnoreCase(getString(R.string.start))) {
            isTesting = true;
            showTestsPopup();
        }
    }

    /**
     * Opens a full-screen popup of test tiles, each launching a test activity with the selected
     * words. Four of the eight tiles are removed from the grid before showing, so only
     * bashkoFjalet, speechTest, selektoFjalen and formulo_fjalin appear.
     */
    private void showTestsPopup() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        final RelativeLayout mainContainer = findViewById(R.id.fjalet);
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_selekto_lojen, null);
        ImageView closeTestsPopup = popupView.findViewById(R.id.closeTestsPopup);
        GridLayout layoutParent = popupView.findViewById(R.id.gridlayout);
        ImageView bashkoFjalet = popupView.findViewById(R.id.bashkoFjalite);
        ImageView speechTest = popupView.findViewById(R.id.speech_test);
        ImageView vendosFjalet = popupView.findViewById(R.id.vendos_fjalet_ne_vend);
        ImageView vendosShkronjat = popupView.findViewById(R.id.vendos_shkronjat_ne_vend);
        ImageView selektoFjalen = popupView.findViewById(R.id.selekto_fjalen);
        ImageView shkruajFjalen = popupView.findViewById(R.id.shkruaj_fjalen);
        ImageView degjoFjalen = popupView.findViewById(R.id.degjo_fjalen);
        ImageView formulo_fjalin = popupView.findViewById(R.id.formulo_fjalin);

        layoutParent.removeView(vendosShkronjat);
        layoutParent.removeView(shkruajFjalen);
        layoutParent.removeView(degjoFjalen);
        layoutParent.removeView(vendosFjalet);

        popUpWindow = new PopupWindow(
                popupView,
                width,
                height,
                true);
        popUpWindow.showAtLocation(
                mainContainer,
                Gravity.CENTER,
                0, 0);
        bashkoFjalet.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tile is disabled, given the tick image and dimmed when clicked, so
                        // a test can be started once per popup opening; the popup stays up behind
                        // the test because isTesting keeps onPause from dismissing it.
                        bashkoFjalet.setEnabled(false);
                        bashkoFjalet.setImageResource(
                                R.drawable.bashko_fjalet_tick);
                        bashkoFjalet.setAlpha(0.7f);
                        goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected,
                                null, getString(R.string.bashko_fjalit), "", BashkoFjalite_level.class);
                    }
                }
        );
        speechTest.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speechTest.setEnabled(false);
                        speechTest.setImageResource(R.drawable.bashko_fjalet_tick);
                        speechTest.setAlpha(0.7f);
                        // Among the tiles shown, only this one passes a level, so only its intent
                        // gets the LEVEL extra; it and formulo_fjalin also pass the audio names.
                        goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected,
                                audio_fjalet_selected, getString(R.string.text_speech), "alfabeti", TestSpeech.class);
                    }
                }
        );
        vendosShkronjat.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vendosShkronjat.setEnabled(false);
                        vendosShkronjat.setImageResource(R.drawable.bashko_fjalet_tick);
                        vendosShkronjat.setAlpha(0.7f);
                        goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, null,
                                getString(R.string.vendos_shkronjat), "", GjejVendineShkronjes_level.class);
                    }
                }
        );

        selektoFjalen.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selektoFjalen.setEnabled(false);
                        selektoFjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                        selektoFjalen.setAlpha(0.7f);
                        goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, null,
                                getString(R.string.permes_checkbox), "", Permes_checkbox_level.class);
                    }
                }
        );


        degjoFjalen.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        degjoFjalen.setEnabled(false);
                        degjoFjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                        degjoFjalen.setAlpha(0.7f);
                        goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected,
                                audio_fjalet_selected, getString(R.string.duke_ndegjuar), "", Duke_ndegjuar_level.class);
                    }
                }
        );

        formulo_fjalin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formulo_fjalin.setEnabled(false);
                        formulo_fjalin.setImageResource(R.drawable.bashko_fjalet_tick);
                        formulo_fjalin.setAlpha(0.7f);
                        goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected,
                                audio_fjalet_selected,
                                getString(R.string.formulo_fjaline), "", FormuloFjalin_level.class);
                    }
                }
        );

        closeTestsPopup.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reset runs before dismiss, so the dismiss listener then finds the
                        // selection empty and only hides the counter. popUpWindow is nulled
                        // afterwards, which keeps onBackPressed and onPause from dismissing it
                        // again.
                        if (fjalet_shqip_selected.size() > 0) {
                            startTestButton.setText(getString(R.string.start_test));
                            fjalet_shqip_selected.clear();
                            fjalet_gjermanisht_selected.clear();
                            audio_fjalet_selected.clear();
                            GramatikaCustomList.resetCheckbox();
                            GramatikaCustomList.selectWords = false;
                            adapter.notifyDataSetChanged();
                        }
                        countWords.setVisibility(View.GONE);
                        anuloSelektimin.setVisibility(View.GONE);
                        popUpWindow.dismiss();
                        popUpWindow = null;
                    }
                }
        );
        popUpWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //this also happens when we click outside of the popup so we need to
                        //make sure that we return everything to its start
                        if (fjalet_shqip_selected.size() > 0) {
                            startTestButton.setText(getString(R.string.start_test));
                            fjalet_shqip_selected.clear();
                            fjalet_gjermanisht_selected.clear();
                            audio_fjalet_selected.clear();
                            anuloSelektimin.setVisibility(View.GONE);
                            GramatikaCustomList.resetCheckbox();
                            GramatikaCustomList.selectWords = false;
                            adapter.notifyDataSetChanged();
                        }
                        countWords.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // index is static and outlives this instance, so it is reset here. Removing the handler's
        // callbacks keeps a pending clip step or speech poll from running after destroy.
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        h.removeCallbacksAndMessages(null);
    }

    /**
     * Packs the selected lists into the intent for the chosen test class. emrat_sound is added
     * only when an audio list is given and LEVEL only when level is not blank, and shared_name is
     * forwarded so the test sees the same source value.
     */
    private void goToTest(ArrayList<String> fjaletShqip,
                          ArrayList<String> fjaletGjermanisht,
                          ArrayList<String> emratSound,
                          String kategoria, String level, Class clas) {
        Intent i = new Intent(getApplicationContext(), clas);
        i.putStringArrayListExtra("fjalet_amtare", fjaletShqip);
        i.putStringArrayListExtra("fjalet_e_huaja", fjaletGjermanisht);
        i.putExtra("kategoria", kategoria);
        i.putExtra("shared_name", getI.getStringExtra("shared_name"));
        if (emratSound != null) {
            i.putStringArrayListExtra("emrat_sound", emratSound);
        }
        if (!level.trim().isEmpty()) {
            i.putExtra("LEVEL", level);
        }
        startActivity(i);

    }


    @Override
    public void onBackPressed() {
        method_called.playSound();
        // Dismissing a showing popup runs its own dismiss listener, which does the play-state
        // cleanup; the resets below also cover the case where no popup is up.
        if (popUpWindow != null && popUpWindow.isShowing()) {
            popUpWindow.dismiss();
        }
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        reklamat.back_click(this);
        // If isReadyToShow is false, the screen finishes at once. If it is true and popupi_gatshem
        // is false, the counter is reset and the screen finishes. Otherwise show_popup is called
        // and the screen is not finished here.
        if (reklamat.isReadyToShow()) {
            if (!reklamat.popupi_gatshem()) {
                reklamat.resetCounter();
                finish();
            } else {
                reklamat.show_popup();
            }
        } else finish();
    }

    public String loadJSONFromAsset(String file) {
        String json = null;
        try {
            InputStream is = this.getAssets().open(file +
                    ".json");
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
     * The asset must hold an object whose array sits under a key equal to the file name. Each
     * element needs shqip, gjermanisht and audio strings, and each adds one entry to all three
     * lists, keeping them aligned by position. A missing key throws, which ends the loop but keeps
     * the earlier entries.
     */
    public void getWords(String file) {
        JSONObject obj;
        try {
            obj = new JSONObject(loadJSONFromAsset(file));
            JSONArray m_jArry = obj.getJSONArray(file);
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String albanian = jo_inside.getString("shqip");
                String germanisht = jo_inside.getString("gjermanisht");
                String audio = jo_inside.getString("audio");
                alb_words.add(albanian);
                ger_words.add(germanisht);
                audioFiles.add(audio);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void get_online_word() throws JSONException {
        // Online lists are stored as a JSON array string in the "gramatika_online" preferences,
        // under the "fajlli" key. A missing key gives "", which makes the JSONArray constructor
        // throw, and createListView catches that.
        JSONArray m_jArry = new JSONArray(online_share.getString(getI.getStringExtra("fajlli"), ""));
        // Each element needs gj_a and gj_h. audioFiles gets nothing here, which is why online
        // lists always play through speech.
        for (int i = 0; i < m_jArry.length(); i++) {
            JSONObject jo_inside = m_jArry.getJSONObject(i);
            String albanian = jo_inside.getString("gj_a");
            String germanisht = jo_inside.getString("gj_h");
            alb_words.add(albanian);
            ger_words.add(germanisht);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Outside a test, leaving the screen clears the selection and dismisses any popup; for
        // play-all, that dismissal stops the chain. While isTesting is set, both are kept so the
        // user comes back to the same state.
        if (!isTesting) {
            if (fjalet_shqip_selected.size() > 0) {
                startTestButton.setText(getString(R.string.start_test));
                fjalet_shqip_selected.clear();
                fjalet_gjermanisht_selected.clear();
                audio_fjalet_selected.clear();
                GramatikaCustomList.resetCheckbox();
                GramatikaCustomList.selectWords = false;
                adapter.notifyDataSetChanged();
            }
            if (popUpWindow != null && popUpWindow.isShowing()) {
                popUpWindow.dismiss();
            }
        }
    }

    /**
     * Uses request code 100, so the result is written to the row last recorded by setFjalenEthene;
     * that method must have been called first. If no recognizer activity exists, a toast is shown
     * instead.
     */
    public void startActivityPopup() {
        //the following method will load a pop up activity so the user will have to speak and insert the text
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.emri_gjuhes_text_speach));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.thuaj_diqka));
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, getString(R.string.nuksupporton_speechrecognition), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 puts the recognized text into the row set by setFjalenEthene and returns.
        // 101 goes on to add the text to textInput. Any other code returns early.
        switch (requestCode) {
            case 100:
                // The first result, which is the top match, is shown in the recorded TextView and
                // stored in GramatikaCustomList.fjaletEthena at the recorded position, then the
                // list is refreshed.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    fjalaeThene = result.get(0);
                    fjalaTextview.setText(fjalaeThene);
                    GramatikaCustomList.fjaletEthena.set(pos, fjalaeThene);
                    adapter.notifyDataSetChanged();
                }
                return;
            case 101:
                break;
            default:
                return;
        }
        // For request 101, an empty field takes the result as is; otherwise the result is appended
        // after a single space. If the field holds one phrase and a second is recognised, it
        // becomes the first phrase, a space, then the second. Either way the cursor moves to the
        // end.
        if (resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (textInput.getText().length() == 0) {
                textInput.setText(result.get(0));
                textInput.setSelection(textInput.length());
            } else {
                textInput.setText(
                        textInput.getText().toString() + " " +
                                result.get(0));
                textInput.setSelection(textInput.length());
            }
        }
    }
    /**
     * Records the TextView and list position that the next request-100 speech result will be
     * written to.
     */
    public void setFjalenEthene(TextView fjalaTextview, String fjalaHuaj, ArrayList<String> fjaetEthena, int pos) {
        this.fjalaTextview = fjalaTextview;
        this.fjalaHuaj = fjalaHuaj;
        this.fjaetEthena = fjaetEthena;
        this.pos = pos;
    }
}
