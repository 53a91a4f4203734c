/*
 * List adapter for the alphabet screen, where each row shows one letter and a sound button.
 * Pressing the button either plays a raw audio resource named by the matching entry of the audio
 * list, or passes the letter to Method_called's text-to-speech, depending on the text_to_sound_app
 * string resource.
 */
package com.melnolin.mesogjuhet.Alfabeti;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;

public class ListaShkronjave extends ArrayAdapter<String> {

    private final Activity context;
    private final ArrayList<String> shkronja, audio;
    private Animation animation;

    Method_called method_called;
    public ListaShkronjave(Activity context, ArrayList<String> shkronja, ArrayList audio) {
        super(context, R.layout.lista_fjalit_gramatika_numrat, shkronja);

        this.context = context;
        this.shkronja = shkronja;
        this.audio = audio;

        // Loaded once and shared by every row's button.
        this.animation = AnimationUtils.loadAnimation(context, R.anim.animation);
        method_called = new Method_called(context);
    }

    @Override
    public View getView(final int position,View view,ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View rowView=inflater.inflate(R.layout.list_alfabeti_single, null,true);

        TextView shkronjaTextView = rowView.findViewById(R.id.shkronja);
        ImageButton buton = rowView.findViewById(R.id.soundButton);
        buton.setImageDrawable(context.getResources().getDrawable(R.drawable.audio));
        buton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.rrite_volumin();
                view.startAnimation(animation);

                // Only the value "jo", in any case, selects the bundled recordings; any other
                // value uses text-to-speech. The audio entry is a resource name looked up in the
                // raw resources at click time.
                if(getContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
                    final int sound = context.getResources().getIdentifier(audio.get(position),
                            "raw", context.getPackageName());

                    // Each click gets its own player, which releases itself once playback
                    // finishes. Because position is captured as final, each listener plays its own
                    // row's sound.
                    final MediaPlayer mp =  MediaPlayer.create(context, sound);
                    try{
                        mp.start();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();
                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else {
                    method_called.text_to_speach(shkronja.get(position));
                }
            }
        });
        shkronjaTextView.setText(shkronja.get(position));
        return rowView;
    }
}
