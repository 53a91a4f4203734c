/*
 * Screen where the user picks a vocabulary category for the letter-placement test. Each of 23
 * cards opens GjejVendineShkronjes_level with a fixed level key, a localized category title and an
 * empty shared_name. onCreate inflates the layout, binds the cards and their listeners, creates
 * the ad helper and then builds the action bar. The shared ReklamatPopupat instance can show a
 * popup in place of opening a category or closing the screen.
 */
package com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

public class GjejVendineShkronjes_Kategory extends AppCompatActivity {

   private ReklamatPopupat reklamat;
    Method_called method_called;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_gjejvendin_shkronjes_kategory);

        // This must follow setContentView because findViewById only finds views in the inflated
        // layout. It also creates method_called, which every click handler and onBackPressed rely
        // on.
        getViewsById();


        // This runs before AppActionBar is constructed because reklamat is passed into it;
        // swapping the order would hand it null.
        setUpAds();


        //-----------------      ACTIONBAR

        ImageButton back = findViewById(R.id.backButton);
        TextView title = findViewById( R.id.activityTitle);
        new AppActionBar( this, back, title, getString(R.string.vendos_shkronjat), findViewById(R.id.shareButton), reklamat, false);





    }


   private void  setUpAds(){
       reklamat = new ReklamatPopupat( this );
       reklamat.loadBanner();

    }


    /**
     * Binds all 23 CardView fields, then registers their listeners. If an id is absent from the
     * layout, its field stays null and setOnClickListener throws.
     */
    private void getViewsById(){

        method_called = new Method_called( this );

        shkronjaNjerezit = findViewById(R.id.shkronjaNjerezit);
        shkronjaVeglat = findViewById(R.id.shkronjaVeglat);
        shkronjaDitet = findViewById(R.id.shkronjaDitet);
        shkronjaMuajt = findViewById(R.id.shkronjaMuajt);
        shkronjaNgjyrat = findViewById(R.id.shkronjaNgjyrat);
        shkronjaStinet = findViewById(R.id.shkronjaStinet);
        shkronjaMoti = findViewById(R.id.shkronjaMoti);
        shkronjaEmocionet = findViewById(R.id.shkronjaEmocionet);
        shkronjaSporti = findViewById(R.id.shkronjaSporti);
        shkronjaProfesionet = findViewById(R.id.shkronjaProfesionet);
        shkronjaTrupi = findViewById(R.id.shkronjaTrupi);
        shkronjaKafshet = findViewById(R.id.shkronjaKafshet);
        shkronjaObjektet = findViewById(R.id.shkronjaObjektet);
        shkronjaPijet = findViewById(R.id.shkronjaPijet);
        shkronjaMobiljet = findViewById(R.id.shkronjaMobiljet);
        shkronjaVeshjet = findViewById(R.id.shkronjaVeshjet);
        shkronjaShprehjet = findViewById(R.id.shkronjaShprehjet);
        shkronjaTekundertat = findViewById(R.id.shkronjaTekundertat);
        shkronjaPemet = findViewById(R.id.shkronjaPemet);
        shkronjaUshqimi = findViewById(R.id.shkronjaUshqimi);
        insektet_buton = findViewById(R.id.insektet_buton);
        natyraButton = findViewById(R.id.natyraButton);
        komunikacioniButton = findViewById(R.id.komunikacioniButton);


        // The listeners are attached only after every field is assigned. The click handlers read
        // reklamat, which is set later in onCreate by setUpAds, but clicks cannot arrive before
        // onCreate returns.
        setUpClickListeners();

    }

    /**
     * Each card maps to a hard-coded level key and a string-resource title. The keys do not always
     * follow the field names, for example Ditet sends "ditet_e_javes", Trupi sends "pjesetetrupit"
     * and Sporti sends "sportet". Each title is resolved with getString at click time.
     */
    private void setUpClickListeners(){


        shkronjaNjerezit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("njerezit", getString(R.string.njerezit), v);
            }
        });

       shkronjaVeglat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("veglat", getString(R.string.veglat), v);
            }
        });

        shkronjaDitet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("ditet_e_javes", getString(R.string.ditet), v);
            }
        });

        shkronjaMuajt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("muajt", getString(R.string.muajt), v);
            }
        });

        shkronjaNgjyrat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("ngjyrat", getString(R.string.ngjyrat), v);
            }
        });

        shkronjaStinet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("stinet", getString(R.string.stinet), v);
            }
        });

        shkronjaMoti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("moti", getString(R.string.moti), v);
            }
        });

       shkronjaEmocionet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("emocionet", getString(R.string.emocionet), v);
            }
        });

        shkronjaSporti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("sportet", getString(R.string.sporti), v);
            }
        });

        shkronjaProfesionet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("profesionet", getString(R.string.profesionet), v);
            }
        });

        shkronjaTrupi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("pjesetetrupit", getString(R.string.pjeset_e_trupit), v);
            }
        });

        shkronjaKafshet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("kafshet", getString(R.string.kafshet), v);
            }
        });

        shkronjaObjektet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("objektet", getString(R.string.objektet), v);
            }
        });

        shkronjaPijet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("pijet", getString(R.string.pijet), v);
            }
        });

        shkronjaMobiljet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("mobiljet", getString(R.string.mobiljet), v);
            }
        });

        shkronjaVeshjet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("veshjet", getString(R.string.veshjet), v);
            }
        });

        shkronjaShprehjet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 hapeFaqen("gramatika_shprehje", getString(R.string.gramatika_shprehje), v);
            }
        });

        shkronjaTekundertat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("gramatika_tekundertat", getString(R.string.gramatika_te_kundertat), v);
            }
        });

        shkronjaPemet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("pemet", getString(R.string.pemet), v);
            }
        });

       shkronjaUshqimi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("ushqimi", getString(R.string.ushqimi), v);
            }
        });

        insektet_buton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("insektet", getString(R.string.insektet), v);
            }
        });
        natyraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("natyra", getString(R.string.natyra), v);
            }
        });
        komunikacioniButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hapeFaqen("komunikacioni", getString(R.string.komunikacioni), v);
            }
        });
    }

    /**
     * These fields are declared after the methods that use them, which Java allows for instance
     * fields.
     */
    private CardView shkronjaNjerezit, shkronjaVeglat, shkronjaDitet, shkronjaMuajt, shkronjaNgjyrat, shkronjaStinet, shkronjaMoti, shkronjaEmocionet, shkronjaSporti, shkronjaProfesionet, shkronjaTrupi,
            shkronjaKafshet, shkronjaObjektet, shkronjaPijet, shkronjaMobiljet, shkronjaVeshjet, shkronjaShprehjet, shkronjaTekundertat, shkronjaPemet, shkronjaUshqimi, natyraButton, insektet_buton,
            komunikacioniButton;


    @Override
    public void onBackPressed(){
        // The sound plays and reklamat records the back click before the decision below.
        method_called.playSound();
        reklamat.back_click( this);

        // When an ad is ready and popupi_gatshem is true, the popup is shown and the activity
        // stays open. When an ad is ready but no popup is due, the counter is reset and the
        // activity finishes. When no ad is ready, the activity simply finishes. Closing happens
        // only through finish, not through the superclass back handling.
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
     * Opens one category's level screen, or shows an ad popup in its place. The tapped view is
     * disabled for 1000 ms so a fast double tap cannot launch two screens. The Handler posts the
     * re-enable to the current looper, and it runs even if this activity has already been left.
     */
    private void hapeFaqen(final String level, final String kategoria, final View v){

        method_called.playSound();
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);



        // LEVEL carries the internal category key and kategoria carries the translated title shown
        // to the user. shared_name is always sent as an empty string from this screen.
        Intent i = new Intent(GjejVendineShkronjes_Kategory.this, GjejVendineShkronjes_level.class);
        i.putExtra("LEVEL",level);
        i.putExtra("kategoria", kategoria);
        i.putExtra("shared_name","");


        // The fully built intent is given to reklamat before the branch below. On the popup path
        // this method never calls startActivity itself.
        reklamat.cancel_add_x( i );

        // Start activity intent
        if (reklamat.isReadyToShow()) {
            // If an ad is ready to show, check if it's time to show it
            if (reklamat.popupi_gatshem()) {
                // When the popup is shown, the level screen is not started here, and the card
                // becomes tappable again after the one-second delay.
                reklamat.show_popup();
            } else {
                // The counter is reset only when an ad is ready but no popup is due. When no ad is
                // ready, the counter is left unchanged.
                reklamat.resetCounter();
                startActivity(i);
            }
        } else {
            startActivity(i);
        }


    }
}
