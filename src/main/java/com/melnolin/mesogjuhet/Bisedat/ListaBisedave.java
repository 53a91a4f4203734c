/*
 * Shows a list of two-line entries, loaded either from a bundled JSON asset or from a JSON string
 * kept in the "bisedat_online" preferences, depending on the "shared_name" extra. Loading fills
 * six static lists, which the BisedatCustomList adapter and the play-all popup both read. The
 * play-all popup interleaves the two lines of every entry into one sequence. It plays that
 * sequence step by step, through MediaPlayer clips or through text-to-speech via Method_called,
 * using one shared Handler and the index, exit and allTextIsPlaying flags. A start-test flow puts
 * the adapter into selection mode and then opens a popup that launches a test activity with the
 * selected lists. Back press, pause, destroy and popup dismissal all reset the playback state.
 */
package com.melnolin.mesogjuhet.Bisedat;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.melnolin.mesogjuhet.Testet.Formulo_Fjalin.FormuloFjalin_level;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_level;
import com.melnolin.mesogjuhet.Testet.Text_Speech.TestSpeech;
import com.melnolin.mesogjuhet.Testet.Vendos_FjalitNeVend.Vendos_FjalitNeVend_level;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_level;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are touched only from click listeners, MediaPlayer callbacks and Handler runnables.
 * The Handler is created at construction with no Looper argument, so it posts to the thread that
 * built the activity, and all of this state is used from that one thread.
 */
public class ListaBisedave extends AppCompatActivity {

    private AppActionBar actionBar;
    /**
     * Created in getViewsById, before onCreate hands it the translator views, so every later use
     * finds it set.
     */
    Method_called method_called;
    private ListView words;
    private MediaPlayer mediaPlayer;
    private CheckBox chAmtare, chHuaj;
    private RelativeLayout mainContainer;
    private TextView fjalaTextview;
    private String fjalaeThene, fjalaHuaj;
    /**
     * fjalaTextview, fjaetEthena and pos are filled by setFjalenEthene, and are read only when
     * recognition request 100 returns in onActivityResult.
     */
    private ArrayList<String> fjaetEthena;
    private MediaPlayer mediaPlayer2;
    EditText textInput;
    private int pos;
    /**
     * These hold the entries chosen for a test and are passed as-is to goToTest. Cancelling the
     * selection, closing or dismissing the tests popup, and onPause outside a test all clear them.
     */
    ArrayList<String> fjalet_shqip_selected1, fjalet_gjermanisht_selected1, audio_fjalet_selected1;
    /**
     * Static, so one position is shared by every instance of this screen. It is a position in
     * indeksat, not in the word lists. onDestroy, onBackPressed and the play-all dismiss listener
     * each reset it to 0.
     */
    static int index;
    private ReklamatPopupat reklamat;

    private Intent getI;
    SharedPreferences online_share;
    String emriFaqes;
    /**
     * Given to Method_called.getJsonWords_search and to the action bar search, and this class
     * never adds to them itself.
     */
    ArrayList<String> fjalet_gjermanisht, fjalet_shqip, audio_fjalet;
    /**
     * The play order: a list of positions into alb_words, ger_words and audioFiles. It is 0..n-1
     * in order unless the shuffle button has been pressed.
     */
    ArrayList<Integer> indeksat;
    ImageView playButton;

    /**
     * Static lists rebuilt on each onCreate. Element i of each *1 list and element i of each *2
     * list come from the same JSON entry, so the *1 and *2 lists have the same size. In online
     * mode the two audio lists are never filled.
     */
    public static ArrayList<String> ger_words1, alb_words1, audioFiles1, ger_words2, alb_words2, audioFiles2;

