/*
 * Shows the entries of one online item, picked by the intent extras "emri_kategoris" and "id",
 * with the page title taken from "emri_faqes". declare_button binds the views and starts the load
 * through Online_method.get_array_with_id, which receives the list, the views and the animation.
 * The like button reads a JSON list of ids from the SharedPreferences file "like_list". If the
 * current id is already in that list it shows a toast; otherwise it hands the list to
 * set_nr_likev_listen.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Kategoria_online extends AppCompatActivity {
    ListView listview;
    RelativeLayout loading_icon;
    Method_called method_called;
    Online_method online_method;
    CardView like_button, ruaj_button;
    TextView like_textview, ruaj_textview, nr_likev, titulli;
    ArrayList<Fjalet_Fjalit_objekt> fjalet_array;
    /**
     * This starts empty and is replaced only when a saved like string exists.
     */
    ArrayList<String> like_e_ruajtura;
    Animation scale_animation;
    ImageButton info_button;
    /**
     * This is assigned inside declare_button, so it is null until that method has run.
     */
    private Intent getI;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_kategoria);
        // declare_button must come first, because it sets getI and reklamat, which the
        // AppActionBar call below uses.
        declare_button();
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getI.getStringExtra("emri_faqes"),
                findViewById(R.id.shareButton),
                reklamat, false);
    }

    public void declare_button() {
        method_called = new Method_called(this);
        online_method = new Online_method(this);

        fjalet_array = new ArrayList<>();
        like_e_ruajtura = new ArrayList<>();
        listview = findViewById(R.id.listview);
        loading_icon = findViewById(R.id.loading_icon);
        ruaj_button = findViewById(R.id.ruaj_button);
        like_button = findViewById(R.id.like_button);
        ruaj_textview = findViewById(R.id.ruaj_textview);
        like_textview = findViewById(R.id.like_textview);
        nr_likev = findViewById(R.id.nr_likev);
        titulli = findViewById(R.id.titulli);
        getI = getIntent();

        scale_animation = AnimationUtils.loadAnimation(Kategoria_online.this, R.anim.play_animation);
        info_button = findViewById(R.id.info_slide);

        like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                SharedPreferences like_list = getSharedPreferences("like_list", MODE_PRIVATE);
                method_called.playSound();
                // The empty default means no likes have been saved yet. In that case parsing is
                // skipped and the current list is kept.
                if (!like_list.getString("like", "").equalsIgnoreCase("")) {
                    String json = like_list.getString("like", "");
                    // A TypeToken is used because a plain ArrayList class loses its String element
                    // type at runtime.
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    like_e_ruajtura = gson.fromJson(json, type);
                }

                // For example, if the saved string is ["a1","b2"] and the "id" extra is "b2", the
                // toast is shown and no like is sent.
                if (like_e_ruajtura.contains(getI.getStringExtra("id"))) {
                    method_called.show_toast(getApplicationContext().getString(R.string.keni_pelqyer_njeher));
                } else {
                    // The list loaded above is passed along with the nr_likev view.
                    online_method.set_nr_likev_listen(getI.getStringExtra("emri_kategoris"),
                            getI.getStringExtra("id"), nr_likev, like_e_ruajtura);
                }

            }
        });
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                info_button();
            }
        });
        get_data_with_id();
        setUpAds();
    }

    /**
     * Replaces the placeholders "(ruajbutton)" and "(likebutton)" in two resource strings with the
     * current button labels in quotes. For example, a label Ruaj becomes "Ruaj" in the text.
     */
    public void info_button() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.online_popup_button_info);
        TextView buttoni_ruaj = dialog.findViewById(R.id.buttoni_ruaj);
        TextView buttoni_like = dialog.findViewById(R.id.buttoni_like);
        buttoni_ruaj.setText(getApplicationContext().getString(R.string.duke_klikuar_ne_button_ruani_kategorin).
                replace("(ruajbutton)", "\"" + ruaj_textview.getText().toString() + "\""));
        buttoni_like.setText(getApplicationContext().getString(R.string.duke_klikuar_ne_button_like_kategorin).
                replace("(likebutton)", "\"" + like_textview.getText().toString() + "\""));
        dialog.show();
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * This is called once, from declare_button, with the views and the list that were bound there.
     */
    public void get_data_with_id() {
        online_method.get_array_with_id(getI.getStringExtra("emri_kategoris"),
                getI.getStringExtra("id"), loading_icon, fjalet_array, listview,
                scale_animation, ruaj_button, titulli, nr_likev);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same three-way choice on reklamat as the other screens: show the popup,
        // reset and finish, or just finish.
        method_called.playSound();
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }
    }

}
