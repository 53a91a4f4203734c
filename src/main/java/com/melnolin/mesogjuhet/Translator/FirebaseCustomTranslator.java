/*
 * Wraps an on-device Firebase ML Kit translator and a TextToSpeech engine for one language pair.
 * The constructor builds the translator from integer resources and starts speech setup.
 * downloadTranslation then fetches the model over Wi-Fi and records the outcome in two flags.
 * Callers poll those flags through isDataDownloaded and dataDownloadFailed before calling
 * translateText. changeLanguage swaps the translator and the speech locale and restarts the
 * download, and shutdown releases the speech engine.
 */
package com.melnolin.mesogjuhet.Translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions;

import java.util.Locale;

public class FirebaseCustomTranslator  {

    private final Context context;
    private com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator englishGermanTranslator;
    private TextToSpeech text_speach;
    /**
     * Together with dataFailed this gives three states: both false while a download is pending or
     * not yet finished, and exactly one true after the completion listener runs.
     */
    private boolean dataDowmloaded = false;
    private boolean dataFailed = false;
    /**
     * Set from outside through setSupportsTextToSpeech and read only at the start of
     * translateText, where it greys out and disables the play card.
     */
    private boolean supportsTextToSpeech = true;
    /**
     * Holds the "speed" and "pitch" floats applied before each playback; a missing key falls back
     * to 1.
     */
    private final SharedPreferences spead_pitch_share;

    public FirebaseCustomTranslator(Context context) {
        this.context = context;
        spead_pitch_share = context.getSharedPreferences("Speed_Pitch", Context.MODE_PRIVATE);

        FirebaseTranslatorOptions firebaseTranslatorOptions = new FirebaseTranslatorOptions.Builder()
                .setSourceLanguage(context.getResources().getInteger(R.integer.gjuha_amtare_int))
                .setTargetLanguage(context.getResources().getInteger(R.integer.gjuha_huaj_int))
                .build();

        // The translator exists from here on but has no model until downloadTranslation succeeds,
        // which is why callers check isDataDownloaded first.
        englishGermanTranslator = FirebaseNaturalLanguage.getInstance().getTranslator(firebaseTranslatorOptions);
        createTextSpeech();
    }

    private void createTextSpeech() {
        // TextToSpeech initializes asynchronously, so the language can only be set inside this
        // callback once the engine reports its status.
        text_speach = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // The setLanguage result is only logged, so an unsupported locale affects speech
                // but not translation.
                int result = text_speach.setLanguage(new Locale(context.getString(R.string.emri_gjuhes_text_speach)));

                if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "Language not supported");
                }
                else if (result == TextToSpeech.LANG_MISSING_DATA) {
                    Log.e("TTS", "Language missing data");
                }
            }
            else {
                Log.e("TTS", "Initialozations failed");
            }
        });
    }

    public void downloadTranslation() {
        FirebaseModelDownloadConditions conditions = new FirebaseModelDownloadConditions.Builder()
                .requireWifi()
                .build();

        // The download completes asynchronously, so the flags keep their previous values until
        // this listener runs.
        englishGermanTranslator.downloadModelIfNeeded(conditions)
                .addOnCompleteListener(task -> {
                    // Success and failure set the two flags to opposite values, so callers can
                    // tell a finished download from a failed one.
                    if (task.isSuccessful()) {
                        dataDowmloaded = true;
                        dataFailed = false;
                    }
                    else {
                        dataDowmloaded = false;
                        dataFailed = true;
                    }
                });
    }

    @SuppressWarnings("all")
    public void translateText(String text, TextView translated_textview, MaterialCardView play_text, MaterialCardView translated_container) {
        // The play card's state is set from the flag at call time, before the translation result
        // arrives.
        if(!supportsTextToSpeech) {
            play_text.setAlpha((float)0.5);
            play_text.setEnabled(false);
        }
        else{
            play_text.setAlpha((float)1);
            play_text.setEnabled(true);
        }

        // Translation runs asynchronously; the text view, the container and the play handler
        // change only when it succeeds.
        englishGermanTranslator.translate(text)
                .addOnSuccessListener(translated -> {
                    translated_textview.setText(translated);

                    // The container is optional; FirebaseTranslator passes null here.
                    if(translated_container != null) {
                        translated_container.setVisibility(View.VISIBLE);
                    }

                    // Each successful translation replaces the click listener, so a tap speaks the
                    // most recent successful result.
                    play_text.setOnClickListener(v -> {
                        //Setting speed and pitch for the text to speech
                        text_speach.setSpeechRate(spead_pitch_share.getFloat("speed", 1));
                        text_speach.setPitch(spead_pitch_share.getFloat("pitch", 1));

                        // QUEUE_FLUSH drops any utterance still playing, so repeated taps restart
                        // speech rather than queue it.
                        text_speach.speak(translated, TextToSpeech.QUEUE_FLUSH, null);
                    });
                })

                .addOnFailureListener(e -> {
                });
    }

    /**
     * A new translator is created without waiting; download flags are cleared, so a language
     * switch reads as "in progress" until the new download finishes.
     */
    public void changeLanguage(int source, int target, String text_speach_language) {
        FirebaseTranslatorOptions firebaseTranslatorOptions = new FirebaseTranslatorOptions.Builder()
                .setSourceLanguage(source)
                .setTargetLanguage(target)
                .build();

        englishGermanTranslator = FirebaseNaturalLanguage.getInstance().getTranslator(firebaseTranslatorOptions);
        // The speech locale changes at once, while the new translator still has to download its
        // model.
        text_speach.setLanguage(new Locale(text_speach_language));
        dataDowmloaded = false;
        dataFailed = false;
        // Starting the download here means callers do not need to call downloadTranslation after a
        // language change.
        downloadTranslation();
    }

    public boolean isDataDownloaded() {
        return dataDowmloaded;
    }

    public boolean dataDownloadFailed() {
        return dataFailed;
    }

    public void setSupportsTextToSpeech(boolean supportsTextToSpeech) {
        this.supportsTextToSpeech = supportsTextToSpeech;
    }

    public void shutdown() {
        // Releases only the speech engine; the activity calls this from onDestroy.
        text_speach.shutdown();
    }
}
