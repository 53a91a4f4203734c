/*
 * Shows a list of number, day and month words in two languages and offers search, a translator
 * panel, hiding of either language, a full-screen play-all player and word selection for test
 * activities. The words come from a bundled JSON asset or from JSON stored in shared preferences.
 * onCreate reads the intent, builds the ads and action bar, then fills alb_words, ger_words and
 * audioFiles in step, and these feed both the row adapter and the play-all popup. Play-all walks
 * the indeksat order with bundled clips or text-to-speech, and the static index, exit and handler
 * are shared by click handlers, completion callbacks and lifecycle methods. Selected words live in
 * the three *_selected lists, which are cleared when selection is cancelled, the tests popup
 * closes or the screen pauses outside a test.
 */
package com.melnolin.mesogjuhet.Numrat_Ditet_Muajt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.melnolin.mesogjuhet.Testet.Duke_Shkruar.Duke_shkruar_level;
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

public class ListaNumratDitetMuajt extends AppCompatActivity {
    /**
     * Search lists, separate from the displayed lists: onCreate hands them to method_called and
     * the search button hands them to the action bar's search.
     */
    ArrayList<String> audio_fjalet;
    ArrayList<String> fjalet_gjermanisht;
    ArrayList<String> fjalet_shqip;
    MaterialCardView close_search;
    EditText edit_search;
    private ListView lista_searchit;
    //Speach recognition
    private int pos;
    /**
     * Set by setFjalenEthene before speech recognition starts, so onActivityResult knows which
     * row's text view and position receive the recognised text.
     */
    private TextView fjalaTextview;
    private String fjalaHuaj;
    private ArrayList<String> fjaetEthena;
    private String fjalaeThene;
    //reklamat
    private ReklamatPopupat reklamat;

    //all stuff
    private AppActionBar actionBar;
    private Animation animation;
    private Intent getI;
    private ListView words;
    private String file;
    /**
     * mediaPlayer is the play-all clip player. It is null between clips and after the popup
     * closes, which is how the play button tells a fresh start from a resume.
     */
    MediaPlayer clickbutton, mediaPlayer, mediaPlayer2;
    private NumratDitetMuajtCustomList adapter;
    private RelativeLayout mainContainer, anuloSelektimin;
    private CheckBox chAmtare, chHuaj;

    //fshihe gjuhen
    boolean fshiheGjuheneHuaj;
    boolean fshiheGjuheneAmtare;

    private ArrayList<String> alb_words; // for each row add the alb word
    private ArrayList<String> ger_words; // foreach aaded alb word add tjt is gj word
    private ArrayList<String> audioFiles; //foreach word we have an audio
    Method_called method_called;
    RelativeLayout contentview;
    RelativeLayout relativi_mesearch, relativi_pasearch;

    String emriFaqes;
    SharedPreferences online_share;
    TextView startTestButton;
    TextView countWords;

    //Play all
    boolean exit = false;
    // Runs the text-to-speech polling and the delayed next-clip step, so both can be cancelled.
    Handler handler = new Handler();
    EditText textInput;
    PopupWindow popUpWindow;
    RecyclerView mRecyclerView;
    /**
     * Flipped by each play-button click, and true while the button shows pause. The pending clip
     * step and the TTS poll read exit, not this flag, to decide whether to advance.
     */
    boolean allTextIsPlaying = false;
    boolean shuffled = false;
    /**
     * Holds the play position taken when shuffling starts, so unshuffling can return index to it.
     */
    int currentIndex = 0;
    ImageView playButton;
    /**
     * Play order: entry index of this list gives the word position to play. It holds 0..n-1 in
     * order or a shuffled copy, e.g. three words shuffled to [2, 0, 1] make index 1 play word 0.
     */
    private ArrayList<Integer> indeksat;
    /**
     * Being static, it belongs to the class rather than one screen and would carry over to a new
     * instance, so the dismiss, back and destroy paths all set it to 0.
     */
    static int index;

    /**
     * Words chosen for a test, passed by goToTest to the test activity and emptied whenever
     * selection is cancelled.
     */
    ArrayList<String> audio_fjalet_selected;
    ArrayList<String> fjalet_shqip_selected;
    ArrayList<String> fjalet_gjermanisht_selected;

