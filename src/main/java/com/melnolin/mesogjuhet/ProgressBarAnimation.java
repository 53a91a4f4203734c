/*
 * Animates a result bar and its percentage label, and keeps the best percentage reached per
 * category in the "PERQINDJA_TESTET" preferences. setProgres starts two 500 ms animations side by
 * side. It stores the final label value at once, without waiting for them to end.
 */
package com.melnolin.mesogjuhet;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ProgressBarAnimation {

    private int val = 0;
    private FrameLayout progresBar;

    private TextView perqindja;
    private int[] fromToText;

    private String testi;
    private SharedPreferences perqindjaShared;

    public ProgressBarAnimation(Context c, String kid, FrameLayout bar, TextView perqindja, int[] fromToText) {
        this.progresBar = bar;
        this.perqindja = perqindja;
        this.fromToText = fromToText;
        this.testi = kid;
        perqindjaShared = c.getSharedPreferences("PERQINDJA_TESTET", Context.MODE_PRIVATE);

    }

    /**
     * progres1 and progres2 are bar widths in pixels, e.g. 0 to 240 grows the frame to 240 px.
     * fromToText needs at least two entries, the label's start and end.
     */
    public void setProgres(int progres1, int progres2) {


        ValueAnimator animator = ValueAnimator.ofInt(progres1, progres2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                val = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = progresBar.getLayoutParams();
                layoutParams.width = val;
                progresBar.setLayoutParams(layoutParams);
                perqindja.setText(val + "%");
            }
        });
        animator.setDuration(500);
        animator.start();

        // The first animator also writes its value into the label, so both animators set the text
        // while they run together.
        ValueAnimator animator2 = ValueAnimator.ofInt(fromToText[0], fromToText[1]);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                val = (int) animation.getAnimatedValue();
                perqindja.setText(val + "%");
            }
        });
        animator2.setDuration(500);
        animator2.start();
        ruajPerqindjen(fromToText[1]);
    }
    /**
     * Keeps the maximum: with 60 stored under perqindja_kategorise_ plus kid, 45 leaves it at 60
     * and 80 replaces it. A missing key counts as 0.
     */
    private void ruajPerqindjen(int percentage){

        int perqindjaData = perqindjaShared.getInt("perqindja_kategorise_"+testi,0);
        if(perqindjaData<percentage){
            perqindjaShared.edit().putInt("perqindja_kategorise_"+testi,percentage).apply();
        }
    }
}
