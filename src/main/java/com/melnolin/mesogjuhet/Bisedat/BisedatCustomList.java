/*
 * Fills each dialogue row from six lists read by the same position, and wires the row's actions:
 * play either line, copy both German lines, open the speak popup, bookmark the row into six
 * preference files, and, in select mode, pick rows for a test. Row state that must survive view
 * recycling is kept outside the views: the static fjaletEthena and checkboxat hold one string per
 * row, and bookmarks are read back from the preferences on every bind. Picked rows are pushed into
 * the host activity's selection lists, count view and start button. The static flags visible,
 * fshihGjuhen and selectWords are read on each getView, so rows only follow a change when they are
 * bound again.
 */
package com.melnolin.mesogjuhet.Bisedat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;

import java.util.ArrayList;

/**
 * Row adapter of ListaBisedave: each row is one dialogue, its first line (alb1/ger1/audio1) above
 * its second line (alb2/ger2/audio2). Bookmarks go into the BISEDAT_*1 and BISEDAT_*2 files that
 * BisedaTeRuajturaActivity reads. The activity passed in must be a ListaBisedave.
 */
public class BisedatCustomList extends ArrayAdapter<String> {

    private final Activity context;
    private final ArrayList<String> alb1, ger1, audio1, alb2, ger2, audio2;
    private final String type;
    private Method_called method_called;
    private ListaBisedave bisedat;
    private Animation animation, text_animation, fjalit_animation;
    private MediaPlayer mediaPlayer;
    private SharedPreferences albPref, gerPref, audioPref, albPref2, gerPref2, audioPref2;

    /**
     * Static, so one value is shared by every instance; each constructor call overwrites visible
     * and fshihGjuhen with its arguments.
     */
    public static boolean visible = false;
    public static boolean fshihGjuhen = false;
    /**
     * When true, getView shows the row checkboxes and a row tap selects the row instead of
     * revealing hidden text.
     */
    public static boolean selectWords = false;
    /**
     * One entry per row, filled with empty strings by the constructor; a non-blank entry is shown
     * under its row in fjalaEtheneTextview.
     */
    public static ArrayList<String> fjaletEthena;
    /**
     * Per-row check state as the strings "true", "false" or "", so a recycled row view can be
     * checked again on bind.
     */
    private static ArrayList<String> checkboxat;
    /**
     * Row count at construction, the bound that resetCheckbox clears up to.
     */
    private static int wordsSize;

    /**
     * The six lists are read by the same position. A type of "online" hides the bookmark button
     * and plays through text-to-speech, because online dialogues have no audio names.
     */
    public BisedatCustomList(Activity context, ArrayList<String> alb1, ArrayList<String> ger1, ArrayList<String> audio1,
                             ArrayList<String> alb2, ArrayList<String> ger2, ArrayList<String> audio2,
                             String type, boolean fshihGjuhen_, boolean visible_) {
        super(context, R.layout.list_bisedat_single, alb1);
        this.context = context;
        this.alb1 = alb1;
        this.ger1 = ger1;
        this.audio1 = audio1;
        this.alb2 = alb2;
        this.ger2 = ger2;
        this.audio2 = audio2;
        this.type = type;
        fshihGjuhen = fshihGjuhen_;
        visible = visible_;

        method_called = new Method_called(context);
        // Throws ClassCastException if the activity is any other type.
        bisedat = (ListaBisedave) context;
        wordsSize = alb1.size();
        fjaletEthena = new ArrayList<>();
        checkboxat = new ArrayList<>();
        // Both arrays need an entry at every position before getView reads them with
        // get(position).
        for (int x = 0; x < alb1.size(); x++) {
            fjaletEthena.add("");
            checkboxat.add("");
        }
        animation = AnimationUtils.loadAnimation(context, R.anim.animation);
        text_animation = AnimationUtils.loadAnimation(context, R.anim.text_animation);
        fjalit_animation = AnimationUtils.loadAnimation(context, R.anim.fjalit_animation);

        albPref = context.getSharedPreferences("BISEDAT_ALB1", Context.MODE_PRIVATE);
        gerPref = context.getSharedPreferences("BISEDAT_GER1", Context.MODE_PRIVATE);
        audioPref = context.getSharedPreferences("BISEDAT_AUDIO1", Context.MODE_PRIVATE);
        albPref2 = context.getSharedPreferences("BISEDAT_ALB2", Context.MODE_PRIVATE);
        gerPref2 = context.getSharedPreferences("BISEDAT_GER2", Context.MODE_PRIVATE);
        audioPref2 = context.getSharedPreferences("BISEDAT_AUDIO2", Context.MODE_PRIVATE);
    }

