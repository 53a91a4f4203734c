/*
 * An ArrayAdapter that shows one row per index of three parallel lists: an Albanian text (alb), a
 * German text (ger) and a raw audio resource name (audio). The constructor stores the lists,
 * resets the static per-row arrays, loads animations and opens three SharedPreferences files, and
 * all of this must be done before any getView call. getView binds each row from those lists and
 * from static flags, and reads bookmark state from the preferences. Row clicks do one of several
 * things: write or remove bookmarks, play audio from a raw file or through Method_called
 * text-to-speech, or, in selection mode, push words into the hosting ListaGramatika's selected
 * lists and update its counter and button. The context must be a ListaGramatika, and the static
 * fields are shared by every instance of this adapter.
 */
package com.melnolin.mesogjuhet.Gramatika;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;

/**
 * Row adapter whose getCount follows alb, because alb is the list handed to the superclass; ger
 * and audio are read at the same positions, so they must be at least as long as alb.
 */
public class GramatikaCustomList extends ArrayAdapter<String> {

    /**
     * Used both as a plain Activity and, after a cast, as ListaGramatika, so passing any other
     * Activity fails with a ClassCastException in setUpVariables.
     */
    private final Activity context;
    private final ArrayList<String> alb;
    private final ArrayList<String> ger;
    /**
     * Entries are raw resource names looked up by name when the audio button is pressed; they are
     * read only when type is not "online".
     */
    private final ArrayList<String> audio;
    /**
     * Compared case-insensitively with "online" and also built into the preference keys
     * "ALB-"+type+"-"+position, so the same position under two types is stored as two separate
     * bookmarks.
     */
    private String type;
    /**
     * Static, so the value written by the newest adapter applies to every instance; true starts
     * the German text hidden and lets a row tap toggle it.
     */
    public static boolean visible;
    /**
     * Same role as visible, but for the Albanian text.
     */
    public static boolean fshiheGjuhen;
    private Method_called method_called;
    /**
     * Holds only the most recently created player, which stopMediaPlayer checks before a new sound
     * starts.
     */
    private MediaPlayer mediaPlayer;
    private SharedPreferences bookmarksAlb_g;
    private SharedPreferences bookmarksAudio_g;
    private SharedPreferences bookmarksGer_g;
    private SharedPreferences.Editor editorAlb_g;
    private SharedPreferences.Editor editorAudio_g;
    private SharedPreferences.Editor editorGer_g;
    private Animation animation, fjalit_animation, text_animation;
    public static ArrayList<String> fjaletEthena; // tek here merren si string fjalite etheneve dhe tek ListaGramatika i bejme setFjalenEthene()
    /**
     * Read on each bind, so a change only shows once rows are rebound; true shows the checkboxes
     * and turns row taps into select/deselect.
     */
    public static boolean selectWords;
    /**
     * Per-position check state as "true", "false" or "" (unchecked); needed because recycled rows
     * reuse the same CheckBox view and would otherwise show another row's state.
     */
    private static ArrayList<String> checkboxat;
    /**
     * Row count captured from ger for the static resetCheckbox, which has no access to an
     * instance's lists.
     */
    private static int wordsSize;
    private ListaGramatika listaGramatika;

    /**
     * audio is a raw ArrayList and is read as strings by position.
     */
    public GramatikaCustomList(Activity context, ArrayList<String> alb, ArrayList<String> ger, ArrayList audio, String type, boolean visible_, boolean fshihGjuhen) {
        super(context, R.layout.lista_fjalit_gramatika_numrat, alb);

        this.context = context;
        this.alb = alb;
        this.ger = ger;
        this.audio = audio;
        this.type = type;
        this.visible = visible_;
        this.fshiheGjuhen = fshihGjuhen;

        // Must follow the field assignments, since it reads ger.size() and casts context.
        setUpVariables();

        createAnimations();

        //Merr te dhenat nga shared preferences.
        getSharedPreferencesData();

    }

    private void setUpVariables() {
        // Taken from ger while getCount follows alb, so both lists are expected to have the same
        // length.
        wordsSize = ger.size();
        // Recreating these static lists on each construction discards any earlier per-row text and
        // checkbox state.
        fjaletEthena = new ArrayList<>();
        checkboxat = new ArrayList<>();
        method_called = new Method_called(context);
        listaGramatika = (ListaGramatika) context;

        // Pre-filled with "" so that get(position) and set(position, ...) work for every row; ""
        // means no extra text and not checked.
        for (int i = 0; i < ger.size(); i++) {
            fjaletEthena.add("");
            checkboxat.add("");
        }

    }

