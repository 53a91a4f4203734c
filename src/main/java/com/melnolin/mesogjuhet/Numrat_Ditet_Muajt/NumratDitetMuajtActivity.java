/*
 * Shows a menu of vocabulary category cards, six user-added "online" slots, and buttons to add or
 * search entries. onCreate inflates the layout and binds every view in getViewsById. That method
 * also builds the helper objects, fills the online slots through Online_method.set_online_view and
 * wires the listeners. Every navigation path then runs the same ad gate on ReklamatPopupat. It
 * passes the Intent to cancel_add_x, then either shows the popup or resets the counter and starts
 * the Intent itself. The online slots are redrawn in onResume as well as at creation.
 */
package com.melnolin.mesogjuhet.Numrat_Ditet_Muajt;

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

import com.melnolin.mesogjuhet.Alfabeti.AlfabetiActivity;
import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik.Kerko_Fjali_Fjal;
import com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik.Online_method;
import com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik.Shto_Fjali_Fjal;
import com.google.android.material.card.MaterialCardView;

public class NumratDitetMuajtActivity extends AppCompatActivity {

    /**
     * Category cards; each one opens ListaNumratDitetMuajt through hapeFaqen with its own title,
     * file name and shared key.
     */
    private CardView alfabetiAlfabetiButton, alfabetiNumratButton, alfabetiDitetButton,
            alfabetiMuajtButton, alfabetiNgjyratButton, alfabetiStinetButton, alfabetiMotiButton,
            alfabetiEmocionetButton, alfabetiSportiButton, alfabetiProfesionetButton, alfabetiTrupiButton,
            alfabetiObjektetButton, alfabetiMobiljetButton, alfabetiKafshetButton, alfabetiPijetButton,
            alfabetiPemetButton, alfabetiVeshjetButton, alfabetiNjerezitButton, alfabetiVeglatButton,
            alfabetiUshqimiButton, natyraButton, komunikacioniButton, insektet_buton, shtoni_fjali_onclick,
            kerko_fjal_tjera_onclick;


    // Keto per online
    RelativeLayout relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add;
    /**
     * Clickable cards for the six online slots; a click on slot n opens the list with keys built
     * from activity_name and n.
     */
    private MaterialCardView online_1_click, online_2_click, online_3_click, online_4_click, online_5_click, online_6_click;
    /**
     * Delete cards for the six online slots, handed to set_online_view together with the matching
     * layouts and texts.
     */
    CardView delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add;

    /**
     * Created in getViewsById; it must exist before set_online_view runs there, and onResume
     * relies on it too.
     */
    Online_method online_method;
    /**
     * Plays the click sound and shows toasts for every listener and for the back button.
     */
    Method_called method_called;


    /**
     * Text views of the six online slots, filled by set_online_view.
     */
    TextView text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add;

    /**
     * Loaded in getViewsById before the first set_online_view call, which receives it as its last
     * argument.
     */
    private Animation hideButtonAnim;




    /**
     * Prefix for all online keys and the "emri_kategoris" extra; for example it yields
     * "alfabeti_online" and "alfabeti_online_3_titulli".
     */
    String activity_name="alfabeti";

    /**
     * Assigned only in setUpAds; listeners read this field when clicked, not when they are
     * created.
     */
    private ReklamatPopupat reklamat;

