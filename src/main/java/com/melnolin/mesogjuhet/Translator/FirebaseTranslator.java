/*
 * Activity screen for translating typed or spoken text between two languages picked from spinners.
 * onCreate runs its setup steps in order. setUpFirebaseTranslator must run before
 * createSelectListeners, because the select listeners receive the customTranslator instance it
 * creates. The translate button checks the download flags of FirebaseCustomTranslator before
 * translating. Speech input comes back through onActivityResult into the input field. The back
 * button may show an ad popup before the screen finishes.
 */
package com.melnolin.mesogjuhet.Translator;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

@SuppressWarnings("all")
public class FirebaseTranslator extends AppCompatActivity
{
    private EditText inputText;
    private MaterialCardView playText;

    private Spinner firstLanguage;
    private Spinner secondLanguage;

    private FirebaseCustomTranslator customTranslator;

    private SpinnerAdapter spinnerAdapter;

    private MaterialCardView speakButton;
    private MaterialCardView copyText;
    private MaterialCardView translateButton;
    private TextView translatedText;

    private ReklamatPopupat reklamat;
    private Method_called method_called;
    /**
     * Starts as an empty array so the field is never null; getDropdownItems replaces it with one
     * drawable id per flag name.
     */
    private int[] images = new int[0];
    private String[] languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_translator);

        //Setting up the action bar
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getString(R.string.translateButton),
                findViewById(R.id.shareButton),
                reklamat,
                false);

        // Must come first, because the later steps use the view fields it assigns.
        setUpViews();
        loadBanner();
        // Fills languages and images before createSelectListeners builds the adapter from them.
        getDropdownItems();
        setUpFirebaseTranslator();
        createSelectListeners();
    }

    private void setUpViews() {
        method_called = new Method_called(this);
        reklamat = new ReklamatPopupat(this);

        inputText = findViewById(R.id.textInputButtonTranslate);
        translateButton = findViewById(R.id.translateButtonTranslate);
        translatedText = findViewById(R.id.translatedTextviewTranslate);
        playText = findViewById(R.id.playTextTranslate);
        firstLanguage = findViewById(R.id.firstLanguageSelect);
        secondLanguage = findViewById(R.id.secondLanguageSelect);
        copyText = findViewById(R.id.copyTextTranslate);
        speakButton = findViewById(R.id.speakButtonTranslate);
    }

    private void loadBanner() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    @SuppressWarnings("all")
    private void getDropdownItems() {
        languages = getResources().getStringArray(R.array.languages_array);

        //Get the flag names from the string array
        String[] flags = getResources().getStringArray(R.array.languages_flags);
        // The adapter reads images at every position of languages, so languages_flags needs at
        // least as many entries as languages_array.
        images = new int[flags.length];

        //Loop through all of the flags
        for (int i = 0; i<flags.length; i++) {
            // getIdentifier returns 0 when no drawable has that name, and the loop stores that 0
            // as it is.
            int imageID = getResources().getIdentifier(flags[i], "drawable", getPackageName());
            images[i] = imageID;
        }
    }

    private void setUpFirebaseTranslator() {
        customTranslator = new FirebaseCustomTranslator(this);
        // The first download starts as soon as the screen opens; a later spinner selection
        // replaces the translator and starts a new download.
        customTranslator.downloadTranslation();

        //Translating text when user clicks the translate button
        translateButton.setOnClickListener(v -> {
            //Translating text
            if(customTranslator.isDataDownloaded()) {
                // Passes null for the container because this screen has no separate result
                // container to reveal.
                customTranslator.translateText(inputText.getText().toString(), translatedText, playText, null);
            }

            //If downloading is in progress
            else if(!customTranslator.isDataDownloaded() && !customTranslator.dataDownloadFailed()) {
                // Both flags false means the download has not finished yet, so the user is told to
                // wait instead of translating.
                Toast.makeText(this, getString(R.string.downloading_data), Toast.LENGTH_SHORT).show();
            }

            //If downloading faild
            else if(customTranslator.dataDownloadFailed()) {
                Toast.makeText(this, getString(R.string.downloading_error), Toast.LENGTH_SHORT).show();
            }

            //Hiding keyboard
            Method_called.hideKeyboard(this);
        });
    }

    private void createSelectListeners() {
        //Setting up the drop down menu
        spinnerAdapter = new SpinnerAdapter(this, languages, images);
        firstLanguage.setAdapter(spinnerAdapter);
        secondLanguage.setAdapter(spinnerAdapter);

        // The initial positions come from string resources parsed as integers, so those strings
        // must hold plain numbers or parseInt throws.
        firstLanguage.setSelection(Integer.parseInt(getString(R.string.first_select)));
        secondLanguage.setSelection(Integer.parseInt(getString(R.string.second_select)));

        // Each spinner gets its own SelectListeners instance, but each instance reads both
        // spinners, so changing either one reconfigures the whole pair.
        firstLanguage.setOnItemSelectedListener(new SelectListeners(this, firstLanguage, secondLanguage, customTranslator));
        secondLanguage.setOnItemSelectedListener(new SelectListeners(this, firstLanguage, secondLanguage, customTranslator));

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            //Removing the text when input is empty
            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                if(text.toString().isEmpty()) {
                    // Clears the result only when the input becomes empty; other edits leave the
                    // old translation until translate is pressed again.
                    translatedText.setText("");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });


        speakButton.setOnClickListener(view -> {
            // The recognizer language is the locale string that SelectListeners stores on the
            // first spinner under the R.string.tag_2 key.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            //Using the language stored on the first spinner
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, firstLanguage.getTag(R.string.tag_2).toString());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.thuaj_diqka));

            //Catching errors
            try {
                // Request code 100 is matched in onActivityResult to pick up the recognized text.
                startActivityForResult(intent, 100);
            }
            catch (ActivityNotFoundException exception) {
                method_called.show_toast(getString(R.string.nuksupporton_speechrecognition));
            }
        });

        copyText.setOnClickListener(view -> {
            //If text is empty
            if(translatedText.getText().toString().isEmpty()) {
                return;
            }

            //Copying text
            ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText(null, translatedText.getText());

            // getSystemService can return null, and in that case the copy is silently skipped.
            if(manager == null) {
                return;
            }

            //Setting text to clipboard
            manager.setPrimaryClip(data);
            //Showing the success message
            method_called.show_toast(getString(R.string.copy_text) + " " + translatedText.getText());
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Displaying the text to the edittext
        if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Only the first entry of the recognizer's results list is placed in the input; the
            // user still presses translate.
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            //Displaying the text
            inputText.setText(result.get(0) + "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the speech engine owned by customTranslator along with the screen.
        customTranslator.shutdown();
    }

    //--------------------------------- -----------------------------
    //--------------------------------- ON BACK PRESSED METHOD -----------------------------
    //--------------------------------- -----------------------------
    @Override
    public void onBackPressed() {
        //Playing the back sound
        method_called.playSound();

        //Registering the back click
        reklamat.back_click(this);

        //If the popup is ready to be shown
        if(reklamat.isReadyToShow()) {
            //If we will show the popup
            if(reklamat.popupi_gatshem()) {
                //Showing the popup
                reklamat.show_popup();
            }
            else {
                //Resetting the counter
                reklamat.resetCounter();

                //Finishing the activity
                finish();
            }
        }
        //If the popup is not ready
        else {
            //Finishing the activity
            finish();
        }
    }
    //--------------------------------- ---------------------------------
    //--------------------------------- END ON BACK PRESSED METHOD -----------------------------
    //--------------------------------- ---------------------------------
}
