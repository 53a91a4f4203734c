/*
 * Listener attached to both language spinners. On any selection it re-reads both positions and
 * maps each to a translator language code, a speech locale string and a speech-support flag taken
 * from numbered resources. The code and the locale are stored as view tags on each spinner. It
 * then passes the pair to FirebaseCustomTranslator, which rebuilds the translator and restarts the
 * model download. FirebaseTranslator also reads the first spinner's locale tag for speech
 * recognition.
 */
package com.melnolin.mesogjuhet.Translator;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.melnolin.mesogjuhet.R;

public class SelectListeners implements AdapterView.OnItemSelectedListener {
    Activity activity;
    private Spinner s1, s2;
    /**
     * Resource ids are used as tag keys because View.setTag(int, Object) requires its key to be a
     * resource id.
     */
    private int t1 = 0, t2 = 0;
    private FirebaseCustomTranslator customTranslator;
    /**
     * Holds the flag of the target spinner only, since speech plays the translated text.
     */
    private boolean supportsTextToSpeech = false;

    public SelectListeners(Activity activity, Spinner s1, Spinner s2, FirebaseCustomTranslator customTranslator) {
        this.activity = activity;
        this.s1 = s1;
        this.s2 = s2;
        this.customTranslator = customTranslator;
        this.t1 = R.string.tag_1;
        this.t2 = R.string.tag_2;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Both positions are read from the spinners rather than taken from the callback's
        // position, so the result is the same whichever spinner fired.
        int pos1 = s1.getSelectedItemPosition();
        int pos2 = s2.getSelectedItemPosition();

        detectLanguage(pos1, s1);
        detectLanguage(pos2, s2);

        //Change the language
        changeLanguage();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    private void detectLanguage(int position, Spinner spinner) {
        @SuppressWarnings("all")
        Resources res = activity.getResources();

        // Positions 0 to 10 map to the resources with the same number suffix, for example position
        // 3 reads gjuha_3; any other position leaves that spinner's tags unchanged.
        switch (position) {
            case 0:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_0), res.getString(R.string.gjuha_0), res.getBoolean(R.bool.gjuha_0));
                break;

            case 1:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_1), res.getString(R.string.gjuha_1), res.getBoolean(R.bool.gjuha_1));
                break;

            case 2:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_2), res.getString(R.string.gjuha_2), res.getBoolean(R.bool.gjuha_2));
                break;

            case 3:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_3), res.getString(R.string.gjuha_3), res.getBoolean(R.bool.gjuha_3));
                break;

            case 4:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_4), res.getString(R.string.gjuha_4), res.getBoolean(R.bool.gjuha_4));
                break;

            case 5:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_5), res.getString(R.string.gjuha_5), res.getBoolean(R.bool.gjuha_5));
                break;

            case 6:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_6), res.getString(R.string.gjuha_6), res.getBoolean(R.bool.gjuha_6));
                break;

            case 7:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_7), res.getString(R.string.gjuha_7), res.getBoolean(R.bool.gjuha_7));
                break;

            case 8:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_8), res.getString(R.string.gjuha_8), res.getBoolean(R.bool.gjuha_8));
                break;

            case 9:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_9), res.getString(R.string.gjuha_9), res.getBoolean(R.bool.gjuha_9));
                break;

            case 10:
                setSpinnerTag(spinner, res.getInteger(R.integer.gjuha_10), res.getString(R.string.gjuha_10), res.getBoolean(R.bool.gjuha_10));
                break;
        }
    }

    private void setSpinnerTag(Spinner spinner, int languageCode, String text_speach_language, boolean val) {
        spinner.setTag(t1, languageCode);
        spinner.setTag(t2, text_speach_language);

        // A reference comparison picks out the target spinner; the source spinner's flag is not
        // kept.
        if(spinner == this.s2) {
            supportsTextToSpeech = val;
        }
    }

    private void changeLanguage() {
        customTranslator.setSupportsTextToSpeech(supportsTextToSpeech);
        // Both language codes come from each spinner's t1 tag, and the speech locale comes only
        // from the target spinner's t2 tag.
        customTranslator.changeLanguage((int)s1.getTag(t1), (int) s2.getTag(t1), s2.getTag(t2).toString());
    }
}
