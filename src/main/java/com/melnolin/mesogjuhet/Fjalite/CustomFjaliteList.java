/*
 * Fills a ListView with sentence pairs held in three parallel lists (Albanian, German, audio
 * resource name). Each row can copy the German text, play it from a raw resource or by
 * text-to-speech, and toggle a bookmark. A bookmark is stored under the same "type-position"
 * suffix in three SharedPreferences files. Static flags and lists are shared with the hosting
 * ListaFjalive activity, which must be the Activity passed in: they hide or show either language,
 * switch on a selection mode and keep per-row state across view recycling. In selection mode,
 * chosen rows are appended to the activity's selected lists, and its counter and start button are
 * updated.
 */
package com.melnolin.mesogjuhet.Fjalite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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

public class CustomFjaliteList extends ArrayAdapter<String> {

    private final Activity context;
    private final ArrayList<String> alb;
    private final ArrayList<String> ger;
    private final ArrayList<String> audio;
    private String type;

    private SharedPreferences bookmarksAlb;
    private SharedPreferences bookmarksAudio;
    private SharedPreferences bookmarksGer;
    private SharedPreferences.Editor editorAlb;
    private SharedPreferences.Editor editorGer;
    private SharedPreferences.Editor editorAudio;

    private Method_called method_called;

    /**
     * One entry per German sentence, starting blank. The list is handed to
     * ListaFjalive.setFjalenEthene with the row's TextView and position, and a non-blank entry is
     * shown under its row.
     */
    public static ArrayList<String> fjaletEthena;
    private ListaFjalive listaFjalive;

    /**
     * Per-row checkbox state stored as "true", "false" or "", so a recycled row can restore its
     * checkbox at bind time.
     */
    public static ArrayList<String> checkboxat;


    private Animation animation;
    private Animation text_animation;
    private Animation fjalit_animation;

    private MediaPlayer mediaPlayer;
    public static boolean visible;
    public static boolean fshiheGjuhen;
    /**
     * Static so that the static resetCheckbox knows how many entries to clear.
     */
    private static int wordsSize;
    public static boolean selectWords;


    public CustomFjaliteList(Activity context, ArrayList<String> alb, ArrayList<String> ger,ArrayList audio,String type,boolean visible,boolean fshiheGjuhen) {


        super(context, R.layout.lista_fjalit_gramatika_numrat,alb);
        this.context = context;
        this.alb = alb;
        this.ger = ger;
        this.audio=audio;
        this.type=type;
        // These flags are static, so the adapter constructed most recently decides them for every
        // instance and for any code reading them.
        CustomFjaliteList.visible =visible;
        CustomFjaliteList.fshiheGjuhen =fshiheGjuhen;



        // setUpVariables must run before rows bind, because getView reads fjaletEthena and
        // checkboxat by position.
        setUpVariables();
        createAnimations();
        getSharedPreferencesData();



    }

    private void getSharedPreferencesData() {
        bookmarksAlb = context.getSharedPreferences("ALB", Context.MODE_PRIVATE);
        bookmarksGer = context.getSharedPreferences("GER", Context.MODE_PRIVATE);
        bookmarksAudio = context.getSharedPreferences("AUDIO", Context.MODE_PRIVATE);
        editorAlb = bookmarksAlb.edit();
        editorGer = bookmarksGer.edit();
        editorAudio = bookmarksAudio.edit();
    }

    private void createAnimations() {
        animation = AnimationUtils.loadAnimation(context, R.anim.animation);
        text_animation = AnimationUtils.loadAnimation(context, R.anim.text_animation);
        fjalit_animation = AnimationUtils.loadAnimation(context, R.anim.fjalit_animation);
    }

    private void setUpVariables() {
        method_called=new Method_called(context);
        wordsSize=ger.size();
        // The cast requires the Activity to be a ListaFjalive; any other Activity throws
        // ClassCastException here.
        listaFjalive=((ListaFjalive)context);
        fjaletEthena = new ArrayList<>();
        checkboxat=new ArrayList<>();

        // Both static lists are rebuilt with one blank slot per German sentence. Any marks or
        // custom texts from an earlier adapter are dropped.
        for(int i=0; i<ger.size();i++){

           fjaletEthena.add("");
            checkboxat.add("");

        }
    }

    class MyHolder
    {
        ImageButton btn;
        ImageView bookmark;
        ImageView copy_fjalit;
        LinearLayout showGjermanisht;
        FrameLayout speakButton;
        FrameLayout saveWordContainer;
        FrameLayout copyWordContainer;
        LinearLayout wordsContainer;
        LinearLayout selectCheckboxContainer;
        CheckBox selectRow;

