/*
 * Stand-in for firebase-ml-natural-language (not served here). It holds only the members that
 * Translator.FirebaseCustomTranslator calls. There is no model: the translator it hands out
 * "downloads" at once and returns the input text unchanged; it does not translate.
 */
package com.google.firebase.ml.naturallanguage;

import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslator;
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions;

public class FirebaseNaturalLanguage {
    private static final FirebaseNaturalLanguage INSTANCE = new FirebaseNaturalLanguage();

    /**
     * Needs no FirebaseApp here; Firebase throws if none is initialised.
     */
    public static FirebaseNaturalLanguage getInstance() {
        return INSTANCE;
    }

    public FirebaseTranslator getTranslator(FirebaseTranslatorOptions options) {
        return new FirebaseTranslator(options);
    }
}
