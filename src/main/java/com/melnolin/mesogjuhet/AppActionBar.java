/*
 * Wires the shared top bar of a screen. The constructor binds the back button, the side button and
 * the title, and later calls add a searchable word list and an answer popup. Every click handler
 * uses the one Method_called helper made in the constructor for click sounds, volume and speech.
 * The text_to_sound_app string resource picks the mode: when it reads "po" the side button runs
 * fix_sound instead of sharing. Search taps play a bundled raw sound only when it reads "jo" and
 * speak the word otherwise.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_listview_Adapter;
import com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_name;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.Testet.CorrectAnswer;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Locale;

public class AppActionBar {
    Method_called method_called;
    private Activity activity;
    private ReklamatPopupat reklamat;
    boolean is_list;
    private Context context;
    Animation animation;
    /**
     * The buttons and the TextView must already be inflated, since listeners are attached here.
     * is_list is unboxed into the boolean field, so passing null throws a NullPointerException.
     */
    public AppActionBar(final Activity context , ImageButton back , TextView title_text , String title,
                        ImageButton share, ReklamatPopupat reklamatPopupat, Boolean is_list) {
        this.context = activity;
        this.reklamat = reklamatPopupat;
        this.is_list = is_list;
        // A screen that builds the bar before its own ad helper passes null and the bar makes one.
        if (reklamatPopupat == null) {
            this.reklamat = new ReklamatPopupat(context);
        }
        activity = context;

        method_called = new Method_called(context);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                reklamat.back_click(activity);
                // The screen stays open only when the helper is ready and popupi_gatshem is true,
                // with its popup shown over the activity. If the helper is ready but
                // popupi_gatshem is false, resetCounter runs before finish. If it is not ready,
                // the screen finishes with no reset.
                if(reklamat.isReadyToShow()){
                    if(reklamat.popupi_gatshem()){
                        reklamat.show_popup();
                    }else{
                        reklamat.resetCounter();
                        context.finish();
                    }
                }else{
                    context.finish();
                }

            }
        });
        // The button's behaviour is fixed here: a later set_is_list call changes only the field
        // and does not rebind this listener.
        if (is_list){
            share_app_or_fix_sound(share);
        }else{
            setUpShareButtonClick(share);
        }
        title_text.setText(title);
        // Kept in a field because setUpSearch's item clicks replay it on the tapped row.
        animation = AnimationUtils.loadAnimation(context, R.anim.animation);
    }

    public void set_is_list(Boolean bl){
        this.is_list = bl;
    }
    /**
     * All three lists are read at fjalet_shqip's positions, so fjalet_gjermanisht and audio_fjalet
     * need at least as many entries or the loop throws IndexOutOfBoundsException.
     */
    public void setUpSearch(final ListView lista_searchit, final EditText edit_search, final ArrayList<String> fjalet_shqip,
                            final ArrayList<String> fjalet_gjermanisht, final ArrayList<String> audio_fjalet) {
        ArrayList<Krijo_tregimin_name> arr = new ArrayList<>();
        ArrayList arr_search = new ArrayList();
        ArrayList<Krijo_tregimin_name> replace_arrayList = new ArrayList<>();


        // The same item objects go into all three lists handed to the adapter, so each list holds
        // references to the very same items.
        for (int i = 0; i < fjalet_shqip.size(); i++) {
            Krijo_tregimin_name worldList = new Krijo_tregimin_name(fjalet_shqip.get(i), fjalet_gjermanisht.get(i), audio_fjalet.get(i));
            arr.add(worldList);

            arr_search.add(worldList);
            replace_arrayList.add(worldList);
        }
        final Krijo_tregimin_listview_Adapter adapteri = new Krijo_tregimin_listview_Adapter(activity, arr, arr_search, replace_arrayList);
        lista_searchit.setAdapter(adapteri);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again and lowercases it with the device locale before filtering,
                // e.g. typing "Haus" filters with "haus".
                String text = edit_search.getText().toString().toLowerCase(Locale.getDefault());
                adapteri.myFilder(text);
            }
        });
        lista_searchit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                method_called.rrite_volumin();

                view.startAnimation(animation);
                // A resource value of "jo", in any case, selects bundled audio. The item's audio
                // name is looked up by name as a raw resource, so it must match a file under
                // res/raw.
                if ((activity.getApplicationContext().getString(R.string.text_to_sound_app)).equalsIgnoreCase("jo")) {

                    int id_sound = activity.getResources().getIdentifier((adapteri.getItem(position).getaudio_gjermanisht()),
                            "raw", activity.getPackageName());
                    MediaPlayer mediaPlayer;
                    mediaPlayer = MediaPlayer.create(activity, id_sound);
                    try {
                        // The player releases itself when playback ends and nothing else keeps it,
                        // so each tap creates and frees its own player.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    method_called.text_to_speach(((Krijo_tregimin_name) arr_search.get(position)).getFjalet_gjermanisht());
                }
            }
        });
    }
    /**
     * Each tap builds a fresh dialog, so repeated taps open separate dialogs. textToShow is
     * captured once, when this method is called.
     */
    public void setUpAnswerPopup(ImageView answerPop_up, final String textToShow) {
        answerPop_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopup(textToShow);
            }
        });
    }
    private void createPopup(final String fjala) {

        final Dialog popup = new Dialog(activity);
        popup.setContentView(R.layout.popup_pergjigjja_vendos_shkronjen_fjalen);

        MaterialCardView po_button = popup.findViewById(R.id.poButton);
        MaterialCardView jo_button = popup.findViewById(R.id.joButton);

        // CorrectAnswer gets this dialog and the word. The po card opens its popup without
        // dismissing this dialog here, while the jo card only dismisses.
        final CorrectAnswer correctAnswer = new CorrectAnswer(activity, popup, fjala);
        po_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                correctAnswer.showPopup();

            }
        });
        jo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();
    }
    public void share_app_or_fix_sound( ImageButton btn) {
        // The icon is swapped once at setup, but the click handler reads the resource again on
        // every tap.
        if (activity.getResources().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
            btn.setImageResource(R.drawable.speed_sound);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                if (activity.getResources().getString(R.string.text_to_sound_app).equalsIgnoreCase("po")) {
                    method_called.fix_sound();
                } else {
                    // Shares the share_body_url string as text, with share_app_name as the subject
                    // and share_content as the chooser title.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    String urlPlayStore = activity.getString(R.string.share_body_url);
                    share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_app_name));
                    share.putExtra(Intent.EXTRA_TEXT, urlPlayStore);
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_content)));
                }
            }
        });
    }

    /**
     * Used when is_list is false. The button always shares, with no sound-mode check, and builds
     * the same intent as share_app_or_fix_sound's sharing branch.
     */
    private void setUpShareButtonClick(ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = activity.getString(R.string.share_body_url);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_content)));
            }
        });
    }


}
