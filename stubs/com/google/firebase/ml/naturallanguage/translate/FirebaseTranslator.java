/*
 * Stand-in for firebase-ml-natural-language's translator. No model: downloadModelIfNeeded succeeds
 * at once and translate completes with the input text unchanged (it does not translate).
 */
package com.google.firebase.ml.naturallanguage.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;

public class FirebaseTranslator {
    /** The language pair is not used: nothing is translated. */
    public FirebaseTranslator(FirebaseTranslatorOptions options) {
    }

    public Task<Void> downloadModelIfNeeded(FirebaseModelDownloadConditions conditions) {
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        return Tasks.forResult(text);
    }
}