    /**
     * Set just before the tests popup opens, so the onPause caused by launching a test keeps the
     * selection and popup. Opening play-all sets it back to false.
     */
    private boolean isTesting = false;

    /**
     * Order matters here: getViewById sets emriFaqes, which setTitle and the action bar use, and
     * setUpAds must create reklamat before the action bar receives it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fjalit_gramatika_numrat);
        getViewById();
        setTitle(emriFaqes);
        method_called = new Method_called(this);

        setUpAds();

        actionBar = new AppActionBar(ListaNumratDitetMuajt.this, findViewById(R.id.backButton), findViewById(R.id.activityTitle),
                emriFaqes, findViewById(R.id.shareButton), reklamat, true);

        method_called.createTranslator(findViewById(R.id.translateButtonBar),
                findViewById(R.id.translateTextContainer), mainContainer);
        // The translator panel with its input is built by createTranslator, so the input is looked up after it.
        textInput = findViewById(R.id.textInputButton);

        createSearchButton();
        // Must run before createListView, which appends into alb_words, ger_words and audioFiles
        // and gives them to the adapter.
        createArrayLists();

        createListView();
        method_called.getJsonWords_search(fjalet_shqip, fjalet_gjermanisht,audio_fjalet);

        createCloseSearchButton();
    }

    private void getViewById() {
        // For online lists the intent's emri_faqes is a key into the alfabeti_online preferences,
        // and the title is the stored value, or empty if the key is missing. Otherwise the extra
        // is the title itself.
        online_share = getSharedPreferences("alfabeti_online", MODE_PRIVATE);
        getI = getIntent();
        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")) {
            emriFaqes = online_share.getString(getI.getStringExtra("emri_faqes"), "");
        } else {
            emriFaqes = getI.getStringExtra("emri_faqes");
        }
        words = findViewById(R.id.listaFjaleve);
        lista_searchit = findViewById(R.id.lista_searchit);
        relativi_mesearch = findViewById(R.id.relativi_mesearch);
        relativi_pasearch = findViewById(R.id.relativi_pasearch);
        contentview = findViewById(R.id.contentview);
        close_search = findViewById(R.id.close_search);
        // Search results start hidden. The search button swaps relativi_pasearch for
        // relativi_mesearch, and close_search swaps them back.
        relativi_mesearch.setVisibility(View.GONE);
        anuloSelektimin = findViewById(R.id.anulo_selektimin);
        countWords = findViewById(R.id.count_words);
        mainContainer = findViewById(R.id.fjalet);
        // Placeholder boxes outside the layout keep chAmtare and chHuaj non-null until the real
        // checkboxes are clicked and replace them.
        chAmtare = new CheckBox(ListaNumratDitetMuajt.this);
        chHuaj = new CheckBox(ListaNumratDitetMuajt.this);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation);
    }

    private void createArrayLists() {
        alb_words = new ArrayList<>();
        ger_words = new ArrayList<>();
        audioFiles = new ArrayList<>();
        indeksat = new ArrayList<>();
        edit_search = findViewById(R.id.edit_search);
        fjalet_gjermanisht = new ArrayList<>();
        fjalet_shqip = new ArrayList<>();
        audio_fjalet = new ArrayList<>();

        fjalet_shqip_selected = new ArrayList<>();
        fjalet_gjermanisht_selected = new ArrayList<>();
        audio_fjalet_selected = new ArrayList<>();
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(ListaNumratDitetMuajt.this);
        reklamat.loadBanner();
    }

    private void createListView() {
        clickbutton = MediaPlayer.create(ListaNumratDitetMuajt.this, R.raw.clickbutton);
        // fajlli names the asset, without the .json suffix, for bundled lists, or the preferences
        // key that holds the JSON for online ones.
        file = getI.getStringExtra("fajlli");

        chAmtare = new CheckBox(ListaNumratDitetMuajt.this);
        chHuaj = new CheckBox(ListaNumratDitetMuajt.this);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation);



        // An online parse error is only logged. The adapter is still created, and the list stays
        // empty.
        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")) {
            try {
                get_online_word();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getAllWords(file);
        }

        // The two hide flags go in at their default false, since nothing here assigns them. Later
        // hiding is switched through the adapter's static fields instead.
        adapter = new NumratDitetMuajtCustomList(ListaNumratDitetMuajt.this, alb_words,ger_words,audioFiles,
                getI.getStringExtra("shared_name"),
                fshiheGjuheneHuaj, fshiheGjuheneAmtare);
        words.setAdapter(adapter);
    }

    private void createSearchButton() {
        ImageButton searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                method_called.playSound();
                edit_search.requestFocus();
                relativi_pasearch.setVisibility(View.GONE);
                relativi_mesearch.setVisibility(View.VISIBLE);
                // Search is set up again on every click, with the lists as they are at that
                // moment.
                actionBar.setUpSearch(lista_searchit,edit_search, fjalet_shqip,fjalet_gjermanisht, audio_fjalet);
            }
        });
    }

    private void createCloseSearchButton() {
        close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                relativi_mesearch.setVisibility(View.GONE);
                relativi_pasearch.setVisibility(View.VISIBLE);
                if (mediaPlayer2 != null)
                    mediaPlayer2.release();
                // Focusing edit_search may have opened the keyboard, so it is hidden once the
                // search area is gone.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentview.getWindowToken(), 0);
            }
        });
    }

    /**
     * Play-all opened by the user is not a test, so isTesting goes false and onPause will again
     * dismiss the popup.
     */
    public void playAllButtonClick(View view) {
        isTesting = false;
        playAllPopup();
    }

