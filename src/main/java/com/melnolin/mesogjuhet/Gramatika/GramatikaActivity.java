/*
 * Acts as the grammar menu: eight fixed topic cards, six user-managed online slots, and entries
 * for adding and searching sentences. Topic and slot clicks go through hapeFaqen, which opens
 * ListaGramatika with a title, a file key and a name passed as shared_name; the add and search
 * entries open their own screens. Online_method fills the six slots using the key
 * "gramatika_online", once in getViewsById and again on every onResume. All launches and the back
 * press pass through the ReklamatPopupat gate, which either starts the target directly or shows a
 * popup instead.
 */
package com.melnolin.mesogjuhet.Gramatika;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik.Kerko_Fjali_Fjal;
import com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik.Online_method;
import com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik.Shto_Fjali_Fjal;
import com.google.android.material.card.MaterialCardView;

public class GramatikaActivity extends AppCompatActivity {

    /**
     * Prefix for every online key built here: "gramatika_online" for the slot set,
     * "gramatika_online_1" and "gramatika_online_1_titulli" for slot 1, and "gramatika" as the
     * category name sent to the add and search screens.
     */
    String activity_name = "gramatika";
    /**
     * Slot views come in groups of six; index n of each group (relativ_n, delete_n, text_n)
     * belongs to the same slot and is passed to set_online_view in that order.
     */
    CardView delete_1_add,delete_2_add,delete_3_add,delete_4_add,delete_5_add,
            delete_6_add;
    RelativeLayout relativ_1_add,relativ_2_add,relativ_3_add,relativ_4_add,relativ_5_add,
            relativ_6_add;
    TextView text_1_add,text_2_add,text_3_add,text_4_add,text_5_add,text_6_add;
    Online_method online_method;
    /**
     * Clickable cards for the six online slots; slot n opens the list built from the keys ending
     * in _online_n.
     */
    private MaterialCardView online_1_click,online_2_click,online_3_click,online_4_click,online_5_click,
                             online_6_click;
    private CardView shprehjetButton,tekundertatButton,peremratButton,mbiemratButton,urdheroreButton,
            eshkuaraButton,lidhezatButton,ndajfoljetButton;
    private CardView shtoni_fjali_onclick, kerko_fjal_tjera_onclick;
    /**
     * Loaded once in getViewsById and handed to every set_online_view call.
     */
    private Animation hideButtonAnim;
    Method_called method_called;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buttons_gramatika);
        String title = getString(R.string.gramatikamain);
        getViewsById();
        setUpAds();

        ImageButton backButton = findViewById(R.id.backButton);
        ImageButton shareButton = findViewById(R.id.shareButton);
        TextView titleText = findViewById(R.id.activityTitle);
        new AppActionBar(this, backButton, titleText, title, shareButton, reklamat, false);
    }

    private void getViewsById(){
        // The click handlers need method_called and set_online_view needs online_method, so both
        // are created here before setUpAds; reklamat is only read later, when a click or back
        // press happens.
        method_called = new Method_called(this);
        shprehjetButton = findViewById(R.id.shprehjetButton);
        tekundertatButton = findViewById(R.id.tekundertatButton);
        peremratButton = findViewById(R.id.peremratButton);
        mbiemratButton = findViewById(R.id.mbiemratButton);
        urdheroreButton = findViewById(R.id.urdheroreButton);
        eshkuaraButton = findViewById(R.id.eshkuaraButton);
        lidhezatButton = findViewById(R.id.lidhezatButton);
        ndajfoljetButton = findViewById(R.id.ndajfoljetButton);

        online_method = new Online_method(this);
        shtoni_fjali_onclick = findViewById(R.id.shtoni_fjali_onclick);
        kerko_fjal_tjera_onclick = findViewById(R.id.kerko_fjal_tjera_onclick);
        relativ_1_add = findViewById(R.id.relativ_1_add);

        relativ_2_add = findViewById(R.id.relativ_2_add);
        relativ_3_add = findViewById(R.id.relativ_3_add);
        relativ_4_add = findViewById(R.id.relativ_4_add);
        relativ_5_add = findViewById(R.id.relativ_5_add);
        relativ_6_add = findViewById(R.id.relativ_6_add);

        delete_1_add = findViewById(R.id.delete_1_add);

        delete_2_add = findViewById(R.id.delete_2_add);
        delete_3_add = findViewById(R.id.delete_3_add);
        delete_4_add = findViewById(R.id.delete_4_add);
        delete_5_add = findViewById(R.id.delete_5_add);
        delete_6_add = findViewById(R.id.delete_6_add);
        text_1_add = findViewById(R.id.text_1_add);

        text_2_add = findViewById(R.id.text_2_add);
        text_3_add = findViewById(R.id.text_3_add);
        text_4_add = findViewById(R.id.text_4_add);
        text_5_add = findViewById(R.id.text_5_add);
        text_6_add = findViewById(R.id.text_6_add);
        online_1_click = findViewById(R.id.online_1_click);

        online_2_click = findViewById(R.id.online_2_click);
        online_3_click = findViewById(R.id.online_3_click);
        online_4_click = findViewById(R.id.online_4_click);
        online_5_click = findViewById(R.id.online_5_click);
        online_6_click = findViewById(R.id.online_6_click);
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_buttonanim);
        // First fill of the slots during creation; Android calls onResume right after onCreate, so
        // at launch the same call runs twice.
        online_method.set_online_view(activity_name + "_online", relativ_1_add,relativ_2_add,relativ_3_add,
                relativ_4_add,relativ_5_add,relativ_6_add, delete_1_add,delete_2_add,delete_3_add,
                delete_4_add,delete_5_add,delete_6_add, text_1_add,text_2_add,text_3_add,
                text_4_add,text_5_add,text_6_add,hideButtonAnim);
        /**
         * Click Listeners.
         */
        setUpClickListeners();
    }

    /**
     * Refreshes the six slots each time the activity returns to the foreground, so they follow
     * whatever Online_method finds at that moment rather than the state seen at creation.
     */
    @Override
    protected void onResume() {
        /**
         * Rifreskon kategorite online.
         */
        online_method.set_online_view(activity_name + "_online", relativ_1_add,relativ_2_add,relativ_3_add,
                relativ_4_add,relativ_5_add,relativ_6_add, delete_1_add,delete_2_add,delete_3_add,
                delete_4_add,delete_5_add,delete_6_add, text_1_add,text_2_add,text_3_add,
                text_4_add,text_5_add,text_6_add,hideButtonAnim);
        super.onResume();
    }

    /**
     * Called after getViewsById but before any listener can fire, so every click finds reklamat
     * set; AppActionBar in onCreate also needs it.
     */
    private void setUpAds() {
        this.reklamat = new ReklamatPopupat(this);

        reklamat.loadBanner();

    }

    private void setUpClickListeners() {
        shprehjetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fixed topics pass a translated title, a file key and an upper-case shared name;
                // the file key and the shared name are literal strings, not resources.
                hapeFaqen(getString(R.string.gramatika_shprehje), "gramatika_shprehje", "GR_SHPREHJE", view);
            }
        });

        tekundertatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_te_kundertat), "gramatika_tekundertat", "GR_TEKUNDERTAT", view);
            }
        });

        peremratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_peremrat), "gramatika_peremrat", "GR_PEREMRAT", view);
            }
        });

        mbiemratButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_mbiemrat), "gramatika_mbiemrat", "GR_MBIEMRAT", view);
            }
        });

        urdheroreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_urdherore), "gramatika_urdherore", "GR_URDHERORE", view);
            }
        });

        eshkuaraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_e_shkuara), "gramatika_eshkuara", "GR_ESHKUARA", view);
            }
        });

        lidhezatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_lidhezat), "gramatika_lidheza", "GR_LIDHEZA", view);
            }
        });

        ndajfoljetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.gramatika_ndajfolje), "gramatika_ndajfolje", "GR_NDAJFOLJE", view);
            }
        });

        /**
         * Kategorite online
         */
        online_1_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For slot 1 the title argument is the literal key "gramatika_online_1_titulli",
                // not resolved text, the file is "gramatika_online_1", and all six slots share the
                // shared name "online".
                hapeFaqen(activity_name + "_online_1_titulli",activity_name + "_online_1","online", view);
            }
        });

        online_2_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_2_titulli",activity_name + "_online_2","online", view);
            }
        });

        online_3_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_3_titulli",activity_name + "_online_3","online", view);
            }
        });

        online_4_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_4_titulli",activity_name + "_online_4","online", view);
            }
        });

        online_5_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_5_titulli",activity_name + "_online_5","online", view);
            }
        });

        online_6_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_6_titulli",activity_name + "_online_6","online", view);
            }
        });

        /**
         * Shton fjale apo fjali
         */
        shtoni_fjali_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();

                // The add entry first requires a username: with none, createNewUser is called with
                // the target screen and the category name, and nothing is opened here.
                if (online_method.get_username().isEmpty()) {
                    online_method.createNewUser(Shto_Fjali_Fjal.class,activity_name);
                }else{
                    /**
                     * Kontroll se a ka te dhena per njekend aktivitet.
                     */
                    if (online_method.get_online_string_share(activity_name + "_online")){
                        // Reached only when get_online_string_share returns true for
                        // "gramatika_online"; the intent carries the category name "gramatika" in
                        // emri_kategoris and goes through the same ad gate as the topic cards.
                        Intent i = new Intent(GramatikaActivity.this, Shto_Fjali_Fjal.class);
                        i.putExtra("emri_kategoris", activity_name);
                        reklamat.cancel_add_x(i);

                        if (reklamat.isReadyToShow()){

                            if (reklamat.popupi_gatshem()) {
                                reklamat.show_popup();
                            }else{
                                reklamat.resetCounter();
                                startActivity(i);
                            }

                        }else {
                            startActivity(i);
                        }
                    }else{
                        // When that check fails, a toast is shown and no screen opens.
                        method_called.show_toast(getApplicationContext().getString(R.string.nuk_mund_te_shtoni_fshini));
                    }
                }
            }
        });
        /**
         * Kerkim fjalesh tjera online
         */
        kerko_fjal_tjera_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();

                // Search opens whether or not a username exists, unlike the add entry above.
                Intent i = new Intent(GramatikaActivity.this, Kerko_Fjali_Fjal.class);
                i.putExtra("emri_kategoris", activity_name);
                reklamat.cancel_add_x(i);

                if (reklamat.isReadyToShow()){

                    if (reklamat.popupi_gatshem()) {
                        reklamat.show_popup();
                    }else{
                        reklamat.resetCounter();
                        startActivity(i);
                    }

                }else {
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Does not call super; the activity finishes only in the branches that call finish(), while
     * the popup branch leaves it open.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);

        if (reklamat.isReadyToShow()){

            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            }else{
                reklamat.resetCounter();
                this.finish();
            }

        }else{
            this.finish();
        }
    }

    /**
     * Maps its arguments to the extras emri_faqes, fajlli and shared_name for ListaGramatika; for
     * example, the pronouns card sends "gramatika_peremrat" and "GR_PEREMRAT".
     */
    private void hapeFaqen(final String emriFaqes, final String file, final String shared, final View button) {

        method_called.playSound();
        // A static flag on GramatikaCustomList, shared by every instance, is reset to false before
        // each list opens, whatever an earlier screen left in it.
        GramatikaCustomList.selectWords = false;
        // The tapped card is disabled for 1000 ms and re-enabled by a delayed runnable on this
        // thread's looper, so a second tap within that second does not reach this method again.
        button.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);
        Intent i = new Intent(this, ListaGramatika.class);
        i.putExtra("emri_faqes", emriFaqes);
        i.putExtra("fajlli", file);
        i.putExtra("shared_name", shared);
        reklamat.cancel_add_x(i);

        // Same three-way gate as elsewhere: launch directly when the helper is not ready, show the
        // popup without starting the intent when one is ready, or reset the counter and then
        // launch.
        if (reklamat.isReadyToShow()){

            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            }else{
                reklamat.resetCounter();
                startActivity(i);
            }

        }else {
            startActivity(i);
        }
    }
}
