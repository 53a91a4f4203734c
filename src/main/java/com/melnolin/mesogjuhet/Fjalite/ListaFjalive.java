/*
 * Shows a list of Albanian–German sentence pairs and lets the user play them all in order, search
 * them, or pick some and start a test activity. The pairs come from a bundled asset JSON or from a
 * JSON string saved in shared preferences, chosen by the "shared_name" extra, and are stored in
 * the static lists alb_words, ger_words and audioFiles. Those lists back both the
 * CustomFjaliteList adapter and a full-screen play-all popup. The popup plays entries in the order
 * held in indeksat, using the static index as its position, either as raw audio clips with a 1.5 s
 * gap or as text-to-speech checked every 2 s. Dismissing a popup, pausing, going back and
 * destroying the activity each reset the playback flags and, where it applies, the word selection.
 */
package com.melnolin.mesogjuhet.Fjalite;

import android.content.ActivityNotFoundException;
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

public class ListaFjalive extends AppCompatActivity {
    private Animation animation;
    private Intent getI;
    /**
     * Position inside indeksat, not inside the word lists. It is static, so it outlives a single
     * popup, and it is set back to 0 on dismiss, pause, back, destroy and at the end of the list.
     */
    static int index;
    private RelativeLayout mainContainer;
    private AppActionBar actionBar;
    /**
     * Parallel lists: entry i of each list belongs to the same sentence. createListView fills them
     * once per onCreate. For the online source only alb_words and ger_words get entries, so
     * audioFiles stays empty.
     */
    public static ArrayList<String> alb_words,ger_words,audioFiles;
    private RelativeLayout anuloSelektimin;
    PopupWindow popUpWindow;
    /**
     * These three lists are only created here and then handed to method_called for the search
     * feature (getJsonWords_search and setUpSearch); this class reads nothing from them.
     */
    ArrayList<String> fjalet_gjermanisht;
    ArrayList<String> fjalet_shqip;
    ArrayList<String> audio_fjalet;
    /**
     * Words chosen for a test. This class clears them when a selection is cancelled or a popup
     * closes, and passes them to goToTest.
     */
    ArrayList<String> fjalet_gjermanisht_selected;
    ArrayList<String> fjalet_shqip_selected;
    ArrayList<String> audio_fjalet_selected;
    /**
     * mediaPlayer holds the clip currently loaded by the play-all chain; null means no clip is
     * loaded, which the play button uses to choose between starting a new chain and resuming.
     * mediaPlayer2 is only released here, when search is closed.
     */
    MediaPlayer mediaPlayer,mediaPlayer2;
    // Runs the text-to-speech polling and the delayed next-clip step, so both can be cancelled.
    Handler booleanHandler = new Handler();
    /**
     * Passed to the CustomFjaliteList constructor; nothing in this class assigns them, so they go
     * in as false.
     */
    boolean fshiheGjuheneAmtare,fshiheGjuheneHuaj;
    private CheckBox chAmtare, chHuaj;
    private ArrayList<String> fjaetEthena;
    private ReklamatPopupat reklamat;
    EditText edit_search, textInput;
    RelativeLayout relativi_mesearch,relativi_pasearch;
    RecyclerView mRecyclerView;
    /**
     * exit makes a pending audio step or TTS poll stop instead of advancing; allTextIsPlaying is
     * flipped by each play button tap; shuffled mirrors the shuffle button state.
     */
    boolean exit = false,allTextIsPlaying=false,shuffled=false;
    String emriFaqes;
    SharedPreferences online_share;
    /**
     * Value of index saved when shuffling starts, restored when shuffling is turned off.
     */
    int currentIndex = 0;
    TextView startTestButton;
    TextView countWords;
    MaterialCardView close_search;
    RelativeLayout contentview;
    ImageView playButton;
    private CustomFjaliteList adapter;
    Method_called method_called;
    private ListView lista_searchit;
    private ListView words;
    /**
     * Playback order: it holds 0..n-1 and is shuffled in place. The value at indeksat.get(index)
     * is the position in the word lists to play.
     */
    ArrayList<Integer> indeksat;
    /**
     * True while a test is being launched, so onPause keeps the selection and the popup; set by
     * startTestButtonClick and cleared by playAllButtonClick.
     */
    private boolean isTesting = false;
    /**
     * fjalaTextview and pos are the target row for a speech-recognition result; setFjalenEthene
     * must set them before startActivityPopup runs.
     */
    private TextView fjalaTextview;
    private String fjalaHuaj;
    String file;
    private int pos;
    private String fjalaeThene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_fjalit_gramatika_numrat);

        method_called = new Method_called(this);
        // Order matters: the lists must exist before loading, getViewById sets getI and emriFaqes,
        // which AppActionBar and createListView need, and reklamat must be built before it is
        // passed to AppActionBar.
        setUpArrayLists();
        getViewById();
        setUpAds();

        //per kokerat

        ImageButton backbutton = findViewById(R.id.backButton);
        TextView acitivityTitle = findViewById(R.id.activityTitle);
        ImageButton shareButton = findViewById(R.id.shareButton);
        actionBar = new AppActionBar(this,backbutton,acitivityTitle,emriFaqes,shareButton,reklamat,true);

        // translator
        ImageButton translateButtonBar = findViewById(R.id.translateButtonBar);
        RelativeLayout translateTextContainer = findViewById(R.id.translateTextContainer);
        method_called.createTranslator(translateButtonBar,translateTextContainer,mainContainer);
        // The translator panel with its input is built by createTranslator, so the input is looked up after it.
        textInput = findViewById(R.id.textInputButton);

        setUpSearchButton();
        // Also loads the shared animation used by every button's click; the search button's
        // listener reads it only when clicked, after this has run.
        createListView();
        // search helper
        method_called.getJsonWords_search(fjalet_shqip,fjalet_gjermanisht,audio_fjalet);
        createCloseSearchButton();

    }

    private void setUpAds() {
        reklamat =  new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Besides finding views, this resolves the page title: for the "online" source, the
     * "emri_faqes" extra is a key into the "fjalit_online" preferences (missing key gives ""); for
     * any other source the extra is itself the title.
     */
    private void getViewById() {
        online_share = getSharedPreferences("fjalit_online",MODE_PRIVATE);
        getI = getIntent();

        if(getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")){
            emriFaqes = online_share.getString(getI.getStringExtra("emri_faqes"),"");
        }
        else
        {
            emriFaqes = getI.getStringExtra("emri_faqes");
        }
        words = findViewById(R.id.listaFjaleve);

        edit_search = findViewById(R.id.edit_search);
        relativi_mesearch = findViewById(R.id.relativi_mesearch);
        relativi_pasearch = findViewById(R.id.relativi_pasearch);
        contentview = findViewById(R.id.contentview);
        close_search = findViewById(R.id.close_search);
        // The search panel starts hidden; only one of the two panels is visible at a time.
        relativi_mesearch.setVisibility(View.GONE);
        anuloSelektimin = findViewById(R.id.anulo_selektimin);
        countWords = findViewById(R.id.count_words);
        lista_searchit = findViewById(R.id.lista_searchit);
        mainContainer = findViewById(R.id.fjalet);
    }

    private void setUpArrayLists() {
        fjalet_gjermanisht = new ArrayList<>();
        fjalet_shqip = new ArrayList<>();
        audio_fjalet = new ArrayList<>();
        indeksat = new ArrayList<>();
        fjalet_shqip_selected = new ArrayList<>();
        fjalet_gjermanisht_selected = new ArrayList<>();
        audio_fjalet_selected = new ArrayList<>();
        alb_words = new ArrayList<>();
        ger_words = new ArrayList<>();
        audioFiles = new ArrayList<>();
    }

    /**
     * Swaps the normal panel for the search panel, focuses the search field, and lets the action
     * bar wire the search list to the three search lists.
     */
    private void setUpSearchButton() {
        ImageButton search_ = findViewById(R.id.searchButton);
        search_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                v.startAnimation(animation);
                edit_search.requestFocus();
                relativi_pasearch.setVisibility(View.GONE);
                relativi_mesearch.setVisibility(View.VISIBLE);
                actionBar.setUpSearch(lista_searchit,edit_search,fjalet_shqip,fjalet_gjermanisht,audio_fjalet);
            }
        });
    }

    /**
     * Chooses the data source from "shared_name": "online" (any case) reads the stored JSON
     * string, anything else reads the asset named by the "fajlli" extra. The two check boxes made
     * here are detached placeholders until the layout's check boxes call the hide handlers.
     */
    private void createListView() {
        file = getI.getStringExtra("fajlli");
        chAmtare = new CheckBox(ListaFjalive.this);
        chHuaj = new CheckBox(ListaFjalive.this);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation);
        if(getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online")){
            try {
                // A JSONException from the stored string is only logged; entries parsed before the
                // failure remain in the lists.
                get_online_word();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            getDailyWords(file);
        }

        // The adapter is given the static lists themselves, so it shows whatever createListView
        // put in them.
        adapter = new CustomFjaliteList(ListaFjalive.this, alb_words, ger_words, audioFiles,
                getI.getStringExtra("shared_name"), fshiheGjuheneAmtare, fshiheGjuheneHuaj);

        words.setAdapter(adapter);
    }

    /**
     * Closing search restores the normal panel, releases any search audio player and hides the
     * soft keyboard via contentview's window token.
     */
    private void createCloseSearchButton() {
        close_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                relativi_mesearch.setVisibility(View.GONE);
                relativi_pasearch.setVisibility(View.VISIBLE);
                if(mediaPlayer2 != null){
                    mediaPlayer2.release();
                }
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(contentview.getWindowToken(), 0);
            }
        });
    }

    /**
     * The scroll must come after playAllPopup, because that call creates mRecyclerView.
     */
    public void playAllButtonClick(View view){
        isTesting = false;
        playAllPopup();
        mRecyclerView.scrollToPosition(0);
    }
    // per krejt tekstin
    public void playAllPopup(){

        // The order is rebuilt to 0..n-1 on every open, e.g. three words give [0, 1, 2], so a
        // shuffle from an earlier popup does not carry over; index itself is not reset here.
        indeksat.clear();
        for(int i=0;i<alb_words.size();i++){
            indeksat.add(i);
        }

        int popupWidth;
        int popupHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The popup is as wide and high as the display in pixels.
        popupWidth = metrics.widthPixels;
        popupHeight = metrics.heightPixels;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        RelativeLayout viewGroup = findViewById(R.id.fjalet);
        // Drawables are looked up by name, so renaming play_button, pause_button, shuffle_icon or
        // unshuffle_button in resources needs the strings here changed too.
        int resId = getResources().getIdentifier("drawable/play_button",null, getPackageName());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.popup_play_te_gjitha_fjalite,null);
        playButton = layout.findViewById(R.id.playAllButton);
        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));

        int shuffle_icon = getResources().getIdentifier("drawable/shuffle_icon",null, getPackageName());
        ImageView shuffleButton = layout.findViewById(R.id.shuffleList);
        shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffle_icon, null));

        RelativeLayout closeButton = layout.findViewById(R.id.closePlayAll);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView = layout.findViewById(R.id.wordList);
        mRecyclerView.setLayoutManager(layoutManager);
        PlayAllListAdapter adapter = new PlayAllListAdapter(this,alb_words,ger_words);
        mRecyclerView.setAdapter(adapter);

        // Each tap flips allTextIsPlaying, then picks the playback mode: text-to-speech when the
        // source is "online" (which has no audio files) or the text_to_sound_app string equals
        // "po", raw audio clips otherwise.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                method_called.rrite_volumin();
                exit = false;
                allTextIsPlaying = !allTextIsPlaying;

                if(getI.getStringExtra("shared_name").toString().equalsIgnoreCase("online") || getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")){

                    if (allTextIsPlaying) {

                        // Speaking starts only when the engine is idle; the polling loop started
                        // next moves to the following entry whenever speaking has finished.
                        if(!method_called.getText_speach().isSpeaking() && method_called.getText_speach() != null){
                            exit = false;
                            int resId = getResources().getIdentifier("drawable/pause_button",null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
                            method_called.text_to_speach(ger_words.get(indeksat.get(index)));
                            // checks every 2 sec with isTTSSpeaking()
                            isTTSSpeaking();
                        }

                    } else {
                        int resId = getResources().getIdentifier("drawable/play_button",null, getPackageName());
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
                        // Setting exit keeps the polling loop from advancing while it keeps
                        // posting itself; stop() ends the current utterance.
                        exit = true;
                        method_called.getText_speach().stop();
                    }
                }
                else{
                    if (allTextIsPlaying) {

                        // A non-null, idle player means the chain was paused, so the same clip
                        // resumes from where it stopped.
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            exit = false;
                            int resId = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (mediaPlayer == null) {
                            // A next-clip step still pending from before a pause is dropped, as
                            // this starts the chain again.
                            booleanHandler.removeCallbacksAndMessages(null);
                            int resId = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
                            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
                            // The audio entry is a resource name under raw: an entry "abc"
                            // resolves to the raw resource named abc in this package.
                            int audio = getResources().getIdentifier(audioFiles.get(indeksat.get(index)), "raw", getPackageName());
                            mediaPlayer = MediaPlayer.create(ListaFjalive.this, audio);
                            try {
                                mediaPlayer.start();
                                // When a clip ends it is released, and after 1500 ms the next one
                                // is created; the same listener object (onc) is attached to each
                                // new player, which is what keeps the chain going clip after clip.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        //delay mes fjaleve
                                        MediaPlayer.OnCompletionListener onc = this;
                                        booleanHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // exit is read when the delay ends, so a pause or
                                                // dismiss during the 1.5 s gap stops the chain
                                                // before the next clip is loaded.
                                                if(!exit) {
                                                    index++;
                                                    // End of list: with three clips, finishing the third
                                                    // makes index 3, equal to size, so the button shows
                                                    // play again, index goes back to 0 and the list
                                                    // scrolls to the start.
                                                    if (index == audioFiles.size()) {
                                                        int resId = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                                                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
                                                        index = 0;
                                                        allTextIsPlaying = false;
                                                        exit = true;
                                                        mRecyclerView.scrollToPosition(0);
                                                    } else {
                                                        // The order position is mapped to a word position:
                                                        // with indeksat [2, 0, 1] and index 1, word 0 is
                                                        // scrolled to and played.
                                                        mRecyclerView.scrollToPosition(indeksat.get(index));
                                                        int audio = getResources().getIdentifier(audioFiles.get(indeksat.get(index)), "raw", getPackageName());
                                                        mediaPlayer = MediaPlayer.create(ListaFjalive.this, audio);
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
                        // Pausing keeps mediaPlayer non-null, so the next tap takes the resume
                        // branch instead of starting a new chain.
                        int resId = getResources().getIdentifier("drawable/play_button", null, getPackageName());
                        playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId, null));
                        exit = true;
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Shuffling reorders indeksat in place while index stays at the same position, so the next
        // entry played is whichever word is now at that slot. Turning it off restores the index
        // saved at shuffle time and the 0..n-1 order.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffled = !shuffled;

                if(shuffled) {
                    int shuffle_icon = getResources().getIdentifier("drawable/unshuffle_button", null, getPackageName());
                    shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffle_icon, null));
                    // Randomitatet
                    currentIndex = index;
                    Collections.shuffle(indeksat);
                }
                else
                {
                    int shuffle_icon = getResources().getIdentifier("drawable/shuffle_icon", null, getPackageName());
                    shuffleButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), shuffle_icon, null));
                    // Unshuffle
                    index = currentIndex;
                    indeksat.clear();
                    for(int i=0;i<alb_words.size();i++){
                        indeksat.add(i);
                    }
                }
            }
        });

        // The popup is focusable (fourth argument), so it takes the touches and the back key while
        // shown.
        popUpWindow = new PopupWindow(layout, popupWidth, popupHeight, true);
        popUpWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing here also triggers the dismiss listener below, which resets playback.
                popUpWindow.dismiss();
                popUpWindow =  null;
            }
        });

        // Every way of closing this popup ends here: it clears the play state and shuffle, removes
        // any pending handler step, and releases the current clip so the next open starts a fresh
        // chain.
        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                allTextIsPlaying = false;
                index = 0;
                shuffled = false;
                exit = true;
                booleanHandler.removeCallbacksAndMessages(null);
                if(mediaPlayer != null) {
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

    // Shfaq nese eshte duke punuar Text_to_speach ose jo
    public void isTTSSpeaking() {
        // Only one polling loop runs: an earlier one would advance index as well.
        booleanHandler.removeCallbacksAndMessages(null);
        booleanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!method_called.getText_speach().isSpeaking() && !exit){
                    tjetra_fjale();
                }
                booleanHandler.postDelayed(this, 2000);
            }
        }, 2000);
    }


    /**
     * Moves one step through indeksat and speaks that entry; it ends the run the same way the
     * audio chain does, except that it compares against ger_words.size().
     */
    public void tjetra_fjale(){
        index ++;
        if(index == ger_words.size()) {
            int resId = getResources().getIdentifier("drawable/play_button" , null,getPackageName());
            playButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), resId , null));
            index = 0;
            allTextIsPlaying = false;
            exit = true;
            mRecyclerView.scrollToPosition(0);
        }
        else
        {
            mRecyclerView.scrollToPosition(indeksat.get(index));
            method_called.text_to_speach(ger_words.get(indeksat.get(index)));
        }
    }

    /**
     * Called from the layout with the check box as the view. Checking it sets
     * CustomFjaliteList.visible and clears fshiheGjuhen, and unchecks the other box, so the two
     * options exclude each other; unchecking only clears visible.
     */
    public void fshiheGjuheneHuaj(View view) {
        chHuaj = (CheckBox) view;
        if (chHuaj.isChecked()) {
            CustomFjaliteList.visible = true;
            CustomFjaliteList.fshiheGjuhen = false;
            chAmtare.setChecked(false);
        }
        else{
            if(!chHuaj.isChecked()){
                CustomFjaliteList.visible = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of the handler above: checking sets fshiheGjuhen, clears visible and unchecks the
     * other box; unchecking only clears fshiheGjuhen. The adapter is refreshed to apply the static
     * flags.
     */
    public void fshiheGjuhenAmtare(View view) {
        chAmtare = (CheckBox) view;
        if (chAmtare.isChecked()) {
            CustomFjaliteList.fshiheGjuhen = true;
            CustomFjaliteList.visible = false;
            chHuaj.setChecked(false);
        }
        else {
            if (!chAmtare.isChecked())
                CustomFjaliteList.fshiheGjuhen = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The button's current text picks the step. start_test turns on word selection and shows the
     * cancel control, and the text becomes sepaku_5_button. Tapping again with that text only
     * repeats the toast. With the start text, the tests popup opens.
     */
    public void startTestButtonClick(View view) {

        startTestButton = (TextView) view;
        String btn_text = startTestButton.getText().toString();
        if(btn_text.equalsIgnoreCase(getString(R.string.start_test))){
            startTestButton.setText(getString(R.string.sepaku_5_button));
            method_called.show_toast(getString(R.string.sepaku_5_toast));
            CustomFjaliteList.selectWords = true;
            adapter.notifyDataSetChanged();
            anuloSelektimin.setVisibility(View.VISIBLE);
            // Cancelling empties all three selected lists, resets the adapter's check boxes and
            // selection mode, and hides both the cancel control and the word counter.
            anuloSelektimin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    CustomFjaliteList.resetCheckbox();
                    CustomFjaliteList.selectWords = false;
                    adapter.notifyDataSetChanged();
                    v.setVisibility(View.GONE);
                    countWords.setVisibility(View.GONE);
                }
            });
        }
        else if(btn_text.equalsIgnoreCase(getString(R.string.sepaku_5_button))){
            startTestButton.setText(getString(R.string.sepaku_5_button));
            method_called.show_toast(getString(R.string.sepaku_5_toast));
        }
        else if(btn_text.equalsIgnoreCase(getString(R.string.start))){

            isTesting = true;
            showTestsPopup();

        }

    }

    /**
     * Shows a full-screen grid of test tiles, each launching one test activity with the selected
     * words. Three of the eight tiles are removed from the grid right after it is shown, so five
     * remain; their listeners are still set below.
     */
    private void showTestsPopup() {

        int popupWidth;
        int popupHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        popupWidth = metrics.widthPixels;
        popupHeight = metrics.heightPixels;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);


        RelativeLayout viewGroup = findViewById(R.id.fjalet);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.popup_selekto_lojen,null);

        ImageView closeListPopup = layout.findViewById(R.id.closeTestsPopup);
        GridLayout gridLayout = layout.findViewById(R.id.gridlayout);

        ImageView bashkoFjalite = layout.findViewById(R.id.bashkoFjalite);
        ImageView speech_test = layout.findViewById(R.id.speech_test);
        ImageView vendosFjalet= layout.findViewById(R.id.vendos_fjalet_ne_vend);
        ImageView vendos_shkronjet= layout.findViewById(R.id.vendos_shkronjat_ne_vend);
        ImageView selektoFjalen = layout.findViewById(R.id.selekto_fjalen);
        ImageView shkruaj_fjalen= layout.findViewById(R.id.shkruaj_fjalen);
        ImageView degjo_fjalen = layout.findViewById(R.id.degjo_fjalen);
        ImageView formulo_fjalin = layout.findViewById(R.id.formulo_fjalin);

        popUpWindow = new PopupWindow(layout, popupWidth, popupHeight, true);
        popUpWindow.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);
        // Tiles are removed after the popup is shown; the removed views are never re-added here.
        gridLayout.removeView(degjo_fjalen);
        gridLayout.removeView(vendos_shkronjet);
        gridLayout.removeView(shkruaj_fjalen);
        bashkoFjalite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a tap the tile is disabled and shows a tick at 0.7 alpha, so the same test
                // can't be launched twice from one popup.
                bashkoFjalite.setEnabled(false);
                bashkoFjalite.setImageResource(R.drawable.bashko_fjalet_tick);
                bashkoFjalite.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,null,getString(R.string.bashko_fjalit),"",BashkoFjalite_level.class);
            }
        });

        speech_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speech_test.setEnabled(false);
                speech_test.setImageResource(R.drawable.bashko_fjalet_tick);
                speech_test.setAlpha(0.7f);
                // Only this test passes a level ("alfabeti"); the others pass "" so goToTest adds
                // no LEVEL extra. The speech, listening and sentence-forming tests also get the
                // audio list.
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,audio_fjalet_selected,getString(R.string.text_speech),"alfabeti", TestSpeech.class);
            }
        });

        vendosFjalet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendosFjalet.setEnabled(false);
                vendosFjalet.setImageResource(R.drawable.bashko_fjalet_tick);
                vendosFjalet.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,null,getString(R.string.vendos_fjalit),"",Vendos_FjalitNeVend_level.class);
            }
        });

        vendos_shkronjet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendos_shkronjet.setEnabled(false);
                vendos_shkronjet.setImageResource(R.drawable.bashko_fjalet_tick);
                vendos_shkronjet.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,null,getString(R.string.vendos_shkronjat),"", GjejVendineShkronjes_level.class);
            }
        });
        selektoFjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selektoFjalen.setEnabled(false);
                selektoFjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                selektoFjalen.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,null,getString(R.string.permes_checkbox),"",Permes_checkbox_level.class);
            }
        });
        shkruaj_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shkruaj_fjalen.setEnabled(false);
                shkruaj_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                shkruaj_fjalen.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,null,getString(R.string.duke_shkruar),"", Duke_shkruar_level.class);
            }
        });
        degjo_fjalen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                degjo_fjalen.setEnabled(false);
                degjo_fjalen.setImageResource(R.drawable.bashko_fjalet_tick);
                degjo_fjalen.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,audio_fjalet_selected,getString(R.string.duke_ndegjuar),"",Duke_ndegjuar_level.class);
            }
        });
        formulo_fjalin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formulo_fjalin.setEnabled(false);
                formulo_fjalin.setImageResource(R.drawable.bashko_fjalet_tick);
                formulo_fjalin.setAlpha(0.7f);
                goToTest(fjalet_shqip_selected,fjalet_gjermanisht_selected,audio_fjalet_selected,getString(R.string.formulo_fjaline),"",FormuloFjalin_level.class);
            }
        });
        // The selection is cleared only if something was selected; the cancel control is hidden in
        // either case before the popup closes.
        closeListPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fjalet_shqip_selected.size()>0) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    CustomFjaliteList.resetCheckbox();
                    CustomFjaliteList.selectWords = false;
                    adapter.notifyDataSetChanged();
                }
                anuloSelektimin.setVisibility(View.GONE);

                popUpWindow.dismiss();
                popUpWindow = null;
            }
        });
        // Runs for the close button, the back key and onPause dismissals alike, so the selection
        // and check boxes are reset whenever the tests popup closes with words selected.
        popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(fjalet_shqip_selected.size()>0) {
                    startTestButton.setText(getString(R.string.start_test));
                    fjalet_shqip_selected.clear();
                    fjalet_gjermanisht_selected.clear();
                    audio_fjalet_selected.clear();
                    anuloSelektimin.setVisibility(View.GONE);
                    CustomFjaliteList.resetCheckbox();
                    CustomFjaliteList.selectWords = false;
                    adapter.notifyDataSetChanged();
                }
                countWords.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Passes the word lists under "fjalet_amtare" and "fjalet_e_huaja", plus the category and the
     * current "shared_name". "emrat_sound" is added only when audio is non-null, and "LEVEL" only
     * when level is not blank, so with "" or " " the test sees no LEVEL extra.
     */
    private void goToTest(ArrayList<String> fjalet_shqip, ArrayList<String> fjalet_gjermanisht,ArrayList<String> audio, String getCategory, String level,Class intentClass) {
        Intent intent = new Intent(getApplicationContext(), intentClass);
        intent.putStringArrayListExtra("fjalet_amtare",fjalet_shqip);
        intent.putStringArrayListExtra("fjalet_e_huaja", fjalet_gjermanisht);
        intent.putExtra("kategoria",getCategory);
        intent.putExtra("shared_name", getI.getStringExtra("shared_name"));
        if(audio != null){
            intent.putStringArrayListExtra("emrat_sound",audio);
        }
        if(!level.trim().isEmpty()) {
            intent.putExtra("LEVEL", level);
        }

        startActivity(intent);
    }

        /**
         * Closes any open popup first (its dismiss listener runs), resets playback, then lets
         * reklamat decide: an ad popup is shown instead of finishing only when both isReadyToShow
         * and popupi_gatshem are true; when the first is true and the second false, the counter is
         * reset and the activity finishes.
         */
        @Override
    public void onBackPressed() {
        method_called.playSound();
        if(popUpWindow != null) {
            if(popUpWindow.isShowing()) {
                popUpWindow.dismiss();
            }
        }
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {

            if (reklamat.popupi_gatshem()) {

                reklamat.show_popup();
            }
            else{
                reklamat.resetCounter();
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * Removing the handler's callbacks stops both the TTS polling loop and any pending next-clip
     * step from running after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        allTextIsPlaying = false;
        index = 0;
        shuffled = false;
        exit = true;
        booleanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the asset named file plus ".json" and sizes the buffer from available() before a
     * single read; it returns null on an IOException, e.g. when no such asset exists.
     */
    public String loadJSONFromAsset(String file){
        String json = null;
        try{
            InputStream is = getAssets().open(file+".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex){
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Expects an object whose key equals the file name, holding an array of objects with "shqip",
     * "gjermanisht" and "audio" strings; for file "x" that is x.json containing {"x": [...]}. A
     * JSONException is only logged, and entries added before it stay.
     */
    public void getDailyWords(String filename ) {
        String Amtare_Values="";
        String Huaj_Values ="";
        String Audio ="";

        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(filename));
            JSONArray m_jArry = obj.getJSONArray(filename);

            for(int a=0;a<m_jArry.length();a++){
                JSONObject jo_inside = m_jArry.getJSONObject(a);

                Amtare_Values = jo_inside.getString("shqip");
                Huaj_Values =  jo_inside.getString("gjermanisht");
                Audio = jo_inside.getString("audio");

                alb_words.add(Amtare_Values);
                ger_words.add(Huaj_Values);
                audioFiles.add(Audio);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads the array stored under the "fajlli" extra as its key in the "fjalit_online"
     * preferences. A missing key gives "", which JSONArray rejects with a JSONException that
     * createListView catches. Only "gj_a" and "gj_h" are read, so no audio names are added.
     */
    public void get_online_word() throws JSONException {

        JSONArray m_jArry = new JSONArray(online_share.getString(getI.getStringExtra("fajlli"), ""));
        for(int a=0;a<m_jArry.length();a++){
            JSONObject jo_inside = m_jArry.getJSONObject(a);

            alb_words.add(jo_inside.getString("gj_a"));
            ger_words.add(jo_inside.getString("gj_h"));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // index goes back to 0 on every pause, even while testing, so play-all restarts from the
        // first position.
        index = 0;

        // While a test is launching, the selection and the tests popup are kept; otherwise the
        // selection is cleared and any open popup is dismissed, which in turn runs its dismiss
        // listener.
        if(!isTesting){
            if(fjalet_shqip_selected.size()>0) {
                startTestButton.setText(getString(R.string.start_test));
                fjalet_shqip_selected.clear();
                fjalet_gjermanisht_selected.clear();
                audio_fjalet_selected.clear();
                CustomFjaliteList.resetCheckbox();
                CustomFjaliteList.selectWords = false;
                adapter.notifyDataSetChanged();
            }
            if(popUpWindow != null) {
                if(popUpWindow.isShowing()) {
                    popUpWindow.dismiss();
                }
}
        }
    }




    /**
     * Starts system speech recognition with request code 100 and the language from
     * emri_gjuhes_text_speach. If no recognizer activity exists, a toast is shown instead.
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
        // Request code 100 writes a recognition result into the list row only and returns. Code
        // 101 appends it to textInput below; any other code returns before the textInput step.
        switch (requestCode) {
            case 100: {

                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS
                    );
                    // The first entry of the results is the recognizer's best match; it goes into
                    // the row TextView and into CustomFjaliteList.fjaletEthena at pos, both set
                    // earlier by setFjalenEthene.
                    fjalaeThene = result.get(0);
                    fjalaTextview.setText(fjalaeThene);
                    CustomFjaliteList.fjaletEthena.set(pos, fjalaeThene);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 101: {
                break;
            }
            default: {
                return;
            }
        }

        // Reached for code 101. Text is appended with a single space unless the field is
        // empty, and the cursor is moved to the end each time.
        if (resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (textInput.getText().length() == 0 ){
                textInput.setText(result.get(0));
                textInput.setSelection(textInput.length());
            }
            else {
                textInput.setText(textInput.getText().toString() + " " + result.get(0));
                textInput.setSelection(textInput.length());
            }
        }
    }

    /**
     * Stores the row that the next recognition result will update; it must be called before
     * startActivityPopup, since onActivityResult uses fjalaTextview and pos without checks.
     */
    public void setFjalenEthene(TextView fjala, String fjalaHuaj, ArrayList<String> fjaet_ethena, int pos) {
        this.fjalaTextview = fjala;
        this.fjalaHuaj = fjalaHuaj;
        this.fjaetEthena = fjaet_ethena;
        this.pos = pos;
    }
}
