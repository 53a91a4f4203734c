/*
 * Fills each row of a saved-items list from three lists matched by index, with alb alone setting
 * the row count. It also wires that row's sound button to speak the German text or play a raw
 * sound named in audio. A single Method_called and a single Animation are built in the constructor
 * and shared by every row's click listener.
 */
package com.melnolin.mesogjuhet.Te_Ruajturat;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;

/**
 * Rows of a saved-items screen: one row per entry of alb, with the German text at the same
 * position and a sound button. ger and audio may be shorter than alb; missing entries show
 * nothing and play nothing.
 */
public class TeRuajturat_level extends ArrayAdapter<String> {
    private final Activity context;
    private final ArrayList<String> alb, ger, audio;
    /**
     * Created once per adapter and used by every row's button, so a click costs no new helper.
     */
    private Method_called method_called;
    private Animation animation;

    public TeRuajturat_level(Activity context, ArrayList<String> alb, ArrayList<String> ger, ArrayList<String> audio) {
        // Handing alb to super makes the base adapter's count follow alb, which is why ger and
        // audio are bounds-checked by position below.
        super(context, R.layout.list_te_ruajturat_single, alb);
        this.context = context;
        this.alb = alb;
        this.ger = ger;
        this.audio = audio;
        method_called = new Method_called(context);
        // One Animation object is loaded here and restarted on whichever sound button is clicked.
        animation = AnimationUtils.loadAnimation(context, R.anim.animation);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row keeps its old listener, so a new one is set on every bind and captures
        // the current position.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.list_te_ruajturat_single, parent, false);
        }
        // Read once and captured in the listener; with ger of size 3, row 5 shows and speaks "".
        final String gerText = position < ger.size() ? ger.get(position) : "";
        ((TextView) view.findViewById(R.id.answer)).setText(alb.get(position));
        ((TextView) view.findViewById(R.id.ger_w)).setText(gerText);
        view.findViewById(R.id.soundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                method_called.rrite_volumin();
                // The string "po" (case ignored) makes speech win even when audio has an entry for
                // this row.
                if (context.getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                    method_called.text_to_speach(gerText);
                } else if (position < audio.size()) {
                    // If no raw resource has that name, getIdentifier returns 0 and
                    // MediaPlayer.create yields null, so the start call throws and the catch below
                    // logs it.
                    int res_id = context.getResources().getIdentifier(audio.get(position), "raw", context.getPackageName());
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, res_id);
                    try {
                        mediaPlayer.start();
                        // Each click makes a new player, and releasing it on completion frees it
                        // after its one playback.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }
}