    public void playAllPopup() {

        // Rebuilt in order on each open, so a shuffle from an earlier popup does not carry over:
        // with five words it becomes [0, 1, 2, 3, 4].
        indeksat.clear();
        for (int i = 0; i < alb_words.size(); i++) {
            indeksat.add(i);
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The popup is sized to the whole display and centred on the word container.
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        //PopupWindow display position
        RelativeLayout viewGroup = findViewById(R.id.fjalet);

        //PlayAll Button
        int playButtonID = getResources().getIdentifier("drawable/play_button", null, getPackageName());
        LayoutInflater layoutInflater
                = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.popup_play_te_gjitha_fjalite, null);
        playButton = container.findViewById(R.id.playAllButton);
        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButtonID, null));

        //Shuffle words
        ImageView shuffleButton;
        int shuffleButtonID = getResources().getIdentifier("drawable/shuffle_icon", null, getPackageName());
        shuffleButton = container.findViewById(R.id.shuffleList);
        shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffleButtonID, null));

        //CLose popup
        RelativeLayout closePlayAll = container.findViewById(R.id.closePlayAll);
        //Word List
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ListaNumratDitetMuajt.this, RecyclerView.HORIZONTAL, false);
        mRecyclerView = container.findViewById(R.id.wordList);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //Adapter
        PlayAllListAdapter mAdapter = new PlayAllListAdapter(ListaNumratDitetMuajt.this, alb_words, ger_words);
        mRecyclerView.setAdapter(mAdapter);

        //Set eventListeners
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animation);
                //play all
                exit = false;
                // Each click flips the state, so the first click plays and the next one pauses.
                allTextIsPlaying = !allTextIsPlaying;
                // Bundled clips are used only for non-online lists when text_to_sound_app is not
                // "po". Online lists load no audio names, so they always take the text-to-speech
                // branch.
                if (!getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online") &&
                        !getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                    //Play Sounds
                    if (allTextIsPlaying) {
                        // A paused player is resumed where it stopped. A null player means no clip
                        // is loaded, so the chain starts again with the clip at the current index.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            exit = false;
                            int pauseButtonID = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButtonID, null));
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mediaPlayer == null) {
                            // A next-clip step still pending from before a pause is dropped, as
                            // this starts the chain again.
                            handler.removeCallbacksAndMessages(null);
                            int pauseButtonID = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButtonID, null));
                            // Clip names are raw resource names resolved at run time, and
                            // indeksat.get(index) maps the play position to the word position.
                            int resID = getResources().getIdentifier(audioFiles.get(indeksat.get(index)), "raw", getPackageName());
                            mediaPlayer = MediaPlayer.create(ListaNumratDitetMuajt.this, resID);
                            try {
                                mediaPlayer.start();
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Each clip's player is released when it finishes and a
                                        // new one is created for the next clip, with a 1500 ms gap
                                        // between clips.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }

                                        // The listener keeps a reference to itself, so every new
                                        // player gets the same listener and the chain goes on.
                                        final MediaPlayer.OnCompletionListener onc = this;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // An exit set by a pause or dismiss during the gap
                                                // stops the next clip. At the end, e.g. with five
                                                // clips, index becomes 5 after the fifth, equals the
                                                // size, and play resets to the first word with the
                                                // play icon.
                                                if (!exit) {
                                                    index++;
                                                    if (index == audioFiles.size()) {
                                                        int playButtonID = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                                                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButtonID, null));
                                                        index = 0;
                                                        allTextIsPlaying = false;
                                                        exit = true;
                                                        mRecyclerView.scrollToPosition(0);
                                                        return;
                                                    }
                                                    mRecyclerView.scrollToPosition(indeksat.get(index));
                                                    int resID = getResources().getIdentifier(audioFiles.get(indeksat.get(index)), "raw", getPackageName());
                                                    mediaPlayer = MediaPlayer.create(ListaNumratDitetMuajt.this, resID);
                                                    mediaPlayer.start();
                                                    mediaPlayer.setOnCompletionListener(onc);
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
                        // Pausing sets exit so the delayed next-clip step does nothing. The player
                        // is paused, not released, so the next click resumes it.
                        int playButtonID = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButtonID, null));
                        exit = true;
                        try {
                            if (mediaPlayer != null)
                                mediaPlayer.pause();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //Text_to_sound
                    if (allTextIsPlaying) {
                        // Speech starts only when the engine is idle, and isTTSSpeaking then polls
                        // so the next word follows once this one is finished.
                        if (!method_called.getText_speach().isSpeaking() && method_called.getText_speach() != null) {
                            exit = false;
                            int pauseButtonID = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButtonID, null));
                            method_called.text_to_speach(ger_words.get(indeksat.get(index)));

                            isTTSSpeaking();
                        }
                    } else {

                        int playButtonID = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButtonID, null));
                        // exit stops the poll from advancing, and stop cuts off the word being
                        // spoken.
                        exit = true;
                        method_called.getText_speach().stop();

                    }
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuffling reorders indeksat in place while index keeps its value, so play
                // continues from the same position in the new order. Unshuffling restores index
                // from currentIndex and rebuilds the list in order. For example, shuffling at
                // index 2 saves 2, and unshuffling later sets index back to 2 even if play has
                // moved on.
                shuffled = !shuffled;
                if (shuffled) {
                    int unshuffleButtonID = getResources().getIdentifier("drawable/unshuffle_button", null, getPackageName());
                    shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), unshuffleButtonID, null));
                    currentIndex = index;
                    Collections.shuffle(indeksat);
                } else {
                    int shuffleButtonID = getResources().getIdentifier("drawable/shuffle_icon", null, getPackageName());
                    shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffleButtonID, null));
                    index = currentIndex;
                    indeksat.clear();
                    for (int i = 0; i < alb_words.size(); i++) {
                        indeksat.add(i);
                    }
                }
            }
        });

        popUpWindow = new PopupWindow(container, width, height, true);
        popUpWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        closePlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpWindow.dismiss();
            }
        });

        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing resets all play state, cancels any pending clip step or TTS poll, and
                // releases the player, so a later open starts fresh at the first word.
                allTextIsPlaying = false;
                index = 0;
                shuffled = false;
                exit = true;
                handler.removeCallbacksAndMessages(null);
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
     * Called with the clicked checkbox, which replaces the placeholder. Checking it sets the
     * adapter's static visible flag, clears fshihGjuhen and unchecks the other box, so only one
     * hiding mode is on at a time. Unchecking only clears visible.
     */
    public void fshiheGjuheneHuaj(View view) {

        chHuaj = (CheckBox) view;
        if (chHuaj.isChecked()) {
            NumratDitetMuajtCustomList.visible = true;
            NumratDitetMuajtCustomList.fshihGjuhen = false;
            chAmtare.setChecked(false);
        } else {
            if (chHuaj.isChecked() == false)
                NumratDitetMuajtCustomList.visible = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors fshiheGjuheneHuaj: checking sets fshihGjuhen, clears visible and unchecks the other
     * box, and unchecking only clears fshihGjuhen.
     */
    public void fshiheGjuhenAmtare(View view) {

        chAmtare = (CheckBox) view;
        if (chAmtare.isChecked()) {
            NumratDitetMuajtCustomList.fshihGjuhen = true;
            NumratDitetMuajtCustomList.visible = false;
            chHuaj.setChecked(false);
        } else {
            if (chAmtare.isChecked() == false)
                NumratDitetMuajtCustomList.fshihGjuhen = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The button text is the state. start_test enters selection mode, sepaku_5_button repeats the
     * hint toast, and start opens the tests popup. Text matching none of the three does nothing.
     */
    public void startTestButtonClick(View view) {

        startTestButton = (TextView) view;
        String startTestText = startTestButton.getText().toString();

        if (startTestText.equalsIgnoreCase(getString(R.string.start_test))) {

            startTestButton.setText(getString(R.string.sepaku_5_button));
            method_called.show_toast(getString(R.string.sepaku_5_toast));

            NumratDitetMuajtCustomList.selectWords = true;
            adapter.notifyDataSetChanged();
            anuloSelektimin.setVisibility(View.VISIBLE);
            // Cancelling selection empties the three selected lists and the adapter's checkboxes,
            // leaves selection mode, and hides this control and the word counter.
            anuloSelektimin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    NumratDitetMuajtCustomList.resetCheckbox();
                    NumratDitetMuajtCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                    view.setVisibility(View.GONE);
                    countWords.setVisibility(View.GONE);
                }
            });

        } else if (startTestText.equalsIgnoreCase(getString(R.string.sepaku_5_button))) {
            startTestButton.setText(getString(R.string.sepaku_5_button));
            method_called.show_toast(getString(R.string.sepaku_5_toast));
        } else if (startTestText.equalsIgnoreCase(getString(R.string.start))) {
            isTesting = true;
            showTestsPopup();
        }
    }

    private void showTestsPopup() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        //PopupWindow display position
        RelativeLayout viewGroup = findViewById(R.id.fjalet);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.popup_selekto_lojen, null);
        //Buttons
        ImageView closePopupButton = container.findViewById(R.id.closeTestsPopup);

        ImageView bashkoFjalet = container.findViewById(R.id.bashkoFjalite);
        GridLayout gridLayout = container.findViewById(R.id.gridlayout);
        ImageView speech_test = container.findViewById(R.id.speech_test);
        ImageView vendos_fjalet_ne_vend = container.findViewById(R.id.vendos_fjalet_ne_vend);
        ImageView vendos_shkronjat = container.findViewById(R.id.vendos_shkronjat_ne_vend);
        ImageView selekto_fjalen = container.findViewById(R.id.selekto_fjalen);
        ImageView shkruaj_fjalen = container.findViewById(R.id.shkruaj_fjalen);
        ImageView degjo_fjalen = container.findViewById(R.id.degjo_fjalen);
        ImageView formulo_fjalin = container.findViewById(R.id.formulo_fjalin);

        // Two games are removed from the grid for this screen, leaving six of the eight tiles
        // found above.
        gridLayout.removeView(vendos_fjalet_ne_vend);
        gridLayout.removeView(formulo_fjalin);

        popUpWindow = new PopupWindow(container, width, height, true);
        popUpWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        bashkoFjalet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tile disables itself and shows a tick after launching, so one popup opens
                // each test at most once.
                bashkoFjalet.setEnabled(false);
                bashkoFjalet.setImageResource(R.drawable.bashko_fjalet_tick);
                bashkoFjalet.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, null
                        , getString(R.string.bashko_fjalit), "", BashkoFjalite_level.class);
            }
        });

        //Text Speach
        speech_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speech_test.setEnabled(false);
                speech_test.setImageResource(R.drawable.bashko_fjalet_tick);
                speech_test.setAlpha(0.7f);
                // Only the speech and listening tests receive the audio names, and only the speech
                // test gets a LEVEL extra.
                goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, audio_fjalet_selected
                        , getString(R.string.text_speech), "alfabeti", TestSpeech.class);
            }
        });

        //Fill in the words
        vendos_shkronjat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                vendos_shkronjat.setEnabled(false);
                vendos_shkronjat.setImageResource(R.drawable.bashko_fjalet_tick);
                vendos_shkronjat.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, null
                        , getString(R.string.vendos_shkronjat), "", GjejVendineShkronjes_level.class);
            }
        });

        selekto_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selekto_fjalen.setEnabled(false);
                selekto_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                selekto_fjalen.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, null
                        , getString(R.string.permes_checkbox), "", Permes_checkbox_level.class);
            }
        });

        shkruaj_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shkruaj_fjalen.setEnabled(false);
                shkruaj_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                shkruaj_fjalen.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, null
                        , getString(R.string.duke_shkruar), "", Duke_shkruar_level.class);
            }
        });

        degjo_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                degjo_fjalen.setEnabled(false);
                degjo_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                degjo_fjalen.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected, fjalet_gjermanisht_selected, audio_fjalet_selected
                        , getString(R.string.duke_ndegjuar), "", Duke_ndegjuar_level.class);
            }
        });

        // Clears the selection only when words are selected, then dismisses. Setting popUpWindow
        // to null makes onBackPressed and onPause skip it afterwards.
        closePopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fjalet_shqip_selected.size() > 0) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    NumratDitetMuajtCustomList.resetCheckbox();
                    NumratDitetMuajtCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                }
                anuloSelektimin.setVisibility(View.GONE);
                popUpWindow.dismiss();
                popUpWindow = null;
            }
        });

        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also runs after the close button and after dismissals from back or onPause, so
                // any way out of this popup clears a selection and hides the word counter.
                if (fjalet_shqip_selected.size() > 0) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    anuloSelektimin.setVisibility(View.GONE);
                    NumratDitetMuajtCustomList.resetCheckbox();
                    NumratDitetMuajtCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                }
                countWords.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the intent for the chosen test class from the selected lists and passes shared_name
     * on. emrat_sound is added only when audiofile is not null, and LEVEL only when lvl is not
     * blank after trimming.
     */
    private void goToTest(ArrayList<String> fjalet_amtare, ArrayList<String> fjalet_huaja
            , ArrayList<String> audiofile, String emri, String lvl, Class test_class) {

        Intent i = new Intent(getApplicationContext(), test_class);
        i.putStringArrayListExtra("fjalet_amtare", fjalet_amtare);
        i.putStringArrayListExtra("fjalet_e_huaja", fjalet_huaja);
        i.putExtra("kategoria", emri);
        i.putExtra("shared_name", getI.getStringExtra("shared_name"));
        if (audiofile != null)
            i.putStringArrayListExtra("emrat_sound", audiofile);
        if (!lvl.trim().isEmpty())
            i.putExtra("LEVEL", lvl);
        startActivity(i);
    }
    /**
     * Polls every 2000 ms and always reschedules itself. It advances only when the speech engine
     * is idle and exit is false, so pausing stops the advancing but not the polling. A new call
     * replaces the running loop, and closing the popup or the screen ends it.
     */
    public void isTTSSpeaking() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!method_called.getText_speach().isSpeaking() && !exit) {
                    tjetra_fjale();
                }
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    /**
     * Advances the play position. When it reaches the word count, e.g. index 5 of five words, play
     * stops, resets to the first word and restores the play icon. Otherwise the strip scrolls to
     * the word and its ger_words entry is spoken.
     */
    public void tjetra_fjale() {
        index++; // shto 1 index

        if (index == ger_words.size()) {
            int playButtonID = getResources().getIdentifier("drawable/play_button", null, getPackageName());
            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButtonID, null));
            index = 0;
            allTextIsPlaying = false;
            exit = true;
            mRecyclerView.scrollToPosition(0);
            return;
        }
        mRecyclerView.scrollToPosition(indeksat.get(index));
        method_called.text_to_speach(ger_words.get(indeksat.get(index)));
    }

    @Override
    public void onBackPressed() {
        // Dismissing an open popup first runs its dismiss listener, and then play state is reset.
        // If isReadyToShow and popupi_gatshem both hold, show_popup runs and the screen does not
        // finish here. If only the first holds, the counter is reset before finishing.
        method_called.playSound();
        if (popUpWindow != null)
            if (popUpWindow.isShowing()) {
                popUpWindow.dismiss();
            }
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        reklamat.back_click(this);
        if (reklamat.isReadyToShow())
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        else finish();

    }

    @Override
    protected void onDestroy() {
        // index is static, so it is reset here too. Removing the handler callbacks stops the TTS
        // poll and any pending clip step once the screen is gone.
        super.onDestroy();

        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        handler.removeCallbacksAndMessages(null);
    }

    /*Get All Words From Assets*/
    public String loadJSONFromAsset(String file) {
        // Reads the whole asset in one read sized by available() and decodes it as UTF-8, with
        // .json appended to the name. Returns null when the asset cannot be opened or read.
        String json = null;
        try {
            InputStream is = getAssets().open(file + ".json");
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

    public void getAllWords(String filename) {
        try {
            //Parse JSONObject
            JSONObject obj = new JSONObject(loadJSONFromAsset(filename));
            // The array sits under a key equal to the file name, e.g. file "numrat" needs
            // {"numrat": [...]}. Each entry adds its shqip, gjermanisht and audio values together,
            // so the three lists stay in step. On a parse error the entries already added remain.
            JSONArray m_jArry = obj.getJSONArray(filename);

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String alb_word = jo_inside.getString("shqip");
                String ger_word = jo_inside.getString("gjermanisht");
                String audio = jo_inside.getString("audio");
                alb_words.add(alb_word);
                ger_words.add(ger_word);
                audioFiles.add(audio);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void get_online_word() throws JSONException {

        // A missing key yields an empty string, which JSONArray rejects with a JSONException that
        // createListView catches. Entries supply only gj_a and gj_h, so audioFiles stays empty for
        // online lists.
        String json = online_share.getString(getI.getStringExtra("fajlli"), "");

        JSONArray jsonArry = new JSONArray(json);
        for (int i = 0; i < jsonArry.length(); i++) {
            JSONObject jo_inside = jsonArry.getJSONObject(i);
            String alb_word = jo_inside.getString("gj_a");
            String ger_word = jo_inside.getString("gj_h");

            alb_words.add(alb_word);
            ger_words.add(ger_word);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Launching a test also pauses this screen, and isTesting keeps the selection and popup
        // then. Otherwise leaving cancels any selection and dismisses an open popup, whose
        // listener resets its own state.
        if (!isTesting) {
            if (fjalet_shqip_selected.size() > 0) {
                startTestButton.setText(getString(R.string.start_test));
                fjalet_shqip_selected.clear();
                fjalet_gjermanisht_selected.clear();
                audio_fjalet_selected.clear();
                anuloSelektimin.setVisibility(View.GONE);
                NumratDitetMuajtCustomList.resetCheckbox();
                NumratDitetMuajtCustomList.selectWords = false;
                adapter.notifyDataSetChanged();
            }

            if (popUpWindow != null)
                if (popUpWindow.isShowing()) {
                    popUpWindow.dismiss();
                }
        }
    }

    /*Speach recognition*/
    public void startActivityPopup() {
        // Request code 100 routes the result to the row recorded by setFjalenEthene. If no
        // recogniser activity exists, a toast is shown instead.
        Intent intent
                = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.emri_gjuhes_text_speach));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.thuaj_diqka));
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            method_called.show_toast(getString(R.string.nuksupporton_speechrecognition));
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                // The first result is the recogniser's top choice. It is shown in the row's text
                // view and stored at pos in the adapter's static fjaletEthena list, so pos and
                // fjalaTextview must come from an earlier setFjalenEthene call.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result
                            = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    fjalaeThene = result.get(0);
                    fjalaTextview.setText(fjalaeThene);

                    NumratDitetMuajtCustomList.fjaletEthena.set(pos, fjalaeThene);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 101: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result
                            = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    // Code 101 fills the translator input: an empty box takes the result,
                    // otherwise it is appended after a space, e.g. "one" then "two" gives "one
                    // two". The cursor then moves to the end.
                    if (textInput.getText().length() == 0) {
                        textInput.setText(result.get(0));
                        textInput.setSelection(textInput.length());
                    } else {
                        textInput.setText(textInput.getText().toString() + " " + result.get(0));
                        textInput.setSelection(textInput.length());
                    }
                }
            }
        }
    }

    /**
     * Records which row and text view the next recognition result belongs to, so it must be called
     * before startActivityPopup.
     */
    public void setFjalenEthene(TextView fjalaTextview, String fjalaHuaj, ArrayList<String> fjaetEthena, int pos) {
        this.fjalaTextview = fjalaTextview;
        this.fjalaHuaj = fjalaHuaj;
        this.fjaetEthena = fjaetEthena;
        this.pos = pos;
    }
}
