/*
 * Shows a photo picked from a dialog, reads its tap targets from a JSON asset, and lets the user
 * tap the picture to reveal a word label and hear it, or run a test that asks for the words in
 * shuffled order. onCreate builds the views and the reused picker. It loads every photo name from
 * the asset and opens the picker, and a pick calls getJsonArray to fill the target and word lists
 * for that photo. Each touch is turned into percent coordinates and checked by get_ikonen_onclick
 * against the targets, using count_test, start_test and the clicked list that the test methods
 * reset. Finishing a test stores a star under the photo name, which the picker shows on later
 * openings.
 */
package com.melnolin.mesogjuhet.FotoDetect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Foto_detect_level extends Activity {

    /**
     * Holds the photo plus the ring and label views drawn over it; its height is set to the screen
     * width, so the area is square.
     */
    RelativeLayout relativi_fotos;
    ImageView foto_imageview;
    /**
     * Parsed asset: each key is a photo name and each value is that photo's array of targets.
     */
    JSONObject obj;
    MaterialButton shfaq_blloko_button, test_button;
    TextView fjala_huaj, te_sakt_pasakt, pershkrim_testi, numri_te_sakt_pasakt;

    /**
     * Screen width in pixels, used to scale percent coordinates on both axes because the photo
     * area is as tall as it is wide.
     */
    int width_height = 0;
    /**
     * Targets of the current photo; the clicked list holds those already revealed or answered, so
     * a second tap on one is ignored.
     */
    public ArrayList<Foto_detect_object> foto_detect_objects, foto_detect_objects_clicked;
    /**
     * count_test indexes the word now asked in fjalet_huaj_array; gabimet_count counts wrong taps
     * in the running test.
     */
    int count_test = 0, gabimet_count = 0;
    /**
     * start_test is true while a test runs; start_activity turns true once a photo has been
     * loaded, after which closing the picker no longer leaves the activity.
     */
    boolean start_test = false, start_activity = false;
    /**
     * Target words in target order; start_test_first shuffles them to set the order in which they
     * are asked.
     */
    public ArrayList<String> fjalet_huaj_array;
    Method_called method_called;
    private Intent getI;
    /**
     * sound_foto_share keeps the sound switch under "share_foto" (default true); ylli_share keeps
     * "ylli" under a photo name once its test was finished.
     */
    SharedPreferences sound_foto_share, ylli_share;
    MaterialButton sound_button_click;
    /**
     * Name of the photo on screen, used as the key when its star is saved.
     */
    String emri_fotografis;
    ImageView select_photo;
    TextView gabimet, gabimet_nr;
    ImageView ylli, ylli1, ylli2, ylli3, ylli4, ylli5, ylli6;
    AlertDialog.Builder dialogBuilder;
    private ReklamatPopupat reklamat;
    /**
     * Photo names taken from the asset's keys; shuffled each time the picker opens.
     */
    ArrayList<String> emrat_e_fotove;
    CardView foto1_grid, foto2_grid, foto3_grid, foto4_grid, foto5_grid, foto6_grid, close_view_onclick;
    ImageView foto1, foto2, foto3, foto4, foto5, foto6;
    AlertDialog alertDialog;
    View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_detect_level);

        // Read before set_variables, which uses it to size the photo area.
        width_height = Resources.getSystem().getDisplayMetrics().widthPixels;
        getI = getIntent();

        set_variables();
        // Must run before the action bar is built, since that receives the reklamat object created
        // here.
        setUpAds();

        new AppActionBar(
                this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getI.getStringExtra("titulli"),
                findViewById(R.id.shareButton),
                reklamat,
                false);

        set_image_touch();
        // Names must be loaded before select_photo, which fills the picker slots from
        // emrat_e_fotove.
        getAnswersJsonArray(getI.getStringExtra("file"));
        select_photo();
    }

    public void select_photo(){

        alertDialog.show();

        // Only the first six names after the shuffle get a slot; with four names, slots five and
        // six are not touched by this loop.
        Collections.shuffle(emrat_e_fotove);
        int size_array = emrat_e_fotove.size();

        for (int i = 0; i < size_array; i++) {

            if (i == 0) {
                foto1_grid.setVisibility(View.VISIBLE);
                // A star shows only when the stored value equals "ylli" ignoring case; the default
                // "null" covers photos never finished.
                if (ylli_share.getString(emrat_e_fotove.get(i), "null").equalsIgnoreCase("ylli"))
                    ylli1.setVisibility(View.VISIBLE);
                else
                    ylli1.setVisibility(View.GONE);

                // The tag carries the photo name to the click handler, and the drawable is looked
                // up by that same name, so an asset key must match a drawable resource name.
                foto1.setTag(""+emrat_e_fotove.get(i));
                foto1.setImageResource(getResources().getIdentifier(emrat_e_fotove.get(i), "drawable", getPackageName()));
            }

            if (i == 1) {
                foto2_grid.setVisibility(View.VISIBLE);
                if (ylli_share.getString(emrat_e_fotove.get(i), "null").equalsIgnoreCase("ylli"))
                    ylli2.setVisibility(View.VISIBLE);
                else
                    ylli2.setVisibility(View.GONE);

                foto2.setTag(""+emrat_e_fotove.get(i));
                foto2.setImageResource(getResources().getIdentifier(emrat_e_fotove.get(i), "drawable", getPackageName()));
            }

            if (i == 2) {
                foto3_grid.setVisibility(View.VISIBLE);
                if (ylli_share.getString(emrat_e_fotove.get(i), "null").equalsIgnoreCase("ylli"))
                    ylli3.setVisibility(View.VISIBLE);
                else
                    ylli3.setVisibility(View.GONE);

                foto3.setTag(""+emrat_e_fotove.get(i));
                foto3.setImageResource(getResources().getIdentifier(emrat_e_fotove.get(i), "drawable", getPackageName()));
            }

            if (i == 3) {
                foto4_grid.setVisibility(View.VISIBLE);
                if (ylli_share.getString(emrat_e_fotove.get(i), "null").equalsIgnoreCase("ylli"))
                    ylli4.setVisibility(View.VISIBLE);
                else
                    ylli4.setVisibility(View.GONE);

                foto4.setTag(""+emrat_e_fotove.get(i));
                foto4.setImageResource(getResources().getIdentifier(emrat_e_fotove.get(i), "drawable", getPackageName()));
            }

            if (i == 4) {
                foto5_grid.setVisibility(View.VISIBLE);
                if (ylli_share.getString(emrat_e_fotove.get(i), "null").equalsIgnoreCase("ylli"))
                    ylli5.setVisibility(View.VISIBLE);
                else
                    ylli5.setVisibility(View.GONE);

                foto5.setTag(""+emrat_e_fotove.get(i));
                foto5.setImageResource(getResources().getIdentifier(emrat_e_fotove.get(i), "drawable", getPackageName()));
            }

            if (i == 5) {
                foto6_grid.setVisibility(View.VISIBLE);
                if (ylli_share.getString(emrat_e_fotove.get(i), "null").equalsIgnoreCase("ylli"))
                    ylli6.setVisibility(View.VISIBLE);
                else
                    ylli6.setVisibility(View.GONE);

                foto6.setTag(""+emrat_e_fotove.get(i));
                foto6.setImageResource(getResources().getIdentifier(emrat_e_fotove.get(i), "drawable", getPackageName()));
            }

        }

        // The listeners are set again on every opening, replacing those of the previous one.
        close_view_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                alertDialog.dismiss();

                // Closing the picker before any photo was loaded leaves the activity, since there
                // is nothing to show behind it.
                if(start_activity == false)
                    onBackPressed();
            }
        });

        foto1_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                // getJsonArray sets start_activity to true, so the check below always passes after
                // a pick and close_test ends any running test and hides its views.
                getJsonArray(foto1.getTag().toString());
                alertDialog.dismiss();

                if(start_activity == true)
                    close_test();
            }
        });

        foto2_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                getJsonArray(foto2.getTag().toString());
                alertDialog.dismiss();

                if(start_activity == true)
                    close_test();
            }
        });

        foto3_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                getJsonArray(foto3.getTag().toString());
                alertDialog.dismiss();

                if(start_activity == true)
                    close_test();
            }
        });

        foto4_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                getJsonArray(foto4.getTag().toString());
                alertDialog.dismiss();

                if(start_activity == true)
                    close_test();
            }
        });

        foto5_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                getJsonArray(foto5.getTag().toString());
                alertDialog.dismiss();

                if(start_activity == true)
                    close_test();
            }
        });

        foto6_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                getJsonArray(foto6.getTag().toString());
                alertDialog.dismiss();

                if(start_activity == true)
                    close_test();
            }
        });

        // Back and outside taps cannot dismiss the picker; only the close card or a photo closes
        // it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // ---------------- LOAD JSON ARRAY ---------------

    public String loadJSONFromAsset(String file) {
        // Reads the whole asset in one go and decodes it as UTF-8; returns null when the asset
        // cannot be opened or read.
        String json = null;
        try {
            InputStream is = getAssets().open(file);
            // The buffer size comes from available(), and a single read is expected to fill it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void getAnswersJsonArray(String file) {
        try {
            // Only the key names are used here; each photo's targets are read later from obj when
            // it is picked.
            obj = new JSONObject(loadJSONFromAsset(file));

            int length = obj.length();

            // Names are appended without clearing the list, so this suits a single call; their
            // order is irrelevant because select_photo shuffles them.
            for (int i = 0; i < length; i++) {
                emrat_e_fotove.add(obj.names().get(i).toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------------- GET EACH IMAGE ---------------

    public void getJsonArray(String emri_fotos) {
        // Kept so a finished test can save its star under this photo's name.
        emri_fotografis = emri_fotos;

        // Both buttons go back to their idle state, so a new photo starts with labels hidden and
        // no test running.
        test_button.setTag(null);
        test_button.setText(R.string.krijo_testo);

        shfaq_blloko_button.setTag(null);
        shfaq_blloko_button.setText(R.string.shfaq_ikonat);

        // Removing every child drops the old rings and labels; the photo is then put back as the
        // only child.
        relativi_fotos.removeAllViews();
        relativi_fotos.addView(foto_imageview);
        // Removing a list from itself empties it; the clicked and word lists are reset the same
        // way.
        foto_detect_objects.removeAll(foto_detect_objects);
        foto_detect_objects_clicked.removeAll(foto_detect_objects_clicked);
        fjalet_huaj_array.removeAll(fjalet_huaj_array);
        count_test = 0;
        start_test = false;

        foto_imageview.setImageResource(getResources().getIdentifier(emri_fotos, "drawable", getPackageName()));

        try {

            // Each target gives its centre as "width" and "height" in percent of the screen width,
            // its half-size "rrezja" in the same units, and its word "emri_gj".
            JSONArray m_jArry = obj.getJSONArray(emri_fotos);
            int length = m_jArry.length();

            for (int i = 0; i < length; i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                int w_per = jo_inside.getInt("width");
                int h_per = jo_inside.getInt("height");
                int rrezja = jo_inside.getInt("rrezja");
                String emri_gj = jo_inside.getString("emri_gj");

                Foto_detect_object foto_detect_object = new Foto_detect_object(w_per, h_per,rrezja,emri_gj);
                foto_detect_objects.add(foto_detect_object);

                // Words are added in target order, so fjalet_huaj_array matches the targets until
                // a test shuffles it.
                fjalet_huaj_array.add(emri_gj);
            }
        } catch (JSONException e) {
            // On a malformed entry the lists keep the targets read before it, and start_activity
            // is still set below.
            e.printStackTrace();
        }

        start_activity = true;
    }

    // ---------------- TOUCH VIEW IMAGE ---------------

    public void set_image_touch() {
        foto_imageview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both axes are divided by the width because the area is square; on a 1080-pixel
                // screen a touch at (540, 324) becomes (50, 30).
                int w_per = (int) (event.getX() * 100 / width_height);
                int h_per = (int) (event.getY() * 100 / width_height);

                get_ikonen_onclick(w_per, h_per);
                // get_ikonen_onclick runs first and may set the view clickable, so after every
                // touch the view is left not clickable.
                foto_imageview.setClickable(false);
                return false;
            }
        });

    }

    // ---------------- SOUND BUTTON CLICK ---------------

    public void sound_button_click(View e) {
        // Flips the stored sound switch and sets the matching icon; the switch starts as on when
        // nothing is stored.
        method_called.playSound();

        if (sound_foto_share.getBoolean("share_foto", true)) {
            sound_foto_share.edit().putBoolean("share_foto", false).apply();
            sound_button_click.setBackgroundResource(R.drawable.sound_off_foto);
        } else {
            sound_foto_share.edit().putBoolean("share_foto", true).apply();
            sound_button_click.setBackgroundResource(R.drawable.sound_on_foto);
        }
    }

    // ---------------- SHOW SHFAQ IKONAT ---------------



    public void shfaq_blloko_fjalet(View e) {
        method_called.playSound();
        // Labels cannot be shown or hidden during a test, which would give the answers away.
        if (start_test) {
            method_called.show_toast(getString(R.string.ndalo_testin));
        } else {
            if (shfaq_blloko_button.getTag() == null) {
                // The clicked list is cleared first because set_icons stops at the first target
                // already in it, so all labels get drawn.
                foto_detect_objects_clicked.removeAll(foto_detect_objects_clicked);
                set_icons();
                shfaq_blloko_button.setTag("shfaqur");
                shfaq_blloko_button.setText(R.string.fshihi_ikonat);
            } else {
                // Hiding removes every overlay, including labels revealed by single taps, and
                // leaves only the photo.
                if (e.getTag().toString().equalsIgnoreCase("shfaqur")) {
                    shfaq_blloko_button.setTag(null);
                    shfaq_blloko_button.setText(R.string.shfaq_ikonat);

                    relativi_fotos.removeAllViews();
                    relativi_fotos.addView(foto_imageview);
                }
            }
        }
    }

    // ---------------- SHOW TEST BUTTON ---------------

    public void test_starto_ndalo_onclick(View e) {
        method_called.playSound();
        // A null tag means no test is running; start_test_first sets the tag to "test" and
        // close_test clears it.
        if (test_button.getTag() == null) {
            start_test_first();
        } else {
            if (e.getTag().toString().equalsIgnoreCase("test")) {
                close_test();
            }
        }
    }

    // ---------------- BACK BUTTON CLICK ---------------

    @Override
    public void onBackPressed() {
        method_called.playSound();

        // back_click is called first; the activity stays open only when the popup is shown, and
        // the counter is reset when it was ready but no popup was available.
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

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    // ---------------- GET ON CLICK ICON IMAGE ---------------

    public void get_ikonen_onclick(int w_per, int h_per) {
        int size_detect_objects = foto_detect_objects.size();

        for (int i = 0; i < size_detect_objects; ++i) {
            if (w_per >= foto_detect_objects.get(i).get_w_per() - foto_detect_objects.get(i).get_rrezja() &&
                    w_per <= foto_detect_objects.get(i).get_w_per() + foto_detect_objects.get(i).get_rrezja() &&
                    h_per >= foto_detect_objects.get(i).get_h_per() - foto_detect_objects.get(i).get_rrezja() &&
                    h_per <= foto_detect_objects.get(i).get_h_per() + foto_detect_objects.get(i).get_rrezja()) {

                // A tap on a target already handled ends the method at once and leaves the view
                // not clickable.
                if (!foto_detect_objects_clicked.contains(foto_detect_objects.get(i))) {
                    if (start_test) {
                        // The last word: with four words, count_test 3 and a match means the test
                        // is done and the counter shows "4/4".
                        if (count_test == fjalet_huaj_array.size() - 1
                                && foto_detect_objects.get(i).get_emri_gj().equalsIgnoreCase(fjalet_huaj_array.get(count_test))) {
                            if (sound_foto_share.getBoolean("share_foto", true)) {
                                method_called.rrite_volumin();
                                method_called.text_to_speach(foto_detect_objects.get(i).get_emri_gj());
                            }
                            method_called.show_toast(getString(R.string.finished_test));

                            foto_detect_objects_clicked.add(foto_detect_objects.get(i));
                            textview_foto(i);
                            numri_te_sakt_pasakt.setText((count_test + 1) + "/" + fjalet_huaj_array.size());

                            ylli.setVisibility(View.VISIBLE);
                            // The star is both shown now and stored, so the picker shows it for
                            // this photo on later openings.
                            ylli_share.edit().putString(emri_fotografis, "ylli").apply();
                            return;
                        } else {
                            if (foto_detect_objects.get(i).get_emri_gj().equalsIgnoreCase(fjalet_huaj_array.get(count_test))) {
                                if (sound_foto_share.getBoolean("share_foto", true)) {
                                    method_called.rrite_volumin();
                                    method_called.text_to_speach(foto_detect_objects.get(i).get_emri_gj());
                                }
                                // Advanced before the next word is shown, so the counter reads how
                                // many words have been found, such as "1/4" after the first.
                                count_test = count_test + 1;
                                fjala_huaj.setText(fjalet_huaj_array.get(count_test));
                                textview_foto(i);
                                foto_detect_objects_clicked.add(foto_detect_objects.get(i));

                                numri_te_sakt_pasakt.setText(count_test + "/" + fjalet_huaj_array.size());
                            } else {
                                method_called.incorrectSound();
                                gabimet_count = gabimet_count + 1;
                                // The third mistake restarts the test, which zeroes gabimet_count,
                                // so the line below then shows "0".
                                if (gabimet_count >= 3) {
                                    start_test_first();
                                }
                                gabimet_nr.setText("" + gabimet_count);
                            }

                        }
                    } else {

                        // Outside a test every new target in range is revealed and marked clicked,
                        // and the loop goes on to any other target the tap also covers.
                        textview_foto(i);
                        foto_detect_objects_clicked.add(foto_detect_objects.get(i));

                        if (fjalet_huaj_array.contains(foto_detect_objects.get(i).get_emri_gj())) {
                            if (sound_foto_share.getBoolean("share_foto", true)) {
                                method_called.rrite_volumin();
                                method_called.text_to_speach(foto_detect_objects.get(i).get_emri_gj());
                            }
                        } else {
                            method_called.incorrectSound();
                        }
                    }
                } else {
                    return;
                }
            }
        }

        // Reached only when no target in range was already clicked.
        foto_imageview.setClickable(true);
    }

    /**
     * Draws labels in target order but stops at the first target found in the clicked list; labels
     * drawn here are not added to that list.
     */
    public void set_icons() {
        int size_detect_objects = foto_detect_objects.size();

        for (int i = 0; i < size_detect_objects; ++i) {
            if (foto_detect_objects_clicked.contains(foto_detect_objects.get(i))) {
                break;
            } else {
                textview_foto(i);
            }

        }

    }

    public void set_variables() {
        method_called = new Method_called(this);
        // The lists are created before the loaders and touch handlers that fill and read them run.
        foto_detect_objects = new ArrayList<>();
        foto_detect_objects_clicked = new ArrayList<>();
        fjalet_huaj_array = new ArrayList<>();
        emrat_e_fotove = new ArrayList<>();

        relativi_fotos = findViewById(R.id.relativi_fotos);
        foto_imageview = findViewById(R.id.foto_imageview);
        // Makes the photo area as tall as the screen is wide, matching the percent scaling used
        // for taps and labels.
        relativi_fotos.getLayoutParams().height = width_height;

        shfaq_blloko_button = findViewById(R.id.shfaq_blloko_button);
        test_button = findViewById(R.id.test_button);
        te_sakt_pasakt = findViewById(R.id.te_sakt_pasakt);
        fjala_huaj = findViewById(R.id.fjala_huaj);
        pershkrim_testi = findViewById(R.id.pershkrim_testi);
        numri_te_sakt_pasakt = findViewById(R.id.numri_te_sakt_pasakt);
        sound_foto_share = getSharedPreferences("Sound_foto", MODE_PRIVATE);
        ylli_share = getSharedPreferences("Ylli_share", MODE_PRIVATE);
        sound_button_click = findViewById(R.id.sound_button_click);
        select_photo = findViewById(R.id.select_photo);
        gabimet = findViewById(R.id.gabimet);
        gabimet_nr = findViewById(R.id.gabimet_nr);
        ylli = findViewById(R.id.ylli);

        // The builder only produces the one alertDialog kept for every later opening of the
        // picker.
        dialogBuilder = new AlertDialog.Builder(this);

        // The picker's view is inflated once and reused, so its slots keep their visibility between
        // openings; each opening sets the stars again for the photos now in the slots.
        dialogView = getLayoutInflater().inflate(R.layout.foto_select_photo, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();

        foto1_grid = dialogView.findViewById(R.id.foto1_grid);
        foto2_grid = dialogView.findViewById(R.id.foto2_grid);
        foto3_grid = dialogView.findViewById(R.id.foto3_grid);
        foto4_grid = dialogView.findViewById(R.id.foto4_grid);
        foto5_grid = dialogView.findViewById(R.id.foto5_grid);
        foto6_grid = dialogView.findViewById(R.id.foto6_grid);

        foto1 = dialogView.findViewById(R.id.foto1);
        foto2 = dialogView.findViewById(R.id.foto2);
        foto3 = dialogView.findViewById(R.id.foto3);
        foto4 = dialogView.findViewById(R.id.foto4);
        foto5 = dialogView.findViewById(R.id.foto5);
        foto6 = dialogView.findViewById(R.id.foto6);

        ylli1 = dialogView.findViewById(R.id.ylli1);
        ylli2 = dialogView.findViewById(R.id.ylli2);
        ylli3 = dialogView.findViewById(R.id.ylli3);
        ylli4 = dialogView.findViewById(R.id.ylli4);
        ylli5 = dialogView.findViewById(R.id.ylli5);
        ylli6 = dialogView.findViewById(R.id.ylli6);

        close_view_onclick = dialogView.findViewById(R.id.close_view_onclick);

        select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                select_photo();
            }
        });

        // Sets the icon to match the stored switch, which counts as on when nothing is stored.
        if (sound_foto_share.getBoolean("share_foto", true)) {
            sound_button_click.setBackgroundResource(R.drawable.sound_on_foto);
        } else {
            sound_button_click.setBackgroundResource(R.drawable.sound_off_foto);
        }
    }

    /**
     * Draws the ring and word label of target i on the photo; both views get i as their id.
     */
    public void textview_foto(int i) {

        ImageView imgWithText = new ImageView(this);

        imgWithText.setId(i);
        imgWithText.setImageResource(R.drawable.foto_circle);
        // The int form of ImageView.setAlpha takes 0 to 255, so 80 makes the ring mostly
        // see-through.
        imgWithText.setAlpha(80);

        // The ring's side is rrezja × convertToDp(10); if that call returned 30, rrezja 5 would
        // give a 150-pixel ring.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(foto_detect_objects.get(i).get_rrezja() * method_called.convertToDp(10), foto_detect_objects.get(i).get_rrezja() * method_called.convertToDp(10));
        // Centres the ring on the target with integer maths: width 1080, w_per 50 and a 150-pixel
        // ring give x = 540 − 75 = 465.
        imgWithText.setX(foto_detect_objects.get(i).get_w_per() * width_height / 100 - (foto_detect_objects.get(i).get_rrezja() * method_called.convertToDp(10)) / 2);
        imgWithText.setY(foto_detect_objects.get(i).get_h_per() * width_height / 100 - (foto_detect_objects.get(i).get_rrezja() * method_called.convertToDp(10)) / 2);
        imgWithText.setLayoutParams(layout_params);

        TextView textView = new TextView(this);
        textView.setId(i);
        textView.setText(foto_detect_objects.get(i).get_emri_gj());
        textView.setTextSize(9);
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.alverata_w01_pe_md));
        textView.setPadding(5, 5, 5, 5);
        textView.setAlpha(0.8f);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setBackgroundResource(R.drawable.test_buttons_white);

        // Measuring with no limits gives the label's natural width, which centres it under the
        // ring.
        textView.measure(0, 0);

        textView.setX((foto_detect_objects.get(i).get_w_per() * width_height / 100) - (textView.getMeasuredWidth() / 2));
        // Puts the label 10 pixels below the ring's lower edge.
        textView.setY((foto_detect_objects.get(i).get_h_per() * width_height / 100) + (foto_detect_objects.get(i).get_rrezja() * method_called.convertToDp(10)) / 2 + 10);

        // The ring is added after the label, so it is drawn above it where they overlap.
        relativi_fotos.addView(textView);
        relativi_fotos.addView(imgWithText);
    }

    // -------- START TEST NUMBER 1 ---------

    public void start_test_first() {
        te_sakt_pasakt.setVisibility(View.VISIBLE);
        fjala_huaj.setVisibility(View.VISIBLE);
        pershkrim_testi.setVisibility(View.VISIBLE);
        numri_te_sakt_pasakt.setVisibility(View.VISIBLE);
        gabimet_nr.setVisibility(View.VISIBLE);
        gabimet.setVisibility(View.VISIBLE);

        test_button.setTag("test");
        test_button.setText(R.string.ndalo_testo);

        // Shuffling sets a new asking order for each run, including restarts after three mistakes.
        Collections.shuffle(fjalet_huaj_array);

        foto_detect_objects_clicked.removeAll(foto_detect_objects_clicked);
        // Clears every revealed label and the clicked list, so each target can be found again in
        // the test.
        relativi_fotos.removeAllViews();
        relativi_fotos.addView(foto_imageview);

        count_test = 0;
        gabimet_count = 0;
        start_test = true;
        fjala_huaj.setText(fjalet_huaj_array.get(count_test));
        gabimet_nr.setText(" ");
        numri_te_sakt_pasakt.setText(count_test + "/" + fjalet_huaj_array.size());

    }

    // -------- CLOSE TEST ---------

    public void close_test() {
        te_sakt_pasakt.setVisibility(View.GONE);
        fjala_huaj.setVisibility(View.GONE);
        pershkrim_testi.setVisibility(View.GONE);
        numri_te_sakt_pasakt.setVisibility(View.GONE);
        gabimet_nr.setVisibility(View.GONE);
        gabimet.setVisibility(View.GONE);

        test_button.setTag(null);
        test_button.setText(R.string.krijo_testo);
        ylli.setVisibility(View.GONE);

        start_test = false;
    }

}
