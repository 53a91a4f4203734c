/*
 * Reveals the answer in a test dialog by spending a coin, or offers a rewarded video when no coin
 * is left. The coin count is in preferences "my_money" under "money", and the no-limit flag is the
 * "reklamat" value in REMOVE_ADS; showPopup re-reads both on every call. The dialog must already
 * hold the ids looked up here. On the video path, those same views and fjala go to ReklamatPopupat
 * so the answer can be revealed after the video.
 */
package com.melnolin.mesogjuhet.Testet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

/**
 * Reveals the answer inside the show-answer dialog. It costs one coin, or nothing with infinite
 * coins; without coins a rewarded video is offered when the app supports it.
 */
public class CorrectAnswer {
    private Activity activity;
    /**
     * Supplies every view showPopup edits, found by id on each call.
     */
    private Dialog dialog;
    /**
     * The text written into answerText when the answer is revealed.
     */
    private String fjala;
    private Method_called method_called;

    public CorrectAnswer(Activity activity, Dialog dialog, String fjala) {
        this.activity = activity;
        this.dialog = dialog;
        this.fjala = fjala;
        method_called = new Method_called(activity);
    }

    public void showPopup() {
        method_called.playSound();
        SharedPreferences my_money_shared = activity.getSharedPreferences("my_money", Context.MODE_PRIVATE);
        // A missing key yields "null", so the flag is true only for that exact stored value, case
        // ignored.
        boolean pafundesi = activity.getSharedPreferences("REMOVE_ADS", Context.MODE_PRIVATE)
                .getString("reklamat", "null").equalsIgnoreCase("appi_pa_reklama_dhe_monedha");

        TextView answerText = dialog.findViewById(R.id.answerText);
        LinearLayout yesNoButtons = dialog.findViewById(R.id.yesNoButtons);
        LinearLayout showAnswerLinear = dialog.findViewById(R.id.showAnswerLinear);
        RelativeLayout videoContainer = dialog.findViewById(R.id.videoContainer);
        TextView correctAnswerString = dialog.findViewById(R.id.correctAnswerString);

        // A missing count reads as 0, so a fresh install without the flag takes the else branch.
        if (pafundesi || my_money_shared.getInt("money", 0) > 0) {
            if (!pafundesi) {
                // Spends one coin by re-reading the stored count, for example 3 becomes 2; apply
                // writes in the background.
                my_money_shared.edit().putInt("money", my_money_shared.getInt("money", 0) - 1).apply();
            }
            answerText.setText(fjala);
            // Swaps the yes/no buttons for the answer panel and hides the video container, which
            // an earlier video offer may have shown.
            yesNoButtons.setVisibility(View.GONE);
            showAnswerLinear.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            correctAnswerString.setVisibility(View.VISIBLE);
        } else {
            method_called.show_toast(activity.getString(R.string.nuk_keni_monedha_mjaftueshem));
            // Without "po" here the user only sees the toast and the dialog stays as it was.
            if (activity.getString(R.string.support_rewarded_video).equalsIgnoreCase("po")) {
                ImageView rewardedVideo = dialog.findViewById(R.id.rewardedVideo);
                MaterialCardView watchVideo = dialog.findViewById(R.id.watchVideo);
                videoContainer.setVisibility(View.VISIBLE);
                rewardedVideo.setImageResource(R.drawable.video_rewarded_hiri);
                // The ad helper gets the same views as the coin branch so it can make the same
                // reveal once the video is watched.
                new ReklamatPopupat(activity).answer_loadRewardedVideoAd(rewardedVideo, watchVideo, answerText, fjala,
                        yesNoButtons, showAnswerLinear, videoContainer, correctAnswerString);
            }
        }
    }
}
