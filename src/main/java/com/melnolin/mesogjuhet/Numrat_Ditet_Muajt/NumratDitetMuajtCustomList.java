/*
 * Binds three parallel word lists (alb, ger, audio) to rows of the list_numrat_ditet_muajt layout
 * for the ListaNumratDitetMuajt screen. Each row shows two texts and can play its word, either
 * from a raw audio resource or by text-to-speech. A star button toggles a bookmark kept in three
 * SharedPreferences files. In selection mode, a checkbox adds the row's words to the selected
 * lists on the host activity. The static flags and lists are rewritten by each new adapter and
 * read on every getView, so changes to them show only on rows bound afterwards.
 */
package com.melnolin.mesogjuhet.Numrat_Ditet_Muajt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;

/**
 * The superclass receives alb, so the row count is alb's size; ger and audio must hold at least as
 * many entries, or the position lookups in getView throw.
 */
public class NumratDitetMuajtCustomList extends ArrayAdapter<String> {

    private Method_called method_called;
    private final Activity context;
    private final ArrayList<String> alb;
    private Animation animation, text_animation, fjalit_animation;
    private MediaPlayer mediaPlayer;
    private final ArrayList<String> ger;
    private final ArrayList<String> audio;
    private String type;
    /**
     * When true, the German text starts invisible on each bind and a row tap toggles it; this is
     * set from the constructor argument.
     */
    public static boolean visible = false;
    /**
     * Same role as visible, but for the Albanian text.
     */
    public static boolean fshihGjuhen = false;
    /**
     * One string per position; a blank entry hides the row's extra text view. The list is handed
     * to the activity's setFjalenEthene together with the position.
     */
    public static ArrayList<String> fjaletEthena;
    private SharedPreferences bookmarksAlb, bookmarksGer, bookmarksAudio;
    private SharedPreferences.Editor editorAlb, editorGer, editorAudio;
    private ListaNumratDitetMuajt numratList;
    /**
     * Switches every row between checkbox selection and tap-to-reveal behaviour the next time the
     * row is bound.
     */
    public  static boolean selectWords = false;
    private static int wordsSize;
    /**
     * Holds "true", "false" or "" per position so checkbox state survives view recycling; only
     * "true" (trimmed, any case) counts as checked.
     */
    private static ArrayList<String> checkboxat;



    /**
     * The static flags are overwritten here, so the most recently built adapter decides them for
     * all rows. setUpVariables must run first because it sizes the shared lists from ger.
     */
    public NumratDitetMuajtCustomList(Activity context, ArrayList<String> alb, ArrayList<String> ger, ArrayList audio, String type, boolean visibile, boolean fshihGjuhen_) {
        super(context, R.layout.lista_fjalit_gramatika_numrat, alb);
        this.context = context;
        this.alb = alb;
        this.ger = ger;
        this.audio = audio;
        this.type = type;
        visible = visibile;
        fshihGjuhen = fshihGjuhen_;
        setUpVariables();
        createAnimations();
        getSharedPreferencesData();
    }

    /**
     * The cast throws ClassCastException unless the Activity is a ListaNumratDitetMuajt. Both
     * lists get one "" per ger entry, so later get and set calls by position stay in range.
     */
    private void setUpVariables(){
        method_called = new Method_called(context);
        wordsSize = ger.size();
        numratList = (ListaNumratDitetMuajt)context;
        fjaletEthena = new ArrayList<>();
        checkboxat = new ArrayList<>();
        for(int x = 0; x < ger.size(); x++){
            fjaletEthena.add("");
            checkboxat.add("");
        }
    }

    private void createAnimations(){
        animation = AnimationUtils.loadAnimation(context, R.anim.animation);
        text_animation = AnimationUtils.loadAnimation(context, R.anim.text_animation);
        fjalit_animation = AnimationUtils.loadAnimation(context, R.anim.fjalit_animation);
    }

