/*
 * Wraps one Activity with helpers its screens call. Sounds play only when the "Tingulli"
 * preference allows them, and speech goes through a TextToSpeech engine created in the
 * constructor. The speed and pitch that fix_sound stores are read by text_to_speach on each call.
 * The ad gate in leaveThroughAdGate serves both the room exit and the game end dialog.
 * createTranslator wires a panel's buttons to one translator whose data download starts at once.
 * get_Date_and_Time writes timestamps that more_than_day parses with the same pattern, and
 * getJsonWords_search fills the search lists from asset files through readJson.
 */
package com.melnolin.mesogjuhet.Method_called;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Translator.FirebaseCustomTranslator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers that most screens share: click and feedback sounds, toasts, speech, volume, the in-screen
 * translator panel, the end dialog of the drag/tap games and a few small conversions.
 */
public class Method_called {
    /**
     * get_Date_and_Time and more_than_day both use this pattern, so a string written by one parses
     * in the other.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private final Activity activity;
    private final TextToSpeech text_speach;
    /**
     * tingulli_share holds the on/off switch under "tingulli"; speed_pitch_share holds the floats
     * "speed" and "pitch".
     */
    private final SharedPreferences tingulli_share, speed_pitch_share;

    /** Drops whitespace, so usernames and titles typed into a filtered field have no spaces. */
    public InputFilter filter_space = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (!Character.isWhitespace(source.charAt(i))) {
                kept.append(source.charAt(i));
            }
        }
        // Returning null keeps the source as typed; otherwise the whitespace-free copy replaces
        // it, so pasting "a b" inserts "ab".
        return kept.length() == end - start ? null : kept.toString();
    };

    public Method_called(Activity activity) {
        this.activity = activity;
        tingulli_share = activity.getSharedPreferences("Tingulli", Context.MODE_PRIVATE);
        speed_pitch_share = activity.getSharedPreferences("Speed_Pitch", Context.MODE_PRIVATE);
        final Locale locale = new Locale(activity.getString(R.string.emri_gjuhes_text_speach));
        // A one-element array lets the init callback reach the engine, because a lambda cannot
        // read a local variable before that variable is assigned.
        final TextToSpeech[] engine = new TextToSpeech[1];
        engine[0] = new TextToSpeech(activity, status -> {
            // The language is set only after a successful init, and this callback can run after
            // the constructor has returned.
            if (status == TextToSpeech.SUCCESS) {
                engine[0].setLanguage(locale);
            }
        });
        text_speach = engine[0];
    }

    public TextToSpeech getText_speach() {
        return text_speach;
    }

    private boolean soundOn() {
        // Sound is on by default; any stored value other than "activ", in any letter case, turns
        // it off.
        return tingulli_share.getString("tingulli", "activ").equalsIgnoreCase("activ");
    }

    private void play(int sound) {
        if (soundOn()) {
            // MediaPlayer.create returns null when the resource can't be played, and that case is
            // skipped without a sound.
            MediaPlayer mediaPlayer = MediaPlayer.create(activity, sound);
            if (mediaPlayer != null) {
                // Each playback gets its own player, released when it finishes, so quick taps can
                // overlap.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
        }
    }

    public void playSound() {
        play(R.raw.clickbutton);
    }

    public void correctSound() {
        play(R.raw.correct_sound);
    }

    public void incorrectSound() {
        play(R.raw.incorrect_sound);
    }

    public void checkboxSound() {
        play(R.raw.checkbox_sound);
    }

    public void show_toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public int convertToDp(int size) {
        // Converts dp to pixels using the screen density and truncates the result: at density 2.0,
        // 8 dp gives 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, activity.getResources().getDisplayMetrics());
    }

    public void text_to_speach(String text) {
        // Rate and pitch are read from the preferences on every call, so a change made in
        // fix_sound applies to the next phrase; a value of 1 is normal.
        text_speach.setSpeechRate(speed_pitch_share.getFloat("speed", 1));
        text_speach.setPitch(speed_pitch_share.getFloat("pitch", 1));
        // QUEUE_FLUSH drops any phrase still being spoken in favour of the new one.
        text_speach.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    /** Called before each playback: a muted music stream is raised one step so the sound is heard. */
    public void rrite_volumin() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A volume above zero is left alone, and the flag 0 shows no volume panel.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        }
    }

    public void rrite_volumin_home() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Unlike rrite_volumin, this asks for a one-step raise at any level and shows the system
        // volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Drops the characters a database path can't hold (/ \ . # $ [ ]) from a user or room name.
     */
    public static String pastroEmrin(String emri) {
        // Example: "ana.b/c#1" becomes "anabc1".
        return emri.replace("/","").replace("\\","").replaceAll("[.#$\\[\\]]","");
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, a new View stands in, so getWindowToken is never called on null.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public String get_Date_and_Time() {
        // Locale.US keeps the digits ASCII whatever the device language, so the text matches
        // DATE_FORMAT when it is parsed.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** True when the timestamp is 24 hours old or more, or can't be read. */
    public boolean more_than_day(String date) {
        try {
            Date then = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
            // 24 × 60 × 60 × 1000 is 86,400,000 ms. A date exactly that old counts as a day, and a
            // future date gives a negative gap, so the result is false.
            return then == null || System.currentTimeMillis() - then.getTime() >= 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return true;
        }
    }

    /** Leaves the screen through the ad gate, as the other back buttons do. */
    private void leaveThroughAdGate() {
        // A new ReklamatPopupat is made on each call, and back_click is called before the gate is
        // checked, as in the screens' onBackPressed.
        ReklamatPopupat reklamat = new ReklamatPopupat(activity);
        reklamat.back_click(activity);
        // If the gate and the popup are both ready, the popup is shown and the screen stays open.
        // If only the gate is ready, the counter is reset and the screen finishes. If the gate is
        // not ready, the screen finishes.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    public void backclick_fromRoom(String username, String roomId) {
        playSound();
        leaveThroughAdGate();
    }

    /** The end dialog of the drag/tap games: back leaves the level, again starts it anew. */
    public void showPopup() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.popup_loja_perfundoi);
        // The dialog is not cancelable, so back and touches outside it are ignored and the user
        // must choose one of the two buttons.
        dialog.setCancelable(false);
        MaterialButton back = dialog.findViewById(R.id.back);
        MaterialButton perseri = dialog.findViewById(R.id.perseri);
        back.setOnClickListener(v -> {
            playSound();
            dialog.dismiss();
            leaveThroughAdGate();
        });
        perseri.setOnClickListener(v -> {
            playSound();
            dialog.dismiss();
            // The screen is finished and its own intent is started again, so the level restarts
            // with the same extras.
            activity.finish();
            activity.startActivity(activity.getIntent());
        });
        dialog.show();
    }

    /** A dialog with two sliders that set the speech speed and pitch (0.1 to 2.0). */
    public void fix_sound() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.popup_speed_pitch);
        final SeekBar speed = dialog.findViewById(R.id.seekbar_speed);
        final SeekBar pitch = dialog.findViewById(R.id.seekbar_pitch);
        // Progress p stands for (p + 1) / 10: the default 1.0 gives progress 9, and progress 4
        // saves 0.5.
        speed.setProgress(Math.round(speed_pitch_share.getFloat("speed", 1) * 10) - 1);
        pitch.setProgress(Math.round(speed_pitch_share.getFloat("pitch", 1) * 10) - 1);
        dialog.findViewById(R.id.ok_speed_pitch).setOnClickListener(v -> {
            playSound();
            speed_pitch_share.edit()
                    .putFloat("speed", (speed.getProgress() + 1) / 10f)
                    .putFloat("pitch", (pitch.getProgress() + 1) / 10f)
                    .apply();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The list screens' translator: the button shows or hides the panel (layout translator_panel) in
     * container. A list layout that already includes the panel keeps it, so the host finds
     * textInputButton and fills it from dictation (request code 101).
     */
    public void createTranslator(ImageButton button, final RelativeLayout container, final RelativeLayout main) {
        // The panel is inflated only when the container lacks it, so calling this twice adds no
        // second copy.
        if (container.findViewById(R.id.translatorPanel) == null) {
            LayoutInflater.from(activity).inflate(R.layout.translator_panel, container, true);
        }
        container.setVisibility(View.GONE);
        // The download starts when the panel is set up, so the data may be ready by the first tap
        // on translate.
        final FirebaseCustomTranslator translator = new FirebaseCustomTranslator(activity);
        translator.downloadTranslation();
        final EditText input = container.findViewById(R.id.textInputButton);
        final TextView result = container.findViewById(R.id.translatedTextviewPanel);
        final MaterialCardView play = container.findViewById(R.id.playTextPanel);
        final MaterialCardView resultContainer = container.findViewById(R.id.translatedContainerPanel);
        button.setOnClickListener(v -> {
            playSound();
            // Each tap flips the container's visibility; hiding it also hides the keyboard.
            boolean show = container.getVisibility() != View.VISIBLE;
            container.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                hideKeyboard(activity);
            }
        });
        container.findViewById(R.id.mic_translate).setOnClickListener(v -> {
            // Dictation is in the translator's first language, the gjuha_N locale that first_select names.
            int gjuha = activity.getResources().getIdentifier("gjuha_" + activity.getString(R.string.first_select),
                    "string", activity.getPackageName());
            android.content.Intent intent = new android.content.Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, activity.getString(gjuha));
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.thuaj_diqka));
            try {
                // The recognized text comes back through the activity's onActivityResult with code
                // 101, and a device without a recognizer gets a toast instead.
                activity.startActivityForResult(intent, 101);
            } catch (ActivityNotFoundException e) {
                show_toast(activity.getString(R.string.nuksupporton_speechrecognition));
            }
        });
        container.findViewById(R.id.translateButtonPanel).setOnClickListener(v -> {
            playSound();
            String text = input.getText().toString().trim();
            // Blank or whitespace-only input does nothing beyond the click sound: no toast is
            // shown and the keyboard stays open.
            if (text.isEmpty()) {
                return;
            }
            // There are three states: ready data is translated into result, a failed download
            // shows an error toast, and a download still running shows a wait toast.
            if (translator.isDataDownloaded()) {
                translator.translateText(text, result, play, resultContainer);
            } else if (translator.dataDownloadFailed()) {
                show_toast(activity.getString(R.string.downloading_error));
            } else {
                show_toast(activity.getString(R.string.downloading_data));
            }
            hideKeyboard(activity);
        });
    }

    /**
     * Fills the three lists in place, parallel, from the word and conversation files (a
     * conversation row gives both of its lines), for the action bar's search.
     */
    public void getJsonWords_search(ArrayList<String> shqip, ArrayList<String> gjermanisht, ArrayList<String> audio) {
        String[] fjalet = new String[]{"ditet_e_javes", "emocionet", "fjalet_koha", "fjalet_ne_market", "fjalet_ne_pune", "fjalet_ne_restaurant", "fjalet_ne_rruge",
                "fjalet_ne_shkolle", "fjalet_ne_shtepi", "fjalet_ne_spital", "fjalet_sporti", "fjalet_te_perditshme", "fjalet_te_tjera", "kafshet", "mobiljet", "moti",
                "muajt", "ngjyrat", "njerezit", "numrat", "objektet", "pemet", "pijet", "pjesetetrupit", "profesionet", "sportet", "stinet", "ushqimi", "veglat", "veshjet",
                "gramatika_eshkuara", "gramatika_lidheza", "gramatika_mbiemrat", "gramatika_ndajfolje", "gramatika_peremrat", "gramatika_shprehje", "gramatika_tekundertat",
                "gramatika_urdherore", "insektet", "komunikacioni", "natyra", "fjalet_komunikimi", "fjalet_ndjenjat"};
        String[] bisedat = new String[]{"biseda_argumentime", "biseda_ne_hotel", "biseda_ne_restaurant", "biseda_ne_udhetim", "biseda_pytjeteshkurta",
                "biseda_te_perditshme", "bisedat_ne_pune"};
        // One try covers all the files, so a missing file or key stops reading at that point, and
        // the rows added before it stay in the lists.
        try {
            for (String emri : fjalet) {
                JSONArray rows = readJson(emri).getJSONArray(emri);
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject row = rows.getJSONObject(j);
                    shqip.add(row.getString("shqip"));
                    gjermanisht.add(row.getString("gjermanisht"));
                    audio.add(row.getString("audio"));
                }
            }
            for (String emri : bisedat) {
                JSONArray rows = readJson(emri).getJSONArray(emri);
                for (int j = 0; j < rows.length(); j++) {
                    JSONObject row = rows.getJSONObject(j);
                    for (int line = 1; line <= 2; line++) {
                        shqip.add(row.getString("shqip" + line));
                        gjermanisht.add(row.getString("gjermanisht" + line));
                        audio.add(row.getString("audio" + line));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject readJson(String emri) throws Exception {
        // The try-with-resources block closes the asset stream on success and on exception.
        try (InputStream is = activity.getAssets().open(emri + ".json")) {
            // The buffer is sized by available() and filled by one read; Math.max keeps the length
            // at zero if read returns -1.
            byte[] buffer = new byte[is.available()];
            int read = is.read(buffer);
            return new JSONObject(new String(buffer, 0, Math.max(read, 0), StandardCharsets.UTF_8));
        }
    }
}