    /**
     * Order matters: the layout must be set before findViewById, and ads are set up before
     * AppActionBar so it receives a non-null reklamat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buttons_numrat_ditet_muajt);

        // Set up the toolbar
        String activityTitle = getString(R.string.alfabetimain);
        setTitle(activityTitle);

        // Runs before setUpAds, so reklamat is still null while listeners are registered; this
        // works because the lambdas read the field only at click time.
        getViewsById();
        setUpAds();

        // Gets the back button, title view and share button from the inflated layout, plus the ad
        // helper and a false flag.
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                activityTitle,
                findViewById(R.id.shareButton),
                reklamat,
                false
        );
    }

    /**
     * Binds all views and creates the helpers, then fills the online slots and registers the
     * listeners. It must run after setContentView, or every findViewById returns null.
     */
    private void getViewsById()
    {
        method_called = new Method_called(this);
        // Alphabet section
        alfabetiAlfabetiButton = findViewById(R.id.alfabetiAlfabetiButton);
        alfabetiNumratButton = findViewById(R.id.alfabetiNumratButton);
        alfabetiDitetButton = findViewById(R.id.alfabetiDitetButton);
        alfabetiMuajtButton = findViewById(R.id.alfabetiMuajtButton);
        alfabetiNgjyratButton = findViewById(R.id.alfabetiNgjyratButton);

        // Topics section
        alfabetiStinetButton = findViewById(R.id.alfabetiStinetButton);
        alfabetiMotiButton = findViewById(R.id.alfabetiMotiButton);
        alfabetiEmocionetButton = findViewById(R.id.alfabetiEmocionetButton);
        alfabetiSportiButton = findViewById(R.id.alfabetiSportiButton);
        alfabetiProfesionetButton = findViewById(R.id.alfabetiProfesionetButton);
        alfabetiTrupiButton = findViewById(R.id.alfabetiTrupiButton);
        alfabetiObjektetButton = findViewById(R.id.alfabetiObjektetButton);
        alfabetiMobiljetButton = findViewById(R.id.alfabetiMobiljetButton);
        alfabetiKafshetButton = findViewById(R.id.alfabetiKafshetButton);
        alfabetiPijetButton = findViewById(R.id.alfabetiPijetButton);
        alfabetiPemetButton = findViewById(R.id.alfabetiPemetButton);
        alfabetiVeshjetButton = findViewById(R.id.alfabetiVeshjetButton);
        alfabetiNjerezitButton = findViewById(R.id.alfabetiNjerezitButton);
        alfabetiVeglatButton = findViewById(R.id.alfabetiVeglatButton);
        alfabetiUshqimiButton = findViewById(R.id.alfabetiUshqimiButton);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);
        shtoni_fjali_onclick = findViewById(R.id.shtoni_fjali_onclick);
        kerko_fjal_tjera_onclick = findViewById(R.id.kerko_fjal_tjera_onclick);

        method_called = new Method_called(this);
        online_method = new Online_method(this);

        // Keto me poshte per online onclick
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

