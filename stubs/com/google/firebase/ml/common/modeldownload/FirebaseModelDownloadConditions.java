/* Stand-in for firebase-ml-natural-language (see FirebaseNaturalLanguage): the stand-in never downloads, so they are not read. */
package com.google.firebase.ml.common.modeldownload;

public class FirebaseModelDownloadConditions {
    private final boolean wifi;

    private FirebaseModelDownloadConditions(boolean wifi) { this.wifi = wifi; }

    public static class Builder {
        private boolean wifi;

        public Builder requireWifi() { wifi = true; return this; }

        public FirebaseModelDownloadConditions build() { return new FirebaseModelDownloadConditions(wifi); }
    }
}
