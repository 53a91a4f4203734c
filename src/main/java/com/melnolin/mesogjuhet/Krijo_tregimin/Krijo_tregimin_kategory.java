/*
 * Menu of thirteen sentence categories. onCreate creates the sound helper and the ads, builds the
 * action bar, and then binds each card through lidheKarten to a title resource and an asset file
 * name. A tap goes to hapeFaqen, which locks the card for a second and opens FormuloFjalin_level
 * through the ad gate. The back button uses the same gate to finish the screen.
 */
package com.melnolin.mesogjuhet.Krijo_tregimin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.melnolin.mesogjuhet.Testet.Formulo_Fjalin.FormuloFjalin_level;

/**
 * "Create the story": one card per sentence file; each opens FormuloFjalin_level on that file.
 */
public class Krijo_tregimin_kategory extends AppCompatActivity {
    Method_called method_called;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_krijo_tregimin_kategory);
        method_called = new Method_called(this);
        // setUpAds must run before AppActionBar, because AppActionBar is handed reklamat; moving
        // the call later would pass null.
        setUpAds();
        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle),
                getString(R.string.krijo_tregimin_titulli), findViewById(R.id.shareButton), reklamat, false);

        lidheKarten(R.id.tregimTePerditshme, R.string.fjalite_te_perditshme, "fjalet_te_perditshme");
        lidheKarten(R.id.tregimNeShtepi, R.string.fjalite_ne_shtepi, "fjalet_ne_shtepi");
        lidheKarten(R.id.tregimNeShkolle, R.string.fjalite_ne_shkolle, "fjalet_ne_shkolle");
        lidheKarten(R.id.tregimNePune, R.string.fjalite_ne_pune, "fjalet_ne_pune");
        lidheKarten(R.id.tregimNeRruge, R.string.fjalite_ne_rruge, "fjalet_ne_rruge");
        lidheKarten(R.id.tregimNeSpital, R.string.fjalite_ne_spital, "fjalet_ne_spital");
        lidheKarten(R.id.tregimNeRestaurant, R.string.fjalite_ne_restaurant, "fjalet_ne_restaurant");
        // The shop card reads "fjalet_ne_market", not a file named after the card.
        lidheKarten(R.id.tregimNeDyqan, R.string.fjalite_ne_dyqan, "fjalet_ne_market");
        lidheKarten(R.id.tregimKoha, R.string.fjalite_koha, "fjalet_koha");
        lidheKarten(R.id.tregimSporti, R.string.fjalite_sporti, "fjalet_sporti");
        lidheKarten(R.id.tregimTeTjera, R.string.fjalite_te_tjera, "fjalet_te_tjera");
        lidheKarten(R.id.tregimKomunikimi, R.string.fjalite_komunikimi, "fjalet_komunikimi");
        lidheKarten(R.id.tregimNdjenjat, R.string.fjalite_ndjenjat, "fjalet_ndjenjat");
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * The lambda captures titulli and fajlli, so each card keeps its own pair, and the title
     * string is looked up only when the card is tapped.
     */
    private void lidheKarten(int id, final int titulli, final String fajlli) {
        CardView karta = findViewById(id);
        karta.setOnClickListener(v -> hapeFaqen(getString(titulli), fajlli, v));
    }

    /**
     * FormuloFjalin_level reads fajlli + ".json" and its array named fajlli, and takes the title
     * from emri_faqes.
     */
    private void hapeFaqen(final String emriFaqes, final String fajlli, final View button) {
        method_called.playSound();
        // The card stays disabled for 1000 ms so a double tap cannot start two levels.
        button.setEnabled(false);
        new Handler().postDelayed(() -> button.setEnabled(true), 1000);
        Intent intent = new Intent(this, FormuloFjalin_level.class);
        intent.putExtra("emri_faqes", emriFaqes);
        intent.putExtra("fajlli", fajlli);
        intent.putExtra("shared_name", "");
        // If the gate and the popup are both ready, the popup is shown and the level is not
        // started here. If only the gate is ready, the counter is reset first and the level
        // starts. If the gate is not ready, the level starts at once.
        reklamat.cancel_add_x(intent);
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

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // This is the same three-way gate as in hapeFaqen, with finish in place of startActivity.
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
