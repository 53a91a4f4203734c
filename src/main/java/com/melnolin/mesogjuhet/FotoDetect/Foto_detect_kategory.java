/*
 * Presents a menu of photo categories and opens Foto_detect_level for the one tapped, passing a
 * JSON file name and a display title as extras. onCreate creates the ReklamatPopupat helper first,
 * since both the action bar and every click handler use it, and then wires the cards in
 * variable_declare. Each card's click goes into hapeFaqen, which plays a sound and routes the
 * launch through the same ad check that onBackPressed uses for closing the screen. Two cards take
 * their title from a label that setup has extended, rather than from a string resource.
 */
package com.melnolin.mesogjuhet.FotoDetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

public class Foto_detect_kategory extends AppCompatActivity {


    /**
     * Ten category cards; each gets a click listener in variable_declare that calls hapeFaqen with
     * its own file key.
     */
    CardView shtepi_onclick, nepune_onclick, komunikacioni_onclick, nenatre_onclick, ushqimi_onclick,
             sport_onclick, pemetdhe_perimet_onclick, kafshet_insektet_onclick, veshjet_onclick, pjeset_etrupit_onclick;
    /**
     * Labels of the food and animal cards; setup appends text to them, and their click handlers
     * read the result back as the title.
     */
    TextView ushqimi_textview,kafshet_textview;
    Method_called method_called;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_detect_kategory);

        setUpAds();

        ImageButton backButton = findViewById(R.id.backButton);
        ImageButton shareButton = findViewById(R.id.shareButton);
        TextView titleText = findViewById(R.id.activityTitle);
        new AppActionBar(this, backButton, titleText, getString(R.string.gjeni_ikonat), shareButton, reklamat, false);

        variable_declare();
    }

    public void variable_declare() {

        method_called = new Method_called(this);

        shtepi_onclick = findViewById(R.id.shtepi_onclick);
        nepune_onclick = findViewById(R.id.nepune_onclick);
        komunikacioni_onclick = findViewById(R.id.komunikacioni_onclick);
        nenatre_onclick = findViewById(R.id.nenatre_onclick);
        ushqimi_onclick = findViewById(R.id.ushqimi_onclick);
        ushqimi_textview = findViewById(R.id.ushqimi_textview);
        pemetdhe_perimet_onclick = findViewById(R.id.pemetdhe_perimet_onclick);
        kafshet_insektet_onclick = findViewById(R.id.kafshet_insektet_onclick);
        kafshet_textview = findViewById(R.id.kafshet_textview);
        veshjet_onclick = findViewById(R.id.veshjet_onclick);
        pjeset_etrupit_onclick = findViewById(R.id.pjeset_etrupit_onclick);

        sport_onclick = findViewById(R.id.sport_onclick);
        sport_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_sport",getString(R.string.fjalite_sporti));
            }
        });

        shtepi_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_neshtepi",getString(R.string.fjalite_ne_shtepi));
            }
        });

        nepune_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_nepune",getString(R.string.fjalite_ne_pune));
            }
        });

        komunikacioni_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_nekomunikacion",getString(R.string.komunikacioni));
            }
        });

        nenatre_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_nenatyre",getString(R.string.natyra));
            }
        });

        // The food label becomes its layout text plus ", " plus the drinks string, e.g. "A" and
        // "B" give "A, B"; the click handler below reads this combined text as the title.
        String ushq_string = ushqimi_textview.getText().toString();
        String comma = ", ";
        ushq_string += comma;
        ushq_string += getString(R.string.pijet);
        ushqimi_textview.setText(ushq_string);

        ushqimi_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_ushqimi",ushqimi_textview.getText().toString());
            }
        });

        pemetdhe_perimet_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_pemet",getString(R.string.pemet_dhe_perimet));
            }
        });

        // Same pattern with an extra trailing " ...", reusing the comma from above, so a layout
        // text "A" and an insects string "B" give "A, B ...".
        String insekt = kafshet_textview.getText().toString();
        insekt += comma;
        insekt += getString(R.string.insektet);
        insekt += " ...";
        kafshet_textview.setText(insekt);
        kafshet_insektet_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_kafshet",kafshet_textview.getText().toString());
            }
        });

        veshjet_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_veshjet",getString(R.string.veshjet));
            }
        });

        pjeset_etrupit_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hapeFaqen("foto_pjeset_etrupit",getString(R.string.pjeset_e_trupit));
            }
        });

    }

    /**
     * Builds the intent for Foto_detect_level: level "foto_sport" becomes the file extra
     * "foto_sport.json", and titulli is passed unchanged. The intent is handed to reklamat before
     * the check below.
     */
    private void hapeFaqen(final String level, String titulli) {

        method_called.playSound();

        Intent i = new Intent(this, Foto_detect_level.class);
        i.putExtra("file", level + ".json");
        i.putExtra("titulli", titulli);
        reklamat.cancel_add_x(i);

        // Three outcomes: if the helper is not ready, the activity starts at once; if it is ready
        // and a popup is available, the popup is shown and the intent is not started here; if it
        // is ready without a popup, the counter is reset and then the activity starts.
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

    /**
     * Does not call super, so the screen closes only through finish() in the branches below; when
     * the popup is shown instead, the activity stays open. The gate mirrors hapeFaqen.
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
     * Must run before AppActionBar is built in onCreate, since it receives this helper, and before
     * any click reaches hapeFaqen or onBackPressed.
     */
    private void setUpAds() {
        this.reklamat = new ReklamatPopupat(this);

        reklamat.loadBanner();

    }



}