        MyHolder(View v)
        {

            btn = v.findViewById(R.id.soundButton);
            bookmark = v.findViewById(R.id.ruajFjaline);
            copy_fjalit=v.findViewById(R.id.copyFjaline);
            showGjermanisht=v.findViewById(R.id.show);
            speakButton=v.findViewById(R.id.speak_button);
            saveWordContainer=v.findViewById(R.id.saveWordContainer);
            // type is fixed for the adapter, so hiding the save control once at creation holds for
            // every later bind of this view.
            if(type.equalsIgnoreCase("online")){saveWordContainer.setVisibility(View.GONE);}
            copyWordContainer=v.findViewById(R.id.copyWordContainer);
            wordsContainer=v.findViewById(R.id.wordsContainer);
            selectRow=v.findViewById(R.id.selectRow);
            selectCheckboxContainer=v.findViewById(R.id.selectCheckboxContainer);
        }
    }

    //===========================================================================================================================================


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final MyHolder h;
        // Only a fresh view gets a new holder. A recycled view reuses the holder stored in its
        // tag, so every listener below is set again for the current position.
        if (view == null) {

            view = context.getLayoutInflater().inflate(R.layout.list_fjalite_gramatika_single, null, true);
            h = new MyHolder(view);
            view.setTag(h);

        } else {
            h = (MyHolder) view.getTag();
        }

        /////////////////TEXT//////////////////////////////////////
        final TextView albTitle = view.findViewById(R.id.answer);
        // Final so that the click listeners created in this call capture this binding's views.
        final TextView gerTitle = view.findViewById(R.id.ger_w);
        final TextView fjalaEtheneTextview = view.findViewById(R.id.fjalaEtheneTextview);