    //Inizializon sharedPreferences
    private void getSharedPreferencesData() {
        bookmarksAlb_g = context.getSharedPreferences("ALB_GR", Context.MODE_PRIVATE);
        bookmarksGer_g = context.getSharedPreferences("GER_GR", Context.MODE_PRIVATE);
        bookmarksAudio_g = context.getSharedPreferences("AUDIO_GR", Context.MODE_PRIVATE);

        // Each editor is created once and reused, and every write later in the adapter is followed
        // by a synchronous commit().
        editorAlb_g = bookmarksAlb_g.edit();
        editorGer_g = bookmarksGer_g.edit();
        editorAudio_g = bookmarksAudio_g.edit();
    }

    //Krijon animation
    private void createAnimations() {
        animation = AnimationUtils.loadAnimation(context, R.anim.animation);
        text_animation = AnimationUtils.loadAnimation(context, R.anim.text_animation);
        fjalit_animation = AnimationUtils.loadAnimation(context, R.anim.fjalit_animation);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Holder pattern: the child views are found once per inflated row and fetched from the tag
        // on reuse; the three TextViews below are still looked up on every bind.
        MyHolder clickHolder;
        View row = view;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(R.layout.list_fjalite_gramatika_single, null, true);

            clickHolder = new MyHolder(row);
            row.setTag(clickHolder);
        } else {
            clickHolder = (MyHolder) row.getTag();
        }

        TextView albTitle = row.findViewById(R.id.answer);
        TextView gerTitle = row.findViewById(R.id.ger_w);
        TextView fjalaEtheneTextview = row.findViewById(R.id.fjalaEtheneTextview);

