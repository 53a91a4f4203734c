/*
 * Shows one card per test kind and opens that kind's category screen when tapped. Both card taps
 * and back presses pass through the same ReklamatPopupat gate. The gate asks isReadyToShow, then
 * popupi_gatshem: if both are true the popup is shown instead of navigating, if only the first is
 * true the counter is reset and navigation goes ahead, and otherwise navigation happens at once.
 * reklamat is created before AppActionBar and the cards, since both use it.
 */
package com.melnolin.mesogjuhet.Testet;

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
import com.melnolin.mesogjuhet.Testet.Duke_Ndegjuar.Duke_ndegjuar_kategory;
import com.melnolin.mesogjuhet.Testet.Duke_Shkruar.Duke_shkruar_kategory;
import com.melnolin.mesogjuhet.Testet.Gjej_Foton_E_Duhur.Gjej_Foton_E_Duhur_Kategorit;
import com.melnolin.mesogjuhet.Testet.Permes_Checkbox.Permes_checkbox_kategory;
import com.melnolin.mesogjuhet.Testet.Permes_Fjalive.Permes_Fjalive_Kategori;
import com.melnolin.mesogjuhet.Testet.Permes_Fotove.Permes_fotove_kategory;
import com.melnolin.mesogjuhet.Testet.Vendos_ShkronjatNeVend.GjejVendineShkronjes_Kategory;

/**
 * The tests hub: one card for each kind of test, each opening that test's category screen.
 */
public class Testet_Kategorit extends AppCompatActivity {
    Method_called method_called;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_kategorit);
        method_called = new Method_called(this);
        // Must run before AppActionBar is built, because the bar is given reklamat.
        setUpAds();
        new AppActionBar(this, findViewById(R.id.backButton), findViewById(R.id.activityTitle),
                getString(R.string.testet_titulli), findViewById(R.id.shareButton), reklamat, false);

        lidheKarten(R.id.permesFjaliveTest, Permes_Fjalive_Kategori.class);
        lidheKarten(R.id.permesCheckboxTest, Permes_checkbox_kategory.class);
        lidheKarten(R.id.permesFotoveTest, Permes_fotove_kategory.class);
        lidheKarten(R.id.dukeShkruarTest, Duke_shkruar_kategory.class);
        lidheKarten(R.id.dukeNdegjuarTest, Duke_ndegjuar_kategory.class);
        lidheKarten(R.id.gjejFotonTest, Gjej_Foton_E_Duhur_Kategorit.class);
        lidheKarten(R.id.vendosShkronjatTest, GjejVendineShkronjes_Kategory.class);
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Each card gets its own lambda that captures its target Activity class.
     */
    private void lidheKarten(int id, final Class activity_class) {
        CardView karta = findViewById(id);
        karta.setOnClickListener(v -> hapeFaqen(activity_class, v));
    }

    private void hapeFaqen(final Class activity_class, final View view) {
        method_called.playSound();
        final Intent intent = new Intent(this, activity_class);
        // The tapped card is disabled for 1000 ms so a quick second tap cannot start the screen
        // twice; the Handler posts the re-enable on the main looper.
        view.setEnabled(false);
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);
        // The helper receives the intent before the gate decides, so it is already known when
        // show_popup is chosen.
        reklamat.cancel_add_x(intent);
        if (reklamat.isReadyToShow()) {
            // When the popup is shown, this method starts nothing itself.
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                // Ready but no popup loaded: the counter restarts and the screen opens directly.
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
        // Back follows the same gate as a card tap, with finish in place of startActivity, after
        // the helper is told of the press.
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
