/*
 * Shows one reading-practice story as a list of tappable paragraphs and plays it either from
 * bundled audio clips or through text-to-speech, depending on whether the text_to_sound_app string
 * resource equals "jo" (ignoring case). onCreate reads the intent extras, loads a JSON asset into
 * the parallel lists paragrafat and audio, joins them into HTML anchors and turns each anchor into
 * a ClickableSpan. Tapping a paragraph highlights its range and plays its clip through fjaliaSound
 * after a 500 ms delay, or speaks its text and starts a once-a-second poll on h that clears the
 * highlight when speech ends. playFullText and stopSound drive the whole-story player sound. The
 * lifecycle methods stop or release whichever player is active. The fields sound, fjaliaSound,
 * img, urls, strBuilder and fullText are shared by all of these paths, so a change to one path has
 * to keep the others consistent.
 */
package com.melnolin.mesogjuhet.Praktiko_te_lexuarit;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ListaPraktikoTeLexuarit extends AppCompatActivity {

    private ScrollView scroll;
    TextView spannableString;
    /**
     * Drawable ids looked up by name in getResourcesIds; each is 0 if no drawable with that name
     * exists.
     */
    int pauseButton;
    int playButton;
    int stopButton;
    /**
     * Asset file name without the .json suffix, taken from the "fajlli" extra.
     */
    String file;
    /**
     * JSON key of the level and of the story inside it, from the "niveli" and "tregimi" extras;
     * getAllWords needs both.
     */
    String level;
    /**
     * All paragraphs joined with no separator; this is what text-to-speech reads for the full
     * story.
     */
    String text_fullText;
    TextView titulliTregimit;
    String emriTregimit ;
    String tregimi;
    private Intent i;
    private Animation animation;
    // url array to save urls list from got from converting html
    URLSpan[] urls;
    // fullText will get the combinated text of all the paragraphs
    String fullText ;
    /**
     * Builder behind the text view; setTextViewHTML replaces it on every rebuild.
     */
    SpannableStringBuilder strBuilder;
    // img variable to hold the current clicked play/pause button
    ImageView img;
    /**
     * Parallel lists filled in pairs by getAllWords, so index i of audio is the href of paragraph
     * i.
     */
    private ArrayList<String> paragrafat;
    private ArrayList<String> audio;
    /**
     * Raw resource name of the whole-story recording. It holds the last non-empty audio_e_plote
     * value in the JSON.
     */
    String tekstiPlote;
    ImageButton backButton;
    ReklamatPopupat reklamat;
    /**
     * Whole-story player and single-paragraph player. Each is null whenever no player of that kind
     * exists.
     */
    MediaPlayer sound = null;
    MediaPlayer fjaliaSound;
    Method_called method_called;
    // runs the text to speech check, so it can be replaced and ended
    Handler h = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_praktiko_te_lexuarit);
        i = getIntent();
        setUpAds();
        getViewsById();
        method_called = new Method_called(this);
        // A new ImageButton that is never added to a layout here is passed to the action bar; the
        // visible back button is wired separately by createBackButton.
        ImageButton placeholderBackButton = new ImageButton(this);
        new AppActionBar(this , placeholderBackButton , findViewById(R.id.activityTitle) , i.getStringExtra("titulli")
        , findViewById(R.id.shareButton) , reklamat , false);
        createBackButton();
        // Order matters: getViewsById must create the lists and getIntentData must set file, level
        // and tregimi before getAllWords runs. shtoParagrafet can only build the text after the
        // lists are filled.
        getIntentData();
        getResourcesIds();
        getAllWords(file);
        titulliTregimit.setText(emriTregimit);
        shtoParagrafet();
    }

    private void getViewsById(){
        backButton = findViewById(R.id.backButton);
        scroll = findViewById(R.id.scrollPraktikoTeLexuarit);
        spannableString = findViewById(R.id.spannableString);
        titulliTregimit = findViewById(R.id.titulliTregimit);
        animation = AnimationUtils.loadAnimation(this , R.anim.play_animation);
        paragrafat = new ArrayList<>();
        audio = new ArrayList<>();
    }

    private void setUpAds(){
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Stops at most one player before finishing: the whole story if it is playing, otherwise the
     * paragraph clip if that is playing. In text-to-speech mode nothing is stopped here.
     */
    private void createBackButton(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
                    try {
                        if (sound != null && sound.isPlaying()) {
                            sound.stop();
                            sound.release();
                            sound = null;
                        } else {
                            if (fjaliaSound != null && fjaliaSound.isPlaying()) {
                                fjaliaSound.stop();
                                fjaliaSound.release();
                                fjaliaSound = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });
    }


    private void getIntentData(){
        // Reads the intent again, which returns the same intent already read in onCreate.
        i = getIntent();
        file = i.getStringExtra("fajlli");
        level = i.getStringExtra("niveli");
        tregimi = i.getStringExtra("tregimi");
    }

    private void getResourcesIds(){
        // getIdentifier resolves these by "type/name" with no default package argument, so the
        // current package name is supplied.
        pauseButton = getResources().getIdentifier("drawable/pause_button", null, getPackageName());
        playButton = getResources().getIdentifier("drawable/play_button", null, getPackageName());
        stopButton = getResources().getIdentifier("drawable/stop_button", null, getPackageName());
    }

    @Override
    public void onBackPressed() {
        // In clip mode this uses the same one-player stop as the back button. In text-to-speech
        // mode it stops the engine and shuts it down.
        if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
            try
            {
                if (sound != null && sound.isPlaying()) {
                    sound.stop();
                    sound.release();
                    sound = null;
                } else {
                    if (fjaliaSound != null && fjaliaSound.isPlaying()) {
                        fjaliaSound.stop();
                        fjaliaSound.release();
                        fjaliaSound = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            if(method_called.getText_speach() != null){
                method_called.getText_speach().stop();
                method_called.getText_speach().shutdown();
            }
        }

        // If ads are ready and a popup is prepared, the popup is shown and the activity stays
        // open. If ads are ready but no popup is prepared, the counter is reset and the activity
        // finishes. Otherwise it simply finishes.
        reklamat.back_click(this);
        if(reklamat.isReadyToShow()){
            if(reklamat.popupi_gatshem()){
                reklamat.show_popup();
            }
            else{
                reklamat.resetCounter();
                finish();
            }
        }
        else{
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the repeating isTTSSpeaking poll. That poll reposts itself every second, so
        // without this it would keep running and query the engine after it has been shut down.
        h.removeCallbacksAndMessages(null);
        if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
            try
            {
                // Unlike onPause, this releases sound even when it is paused, because the activity
                // is going away.
                if (sound != null) {
                    sound.stop();
                    sound.release();
                    sound = null;
                } else {
                    if (fjaliaSound != null && fjaliaSound.isPlaying()) {
                        fjaliaSound.stop();
                        fjaliaSound.release();
                        fjaliaSound = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            if(method_called.getText_speach() != null){
                method_called.getText_speach().stop();
                method_called.getText_speach().shutdown();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
            try
            {
                // Only a playing player is released. A paused whole-story player survives, so a
                // later playFullText resumes it from where it stopped.
                if (sound != null && sound.isPlaying()) {
                    sound.stop();
                    sound.release();
                    sound = null;
                } else {
                    if (fjaliaSound != null && fjaliaSound.isPlaying()) {
                        fjaliaSound.stop();
                        fjaliaSound.release();
                        fjaliaSound = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // only stopped here: the engine is shut down in onDestroy, so it still speaks on return
            if(method_called.getText_speach() != null){
                method_called.getText_speach().stop();
            }
        }
    }

    private void shtoParagrafet() {
        // Example: paragrafat ["A.", "B."] and audio ["a1", "a2"] give fullText <a href="a1">A.
        // </a><a href="a2">B. </a> and text_fullText "A.B.".
        fullText= "";
        text_fullText = "";
        for (int i=0 ; i<paragrafat.size() ; i++) {
            fullText += "<a href=\"" + audio.get(i) + "\">" + paragrafat.get(i) + " </a>" ;
            text_fullText+= paragrafat.get(i);
        }
        setTextViewHTML(spannableString, fullText);
    }

    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence;
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older versions use the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sequence = Html.fromHtml(html);
        }
        strBuilder = new SpannableStringBuilder(sequence);
        // urls is a field because setSpanColor reads it later from the click handlers, so every
        // rebuild replaces it.
        urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        int i=0;
        for (URLSpan span : urls) {
            // The i-th span is paired with the i-th anchor of the parsed HTML, so the raw href
            // string is passed on by position. The HTML is parsed again on each pass.
            Elements link = Jsoup.parse(html).select("a");
            Element printLink = link.get(i);
            makeLinkClickable(strBuilder, span, sequence, printLink.attr("href"));
            i++;
        }
        text.setText(strBuilder);
        // LinkMovementMethod is what makes ClickableSpan.onClick fire on taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void makeLinkClickable(final SpannableStringBuilder strBuilder, final URLSpan span, final CharSequence sequence, final String link) {
        // start and end are captured once here. Every later tap on this paragraph highlights
        // exactly this range of the current builder.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The URLSpan is replaced by a ClickableSpan with the same range and flags and then
        // removed, so a tap runs this handler instead of opening the href as a link.
        strBuilder.setSpan(new ClickableSpan() {
                               public void onClick(View view) {
                                   TextView tv = (TextView) view;
                                   method_called.rrite_volumin();
                                   // The OR of yellow (0xFFFFFF00) and red (0xFFFF0000) is
                                   // 0xFFFFFF00, so the view's text color becomes yellow.
                                   // updateDrawState still paints link text black.
                                   tv.setTextColor(Color.YELLOW | Color.RED);
                                   if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
                                       // stop the full text audio if it is playing
                                       try
                                       {
                                           // Stops the whole story before a paragraph plays and
                                           // puts the play icon back. img is non-null here because
                                           // only playFullText creates sound, and it sets img
                                           // first.
                                           if (sound != null && sound.isPlaying()) {
                                               sound.reset();
                                               sound.release();
                                               sound = null;
                                               img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButton, null));
                                           }
                                       }
                                       catch(Exception e){
                                           e.printStackTrace();
                                       }
                                   }
                                   try {
                                       // play the sound of the clicked sentence
                                       if(fjaliaSound != null && fjaliaSound.isPlaying()){
                                           fjaliaSound.reset();
                                           fjaliaSound.release();
                                           fjaliaSound = null;
                                           setTextViewHTML(spannableString , fullText);
                                           removeColor(strBuilder);
                                       }
                                       // urls here is the field from the latest rebuild.
                                       setSpanColor(urls, start , end, strBuilder);
                                       if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
                                           // The clip is created and started 500 ms after the tap.
                                           // The highlight is already visible by then.
                                           new Handler().postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   // In clip mode link is the raw resource name taken
                                                   // from the paragraph's audio entry.
                                                   int id = getResources().getIdentifier(link, "raw", getPackageName());
                                                   fjaliaSound = MediaPlayer.create(ListaPraktikoTeLexuarit.this, id);
                                                   fjaliaSound.start();
                                                   // When the clip ends, the text is rebuilt to clear
                                                   // the highlight and the player is released and
                                                   // nulled, so later checks see that no clip exists.
                                                   fjaliaSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                                                       @Override
                                                       public void onCompletion(MediaPlayer mp) {
                                                           // return the full sentences without different colored text
                                                           setTextViewHTML(spannableString , fullText);
                                                           mp.release();
                                                           fjaliaSound = null;
                                                       }
                                                   });
                                               }
                                           }, 500);
                                       }
                                       else{
                                           // In text-to-speech mode link is the paragraph text.
                                           // The non-greedy pattern removes tags, so "Hi
                                           // <b>there</b>" is spoken as "Hi there". QUEUE_FLUSH
                                           // drops any utterance still queued.
                                           method_called.getText_speach().speak(link.replaceAll("\\<.*?>",""), TextToSpeech.QUEUE_FLUSH, null);
                                           isTTSSpeaking();
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                               // Keeps paragraph text black and without underline until
                               // setSpanColor lays its orange span over a tapped range.
                               public void updateDrawState(TextPaint ds) {
                                   super.updateDrawState(ds);
                                   ds.setUnderlineText(false);
                                   ds.setColor(Color.parseColor("#000000"));
                               }
                           }
                , start, end, flags);
        strBuilder.removeSpan(span);
    }


    // this method is called whenever sentence is spoke to check if it is still speaking in order
    // to remove the colored text when is sopped speaking
    public void isTTSSpeaking() {
        // Clearing h first leaves only one poll running, even after many taps. Example: a tap at 0
        // ms gives checks at about 1000, 2000, 3000 ms, and so on. Each check rebuilds the text
        // whenever the engine is silent, and the poll keeps going until onDestroy or the next
        // call.
        h.removeCallbacksAndMessages(null);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!method_called.getText_speach().isSpeaking()){
                    setTextViewHTML(spannableString , fullText);
                }
                h.postDelayed(this, 1000);
            }
        }, 1000);
    }


    /**
     * A single black ForegroundColorSpan covers the whole builder, so every earlier highlight is
     * painted black.
     */
    public void removeColor(SpannableStringBuilder strBuilder){
        // get the previous clicked text and set it to black
        strBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // show strBuilder in the spannableString view
        spannableString.setText(strBuilder);
        spannableString.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Any old URLSpan still in the builder is removed; URLSpans already removed by
     * makeLinkClickable are simply not found. For each entry in urls a new URLSpanNoUnderline is
     * laid over start..end, so the tapped range is drawn orange.
     */
    public void setSpanColor (URLSpan[] urls, int start, int end, SpannableStringBuilder strBuilder){
        // set the clicked text to a new color
        for (URLSpan url : urls) {
            strBuilder.removeSpan(url);
            URLSpan myURLSpan = new URLSpanNoUnderline(url.getURL(), false);
            strBuilder.setSpan(myURLSpan, start, end, 0);
        }
        // show strBuilder in the spannableString view
        spannableString.setText(strBuilder);
        spannableString.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // get the audio of the fully texts. its called when play button is pushed
    public void playFullText(View sound_button){
        method_called.rrite_volumin();
        scroll.fullScroll(ScrollView.FOCUS_UP);
        // The pressed button is saved so that paragraph taps and stopSound can later reset its
        // icon.
        img = (ImageView) sound_button;
        sound_button.startAnimation(animation);
        if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
            try {
                if (fjaliaSound != null && fjaliaSound.isPlaying()) {
                    fjaliaSound.reset();
                    fjaliaSound.release();
                    fjaliaSound = null;
                    // return the full sentences without different colored text
                    setTextViewHTML(spannableString , fullText);
                    ((ImageView) sound_button).setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButton, null));
                    // The whole-story player is created at once but started 500 ms later, just
                    // like a resume.
                    int id = getResources().getIdentifier(tekstiPlote, "raw", getPackageName());
                    sound = MediaPlayer.create(ListaPraktikoTeLexuarit.this, id);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sound.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
                else{
                    try {
                        // The icon shows the next action: play while paused, pause while playing.
                        if (sound != null && sound.isPlaying()) {
                            ((ImageView) sound_button).setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButton, null));
                            try {

                                sound.pause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (sound != null && !sound.isPlaying()) {
                            ((ImageView) sound_button).setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButton, null));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        sound.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        } else {
                            ((ImageView) sound_button).setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseButton, null));
                            int id = getResources().getIdentifier(tekstiPlote, "raw", getPackageName());
                            sound = MediaPlayer.create(ListaPraktikoTeLexuarit.this, id);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        sound.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }
                        // Reached on every branch except the clip-replacement one. When playback
                        // ends, the player is reset, released and nulled, so the next press
                        // creates a fresh player.
                        sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();
                                sound = null;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // return the full sentences without different colored text
            setTextViewHTML(spannableString , fullText);
            // The highlight is cleared first, then the whole joined text is spoken. No poll is
            // started on this path.
            method_called.getText_speach().speak(text_fullText, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    // stop text to speach method
    public void stopSound(View sound_button){
        // In clip mode it stops whichever player is playing, the whole story first. The play icon
        // is restored only for the whole story, which is the only player tied to img. In
        // text-to-speech mode it only stops the engine and does not shut it down.
        sound_button.startAnimation(animation);
        if(getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
            try {
                if (sound != null && sound.isPlaying()) {
                    img.setImageDrawable(ResourcesCompat.getDrawable(getResources(), playButton, null));
                    sound.stop();
                    sound.release();
                    sound = null;
                } else {
                    if (fjaliaSound != null && fjaliaSound.isPlaying()) {
                        // return the full sentences without different colored text
                        setTextViewHTML(spannableString , fullText);
                        fjaliaSound.stop();
                        fjaliaSound.release();
                        fjaliaSound = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            method_called.getText_speach().stop();
        }
    }

    /**
     * Example: "x" opens the asset "x.json". The file is decoded as UTF-8, and the method returns
     * null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {

            InputStream is = getAssets().open(filename+".json");

            // The buffer is sized from available(), and a single read fills it.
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
     * Expects the root object to map level to an array whose first object maps tregimi to an array
     * of paragraph objects. Each paragraph object must have the string keys paragrafi, emri and
     * audio_e_plote, plus audio in clip mode.
     */
    public void getAllWords(String file) {
        try {
            // Create a new JSONObject with your input string
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset(file));
            System.out.println(jsonObject);

            // Get the story's paragraph array from the first object of the level
            JSONArray tregimetJsonArray = jsonObject.getJSONArray(level).getJSONObject(0).getJSONArray(tregimi);

            for (int i=0 ; i<tregimetJsonArray.length() ; i++){
                JSONObject json_data = tregimetJsonArray.getJSONObject(i);
                String paragrafet = json_data.getString("paragrafi");
                // In clip mode the href is the paragraph's audio resource name. Otherwise it is
                // the paragraph text itself, which the click handler speaks.
                String audio_ioso_a_jo = getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo") ? json_data.getString("audio") : json_data.getString("paragrafi");
                String titulli_emri = json_data.getString("emri");
                String audio_e_plote = json_data.getString("audio_e_plote");
                // Empty values are skipped, so the last non-empty emri becomes the title and the
                // last non-empty audio_e_plote becomes the full recording.
                if(titulli_emri != null && !titulli_emri.isEmpty()){
                    emriTregimit = titulli_emri;
                }
                if(audio_e_plote != null && !audio_e_plote.isEmpty()){
                    tekstiPlote = audio_e_plote;
                }
                paragrafat.add( paragrafet );
                audio.add( audio_ioso_a_jo );
            }
        } catch (JSONException e) {
            // A missing key or wrong type ends the loop, but the pairs already added stay, so the
            // lists keep equal sizes.
            e.printStackTrace();
        }
    }

    /**
     * URL span drawn in orange #E4430E with no underline; setSpanColor uses it to mark the tapped
     * paragraph.
     */
    public class URLSpanNoUnderline extends URLSpan {
        private boolean removeC;
        public URLSpanNoUnderline(String p_Url, boolean removeColor) {
            super(p_Url);
            removeC = removeColor;
        }
        public void updateDrawState(TextPaint p_DrawState) {
            super.updateDrawState(p_DrawState);
            p_DrawState.setUnderlineText(false);
            p_DrawState.setColor(Color.parseColor("#E4430E"));
        }
    }


}
