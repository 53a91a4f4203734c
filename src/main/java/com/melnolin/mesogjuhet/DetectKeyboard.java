/*
 * Hides the soft keyboard for the window that holds the given view, reaching the input method
 * service through that view's context.
 */
package com.melnolin.mesogjuhet;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DetectKeyboard {

    public static void forceCloseKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
