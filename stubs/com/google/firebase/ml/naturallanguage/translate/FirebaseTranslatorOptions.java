/* Stand-in for firebase-ml-natural-language (see FirebaseNaturalLanguage): the language pair only. */
package com.google.firebase.ml.naturallanguage.translate;

public class FirebaseTranslatorOptions {
    private final int sourceLanguage, targetLanguage;

    private FirebaseTranslatorOptions(int sourceLanguage, int targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public static class Builder {
        private int source, target;

        public Builder setSourceLanguage(int language) { source = language; return this; }

        public Builder setTargetLanguage(int language) { target = language; return this; }

        public FirebaseTranslatorOptions build() { return new FirebaseTranslatorOptions(source, target); }
    }
}
