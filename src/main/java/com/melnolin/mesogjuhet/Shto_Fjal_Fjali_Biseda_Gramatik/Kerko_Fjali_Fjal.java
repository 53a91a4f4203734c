/*
 * Lists online categories for the kind named in the "emri_kategoris" extra, fetching them through
 * Online_method.get_kategorit_online with Kategoria_online as the class passed in. The first load
 * runs during setup with a count of 10. The more button raises the count by 10 before fetching
 * again, while the search button and swipe-to-refresh fetch again with the current count. The bar
 * title is chosen from the kind before onCreate builds AppActionBar.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class Kerko_Fjali_Fjal extends AppCompatActivity {
    ListView listview;
    RelativeLayout loading_icon;
    Method_called method_called;
    MaterialButton more_onclick, kerko_onclick;
    Online_method online_method;
    ArrayList<Kategorit_online_objekt> kategorit_array;
    TextInputLayout kategoria_edittext;
    SwipeRefreshLayout swipe_container;
    String emri_kategoris;
    /**
     * The count only grows while the activity lives. It goes 10, 20, 30 with each more tap, and
     * search and refresh reuse the current value.
     */
    int nr_shfaqjeve = 10;
    /**
     * This starts empty and is replaced in declare_button before onCreate passes it to
     * AppActionBar.
     */
    String titulli_app_bar = "";
    private Intent getI;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_merr_fjali);
        declare_button();
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                titulli_app_bar,
                findViewById(R.id.shareButton),
                reklamat, false);
    }

    public void declare_button() {
        method_called = new Method_called(this);
        online_method = new Online_method(this);

        listview = findViewById(R.id.listview);
        more_onclick = findViewById(R.id.more_onclick);
        loading_icon = findViewById(R.id.loading_icon);
        kerko_onclick = findViewById(R.id.kerko_onclick);
        kategorit_array = new ArrayList<>();
        kategoria_edittext = findViewById(R.id.kategoria_edittext);
        swipe_container = findViewById(R.id.swipe_container);
        getI = getIntent();
        // The launching intent is expected to carry this extra, because equalsIgnoreCase is called
        // on it below.
        emri_kategoris = getI.getStringExtra("emri_kategoris");

        // The default title is kept for any kind other than alfabeti, bisedat or gramatika.
        // Matching ignores case, so "Bisedat" also picks the biseda title.
        titulli_app_bar = getString(R.string.kerko_fjali_tjera);
        if (emri_kategoris.equalsIgnoreCase("alfabeti")) {
            System.out.println("qetu ooz");
            titulli_app_bar = getString(R.string.kerko_fjale_tjera);
        }
        if (emri_kategoris.equalsIgnoreCase("bisedat")) {
            titulli_app_bar = getString(R.string.kerko_biseda_tjera);
        }
        if (emri_kategoris.equalsIgnoreCase("gramatika")) {
            titulli_app_bar = getString(R.string.kerko_gramatik_tjera);
        }

        more_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                nr_shfaqjeve += 10;
                // The more button is made unclickable and the loading icon is shown before the
                // fetch. The button and the icon are then handed to get_kategorit_online.
                more_onclick.setClickable(false);
                loading_icon.setVisibility(View.VISIBLE);
                online_method.get_kategorit_online(emri_kategoris, kategorit_array, listview, nr_shfaqjeve,
                        more_onclick, loading_icon, kategoria_edittext, kerko_onclick, Kategoria_online.class);
            }
        });
        kerko_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                loading_icon.setVisibility(View.VISIBLE);
                // The search button is disabled in the same way. The text in kategoria_edittext
                // goes to the fetch with the same count as the list.
                kerko_onclick.setClickable(false);
                online_method.get_kategorit_online(emri_kategoris, kategorit_array, listview, nr_shfaqjeve,
                        more_onclick, loading_icon, kategoria_edittext, kerko_onclick, Kategoria_online.class);
            }
        });
        // This is the first load, with nr_shfaqjeve still at 10.
        online_method.get_kategorit_online(emri_kategoris, kategorit_array, listview, nr_shfaqjeve,
                more_onclick, loading_icon, kategoria_edittext, kerko_onclick, Kategoria_online.class);

        // reklamat is created here, before onCreate passes it to AppActionBar.
        setUpAds();

        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once. Unlike the button paths, the loading icon is
                // not made visible here.
                swipe_container.setRefreshing(false);
                online_method.get_kategorit_online(emri_kategoris, kategorit_array, listview, nr_shfaqjeve,
                        more_onclick, loading_icon, kategoria_edittext, kerko_onclick, Kategoria_online.class);
            }
        });
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    @Override
    public void onBackPressed() {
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
