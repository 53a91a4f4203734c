/*
 * Shows a menu of eight fixed conversation categories and six user-added "online" slots, and opens
 * a conversation list for whichever one is tapped. onCreate binds the views and click listeners in
 * setUpButtons, then creates the sound and toast helper, loads the banner and builds the action
 * bar. onResume refreshes the online slots each time the screen comes back into view. Every list,
 * add, search and back action goes through the same ad gate: the intent or activity is handed to
 * the ad manager first, and a ready popup is shown instead of navigating.
 */
package com.melnolin.mesogjuhet.Bisedat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

/**
 * The view fields are bound once in setUpButtons and then reused by onResume and the click
 * listeners, so they must be bound before either of those runs.
 */
public class BisedatActivity extends AppCompatActivity {
    /**
     * These are the eight fixed category cards. Each one opens ListaBisedave with its own file
     * name and share key.
     */
    private CardView
            bisedatTeperditshme, bisedatRestaurant, bisedatNepune, bisedatNerruge1,
            bisedatNehotel, bisedatNerruge2, bisedatPyetje, bisedatArgumentime;

    /**
     * This is created in setUpAds, which runs after setUpButtons. The listeners only read it when
     * clicked, so it is set by then.
     */
    private ReklamatPopupat reklamat;
    /**
     * Online slot N opens with the title key "bisedat_online_N_titulli" and the share key
     * "online".
     */
    private MaterialCardView online_1_click, online_2_click, online_3_click, online_4_click, online_5_click, online_6_click;
    Online_method online_method;
    private CardView shtoni_fjali_onclick, kerko_fjal_tjera_onclick;
    /**
     * The relativ, delete and text sets are passed to set_online_view in matching slot order, 1 to
     * 6, so their order must stay aligned.
     */
    RelativeLayout relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add;
    CardView delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add;
    TextView text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add;
    private Animation hideButtonAnim;
    /**
     * This is the prefix for every online key. For example, "bisedat" + "_online" gives
     * "bisedat_online". It is also passed as the emri_kategoris extra.
     */
    String activity_name = "bisedat";
    public Method_called method_called;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buttons_bisedat);

        String title = getString(R.string.bisedatmamin);

        // setUpButtons runs before method_called and reklamat are created. This order works
        // because its listeners only use them when clicked, which happens after onCreate returns.
        setUpButtons();
        method_called = new Method_called(this);
        setUpAds();

        // AppActionBar receives reklamat, so setUpAds must run before this call or the action bar
        // would get null.
        new AppActionBar(
                this,                       // Context
                findViewById(R.id.backButton),          // Back Button
                findViewById(R.id.activityTitle),       // Title
                title,                                   // Title Text
                findViewById(R.id.shareButton),         // Share Button
                reklamat,                   // Ad Cancel Manager
                false

        );

    }
    @Override
    protected void onResume() {
        // On first start this repeats the slot setup already done in setUpButtons, because
        // onResume follows onCreate. After that it refreshes the six slots each time the activity
        // returns to the foreground.
        online_method.set_online_view(activity_name + "_online",
                relativ_1_add,
                relativ_2_add,
                relativ_3_add,
                relativ_4_add,
                relativ_5_add,
                relativ_6_add,
                delete_1_add,
                delete_2_add,
                delete_3_add,
                delete_4_add,
                delete_5_add,
                delete_6_add,
                text_1_add,
                text_2_add,
                text_3_add,
                text_4_add,
                text_5_add,
                text_6_add,
                hideButtonAnim);
        super.onResume();
    }

    // ** Reklama **
    private void setUpAds() {
        // The banner is only loaded here. Whether a popup is ready is checked later, through
        // isReadyToShow and popupi_gatshem, at each navigation.
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner(); // Just load the banner
    }

    private void setUpButtons() {

        bisedatTeperditshme = findViewById(R.id.bisedatTeperditshme);
        bisedatRestaurant = findViewById(R.id.bisedatRestaurant);
        bisedatNepune = findViewById(R.id.bisedatNepune);
        bisedatNerruge1 = findViewById(R.id.bisedatNerruge1);
        bisedatNehotel = findViewById(R.id.bisedatNehotel);
        bisedatNerruge2 = findViewById(R.id.bisedatNerruge2);
        bisedatPyetje = findViewById(R.id.bisedatPyetje);
        bisedatArgumentime = findViewById(R.id.bisedatArgumentime);
        // When this string resource equals "po" in any letter case, the second travel card is
        // hidden. Its click listener is still attached below, but the hidden card cannot be
        // tapped.
        if (getApplicationContext().getString(R.string.bisedat_ne_udhetim2_zbrazet).equalsIgnoreCase("po")){
            bisedatNerruge2.setVisibility(View.GONE);
        }
        // online_method must exist before the set_online_view call below and before onResume uses
        // it.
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


        // The key passed here is "bisedat_online". It is the same key onResume uses and the same
        // one the add button checks with get_online_string_share.
        online_method.set_online_view(activity_name + "_online",
                relativ_1_add,
                relativ_2_add,
                relativ_3_add,
                relativ_4_add,
                relativ_5_add,
                relativ_6_add,
                delete_1_add,
                delete_2_add,
                delete_3_add,
                delete_4_add,
                delete_5_add,
                delete_6_add,
                text_1_add,
                text_2_add,
                text_3_add,
                text_4_add,
                text_5_add,
                text_6_add,
                hideButtonAnim);
        // The listeners are attached last, once every card and slot view has been found.
        setUpClickListener();

    }

    private void setUpClickListener() {
        bisedatTeperditshme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument is a resolved display title, the second a file name and the
                // third a share key. All three become intent extras in hapeFaqen.
                hapeFaqen(getString(R.string.biseda_te_perditshme), "biseda_te_perditshme", "B_TEPERDITSHME", view);
            }
        });

        bisedatRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_ne_restaurant), "biseda_ne_restaurant", "B_NERESTAURANT", view);
            }
        });

        bisedatNepune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_ne_pune), "bisedat_ne_pune", "B_NEPUNE", view);
            }
        });

        bisedatNerruge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_ne_rruge1), "biseda_ne_udhetim", "B_NEUDHETIM", view);
            }
        });

        bisedatNehotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_ne_hotel), "biseda_ne_hotel", "B_NEHOTEL", view);
            }
        });

        bisedatNerruge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_ne_rruge2), "biseda_ne_udhetim2", "B_NEUDHETIM2", view);
            }
        });

        bisedatPyetje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_pyetje_te_shkurta), "biseda_pytjeteshkurta", "B_TESHKURTRA", view);
            }
        });

        bisedatArgumentime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(getString(R.string.biseda_argumentime), "biseda_argumentime", "B_ARGUMENTIME", view);
            }
        });
        online_1_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the fixed cards, the online slots pass a key string as the title rather
                // than a resolved resource. For slot 1 that is "bisedat_online_1_titulli", with
                // file "bisedat_online_1" and share "online".
                hapeFaqen(activity_name + "_online_1_titulli", activity_name + "_online_1", "online", view);
            }
        });
        online_2_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_2_titulli", activity_name + "_online_2", "online", view);
            }
        });
        online_3_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_3_titulli", activity_name + "_online_3", "online", view);
            }
        });
        online_4_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_4_titulli", activity_name + "_online_4", "online", view);
            }
        });
        online_5_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_5_titulli", activity_name + "_online_5", "online", view);
            }
        });
        online_6_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen(activity_name + "_online_6_titulli", activity_name + "_online_6", "online", view);
            }
        });
        shtoni_fjali_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                // With no stored username, the user is sent through createNewUser with the add
                // screen and category instead of opening it directly.
                if (online_method.get_username().isEmpty()) {

                    online_method.createNewUser(Shto_Fjali_Fjal.class, activity_name);

                } else {

                    // When the online share check for "bisedat_online" returns false, only a toast
                    // is shown and no screen opens.
                    if (!online_method.get_online_string_share(activity_name + "_online")) {
                        method_called.show_toast(getApplicationContext().getString(R.string.nuk_mund_te_shtoni_fshini));
                    } else {
                        Intent shto =  new Intent(BisedatActivity.this, Shto_Fjali_Fjal.class);
                        shto.putExtra("emri_kategoris", activity_name);
                        // The intent is handed to the ad manager before the gate. If an ad is due
                        // and the popup is ready, only the popup is shown and this branch never
                        // calls startActivity itself.
                        reklamat.cancel_add_x(shto);
                        if (reklamat.isReadyToShow()) {
                            if (reklamat.popupi_gatshem()) {
                                reklamat.show_popup();
                            } else {
                                // When an ad is due but the popup is not ready, the counter is
                                // reset and navigation continues without showing an ad.
                                reklamat.resetCounter();
                                startActivity(shto);
                            }
                        } else {
                            startActivity(shto);
                        }
                    }
                }
            }
        });

        kerko_fjal_tjera_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                method_called.playSound();
                // Searching has no username or share check, unlike adding. It goes straight to the
                // ad gate.
                Intent kerko =  new Intent(BisedatActivity.this, Kerko_Fjali_Fjal.class);
                kerko.putExtra("emri_kategoris", activity_name);
                reklamat.cancel_add_x(kerko);
                if (reklamat.isReadyToShow()) {
                    if (reklamat.popupi_gatshem()) {
                        reklamat.show_popup();
                    } else {
                        reklamat.resetCounter();
                        startActivity(kerko);
                    }
                } else {
                    startActivity(kerko);
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // The activity is handed to back_click before the gate. The gate here ends with finish()
        // instead of startActivity.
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

    /**
     * Opens ListaBisedave for one category. emriFaqes is the title, fajlli the file, share the
     * shared-name key, and butoni the tapped view, which is briefly disabled.
     */
    private void hapeFaqen(final String emriFaqes, final String fajlli, final String share, final View butoni) {

        // This resets a static flag on BisedatCustomList before every list opens, so a list never
        // starts with selectWords set from an earlier visit.
        BisedatCustomList.selectWords = false;
        method_called.playSound();
        // The tapped card is disabled for 1000 ms so that a fast double tap cannot open the list
        // twice. The Handler is bound to the current thread's looper, which is the main thread
        // here.
        butoni.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                butoni.setEnabled(true);
            }
        }, 1000);

        // These extras use the keys emri_faqes, fajlli and shared_name. They are the same three
        // values passed into hapeFaqen.
        Intent intent = new Intent(this, ListaBisedave.class);
        intent.putExtra("emri_faqes", emriFaqes);
        intent.putExtra("fajlli", fajlli);
        intent.putExtra("shared_name", share);
        reklamat.cancel_add_x(intent);
        // The same ad gate as the add and search buttons: if an ad is due and the popup is ready,
        // show it; if an ad is due but the popup is not ready, reset the counter and open the
        // list; otherwise open the list.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }

    }

}