    /**
     * Sets every row's mark back to empty, so each row binds unchecked.
     */
    public static void resetCheckbox() {
        for (int x = 0; x < wordsSize; x++) {
            checkboxat.set(x, "");
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final MyHolder h;
        // A fresh row is inflated once and its views cached in the tag; a recycled row reuses
        // them, so every text, visibility and listener below is set again on each bind to
        // overwrite the previous row's.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.list_bisedat_single, null, true);
            h = new MyHolder(view);
            view.setTag(h);
        } else {
            h = (MyHolder) view.getTag();
        }

        h.alb1.setText(alb1.get(position));
        h.ger1.setText(ger1.get(position));
        h.alb2.setText(alb2.get(position));
        h.ger2.setText(ger2.get(position));

        // visible hides the German lines and fshihGjuhen the Albanian ones; a row tap shows them.
        int gerVisibility = visible ? View.INVISIBLE : View.VISIBLE;
        int albVisibility = fshihGjuhen ? View.INVISIBLE : View.VISIBLE;
        h.ger1.setVisibility(gerVisibility);
        h.ger2.setVisibility(gerVisibility);
        h.alb1.setVisibility(albVisibility);
        h.alb2.setVisibility(albVisibility);

        h.btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures position, so it plays the line of the row this view was
                // last bound to.
                playLine(v, h.ger1, audio1, ger1.get(position), position);
            }
        });
        h.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playLine(v, h.ger2, audio2, ger2.get(position), position);
            }
        });

        h.copyWordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                // Both German lines are copied, joined by a newline.
                String text = ger1.get(position) + "\n" + ger2.get(position);
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service nothing is copied and no toast is shown.
                if (clipboardManager == null) return;
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                method_called.show_toast(context.getString(R.string.copy_text) + " " + text);
            }
        });

        h.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bisedat.setFjalenEthene(h.fjalaEtheneTextview, ger1.get(position), fjaletEthena, position);
                bisedat.startActivityPopup();
            }
        });
        // Trim makes a whitespace-only entry count as empty; GONE then hides the view without
        // leaving space.
        if (!fjaletEthena.get(position).trim().isEmpty()) {
            h.fjalaEtheneTextview.setText(fjaletEthena.get(position));
            h.fjalaEtheneTextview.setVisibility(View.VISIBLE);
        } else {
            h.fjalaEtheneTextview.setVisibility(View.GONE);
        }

        // Set on every bind from the preferences, because the star on a recycled view may belong
        // to another row.
        h.bookmark.setImageResource(isSaved(position) ? R.drawable.star_on : R.drawable.star_icon);
        h.saveWordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animation);
                // Prefixed with ALB, GER or AUDIO this gives keys such as ALB-BISEDAT-<type>-3;
                // the same key is used in all six files, with the first line's values in the *1
                // files and the second line's in the *2 files.
                String key = "-BISEDAT-" + type + "-" + position;
                // Saved state is read again from the preferences at click time, not from the star
                // icon.
                if (!isSaved(position)) {
                    h.bookmark.setImageResource(R.drawable.star_on);
                    albPref.edit().putString("ALB" + key, alb1.get(position)).commit();
                    gerPref.edit().putString("GER" + key, ger1.get(position)).commit();
                    audioPref.edit().putString("AUDIO" + key, audio1.get(position)).commit();
                    albPref2.edit().putString("ALB" + key, alb2.get(position)).commit();
                    gerPref2.edit().putString("GER" + key, ger2.get(position)).commit();
                    audioPref2.edit().putString("AUDIO" + key, audio2.get(position)).commit();
                    // The first-line and second-line files each keep their own size key, updated
                    // with the same position.
                    saveSize(albPref, "ALB-SIZE-BISEDAT", position);
                    saveSize(albPref2, "ALB-SIZE-BISEDAT2", position);
                } else {
                    h.bookmark.setImageResource(R.drawable.star_icon);
                    // Unsaving removes only the six entries; the size keys are not lowered.
                    albPref.edit().remove("ALB" + key).apply();
                    gerPref.edit().remove("GER" + key).apply();
                    audioPref.edit().remove("AUDIO" + key).apply();
                    albPref2.edit().remove("ALB" + key).apply();
                    gerPref2.edit().remove("GER" + key).apply();
                    audioPref2.edit().remove("AUDIO" + key).apply();
                }
            }
        });

        if (selectWords) {
            h.selectCheckboxContainer.setVisibility(View.VISIBLE);
            h.selectRow.setChecked(checkboxat.get(position).trim().equalsIgnoreCase("true"));
            h.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveWordsToArray(h, position, false);
                }
            });
            h.selectRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveWordsToArray(h, position, true);
                }
            });
        } else {
            h.selectCheckboxContainer.setVisibility(View.GONE);
            // Drops the select-mode listener a recycled view may still carry.
            h.selectRow.setOnClickListener(null);
            h.wordsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reveals or hides again only the language that a flag hid; with neither flag
                    // set a tap does nothing.
                    if (visible) {
                        toggle(h.ger1);
                        toggle(h.ger2);
                    }
                    if (fshihGjuhen) {
                        toggle(h.alb1);
                        toggle(h.alb2);
                    }
                }
            });
        }
        return view;
    }

    /**
     * A row counts as saved only when the stored Albanian first line equals this row's current
     * text, so an entry left at the same type and position by other content shows as unsaved.
     */
    private boolean isSaved(int position) {
        String saved = albPref.getString("ALB-BISEDAT-" + type + "-" + position, null);
        return saved != null && saved.equals(alb1.get(position));
    }

    /**
     * The stored size is the highest saved position (1 for a first save at row 0), as in the
     * sibling lists; the saved screen probes every position up to it.
     */
    private void saveSize(SharedPreferences pref, String sizeKey, int position) {
        int size = pref.getInt(sizeKey, 0);
        if (pref.getAll().size() > 81) {
            pref.edit().putInt(sizeKey, size + position).commit();
        } else if (size == 0 && position == 0) {
            // A first save at row 0 stores 1, since 0 would read as no saves.
            pref.edit().putInt(sizeKey, 1).commit();
        } else if (position >= size && position != 0) {
            pref.edit().putInt(sizeKey, position).commit();
        }
    }

    private void toggle(TextView text) {
        // Flips between VISIBLE and INVISIBLE, so a hidden line keeps its space and the row does
        // not change height.
        text.setVisibility(text.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        text.startAnimation(text_animation);
    }

    /**
     * Plays one line: the raw file for local lists when text_to_sound_app is "jo", otherwise
     * text-to-speech of the German text.
     */
    private void playLine(View v, TextView gerTitle, ArrayList<String> audio, String ger, int position) {
        v.startAnimation(animation);
        method_called.rrite_volumin();
        // A player still playing is stopped first, so a new tap cuts off the current line instead
        // of overlapping it.
        stopMediaPlayer();
        // The raw-file path needs both a non-online list and the app string text_to_sound_app
        // equal to "jo"; every other case speaks the German text.
        if (!type.equalsIgnoreCase("online") && context.getApplicationContext().getString(R.string.text_to_sound_app).equalsIgnoreCase("jo")) {
            // The audio entry is a raw resource name looked up at run time; a missing name yields
            // 0, MediaPlayer.create then returns null, and the exception from start is caught
            // below.
            int res_id = context.getResources().getIdentifier(audio.get(position), "raw", context.getPackageName());
            mediaPlayer = MediaPlayer.create(context, res_id);
            try {
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each player frees itself once its line has finished.
                        mp.reset();
                        mp.release();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            method_called.text_to_speach(ger);
        }
        gerTitle.startAnimation(fjalit_animation);
    }

    /**
     * fromCheckbox is true when the CheckBox itself was tapped (already toggled by Android); a tap
     * on the row toggles the box here.
     */
    private void saveWordsToArray(MyHolder h, int position, boolean fromCheckbox) {
        // Example: box unchecked and the row tapped gives true; box tapped from unchecked, Android
        // has already checked it, so true is read as is.
        boolean checked = fromCheckbox ? h.selectRow.isChecked() : !h.selectRow.isChecked();
        h.selectRow.setChecked(checked);
        // Recorded per row so getView can restore the box after recycling.
        checkboxat.set(position, checked ? "true" : "false");
        if (checked) {
            // Online rows add no audio name, so for them the audio list holds fewer entries than
            // the text lists.
            bisedat.fjalet_shqip_selected1.add(alb1.get(position));
            bisedat.fjalet_gjermanisht_selected1.add(ger1.get(position));
            if (!type.equalsIgnoreCase("online")) bisedat.audio_fjalet_selected1.add(audio1.get(position));
        } else {
            // List.remove(Object) drops the first equal entry, so rows with the same text remove
            // each other's entries.
            bisedat.fjalet_shqip_selected1.remove(alb1.get(position));
            bisedat.fjalet_gjermanisht_selected1.remove(ger1.get(position));
            if (!type.equalsIgnoreCase("online")) bisedat.audio_fjalet_selected1.remove(audio1.get(position));
        }

        // The count shown is the size of the Albanian list.
        int size = bisedat.fjalet_shqip_selected1.size();
        bisedat.countWords.setVisibility(View.VISIBLE);
        bisedat.countWords.setText("" + size);
        // Ten or more picks switch the button to start; the toast appears whenever the count lands
        // exactly on 10, whether by adding or by removing.
        if (size > 9) {
            bisedat.startTestButton.setText(context.getString(R.string.start));
            if (size == 10) method_called.show_toast(context.getString(R.string.can_start));
        } else {
            bisedat.startTestButton.setText(context.getString(R.string.sepaku_5_button));
        }
    }

    private void stopMediaPlayer() {
        try {
            // isPlaying on a player already released by its completion listener throws
            // IllegalStateException, which is caught here.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches each row's views once per inflation; hiding the bookmark container here for online
     * lists lasts for the view's whole life, since type is final.
     */
    class MyHolder {
        TextView alb1, ger1, alb2, ger2, fjalaEtheneTextview;
        ImageButton btn1, btn2;
        ImageView bookmark;
        FrameLayout speakButton, saveWordContainer, copyWordContainer;
        LinearLayout wordsContainer, selectCheckboxContainer;
        CheckBox selectRow;

        MyHolder(View v) {
            alb1 = v.findViewById(R.id.answer);
            ger1 = v.findViewById(R.id.ger_w);
            alb2 = v.findViewById(R.id.answer2);
            ger2 = v.findViewById(R.id.ger_w2);
            fjalaEtheneTextview = v.findViewById(R.id.fjalaEtheneTextview);
            btn1 = v.findViewById(R.id.soundButton);
            btn2 = v.findViewById(R.id.soundButton2);
            bookmark = v.findViewById(R.id.ruajFjaline);
            speakButton = v.findViewById(R.id.speak_button);
            saveWordContainer = v.findViewById(R.id.saveWordContainer);
            // Online dialogues cannot be bookmarked.
            if (type.equalsIgnoreCase("online")) saveWordContainer.setVisibility(View.GONE);
            copyWordContainer = v.findViewById(R.id.copyWordContainer);
            wordsContainer = v.findViewById(R.id.wordsContainer);
            selectRow = v.findViewById(R.id.selectRow);
            selectCheckboxContainer = v.findViewById(R.id.selectCheckboxContainer);
        }
    }
}