        // Must precede set_online_view below, which takes this animation as an argument.
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_buttonanim);

        // Fills the six slots from the data stored under "alfabeti_online". The argument order is
        // six layouts, then six delete cards, then six texts, then the animation.
        online_method.set_online_view(activity_name + "_online",
                relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add,
                delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add,
                text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add, hideButtonAnim);

        // Called last, because the listeners reference views and helpers assigned above.
        setUpClickListeners();
    }

    /**
     * Re-runs set_online_view on every return to this screen, so changes made elsewhere, such as
     * in Shto_Fjali_Fjal, show up without recreating the activity.
     */
    @Override
    protected void onResume() {
        online_method.set_online_view(activity_name + "_online",
                relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add,
                delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add,
                text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add, hideButtonAnim);
        super.onResume();
    }

    /**
     * Creates the ad helper and loads the banner; called once from onCreate.
     */
    private void setUpAds()
    {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }
    /**
     * Each category listener passes hapeFaqen a localized title, a file name and a shared key
     * ending in "_AL". The six online listeners pass strings built from activity_name instead.
     */
    private void setUpClickListeners() {

        // Alphabet section
        alfabetiAlfabetiButton.setOnClickListener(view -> alfabetiButtonClick());
        // For example, the numbers card sends the "numrat" string resource as the title, "numrat"
        // as the file and "NUMRAT_AL" as the shared name.
        alfabetiNumratButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.numrat),"numrat", "NUMRAT_AL", view));
        alfabetiDitetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.ditet),"ditet_e_javes", "JAVET_AL", view));
        alfabetiMuajtButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.muajt),"muajt", "MUAJT_AL", view));
        alfabetiNgjyratButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.ngjyrat),"ngjyrat", "NGJYRAT_AL", view));
        alfabetiStinetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.stinet),"stinet", "STINET_AL", view));
        alfabetiMotiButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.moti),"moti", "MOTI_AL", view));
        alfabetiEmocionetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.emocionet),"emocionet", "EMOCIONET_AL", view));
        alfabetiSportiButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.sporti),"sportet", "SPORTET_AL", view));
        alfabetiProfesionetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.profesionet),"profesionet", "PROFESIONET_AL", view));
        alfabetiTrupiButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.pjeset_e_trupit),"pjesetetrupit", "PJESET_AL", view));
        alfabetiObjektetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.objektet),"objektet", "OBJEKTET_AL", view));
        alfabetiMobiljetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.mobiljet),"mobiljet", "MOBILJET_AL", view));
        alfabetiKafshetButton.setOnClickListener(view ->
                hapeFaqen(getString(R.string.kafshet),"kafshet", "KAFSHET_AL", view));
        alfabetiPijetButton.setOnClickListener(view ->
                hapeFaqen(getString(R.string.pijet),"pijet", "PIJET_AL", view));
        alfabetiPemetButton.setOnClickListener(view ->
                hapeFaqen(getString(R.string.pemet_dhe_perimet),"pemet", "PEMET_AL", view));
        alfabetiVeshjetButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.veshjet),"veshjet", "VESHJET_AL", view));
        alfabetiNjerezitButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.njerezit),"njerezit", "NJEREZIT_AL", view));
        alfabetiVeglatButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.veglat),"veglat", "VEGLAT_AL", view));
        alfabetiUshqimiButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.ushqimi),"ushqimi", "USHQIMI_AL", view));
        insektet_buton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.insektet),"insektet", "INSEKTET_AL", view));
        natyraButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.natyra),"natyra", "NATYRA_AL", view));
        komunikacioniButton.setOnClickListener(view -> hapeFaqen(
                getString(R.string.komunikacioni),"komunikacioni", "KOMUNIKACIONI_AL", view));

        // Keto me poshte jan per onclick te online

        online_1_click.setOnClickListener(view -> {
          // For slot 1 the title is "alfabeti_online_1_titulli", the file is "alfabeti_online_1",
          // and the shared name is the fixed string "online" used by every slot.
          hapeFaqen(activity_name + "_online_1_titulli", activity_name +
                  "_online_1", "online", view);
        });
        online_2_click.setOnClickListener(view -> {
            hapeFaqen(activity_name + "_online_2_titulli", activity_name +
                    "_online_2", "online", view);
        });
        online_3_click.setOnClickListener(view -> {
            hapeFaqen(activity_name + "_online_3_titulli", activity_name +
                    "_online_3", "online", view);
        });
        online_4_click.setOnClickListener(view -> {
            hapeFaqen(activity_name + "_online_4_titulli", activity_name +
                    "_online_4", "online", view);
        });
        online_5_click.setOnClickListener(view -> {
            hapeFaqen(activity_name + "_online_5_titulli", activity_name +
                    "_online_5", "online", view);
        });
        online_6_click.setOnClickListener(view -> {
            hapeFaqen(activity_name + "_online_6_titulli", activity_name +
                    "_online_6", "online", view);
        });


        // An empty username sends the user to createNewUser with the target class and category.
        // Otherwise the "alfabeti_online" share flag decides between a toast and opening
        // Shto_Fjali_Fjal through the ad gate.
        shtoni_fjali_onclick.setOnClickListener(view -> {
            method_called.playSound();
            if (online_method.get_username().isEmpty()){
                // The category name is forwarded so createNewUser knows where to continue for this
                // category.
                online_method.createNewUser(Shto_Fjali_Fjal.class, activity_name);
            } else {
                // Kontrollojme per prape nese mund t'hapet apo jo
                if (!online_method.get_online_string_share(activity_name + "_online")){
                    method_called.show_toast(getApplicationContext().getString(R.string.nuk_mund_te_shtoni_fshini));
                } else {
                    Intent shto_fjali_fjal = new Intent(NumratDitetMuajtActivity.this, Shto_Fjali_Fjal.class);
                    shto_fjali_fjal.putExtra("emri_kategoris", activity_name);
                    // The Intent is registered with the ad helper before the gate runs, so it is
                    // attached even when only the popup is shown.
                    reklamat.cancel_add_x(shto_fjali_fjal);
                    // Ready and popup available shows the popup without starting the activity
                    // here. Ready without a popup resets the counter and starts it. Not ready
                    // starts it directly.
                    if(reklamat.isReadyToShow())
                    {
                        if(reklamat.popupi_gatshem())
                            reklamat.show_popup();
                        else {
                            reklamat.resetCounter();
                            startActivity(shto_fjali_fjal);
                        }
                    } else {
                        startActivity(shto_fjali_fjal);
                    }
                }
            }

        });

        // Hape Kerko fjali te tjera
        kerko_fjal_tjera_onclick.setOnClickListener(view -> {
            // Opens Kerko_Fjali_Fjal for this category with no username or share-flag check,
            // unlike the add button.
            method_called.playSound();
            Intent kerko_fjali_fjal = new Intent(NumratDitetMuajtActivity.this, Kerko_Fjali_Fjal.class);
            kerko_fjali_fjal.putExtra("emri_kategoris", activity_name);
            reklamat.cancel_add_x(kerko_fjali_fjal);
            if(reklamat.isReadyToShow())
            {
                if(reklamat.popupi_gatshem())
                    reklamat.show_popup();
                else {
                    reklamat.resetCounter();
                    startActivity(kerko_fjali_fjal);
                }
            } else {
                startActivity(kerko_fjali_fjal);
            }
        });
    }

    /**
     * Registers this activity with back_click, then runs the same gate. When the popup is shown,
     * finish is not called here; otherwise the activity finishes, after a counter reset if the ad
     * was ready.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        reklamat.back_click(this);
        if (reklamat.isReadyToShow()) {
            if(reklamat.popupi_gatshem())
                reklamat.show_popup();
            else{
                reklamat.resetCounter();
                finish();
            }
        } else
            finish();
    }

    /**
     * Public entry to AlfabetiActivity, called by the alphabet card's listener. It adds no extras
     * and uses the same three-way ad gate.
     */
    public void alfabetiButtonClick(){
        method_called.playSound();
        Intent faqjaAlfabetit = new Intent(this, AlfabetiActivity.class);
        reklamat.cancel_add_x(faqjaAlfabetit);
        if(reklamat.isReadyToShow())
        {
            if(reklamat.popupi_gatshem())
                reklamat.show_popup();
            else {
                reklamat.resetCounter();
                startActivity(faqjaAlfabetit);
            }
        } else {
            startActivity(faqjaAlfabetit);
        }
    }

    /**
     * Shared launcher for ListaNumratDitetMuajt; the three strings become the "emri_faqes",
     * "fajlli" and "shared_name" extras.
     */
    private void  hapeFaqen(final String emri_faqes, final String fajlli, final String shared_name, final View view){
        // Clears the static selectWords flag on NumratDitetMuajtCustomList before any list screen
        // opens from here.
        NumratDitetMuajtCustomList.selectWords=false;
        method_called.playSound();

        // A disabled view delivers no clicks, so rapid taps within the next 1000 ms cannot start a
        // second list screen.
        view.setEnabled(false);
        // The no-argument Handler uses the calling thread's Looper, which here is the main thread
        // that ran the click, so re-enabling runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
        Intent hapeFaqen = new Intent(this, ListaNumratDitetMuajt.class);
        hapeFaqen.putExtra("emri_faqes", emri_faqes);
        hapeFaqen.putExtra("fajlli", fajlli);
        hapeFaqen.putExtra("shared_name", shared_name);
        // As in the other paths, the Intent goes to the ad helper first, then is started either
        // here or not at all when the popup is shown.
        reklamat.cancel_add_x(hapeFaqen);
        if(reklamat.isReadyToShow())
        {
            if(reklamat.popupi_gatshem())
                reklamat.show_popup();
            else {
                reklamat.resetCounter();
                startActivity(hapeFaqen);
            }
        } else {
            startActivity(hapeFaqen);
        }
    }
}