    /**
     * The editors are created once and reused for every bookmark write.
     */
    private void getSharedPreferencesData(){
        bookmarksAlb = context.getSharedPreferences("ALB-AL", Context.MODE_PRIVATE);
        bookmarksGer = context.getSharedPreferences("GER-AL", Context.MODE_PRIVATE);
        bookmarksAudio = context.getSharedPreferences("AUDIO-AL", Context.MODE_PRIVATE);
        editorAlb = bookmarksAlb.edit();
        editorGer = bookmarksGer.edit();
        editorAudio = bookmarksAudio.edit();
    }

    /**
     * Clears only the stored checkbox marks, not the activity's selected word lists; visible
     * checkboxes change on their next bind.
     */
    public static void resetCheckbox(){
        for(int x = 0 ; x < wordsSize; x++){
            checkboxat.set(x, "");
        }
    }

    /**
     * Reuses the row's MyHolder through the view tag, but looks up the three text views again on
     * every call.
     */
    @SuppressLint("ViewHolder")
    public View getView(final int position, View view, ViewGroup parent) {

        final MyHolder h;
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.list_numrat_ditet_muajt, null, true);
            h = new MyHolder(view);
            view.setTag(h);
        }
        else{
            h = (MyHolder) view.getTag();
        }

        final TextView albTitle = view.findViewById(R.id.answer);
        final TextView gerTitle = view.findViewById(R.id.ger_w);
        final TextView fjalaEtheneTextview = view.findViewById(R.id.fjalaEtheneTextview);





        // Resets the audio icon, since a recycled row may come from any position.
        h.btn.setImageDrawable(context.getResources().getDrawable(R.drawable.audio));

        // Passes this row's text view, word and position so the activity can fill fjaletEthena,
        // then opens its popup.
        h.speakButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListaNumratDitetMuajt activity = ((ListaNumratDitetMuajt)context);
                        activity.setFjalenEthene(fjalaEtheneTextview, ger.get(position), fjaletEthena, position);
                        activity.startActivityPopup();
                    }
                }
        );
        // The text is trimmed before the blank check, so an entry of "  " hides the view (GONE) as
        // an empty one does.
        if(!fjaletEthena.get(position).trim().isEmpty()){
            fjalaEtheneTextview.setText(fjaletEthena.get(position));
            fjalaEtheneTextview.setVisibility(View.VISIBLE);
        }
        else{
            fjalaEtheneTextview.setVisibility(View.GONE);
        }


        // Visibility is set explicitly on both branches because a recycled view keeps whatever
        // state a toggle left it in.
        if(visible){
            gerTitle.setVisibility(View.INVISIBLE);
        }else if(!visible){
            gerTitle.setVisibility(View.VISIBLE);
        }

        if(fshihGjuhen){
            albTitle.setVisibility(View.INVISIBLE);
        }else {
            albTitle.setVisibility(View.VISIBLE);
        }




        // Any playing sound is stopped before the new one starts, so taps on different rows never
        // overlap.
        h.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                method_called.rrite_volumin();
                stopMediaPlayer();
                // Raw audio is used only when type is not "online" (any case) and the
                // text_to_sound_app string equals "jo" (any case). Every other combination speaks
                // the German word.
                if (!type.equalsIgnoreCase("online") && context.getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")) {
                    // Resolves the audio entry, used as a resource name, to a raw resource id at
                    // runtime.
                    int res_id = context.getResources().getIdentifier(audio.get(position), "raw", context.getPackageName());
                    mediaPlayer = MediaPlayer.create(context, res_id);
                    try {
                        mediaPlayer.start();
                        gerTitle.startAnimation(fjalit_animation);

                        // Once playback ends, the player is reset and released.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    method_called.text_to_speach(ger.get(position));
                    gerTitle.startAnimation(fjalit_animation);
                }
            }
        });


        // The key combines type and position; for example, type "x" at position 4 gives
        // "ALB-AL-x-4". The star shows as on only when the stored text equals the current Albanian
        // word. If a different value is stored, the icon is left unchanged.
        if (bookmarksAlb.getString("ALB-AL-"+type + "-" + position, null) == null) {
            int res_id = context.getResources().getIdentifier("drawable/star_icon", null, context.getPackageName());
            h.bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), res_id, null));
        } else if (bookmarksAlb.getString("ALB-AL-"+type + "-" + position, null).equals(alb.get(position))) {
            int res_id = context.getResources().getIdentifier("drawable/star_on", null, context.getPackageName());
            h.bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), res_id, null));
        }


        h.saveWordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(animation);
                final ImageView bookmark = h.bookmark;
                // The ALB-SIZE-AL counter is read before any write below, so the branches compare
                // against its old value.
                final int size = bookmarksAlb.getInt("ALB-SIZE-AL", 0);
                String storedAlb = bookmarksAlb.getString("ALB-AL-"+type + "-" + position, null);
                if (storedAlb == null) {
                    int res_id = context.getResources().getIdentifier("drawable/star_on", null, context.getPackageName());
                    bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), res_id, null));
                    // All three files use the same type-position suffix. commit writes
                    // synchronously before the entry count is checked below.
                    editorAlb.putString("ALB-AL-"+type + "-" + position, alb.get(position));
                    editorGer.putString("GER-AL-"+type + "-" + position, ger.get(position));
                    editorAudio.putString("AUDIO-AL-"+type + "-" + position, audio.get(position));
                    editorAlb.commit();
                    editorGer.commit();
                    editorAudio.commit();

                    // getAll counts every key in the ALB file, including the counter itself.
                    // Example: counter 3, position 5, 90 entries gives 8. With 10 entries the
                    // fourth branch sets it to 5. Position 2 with counter 3 matches the third
                    // branch and leaves the counter as it is.
                    if (bookmarksAlb.getAll().size() > 81) {
                        editorAlb.putInt("ALB-SIZE-AL", size + position);
                        editorAlb.commit();
                    } else if (size == 0 && position == 0) {
                        editorAlb.putInt("ALB-SIZE-AL", 1);
                        editorAlb.commit();
                    } else if (position < size || position == 0 || bookmarksAlb.getAll().size() >= 81) {

                    } else if (position >= size) {
                        editorAlb.putInt("ALB-SIZE-AL", position);
                        editorAlb.commit();
                    }


                } else if (bookmarksAlb.getString("ALB-AL-"+type + "-" + position, null).equals(alb.get(position))) {
                    int res_id = context.getResources().getIdentifier("drawable/star_icon", null, context.getPackageName());
                    bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), res_id, null));
                    editorAlb.remove("ALB-AL-"+type + "-" + position);
                    editorGer.remove("GER-AL-"+type + "-" + position);
                    editorAudio.remove("AUDIO-AL-"+type + "-" + position);
                    editorAlb.apply();
                    editorGer.apply();
                    editorAudio.apply();
                }
            }
        });


        // Both the row and the checkbox route to saveWordsToArray; the flag tells it which one was
        // tapped.
        if(selectWords){
            h.selectCheckboxContainer.setVisibility(View.VISIBLE);

            h.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveWordsToArray(h, position, false);
                }
            });

            h.selectRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveWordsToArray(h, position, true);
                }
            });

            // The checkbox is restored from checkboxat, because a recycled view would otherwise
            // show another position's state.
            if(checkboxat.get(position).trim().equalsIgnoreCase("true")){
                h.selectRow.setChecked(true);
            }
            else{
                h.selectRow.setChecked(false);
            }



        }
        else{
            // The checkbox listener is cleared so a hidden checkbox cannot change the selection.
            h.selectCheckboxContainer.setVisibility(View.GONE);
            h.selectRow.setOnClickListener(null);
            h.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(visible){
                        if(gerTitle.getVisibility() == View.VISIBLE){
                            gerTitle.setVisibility(View.INVISIBLE);
                        }else{
                            gerTitle.setVisibility(View.VISIBLE);
                        }
                        gerTitle.startAnimation(text_animation);
                    }

                    if(fshihGjuhen){
                        if(albTitle.getVisibility() == View.VISIBLE){
                            albTitle.setVisibility(View.INVISIBLE);
                        }else{
                            albTitle.setVisibility(View.VISIBLE);
                        }
                        albTitle.startAnimation(text_animation);
                    }
                }
            });
        }


        // The texts are set on every bind, since recycled views carry the previous position's
        // words.
        albTitle.setText(alb.get(position));
        gerTitle.setText(ger.get(position));

        return view;
    }




    /**
     * By the time a checkbox tap reaches this method, the checkbox has already toggled itself, so
     * its state is the new choice. A row tap reads the old state and flips it by hand. Afterwards
     * the count is shown. Example: going from 9 to 10 words sets the start label and shows the
     * toast; 11 sets the label only; 9 or fewer shows the sepaku_5_button text.
     */
    private void saveWordsToArray(MyHolder h, int position, boolean fromCheckbox){
        if(h.selectRow.isChecked() == true){
            if(!fromCheckbox){
                checkboxat.set(position, "false");
                h.selectRow.setChecked(false);
                removeWords(position);
            }
            else{
                checkboxat.set(position, "true");
                saveWords(position);
            }
        }
        else{
            if(!fromCheckbox){
                h.selectRow.setChecked(true);
                checkboxat.set(position, "true");
                saveWords(position);
            }
            else{
                checkboxat.set(position, "false");
                removeWords(position);
            }
        }
        int size = numratList.fjalet_shqip_selected.size();
        numratList.countWords.setVisibility(View.VISIBLE);
        numratList.countWords.setText("" + size);

        if(size > 9){
            numratList.startTestButton.setText(context.getString(R.string.start));
            if(size == 10){
                method_called.show_toast(context.getString(R.string.can_start));
            }
        }
        else{
            numratList.startTestButton.setText(context.getString(R.string.sepaku_5_button));
        }


    }


    /**
     * List.remove(Object) drops only the first equal entry, so a word that appears twice in a list
     * loses a single copy. Audio is skipped for "online", matching saveWords.
     */
    private void removeWords(int position){
        if(numratList.fjalet_shqip_selected.indexOf(alb.get(position)) != -1){
            numratList.fjalet_shqip_selected.remove(alb.get(position));
        }

        if(numratList.fjalet_gjermanisht_selected.indexOf(ger.get(position)) != -1){
            numratList.fjalet_gjermanisht_selected.remove(ger.get(position));
        }

        if(!type.equalsIgnoreCase("online") && numratList.audio_fjalet_selected.indexOf(audio.get(position)) != -1){
            numratList.audio_fjalet_selected.remove(audio.get(position));
        }
    }


    /**
     * Appends to the activity's lists without checking for duplicates. The audio list is left
     * untouched for type "online".
     */
    private void saveWords(int position){
        numratList.fjalet_shqip_selected.add(alb.get(position));
        numratList.fjalet_gjermanisht_selected.add(ger.get(position));
        if(!type.equalsIgnoreCase("online")){
            numratList.audio_fjalet_selected.add(audio.get(position));
        }
    }


    /**
     * If the completion listener has already released the player, isPlaying can throw
     * IllegalStateException; that exception is caught and printed.
     */
    private void stopMediaPlayer(){
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.release();
            }
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Caches one row's views. The bookmark area is hidden for type "online" once, when the holder
     * is created, since type is fixed for the adapter.
     */
    class MyHolder {
        ImageButton btn;
        ImageView bookmark;
        LinearLayout show, wordsContainer, selectCheckboxContainer;
        FrameLayout speakButton, saveWordContainer;
        CheckBox selectRow;

        MyHolder(View v) {
            btn = v.findViewById(R.id.soundButton);
            bookmark = v.findViewById(R.id.ruajFjaline);
            show = v.findViewById(R.id.show);
            speakButton = v.findViewById(R.id.speakButton);
            saveWordContainer = v.findViewById(R.id.saveWordContainer);
            if(type.equalsIgnoreCase("online")){
                saveWordContainer.setVisibility(View.GONE);
            }
            wordsContainer = v.findViewById(R.id.wordsContainer);
            selectRow = v.findViewById(R.id.selectRow);
            selectCheckboxContainer = v.findViewById(R.id.selectCheckboxContainer);

        }

    }

}