        h.copyWordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is read when the user clicks, so the clipboard gets whatever the German
                // view shows at that moment.
                ClipData clipData = ClipData.newPlainText(null, gerTitle.getText());
                if (clipboardManager == null) { return; }
                clipboardManager.setPrimaryClip(clipData);
                method_called.show_toast(context.getString(R.string.copy_text)+" "+gerTitle.getText());

            }
        });


        // Resets the icon every bind so a recycled row does not keep another row's image.
        h.btn.setImageDrawable(context.getResources().getDrawable(R.drawable.audio));

        // visible set to true means the German text starts hidden; tapping the row toggles it
        // outside selection mode.
        if(visible){gerTitle.setVisibility(View.INVISIBLE);}
        else if(!visible){gerTitle.setVisibility(View.VISIBLE);}

        if(fshiheGjuhen){albTitle.setVisibility(View.INVISIBLE);}else{
            albTitle.setVisibility(View.VISIBLE);
        }


        // The activity fills the row's text view and the shared list at this position, then opens
        // its popup.
        h.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listaFjalive.setFjalenEthene(fjalaEtheneTextview,ger.get(position),fjaletEthena,position);
                listaFjalive.startActivityPopup();
            }
        });

        // Set fjalen ethene
        if(!fjaletEthena.get(position).trim().isEmpty()){
            fjalaEtheneTextview.setText(fjaletEthena.get(position));
            fjalaEtheneTextview.setVisibility(View.VISIBLE);
        }else{
            fjalaEtheneTextview.setVisibility(View.GONE);
        }


        // The star is filled only when the stored text for this type and position equals the
        // current Albanian sentence. A missing or different stored text shows the empty star.
        String bookmarkPositionAlb = bookmarksAlb.getString("ALB-"+type+"-"+position,null);
        if(bookmarkPositionAlb == null || !bookmarkPositionAlb.equals(alb.get(position))){
            // Looks the drawable up by name at runtime, which is why the DiscouragedApi lint
            // warning is suppressed.
            @SuppressLint("DiscouragedApi") int imageResource = context.getResources().getIdentifier("drawable/star_icon", null, context.getPackageName());
            Drawable res = ResourcesCompat.getDrawable(context.getResources(), imageResource, null);
            h.bookmark.setImageDrawable(res);
        }else{
            @SuppressLint("DiscouragedApi") int imageResource = context.getResources().getIdentifier("drawable/star_on", null, context.getPackageName());
            Drawable res = ResourcesCompat.getDrawable(context.getResources(), imageResource, null);
            h.bookmark.setImageDrawable(res);
        }

        // Stops the earlier player first. The raw file is used only when type is not "online" and
        // the text_to_sound_app string equals "jo" ignoring case; otherwise the German sentence is
        // spoken by text-to-speech.
        h.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.rrite_volumin();
                v.startAnimation(animation);

                stopMediaPlayer();

                if(!type.equalsIgnoreCase("online") &&  context.getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")){
                    // audio holds raw resource names, which are resolved to ids at click time; an
                    // unknown name gives id 0.
                    @SuppressLint("DiscouragedApi") int res= context.getResources().getIdentifier(audio.get(position), "raw", context.getPackageName());

                    // MediaPlayer.create returns null when it cannot open the resource. The start
                    // call then throws inside the try and is caught below, so no sound plays.
                    mediaPlayer = MediaPlayer.create(context, res);
                    try {
                        mediaPlayer.start();
                        gerTitle.startAnimation(fjalit_animation);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The finished player is released, while the field still refers to
                                // it, which stopMediaPlayer has to cope with.
                                mp.reset();
                                mp.release();
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    method_called.text_to_speach(ger.get(position));
                    gerTitle.startAnimation(fjalit_animation);
                }

            }
        });



        h.saveWordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.startAnimation(animation);

                final ImageView star = h.bookmark;

                // The old count is read before any write, so all three branches below compare
                // against the value from before this click.
                int getOldSize =bookmarksAlb.getInt("ALB-SIZE",0);

                // No stored text at this key means the row is not bookmarked, so the star is
                // filled and all three values are saved.
                if(bookmarksAlb.getString("ALB-"+type+"-"+position,null) == null){


                    @SuppressLint("DiscouragedApi") int imageResource = context.getResources().getIdentifier("drawable/star_on", null, context.getPackageName());
                    Drawable res = ResourcesCompat.getDrawable(context.getResources(), imageResource, null);
                    star.setImageDrawable(res);



                    editorAlb.putString("ALB-"+type+"-"+position, alb.get(position));
                    editorGer.putString("GER-"+type+"-"+position, ger.get(position));
                    editorAudio.putString("AUDIO-"+type+"-"+position, audio.get(position));

                    // commit writes synchronously, so getAll() on the next line already counts the
                    // new key, and ALB-SIZE itself.
                    editorAlb.commit();
                    editorGer.commit();
                    editorAudio.commit();


                    // Example: old size 3, position 5 and 10 stored entries reach the third branch
                    // and store 5. With more than 81 entries the position is added to the old size
                    // instead. The very first bookmark at position 0 stores 1.
                    if(bookmarksAlb.getAll().size() > 81){
                        editorAlb.putInt("ALB-SIZE",(getOldSize+position));
                        editorAlb.commit();
                    }else if(getOldSize == 0 && position == 0){

                        editorAlb.putInt("ALB-SIZE",1);
                        editorAlb.commit();

                    }else if(position >= getOldSize && position != 0)
                    {
                        if(bookmarksAlb.getAll().size() < 81){
                            editorAlb.putInt("ALB-SIZE",position);
                            editorAlb.commit();
                        }
                    }



                }else if(bookmarksAlb.getString("ALB-"+type+"-"+position,null).equals(alb.get(position))){


                    // Reached only when the stored text equals the current sentence. A stored text
                    // that differs changes nothing on click.
                    @SuppressLint("DiscouragedApi") int imageResource = context.getResources().getIdentifier("drawable/star_icon", null, context.getPackageName());
                    Drawable res = ResourcesCompat.getDrawable(context.getResources(), imageResource, null);
                    star.setImageDrawable(res);

                    editorAlb.remove("ALB-"+type+"-"+position);
                    editorGer.remove("GER-"+type+"-"+position);
                    editorAudio.remove("AUDIO-"+type+"-"+position);

                    // apply writes in the background, unlike the commit calls used when saving.
                    editorAlb.apply();
                    editorGer.apply();
                    editorAudio.apply();


                }

            }
        });

        // selectWords is a static switch set outside this class. In selection mode a tap on the
        // row and a tap on the checkbox both go through saveWordsToArray, and the checkbox is
        // restored from checkboxat.
        if(selectWords){
            h.selectCheckboxContainer.setVisibility(View.VISIBLE);
            h.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveWordsToArray(h,position,false);
                }
            });
            h.selectRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveWordsToArray(h,position,true);
                }
            });
            if(checkboxat.get(position).trim().equalsIgnoreCase("true")){
                h.selectRow.setChecked(true);
            }else{
                h.selectRow.setChecked(false);
            }
        }else {
            h.selectCheckboxContainer.setVisibility(View.GONE);
            // Clears the listener so the hidden checkbox of a recycled row keeps no handler bound
            // to an older position.
            h.selectRow.setOnClickListener(null);

            h.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each flag makes the tap toggle only its own language, with the text
                    // animation as feedback.
                    if(visible){
                        if(gerTitle.getVisibility() == View.VISIBLE){
                            gerTitle.setVisibility(View.INVISIBLE);
                        }else {
                            gerTitle.setVisibility(View.VISIBLE);
                        }
                        gerTitle.startAnimation(text_animation);
                    }

                    if(fshiheGjuhen){
                        if(albTitle.getVisibility() == View.VISIBLE){
                            albTitle.setVisibility(View.INVISIBLE);
                        }else {
                            albTitle.setVisibility(View.VISIBLE);
                        }
                        albTitle.startAnimation(text_animation);
                    }
                }
            });
        }



        // The texts are set last on every bind, replacing whatever a recycled view showed.
        albTitle.setText(alb.get(position));
        gerTitle.setText(ger.get(position));


        return view;
    }

    /**
     * Clears every row's mark without touching the activity's selected lists. It needs an adapter
     * to have been built first, so that checkboxat and wordsSize are set.
     */
    public static void resetCheckbox() {
        for(int i=0;i<wordsSize;i++){
            checkboxat.set(i, "");
        }
    }

    /**
     * A CheckBox has already flipped itself when its click listener runs, so for a checkbox click
     * isChecked is the new state: checked saves, unchecked removes. A tap on the row leaves the
     * box unchanged, so the code flips it by hand. A checked box is cleared and the words removed;
     * an unchecked one is set and the words saved.
     */
    private void saveWordsToArray(MyHolder h, int position,boolean checkboxClicked) {

        if(h.selectRow.isChecked()){
            //E klikon nje nga 3 fjalet
            if(!checkboxClicked){
                checkboxat.set(position, "false");
                h.selectRow.setChecked(false);
                //delete from array
                removeWords(position);
            }else{
                checkboxat.set(position, "true");
                saveWords(position);
            }
        }else{
            //E klikon nje nga 3 fjalet
            if(!checkboxClicked){
                h.selectRow.setChecked(true);

                checkboxat.set(position, "true");
                saveWords(position);
            }else{
                checkboxat.set(position, "false");
                removeWords(position);
            }
        }

        // The count comes from the Albanian list, so the German and audio lists are not checked
        // here.
        int size=listaFjalive.fjalet_shqip_selected.size();
        listaFjalive.countWords.setVisibility(View.VISIBLE);
        listaFjalive.countWords.setText(""+size);
        //With 10 or more words selected, the button starts the test.
        if(size > 9){
            listaFjalive.startTestButton.setText(context.getString(R.string.start));
            // The toast shows only when the count is exactly 10, for example going from 9 to 10 or
            // from 11 back to 10.
            if(size == 10){method_called.show_toast(context.getString(R.string.can_start));}
        }else{listaFjalive.startTestButton.setText(context.getString(R.string.sepaku_5_button));}

    }

    /**
     * remove(Object) drops only the first equal element. If two rows share the same Albanian text,
     * one copy goes whichever of the two rows is unticked.
     */
    private void removeWords(int position){
        //Remove from array list...

        if(listaFjalive.fjalet_shqip_selected.indexOf(alb.get(position)) != -1){
            listaFjalive.fjalet_shqip_selected.remove(alb.get(position));
        }

        if(listaFjalive.fjalet_gjermanisht_selected.indexOf(ger.get(position)) != -1){
            listaFjalive.fjalet_gjermanisht_selected.remove(ger.get(position));
        }

        // Audio is never added for "online" data, so it is only removed for other types.
        if(!type.equalsIgnoreCase("online") && listaFjalive.audio_fjalet_selected.indexOf(audio.get(position)) != -1){
            listaFjalive.audio_fjalet_selected.remove(audio.get(position));
        }
    }

    /**
     * Appends to the three lists in step, so the same index refers to one sentence pair; audio is
     * skipped when type is "online".
     */
    private void saveWords(int position){

        //Add to array
        listaFjalive.fjalet_shqip_selected.add(alb.get(position));
        listaFjalive.fjalet_gjermanisht_selected.add(ger.get(position));
        if(!type.equalsIgnoreCase("online")) {listaFjalive.audio_fjalet_selected.add(audio.get(position));}
    }

    /**
     * Only a player that is still playing gets released here. A paused or finished one is left
     * alone.
     */
    private void stopMediaPlayer() {
        try{
            if(mediaPlayer != null){
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.release();
                }
            }
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }
}