    /**
     * The interleaved sequence for the play-all popup, rebuilt every time the popup opens.
     */
    ArrayList<String> alb_words, ger_words;
    private Animation animation;
    private BisedatCustomList adapter;
    String file;
    RecyclerView mRecyclerView;
    /**
     * shuffled tells which icon and which order the shuffle button shows. currentIndex stores
     * index at the moment shuffling was turned on, so turning it off can go back to that point.
     */
    boolean shuffled = false;
    int currentIndex = 0;
    /**
     * allTextIsPlaying flips on every play click and picks between starting and pausing. exit
     * tells pending Handler steps and the TTS poll not to advance.
     */
    boolean allTextIsPlaying = false;
    boolean exit = false;
    // Runs the text-to-speech polling and the delayed next-clip step, so both can be cancelled.
    Handler handler = new Handler();
    /**
     * Holds whichever popup is open, play-all or tests. onBackPressed and onPause dismiss it
     * through this field, which fires that popup's own dismiss listener.
     */
    PopupWindow popUpWindow;
    TextView startTestButton, countWords;
    private RelativeLayout anuloSelektimin;
    boolean fshiheGjuheneAmtare, fshiheGjuheneHuaj;
    /**
     * Set to true just before the tests popup opens, so the onPause caused by launching a test
     * activity keeps the selection. Opening play-all sets it back to false.
     */
    private boolean isTesting = false;
    private ListView lista_searchit;
    RelativeLayout relativi_mesearch, relativi_pasearch, contentview;
    EditText edit_search;
    MaterialCardView close_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fjalit_gramatika_numrat);

        // Must run first: it sets emriFaqes and method_called, which the action bar and translator
        // calls below need.
        getViewsById();
        // Creates reklamat, which must exist before it is passed into the AppActionBar
        // constructor.
        setUpAds();

        actionBar = new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle), emriFaqes,
                findViewById(R.id.shareButton), reklamat, true);

        method_called.createTranslator(findViewById(R.id.translateButtonBar), findViewById(R.id.translateTextContainer), mainContainer);
        // The translator panel with its input is built by createTranslator, so the input is looked up after it.
        textInput = findViewById(R.id.textInputButton);

        // The search listener reads animation and the fjalet_* lists only at click time, so it can
        // be registered before createListView and setUpArrayLists assign them.
        createMenuSearchButton();

        // Must come before createListView, because loading adds to these lists and the adapter is
        // built on them.
        setUpArrayLists();

        createListView();
        // Called after setUpArrayLists, so the three lists it is given already exist.
        method_called.getJsonWords_search(fjalet_shqip, fjalet_gjermanisht, audio_fjalet);

        setUpCloseSearchButton();
    }

    private void getViewsById() {
        online_share = getSharedPreferences("bisedat_online", Context.MODE_PRIVATE);
        getI = getIntent();
        // Requires the "shared_name" extra. When it equals "online", ignoring case, the title is
        // read from preferences under the key held in the "emri_faqes" extra; otherwise that extra
        // itself is the title.
        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online"))
            emriFaqes = online_share.getString(getI.getStringExtra("emri_faqes"), "");

        else emriFaqes = getI.getStringExtra("emri_faqes");
        method_called = new Method_called(this);
        edit_search = findViewById(R.id.edit_search);
        relativi_mesearch = findViewById(R.id.relativi_mesearch);
        relativi_pasearch = findViewById(R.id.relativi_pasearch);
        contentview = findViewById(R.id.contentview);
        close_search = findViewById(R.id.close_search);
        // The search panel starts hidden. The search button shows it and swaps out
        // relativi_pasearch, and the close button reverses this.
        relativi_mesearch.setVisibility(View.GONE);
        anuloSelektimin = findViewById(R.id.anulo_selektimin);
        countWords = findViewById(R.id.count_words);
        mainContainer = findViewById(R.id.fjalet);
        lista_searchit = findViewById(R.id.lista_searchit);
        words = findViewById(R.id.listaFjaleve);
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Every list is a new instance, including the static ones. A new instance of this screen
     * therefore starts with empty lists instead of adding to entries loaded earlier.
     */
    private void setUpArrayLists() {
        fjalet_gjermanisht = new ArrayList<>();
        fjalet_shqip = new ArrayList<>();
        audio_fjalet = new ArrayList<>();

        fjalet_shqip_selected1 = new ArrayList<>();
        fjalet_gjermanisht_selected1 = new ArrayList<>();
        audio_fjalet_selected1 = new ArrayList<>();

        alb_words1 = new ArrayList<>();
        ger_words1 = new ArrayList<>();
        audioFiles1 = new ArrayList<>();
        indeksat = new ArrayList<>();

        alb_words2 = new ArrayList<>();
        ger_words2 = new ArrayList<>();
        audioFiles2 = new ArrayList<>();
    }

    /**
     * Each click moves focus to the search field, swaps the two containers and hands the search
     * list and source lists to actionBar.setUpSearch again.
     */
    private void createMenuSearchButton() {
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                method_called.playSound();
                edit_search.requestFocus();
                relativi_pasearch.setVisibility(View.GONE);
                relativi_mesearch.setVisibility(View.VISIBLE);
                actionBar.setUpSearch(lista_searchit, edit_search, fjalet_shqip, fjalet_gjermanisht, audio_fjalet);
            }
        });
    }

    /**
     * The "shared_name" extra picks the source. A JSONException from the online source is only
     * printed, so the list keeps whatever entries were added before the failure. The adapter is
     * created after loading, on the static lists.
     */
    private void createListView() {
        file = getI.getStringExtra("fajlli");
        // Placeholder boxes, so the first fshiheGjuheneHuaj or fshiheGjuhenAmtare call can uncheck
        // the other box without a null reference. Each handler then replaces its own field with
        // the CheckBox that was clicked.
        chAmtare = new CheckBox(this);
        chHuaj = new CheckBox(this);


        // Shared click animation, used by the search button and the play button.
        animation = AnimationUtils.loadAnimation(this, R.anim.animation);
        if (getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")) {
            try {
                get_online_word();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getDailyWords(file);
        }

        adapter = new BisedatCustomList(ListaBisedave.this, alb_words1, ger_words1, audioFiles1, alb_words2, ger_words2, audioFiles2, getI.getStringExtra("shared_name"), fshiheGjuheneAmtare, fshiheGjuheneHuaj);
        words.setAdapter(adapter);
    }

    /**
     * Closing search restores the normal container, releases mediaPlayer2 when one exists, and
     * hides the soft keyboard using the window token of contentview.
     */
    private void setUpCloseSearchButton() {
        close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                relativi_mesearch.setVisibility(View.GONE);
                relativi_pasearch.setVisibility(View.VISIBLE);
                if (mediaPlayer2 != null)
                    mediaPlayer2.release();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentview.getWindowToken(), 0);
            }
        });
    }

    /**
     * Resets the static index and the flags. It also drops every pending Handler step, including
     * the self-reposting TTS poll, so none of them runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Click entry point taking a View. Clearing isTesting lets onPause again clear the selection
     * and dismiss popups while play-all is in use.
     */
    public void playAllButtonClick(View view) {
        isTesting = false;
        playAllPopup();
    }

    /**
     * Builds the interleaved sequence and shows it in a full-screen popup. With two entries,
     * alb_words becomes [alb_words1[0], alb_words2[0], alb_words1[1], alb_words2[1]], ger_words
     * and audioFiles follow the same pattern, and indeksat becomes [0, 1, 2, 3].
     */
    public void playAllPopup() {
        alb_words = new ArrayList<>();
        ger_words = new ArrayList<>();
        final ArrayList<String> audioFiles = new ArrayList<>();

        for (int i = 0; i < alb_words1.size(); i++) {
            alb_words.add(alb_words1.get(i));
            alb_words.add(alb_words2.get(i));

            // In online mode no audio names are collected, so audioFiles stays empty; the play
            // handler sends that mode down the text-to-speech branch.
            if (!getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")) {
                audioFiles.add(audioFiles1.get(i));
                audioFiles.add(audioFiles2.get(i));
            }

            ger_words.add(ger_words1.get(i));
            ger_words.add(ger_words2.get(i));

        }

        // Resets the order to identity every time the popup opens. The shuffled flag is cleared
        // separately, when the popup is dismissed.
        indeksat.clear();
        for (int i = 0; i < alb_words.size(); i++)
            indeksat.add(i);

        // The popup is sized to the full display in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        final RelativeLayout viewGroup = findViewById(R.id.fjalet);

        int play_button = getResources().getIdentifier("drawable/play_button", null, getPackageName());
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup customView = (ViewGroup) layoutInflater.inflate(R.layout.popup_play_te_gjitha_fjalite, null);

        playButton = customView.findViewById(R.id.playAllButton);
        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_button, null));

        int shuffle_button = getResources().getIdentifier("drawable/shuffle_icon", null, getPackageName());
        final ImageView shuffleButton = customView.findViewById(R.id.shuffleList);
        shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffle_button, null));

        RelativeLayout closePopup = customView.findViewById(R.id.closePlayAll);

        // A horizontal list of the sequence, which the playback steps scroll to the entry being
        // played.
        LinearLayoutManager layoutManager = new LinearLayoutManager(ListaBisedave.this, LinearLayout.HORIZONTAL, false);
        mRecyclerView = customView.findViewById(R.id.wordList);
        mRecyclerView.setLayoutManager(layoutManager);

        PlayAllListAdapter playAllListAdapter = new PlayAllListAdapter(this, alb_words, ger_words);
        mRecyclerView.setAdapter(playAllListAdapter);

        // Each click flips allTextIsPlaying. The MediaPlayer branch runs only when the mode is not
        // online and the text_to_sound_app string is not "po"; every other case uses
        // text-to-speech.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                method_called.rrite_volumin();
                exit = false;
                allTextIsPlaying = !allTextIsPlaying;
                if (!getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")
                        && !getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {

                    if (allTextIsPlaying) {
                        // A player that exists but is not playing is one paused mid-clip, so it is
                        // resumed instead of being recreated.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            exit = false;
                            int play_audio = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mediaPlayer == null) {
                            // A next-clip step still pending from before a pause is dropped, as
                            // this starts the chain again.
                            handler.removeCallbacksAndMessages(null);
                            int play_audio = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));
                            // The clip name comes through indeksat. For example, unshuffled with
                            // index 0, indeksat.get(0) is 0 and audioFiles[0] is resolved as a raw
                            // resource name.
                            int sound = getResources().getIdentifier(audioFiles.get(indeksat.get(index)), "raw", getPackageName());

                            mediaPlayer = MediaPlayer.create(ListaBisedave.this, sound);
                            try {
                                mediaPlayer.start();
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Each finished player is released and set to null, so a
                                        // null mediaPlayer means "between clips". The play click
                                        // relies on this to start a new chain.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        // The same listener is attached to every next player,
                                        // which keeps the chain going one clip after another.
                                        final MediaPlayer.OnCompletionListener onc = this;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!exit) {
                                                    index++;

                                                    // The chain ends once index passes the last clip.
                                                    // With four clips, finishing the fourth makes index
                                                    // 4, which resets the icon, index and flags and
                                                    // scrolls back to the start.
                                                    if (index == audioFiles.size()) {
                                                        int play_audio = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                                                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));
                                                        index = 0;
                                                        allTextIsPlaying = false;
                                                        exit = true;
                                                        mRecyclerView.scrollToPosition(0);
                                                    } else {
                                                        mRecyclerView.scrollToPosition(indeksat.get(index));
                                                        int sound = getResources().getIdentifier(audioFiles.get(indeksat.get(index)), "raw", getPackageName());

                                                        mediaPlayer = MediaPlayer.create(ListaBisedave.this, sound);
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
                        int play_audio = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));

                        // Setting exit stops any pending step. The player is paused rather than
                        // released, so the next play resumes the same clip.
                        exit = true;
                        try {
                            if (mediaPlayer != null)
                                mediaPlayer.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (allTextIsPlaying) {
                        // Speech starts only when the engine is idle.
                        if (!method_called.getText_speach().isSpeaking() && method_called.getText_speach() != null) {
                            exit = false;
                            int play_audio = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));
                            // Like the following steps in tjetra_fjale, the first spoken entry
                            // goes through indeksat.
                            method_called.text_to_speach(ger_words.get(indeksat.get(index)));
                            isTTSSpeaking();
                        }
                    } else {
                        int play_audio = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));
                        // Setting exit stops the poll from advancing, and the current utterance is
                        // stopped.
                        exit = true;
                        method_called.getText_speach().stop();
                    }
                }
            }
        });

        // Turning shuffle on keeps index but shuffles the order behind it, so the following steps
        // come in random order. Turning it off restores identity order and the saved index. For
        // example, shuffling at index 2 and playing on to 5 puts index back to 2.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffled = !shuffled;

                if (shuffled) {
                    int shuffle_button_clicked = getResources().getIdentifier("drawable/unshuffle_button", null, getPackageName());
                    shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffle_button_clicked, null));
                    currentIndex = index;
                    Collections.shuffle(indeksat);
                } else {
                    int shuffle_button_clicked = getResources().getIdentifier("drawable/shuffle_icon", null, getPackageName());
                    shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffle_button_clicked, null));
                    index = currentIndex;
                    indeksat.clear();
                    for (int i = 0; i < alb_words.size(); i++)
                        indeksat.add(i);
                }
            }
        });

        // The popup is focusable, so it takes back-key and outside-touch events while shown.
        popUpWindow = new PopupWindow(customView, width, height, true);
        popUpWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpWindow.dismiss();
            }
        });

        // Runs on every dismissal, by the close button, back press or onPause. It resets the
        // flags, drops pending steps and the TTS poll, and frees the current player.
        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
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
     * The two boxes exclude each other: checking one unchecks the other. They set static flags on
     * BisedatCustomList, and notifyDataSetChanged makes the list redraw with them.
     */
    public void fshiheGjuheneHuaj(View view) {
        chHuaj = ((CheckBox) view);

        if (chHuaj.isChecked()) {
            BisedatCustomList.visible = true;
            BisedatCustomList.fshihGjuhen = false;
            chAmtare.setChecked(false);
        } else if (!chHuaj.isChecked())
            BisedatCustomList.visible = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of fshiheGjuheneHuaj. Checking sets fshihGjuhen and clears visible; unchecking only
     * clears fshihGjuhen.
     */
    public void fshiheGjuhenAmtare(View view) {
        chAmtare = ((CheckBox) view);
        if (chAmtare.isChecked()) {
            BisedatCustomList.fshihGjuhen = true;
            BisedatCustomList.visible = false;
            chHuaj.setChecked(false);
        } else if (!chAmtare.isChecked())
            BisedatCustomList.fshihGjuhen = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Polls every 2000 ms and reposts itself on every run, even after playback has stopped. It
     * moves to the next entry only when speech has finished and exit is false. A new call
     * replaces the running loop, and closing the popup or the screen ends it.
     */
    public void isTTSSpeaking() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!method_called.getText_speach().isSpeaking() && !exit)
                    tjetra_fjale();
                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    /**
     * Called by the TTS poll once speech has finished. It stops when index reaches
     * ger_words.size(), which equals the size of indeksat. With four entries, index going from 3
     * to 4 resets everything and scrolls to the start.
     */
    public void tjetra_fjale() {
        index++;
        if (index == ger_words.size()) {
            int play_audio = getResources().getIdentifier("drawable/play_button", null, getPackageName());
            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), play_audio, null));
            index = 0;
            allTextIsPlaying = false;
            exit = true;
            mRecyclerView.scrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(indeksat.get(index));
            method_called.text_to_speach(ger_words.get(indeksat.get(index)));
        }
    }

    /**
     * Acts as a three-state button, chosen by comparing its current text. start_test enters
     * selection mode; sepaku_5_button only repeats the hint; start opens the tests popup. This
     * method never sets the start text itself.
     */
    public void startTestButtonClick(View view) {
        startTestButton = (TextView) view;
        String buttonText = startTestButton.getText().toString();

        if (buttonText.equalsIgnoreCase(getString(R.string.start_test))) {
            startTestButton.setText(getString(R.string.sepaku_5_button));
            method_called.show_toast(getString(R.string.sepaku_5_toast));
            BisedatCustomList.selectWords = true;
            adapter.notifyDataSetChanged();
            anuloSelektimin.setVisibility(View.VISIBLE);
            // The cancel control is wired each time selection mode starts. It clears the
            // selection, takes the adapter out of selection mode, and hides itself and the
            // counter.
            anuloSelektimin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected1.clear();
                    fjalet_gjermanisht_selected1.clear();
                    audio_fjalet_selected1.clear();
                    BisedatCustomList.resetCheckbox();
                    BisedatCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                    view.setVisibility(View.GONE);
                    countWords.setVisibility(View.GONE);
                }
            });
        } else if (buttonText.equalsIgnoreCase(getString(R.string.sepaku_5_button))) {
            startTestButton.setText(getString(R.string.sepaku_5_button));
            method_called.show_toast(getString(R.string.sepaku_5_toast));
        } else if (buttonText.equalsIgnoreCase(getString(R.string.start))) {
            isTesting = true;
            showTestsPopup();
        }
    }

    /**
     * Opens a full-screen popup of test choices. Each choice passes the shared selected lists to
     * goToTest, and closing or dismissing the popup clears the selection.
     */
    private void showTestsPopup() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        final RelativeLayout viewGroup = findViewById(R.id.fjalet);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup customView = (ViewGroup) layoutInflater.inflate(R.layout.popup_selekto_lojen, null);
        GridLayout grid = customView.findViewById(R.id.gridlayout);


        ImageView closeTestsPopup = customView.findViewById(R.id.closeTestsPopup);
        ImageView bashkoFjalet = customView.findViewById(R.id.bashkoFjalite);
        ImageView speech_test = customView.findViewById(R.id.speech_test);
        ImageView vendos_fjalet_ne_vend = customView.findViewById(R.id.vendos_fjalet_ne_vend);
        ImageView vendos_shkronjat_ne_vend = customView.findViewById(R.id.vendos_shkronjat_ne_vend);
        ImageView selekto_fjalen = customView.findViewById(R.id.selekto_fjalen);
        ImageView shkruaj_fjalen = customView.findViewById(R.id.shkruaj_fjalen);
        ImageView degjo_fjalen = customView.findViewById(R.id.degjo_fjalen);
        ImageView formulo_fjalin = customView.findViewById(R.id.formulo_fjalin);

        // These three choices are taken out of the grid and are not offered on this screen.
        grid.removeView(degjo_fjalen);
        grid.removeView(shkruaj_fjalen);
        grid.removeView(vendos_shkronjat_ne_vend);

        popUpWindow = new PopupWindow(customView, width, height, true);
        popUpWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        bashkoFjalet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each choice disables itself and shows a tick at reduced alpha, so the same test
                // cannot be launched twice from this popup.
                bashkoFjalet.setEnabled(false);
                bashkoFjalet.setImageResource(R.drawable.bashko_fjalet_tick);
                bashkoFjalet.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, null, getString(R.string.bashko_fjalit), "", BashkoFjalite_level.class);
            }
        });

        speech_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speech_test.setEnabled(false);
                speech_test.setImageResource(R.drawable.bashko_fjalet_tick);
                speech_test.setAlpha(.7f);
                // Unlike the other choices, this one passes the level "alfabeti" along with the
                // sound list.
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, audio_fjalet_selected1, getString(R.string.text_speech), "alfabeti", TestSpeech.class);
            }
        });

        vendos_fjalet_ne_vend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vendos_fjalet_ne_vend.setEnabled(false);
                vendos_fjalet_ne_vend.setImageResource(R.drawable.bashko_fjalet_tick);
                vendos_fjalet_ne_vend.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, null, getString(R.string.vendos_fjalit), "", Vendos_FjalitNeVend_level.class);
            }
        });

        vendos_shkronjat_ne_vend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vendos_shkronjat_ne_vend.setEnabled(false);
                vendos_shkronjat_ne_vend.setImageResource(R.drawable.bashko_fjalet_tick);
                vendos_shkronjat_ne_vend.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, null, getString(R.string.vendos_shkronjat), "", GjejVendineShkronjes_level.class);
            }
        });

        selekto_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selekto_fjalen.setEnabled(false);
                selekto_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                selekto_fjalen.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, null, getString(R.string.permes_checkbox), "", Permes_checkbox_level.class);
            }
        });

        shkruaj_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shkruaj_fjalen.setEnabled(false);
                shkruaj_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                shkruaj_fjalen.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, null, getString(R.string.duke_shkruar), "", Duke_shkruar_level.class);
            }
        });

        degjo_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                degjo_fjalen.setEnabled(false);
                degjo_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                degjo_fjalen.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, audio_fjalet_selected1, getString(R.string.duke_ndegjuar), "", Duke_ndegjuar_level.class);
            }
        });

        formulo_fjalin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formulo_fjalin.setEnabled(false);
                formulo_fjalin.setImageResource(R.drawable.bashko_fjalet_tick);
                formulo_fjalin.setAlpha(.7f);
                goToTest(fjalet_shqip_selected1, fjalet_gjermanisht_selected1, audio_fjalet_selected1, getString(R.string.formulo_fjaline), "", FormuloFjalin_level.class);
            }
        });

        // Clears the selection if there is one, then dismisses the popup and nulls the field. The
        // dismiss listener still runs, but finds the lists already empty.
        closeTestsPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fjalet_shqip_selected1.size() > 0) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected1.clear();
                    fjalet_gjermanisht_selected1.clear();
                    audio_fjalet_selected1.clear();
                    BisedatCustomList.resetCheckbox();
                    BisedatCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                }
                anuloSelektimin.setVisibility(View.GONE);
                popUpWindow.dismiss();
                popUpWindow = null;
            }
        });

        // Covers dismissal by back press, onPause or an outside touch, which skip the close
        // button's clean-up.
        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (fjalet_shqip_selected1.size() > 0) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected1.clear();
                    fjalet_gjermanisht_selected1.clear();
                    audio_fjalet_selected1.clear();
                    anuloSelektimin.setVisibility(View.GONE);
                    BisedatCustomList.resetCheckbox();
                    BisedatCustomList.selectWords = false;
                    adapter.notifyDataSetChanged();
                }
                countWords.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the Intent for the chosen test. "emrat_sound" is added only when sound is not null,
     * and "LEVEL" only when the level is not blank after trim. For example, ("", null) adds
     * neither, while "alfabeti" with a sound list adds both.
     */
    private void goToTest(ArrayList<String> shqip, ArrayList<String> e_huaj, ArrayList<String> sound, String kategoria, String level, Class test_class) {
        Intent intent = new Intent(getApplicationContext(), test_class);
        intent.putStringArrayListExtra("fjalet_amtare", shqip);
        intent.putStringArrayListExtra("fjalet_e_huaja", e_huaj);
        intent.putExtra("kategoria", kategoria);
        intent.putExtra("shared_name", getI.getStringExtra("shared_name"));
        if (sound != null)
            intent.putStringArrayListExtra("emrat_sound", sound);
        if (!level.trim().isEmpty())
            intent.putExtra("LEVEL", level);
        startActivity(intent);
    }

    /**
     * Dismissing the open popup also runs its dismiss listener. The activity then finishes at once
     * unless reklamat is ready and popupi_gatshem holds, in which case the ad popup is shown
     * instead of finishing.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        if (popUpWindow != null && popUpWindow.isShowing())
            popUpWindow.dismiss();
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;

        reklamat.back_click(this);

        if (reklamat.isReadyToShow()) {
            // check when to show the popup ads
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

    public String loadJSONFromAsset(String file) {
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

    /**
     * Expects a root object whose array sits under a key equal to the file name, with six string
     * keys per element. A JSONException stops the loop, and entries added before it stay.
     */
    public void getDailyWords(String file) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(file));
            JSONArray m_jArry = obj.getJSONArray(file);

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                String albanian1 = jo_inside.getString("shqip1");
                String german1 = jo_inside.getString("gjermanisht1");
                String audio1 = jo_inside.getString("audio1");

                String albanian2 = jo_inside.getString("shqip2");
                String german2 = jo_inside.getString("gjermanisht2");
                String audio2 = jo_inside.getString("audio2");

                alb_words1.add(albanian1);
                ger_words1.add(german1);
                audioFiles1.add(audio1);

                alb_words2.add(albanian2);
                ger_words2.add(german2);
                audioFiles2.add(audio2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the JSON array stored in preferences under the key held in the "fajlli" extra. Only
     * text keys are read, so the audio lists stay empty in this mode.
     */
    public void get_online_word() throws JSONException {
        String objektiDitor = online_share.getString(getI.getStringExtra("fajlli"), "");
        JSONArray array = new JSONArray(objektiDitor);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);

            alb_words1.add(jsonObject.getString("gj_a"));
            ger_words1.add(jsonObject.getString("gj_h"));

            alb_words2.add(jsonObject.getString("gj_a2"));
            ger_words2.add(jsonObject.getString("gj_h2"));
        }
    }

    /**
     * Unless a test is being started, this drops any selection and dismisses the open popup.
     * Dismissing play-all also resets its playback state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isTesting) {
            if (fjalet_shqip_selected1.size() > 0) {
                startTestButton.setText(getString(R.string.start_test));
                fjalet_shqip_selected1.clear();
                fjalet_gjermanisht_selected1.clear();
                audio_fjalet_selected1.clear();
                BisedatCustomList.selectWords = false;
                BisedatCustomList.resetCheckbox();
                adapter.notifyDataSetChanged();
            }
            if (popUpWindow != null && popUpWindow.isShowing())
                popUpWindow.dismiss();
        }
    }

    /**
     * Starts free-form speech recognition with request code 100, using the language and prompt
     * from resources. If no recognizer activity exists, it shows a toast instead.
     */
    public void startActivityPopup() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getString(R.string.emri_gjuhes_text_speach));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.thuaj_diqka));

        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            method_called.show_toast(getString(R.string.nuksupporton_speechrecognition));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 breaks out of the switch into the text-input code below it; every other code
        // returns inside the switch.
        switch (requestCode) {
            case 101:
                break;
            case 100:
                // Request 100 writes the first recognition result into the row slot stored by
                // setFjalenEthene only; the text-input handling below is for 101.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    fjalaeThene = result.get(0);

                    fjalaTextview.setText(fjalaeThene);
                    // Replaces element pos of the list stored by setFjalenEthene. pos must be a
                    // valid index into that list, or set throws.
                    fjaetEthena.set(pos, fjalaeThene);
                    adapter.notifyDataSetChanged();
                }
                return;
            default:
                return;
        }

        if (resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (textInput.getText().length() == 0) {
                textInput.setText(result.get(0));
                textInput.setSelection(textInput.length());
            } else {
                // Appends after a space. For example, "hallo" plus the result "welt" gives "hallo
                // welt", with the cursor moved to the end.
                textInput.setText(textInput.getText().toString() + " " + result.get(0));
                textInput.setSelection(textInput.length());
            }
        }
    }

    /**
     * Must be called before startActivityPopup. It keeps references to the row's view and list,
     * not copies, so the write in onActivityResult changes that same list.
     */
    public void setFjalenEthene(TextView fjalaTextview, String fjalaHuaj, ArrayList<String> fjaetEthena, int pos) {
        this.fjalaTextview = fjalaTextview;
        this.fjalaHuaj = fjalaHuaj;
        this.fjaetEthena = fjaetEthena;
        this.pos = pos;
    }
}