        // Reassigned on every bind so the listener captures this row's gerTitle and copies its
        // text as it is at click time.
        clickHolder.copyWordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animation);
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, gerTitle.getText());
                // The clip is built first, but if no clipboard service exists the click returns
                // without copying or showing a toast.
                if (clipboard == null) return;
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.copy_text) + " " + gerTitle.getText(), Toast.LENGTH_SHORT).show();
            }
        });

        // Resets the audio icon on every bind so a recycled row never keeps another drawable.
        clickHolder.btn.setImageDrawable(context.getResources().getDrawable(R.drawable.audio));

        //Rannget e per fshehjen dhe shfaqjen e gjuhes
        if (visible) {
            // INVISIBLE keeps the text's space in the layout, so the row height does not change
            // when it is toggled later.
            gerTitle.setVisibility(View.INVISIBLE);
        } else if (!visible) {
            gerTitle.setVisibility(View.VISIBLE); // Shfaq fjalen gjermanisht.
        }

        if (fshiheGjuhen) {
            albTitle.setVisibility(View.INVISIBLE);
        } else {
            albTitle.setVisibility(View.VISIBLE);
        }

        // A row counts as bookmarked only if the stored value equals its current Albanian text; a
        // leftover entry under the same key with different text shows the empty star.
        String bookmarkPositionAlb = bookmarksAlb_g.getString("ALB-" + type + "-" + position, null);

        if (bookmarkPositionAlb == null || !bookmarkPositionAlb.equals(alb.get(position))) {
            // Drawables are resolved by name through getIdentifier rather than by R.drawable
            // constant.
            int starIconDark = context.getResources().getIdentifier("drawable/star_icon", null, context.getPackageName());
            clickHolder.bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), starIconDark, null));
        } else {
            // Nqs fjala e ruajtur tek shared preferences perputhet me fjalen shqipe te rreshtit, shfaq yllin aktiv.
            int starIconOn = context.getResources().getIdentifier("drawable/star_on", null, context.getPackageName());
            clickHolder.bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), starIconOn, null));
        }


        //Event per butonin e leximit te fjalise (audio).
        clickHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Mundeso menaxhimin e volumit ( rrit ulet )
                method_called.rrite_volumin();
                view.startAnimation(animation);
                // Stops any earlier playback before a new sound starts, so two clips never
                // overlap.
                stopMediaPlayer();

                boolean typeOnline = type.equalsIgnoreCase("online");

                // When the text_to_sound_app string resource equals "jo" (case-insensitive), local
                // rows play raw files; any other value sends every row to text-to-speech.
                boolean audioData = context.getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo");

                if (!typeOnline && audioData) {
                    // Nqs grupi nuk eshte online, fjalia luhet nga file-a audio
                    // Kerkon file id (raw)
                    int audioResourceId = context.getResources().getIdentifier(audio.get(position), "raw", context.getPackageName());

                    // Krijon mediaPlayer me file-n audio (resource id).
                    mediaPlayer = MediaPlayer.create(context, audioResourceId);

                    try {
                        // Starton mediaPlayer-in
                        mediaPlayer.start();
                        gerTitle.startAnimation(fjalit_animation);

                        //Kur mbaron audio, lirohet mediaPlayer-i.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release(); // lesho resurset e instances te MediaPlayer
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Nqs nuk luhet nga file-a audio atehere duhet te perdoret metoda text to speach.
                    method_called.text_to_speach(ger.get(position));
                    gerTitle.startAnimation(fjalit_animation);
                }
            }
        });

        // Gives the activity this row's extra-text view, German text, the shared fjaletEthena list
        // and the position, then opens the popup.
        clickHolder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListaGramatika gramatika = (ListaGramatika) context;
                gramatika.setFjalenEthene(fjalaEtheneTextview, ger.get(position), fjaletEthena, position);
                gramatika.startActivityPopup();
            }
        });

        // trim() makes whitespace-only entries count as empty; GONE also clears text left over
        // from a recycled row.
        if (!fjaletEthena.get(position).trim().isEmpty()) {
            // Meqoftse fjala gjermanisht ka fjale ethene.
            fjalaEtheneTextview.setText(fjaletEthena.get(position));
            fjalaEtheneTextview.setVisibility(View.VISIBLE);
        } else {
            fjalaEtheneTextview.setVisibility(View.GONE);
        }

        //Event per butonin e ruajtjes se biblotekes.
        clickHolder.saveWordContainer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                view.startAnimation(animation);

                // Merr kete element per ta ndryshuar dize foto tek finger click
                final ImageView bookmark = clickHolder.bookmark;

                // The stored size is read before any write, so the calculations below use the
                // value from before this click.
                int size = bookmarksAlb_g.getInt("ALB-SIZE-GR", 0);
                String bookmarkPosition = bookmarksAlb_g.getString("ALB-" + type + "-" + position, null);
                // Toggle: if the key is missing or holds different text, the row is saved;
                // otherwise it is removed.
                if (bookmarkPosition == null || !bookmarkPosition.equals(alb.get(position))) {
                    // Tek nqs fjala shqip nuk ekziston tek biblioteka (shared preferences)
                    // Atehere i vendosim atli
                    int starIconOn = context.getResources().getIdentifier("drawable/star_on", null, context.getPackageName());

                    bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), starIconOn, null));

                    // Ruaj fjalen shqip, gjermanisht dhe audion.
                    editorAlb_g.putString("ALB-" + type + "-" + position, alb.get(position));
                    editorGer_g.putString("GER-" + type + "-" + position, ger.get(position));
                    editorAudio_g.putString("AUDIO-" + type + "-" + position, audio.get(position));

                    editorAlb_g.commit();
                    editorGer_g.commit();
                    editorAudio_g.commit();

                    // getAll().size() counts every entry in ALB_GR, including the ALB-SIZE-GR int
                    // itself; above 81 entries the size becomes size + position, for example 40 +
                    // 5 = 45.
                    if (bookmarksAlb_g.getAll().size() > 81) {

                        // Nqs madhesia eshte me e madhe se 81 atehere duhet te perdorim diferencen.
                        editorAlb_g.putInt("ALB-SIZE-GR", size + position);
                        editorAlb_g.commit();

                    } else if (size == 0 && position == 0) {
                        editorAlb_g.putInt("ALB-SIZE-GR", 1);
                        editorAlb_g.commit();
                    } else {
                        // Otherwise the size is raised to position only when position is at least
                        // the stored size and nonzero, and the file has fewer than 81 entries; for
                        // example size 3, position 7 gives 7, while position 2 leaves 3; with
                        // exactly 81 entries nothing is written.
                        if (position >= size && position != 0) {
                            if (bookmarksAlb_g.getAll().size() < 81) {
                                // Tek nqs madhesia eshte me e vogel se 81, bajme ruajtje normale.
                                editorAlb_g.putInt("ALB-SIZE-GR", position);
                                editorAlb_g.commit();
                            }
                        }
                    }

                } else {
                    if (bookmarksAlb_g.getString("ALB-" + type + "-" + position, null).equals(alb.get(position))) {
                        // Tek nqs fjala shqip ekziston tek biblioteka atehere
                        // Fshijme atin pra vendosim mbrapsht starIcon
                        int starIconDark = context.getResources().getIdentifier("drawable/star_icon", null, context.getPackageName());

                        bookmark.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), starIconDark, null));

                        // putString with null removes the key, so all three entries disappear;
                        // ALB-SIZE-GR is not changed on removal.
                        editorAlb_g.putString("ALB-" + type + "-" + position, null);
                        editorGer_g.putString("GER-" + type + "-" + position, null);
                        editorAudio_g.putString("AUDIO-" + type + "-" + position, null);


                        editorAlb_g.commit();
                        editorGer_g.commit();
                        editorAudio_g.commit();


                    }
                }

            }
        });


        if (selectWords) {
            // In selection mode both the row and the checkbox route to saveWordsToArray, and the
            // flag tells it which one was tapped.
            clickHolder.selectCheckboxContainer.setVisibility(View.VISIBLE);
            // Nqs ndodh kjo pjese atehere selectWords eshte true
            clickHolder.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveWordsToArray(clickHolder, position, false);
                }
            });

            clickHolder.selectRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveWordsToArray(clickHolder, position, true);
                }
            });
            // Restores the check state from checkboxat, because the holder's CheckBox may still
            // show a different row's state.
            if (checkboxat.get(position).trim().equalsIgnoreCase("true")) {
                clickHolder.selectRow.setChecked(true);
            } else {
                clickHolder.selectRow.setChecked(false);
            }


        } else {
            // The checkbox listener is cleared so a hidden, recycled checkbox cannot change the
            // selection.
            clickHolder.selectCheckboxContainer.setVisibility(View.GONE);
            clickHolder.selectRow.setOnClickListener(null);

            // Nqs ndodh kjo pjese kuptimi eshte selectWords eshte false
            clickHolder.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                public void onClick(View view) {

                    // A tap toggles only the languages that are configured as hideable; the other
                    // text is never touched.
                    if (visible) {
                        if (gerTitle.getVisibility() == View.VISIBLE) {
                            // Nqs fjala ne gjuhen gjermanisht eshte ne shikim
                            gerTitle.setVisibility(View.INVISIBLE);
                        } else {
                            // Nqs fjala ne gjuhen gjermanisht eshte fshehur
                            gerTitle.setVisibility(View.VISIBLE);
                        }
                        gerTitle.startAnimation(text_animation);
                    }

                    if (fshiheGjuhen) {
                        if (albTitle.getVisibility() == View.VISIBLE) {
                            albTitle.setVisibility(View.INVISIBLE);
                        } else {
                            albTitle.setVisibility(View.VISIBLE);
                        }
                        albTitle.startAnimation(text_animation);
                    }

                }
            });


        }


        // Texts are set at the end of every bind, whether the row was freshly inflated or
        // recycled.
        albTitle.setText(alb.get(position));
        gerTitle.setText(ger.get(position));


        return row;
    }

    /**
     * Clears only the stored states for the first wordsSize rows; the activity's selected lists
     * and on-screen checkboxes are unchanged until rows are rebound.
     */
    public static void resetCheckbox() {
        for (int i = 0; i < wordsSize; i++) {
            checkboxat.set(i, "");
        }
    }


    /**
     * The CheckBox has already flipped its own state when its click arrives, so with
     * checkboxClicked true, isChecked() is the new state: checked means save, unchecked means
     * remove; a row tap leaves the box untouched, so the code flips it by hand.
     */
    private void saveWordsToArray(MyHolder h, int position, boolean checkboxClicked) {


        if (h.selectRow.isChecked()) {
            // Nqs checkboxi eshte elektuar dhe i perket rreshtit te caktuar
            // Atehere fshije elementin e caktuar pra elementin index
            if (!checkboxClicked) {
                checkboxat.set(position, "false");
                h.selectRow.setChecked(false);
                removeWords(position);
            } else {
                checkboxat.set(position, "true");
                saveWords(position);
            }
        } else {
            // Nqs checkboxi nuk eshte elektuar dhe i perket rreshtit te caktuar
            // Atehere ruaje fjalen pra elementin (index) tek rrjeti
            if (!checkboxClicked) {
                h.selectRow.setChecked(true);
                checkboxat.set(position, "true");
                saveWords(position);
            } else {
                checkboxat.set(position, "false");
                removeWords(position);
            }
        }

        // The counter and button text follow the Albanian list only, which saveWords and
        // removeWords change together with the German list.
        int size = listaGramatika.fjalet_shqip_selected.size();

        listaGramatika.countWords.setVisibility(View.VISIBLE);
        listaGramatika.countWords.setText("" + size);

        // Ten or more selections show the start label; the toast appears only at exactly 10, so it
        // shows once when the count reaches ten rather than on every later pick.
        if (size > 9) {
            listaGramatika.startTestButton.setText(context.getString(R.string.start));
            if (size == 10) {
                // Nqs ka mbledhur 10 fjale atehere
                // Shfaq nje mesazh des momenti qe vetem tani mund te starton testin/kuizin
                Toast.makeText(context, context.getString(R.string.can_start), Toast.LENGTH_SHORT).show();
            }
        } else {
            listaGramatika.startTestButton.setText(context.getString(R.string.sepaku_5_button));
        }
    }

    /**
     * List.remove(Object) drops the first equal element, so if two rows share a text, deselecting
     * either one removes a single copy.
     */
    private void removeWords(int position) {
        if (listaGramatika.fjalet_shqip_selected.indexOf(alb.get(position)) != -1) {
            listaGramatika.fjalet_shqip_selected.remove(alb.get(position));
        }

        if (listaGramatika.fjalet_gjermanisht_selected.indexOf(ger.get(position)) != -1) {
            listaGramatika.fjalet_gjermanisht_selected.remove(ger.get(position));
        }
        // Audio names are removed only for non-online types, matching saveWords so the lists stay
        // in step.
        if (!type.equalsIgnoreCase("online") && listaGramatika.audio_fjalet_selected.indexOf(audio.get(position)) != -1) {
            listaGramatika.audio_fjalet_selected.remove(audio.get(position));
        }
    }

    /**
     * Appends with no duplicate check; repeated adds from one row are prevented by the checkbox
     * toggle in saveWordsToArray.
     */
    private void saveWords(int position) {

        listaGramatika.fjalet_shqip_selected.add(alb.get(position));
        listaGramatika.fjalet_gjermanisht_selected.add(ger.get(position));
        if (!type.equalsIgnoreCase("online")) {
            listaGramatika.audio_fjalet_selected.add(audio.get(position));
        }
    }

    /**
     * Releases only a player that is currently playing; a paused or finished player is left as is,
     * and the field is not cleared.
     */
    private void stopMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-static inner class so the constructor can read type; a row's save control is hidden for
     * online types and never made visible again, since type is fixed for the adapter.
     */
    class MyHolder {
        ImageButton btn;
        ImageView bookmark;
        ImageView copy_fjalit;
        LinearLayout showGjermanisht;
        FrameLayout speakButton, saveWordContainer, copyWordContainer;
        CheckBox selectRow;
        LinearLayout wordsContainer, selectCheckboxContainer;

        MyHolder(View v) {
            btn = v.findViewById(R.id.soundButton);
            bookmark = v.findViewById(R.id.ruajFjaline);
            copy_fjalit = v.findViewById(R.id.copyFjaline);
            showGjermanisht = v.findViewById(R.id.show);
            speakButton = v.findViewById(R.id.speak_button);
            saveWordContainer = v.findViewById(R.id.saveWordContainer);
            if (type.equalsIgnoreCase("online")) {
                // Nuk ka nevoje ta shfaqim kete pjese ne rastin qe po ekzekutohet nga grupi eshte online.
                saveWordContainer.setVisibility(View.GONE);
            }
            copyWordContainer = v.findViewById(R.id.copyWordContainer);
            wordsContainer = v.findViewById(R.id.wordsContainer);
            selectRow = v.findViewById(R.id.selectRow);
            selectCheckboxContainer = v.findViewById(R.id.selectCheckboxContainer);
        }
    }

}
