/*
 * Shows nine category cards and a story picker on top of them, then opens ListaPraktikoTeLexuarit
 * for the chosen category and story. Tapping a card opens a full-screen popup with three story
 * buttons and records the card's category key and title. Tapping a story button records the story
 * key and calls hapeFaqen, which sends all of these as intent extras. The fields kategoria,
 * pageName and tregimi carry the choice from one tap to the next, and popUpWindow is kept so that
 * back and destroy can close it. Both leaving the screen and opening the next one go through the
 * checks on reklamat first.
 */
package com.melnolin.mesogjuhet.Praktiko_te_lexuarit;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;

public class PraktikoTeLexuaritActivity extends AppCompatActivity {
    Method_called method_called;
    /**
     * pageName and tregimi are written by the click handlers and read only in hapeFaqen.
     */
    private String pageName, tregimi;
    /**
     * Each showPopUp call replaces this with a new window, so only the most recent popup is kept
     * here.
     */
    private PopupWindow popUpWindow;
    /**
     * Category key sent as the "niveli" extra, for example "te_lexuarit_sporti".
     */
    private String kategoria;
    private CardView nepunePraktiko, neshkollePraktiko, tregimePraktiko, nerrugePraktiko, teperditshmePraktiko, nespitalPraktiko,
            nedyqanPraktiko, historiPraktiko, sportiPraktiko;
    private ReklamatPopupat reklamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buttons_praktiko_te_lexuarit);
        setTitle(getString(R.string.praktikotelexuaritmain));
        // getViewsById creates method_called and sets up the listeners, and setUpAds creates
        // reklamat. Both must run before AppActionBar is built, because reklamat is passed to it.
        getViewsById();
        setUpAds();
        new AppActionBar(this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                getString(R.string.praktikotelexuaritmain),
                findViewById(R.id.shareButton),
                reklamat, false);

    }

    /**
     * This must run before any click or back press, because onBackPressed and hapeFaqen both call
     * method_called.
     */
    private void getViewsById() {
        method_called = new Method_called(this);

        teperditshmePraktiko = findViewById(R.id.teperditshmePraktiko);
        nepunePraktiko = findViewById(R.id.nepunePraktiko);
        neshkollePraktiko = findViewById(R.id.neshkollePraktiko);
        tregimePraktiko = findViewById(R.id.tregimePraktiko);
        nerrugePraktiko = findViewById(R.id.nerrugePraktiko);
        nespitalPraktiko = findViewById(R.id.nespitalPraktiko);
        nedyqanPraktiko = findViewById(R.id.nedyqanPraktiko);
        historiPraktiko = findViewById(R.id.historiPraktiko);
        sportiPraktiko = findViewById(R.id.sportiPraktiko);

        setUpClickListeners();
    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    /**
     * Each card has its own handler, and the names do not always match: tregimePraktiko calls
     * perrallaButtonClick and nerrugePraktiko calls neudhetimButtonClick.
     */
    private void setUpClickListeners() {
        teperditshmePraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teperditshmeButtonClick();
            }
        });
        nepunePraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nepuneButtonClick();
            }
        });
        neshkollePraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neShkolleButtonClick();
            }
        });
        tregimePraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perrallaButtonClick();
            }
        });
        nerrugePraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neudhetimButtonClick();
            }
        });
        nespitalPraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neSpitalButtonClick();
            }
        });
        nedyqanPraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neDyqanButtonClick();
            }
        });
        historiPraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historiButtonClick();
            }
        });
        sportiPraktiko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sportiButtonClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // Any open story popup is closed before reklamat decides whether the activity finishes.
        if (popUpWindow != null) {
            if (popUpWindow.isShowing()) {
                popUpWindow.dismiss();
            }
        }
        reklamat.back_click(this);
        // There are three outcomes. If both checks pass, show_popup runs and the activity stays
        // open. If it is ready but popupi_gatshem is false, the counter is reset and the activity
        // finishes. If it is not ready, the activity just finishes.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here so its window does not outlive the activity.
        if (popUpWindow != null && popUpWindow.isShowing()) {
            popUpWindow.dismiss();
        }
    }

    /**
     * The popup is shown before the fields are set. This works because they are read only after a
     * later tap on a story button.
     */
    public void teperditshmeButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_te_perditshme";
        pageName = getString(R.string.te_lexuarit_te_perditshme);
    }

    public void nepuneButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_ne_pune";
        pageName = getString(R.string.te_lexuarit_ne_pune);
    }

    public void neShkolleButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_ne_shkolle";
        pageName = getString(R.string.te_lexuarit_ne_shkolle);
    }

    public void perrallaButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_perralla";
        pageName = getString(R.string.te_lexuarit_perralla);
    }

    public void neudhetimButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_ne_udhetim";
        pageName = getString(R.string.te_lexuarit_ne_udhetim);
    }

    public void neSpitalButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_ne_spital";
        pageName = getString(R.string.te_lexuarit_ne_spital);
    }

    public void neDyqanButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_ne_dyqan";
        // The title resource here is te_lexuarit_shoping, while the category key ends in ne_dyqan.
        pageName = getString(R.string.te_lexuarit_shoping);
    }

    public void historiButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_histori";
        pageName = getString(R.string.te_lexuarit_histori);
    }

    public void sportiButtonClick() {
        showPopUp();
        kategoria = "te_lexuarit_sporti";
        pageName = getString(R.string.te_lexuarit_sporti);
    }

    private void hapeFaqen() {
        method_called.playSound();

        // The "fajlli" extra is always "praktiko_te_lexuarit". The other three extras come from
        // the last card and story that were tapped.
        Intent i = new Intent(PraktikoTeLexuaritActivity.this, ListaPraktikoTeLexuarit.class);
        i.putExtra("titulli", pageName);
        i.putExtra("fajlli", "praktiko_te_lexuarit");
        i.putExtra("niveli", kategoria);
        i.putExtra("tregimi", tregimi);
        // The intent goes to reklamat before the branch. In the show_popup branch, startActivity
        // is not called from here.
        reklamat.cancel_add_x(i);
        // This is the same three-way choice as on back press, except that it starts the list
        // screen instead of finishing.
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                startActivity(i);
            }
        } else {
            startActivity(i);
        }
    }

    /**
     * A new popup layout is inflated on every card tap. Its three buttons set tregimi to
     * "tregimi1", "tregimi2" or "tregimi3", close the popup, and call hapeFaqen.
     */
    public void showPopUp() {
        RelativeLayout relativeLayout = findViewById(R.id.activity_praktiko_te_lexuarit);
        LayoutInflater layoutInflater = (LayoutInflater)
                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.popup_zgjidhe_tregimin, null);

        Button tregimi1 = container.findViewById(R.id.tregimi1);
        Button tregimi2 = container.findViewById(R.id.tregimi2);
        Button tregimi3 = container.findViewById(R.id.tregimi3);

        tregimi1.setText(getString(R.string.tregimi1));
        tregimi2.setText(getString(R.string.tregimi2));
        tregimi3.setText(getString(R.string.tregimi3));

        tregimi1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tregimi = "tregimi1";
                // The popup is closed before hapeFaqen, so it is not left over this activity when
                // the next screen or the reklamat popup appears.
                popUpWindow.dismiss();
                hapeFaqen();
            }
        });

        tregimi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tregimi = "tregimi2";
                popUpWindow.dismiss();
                hapeFaqen();
            }
        });

        tregimi3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tregimi = "tregimi3";
                popUpWindow.dismiss();
                hapeFaqen();
            }
        });

        // The popup takes the full display size in pixels, so on a 1080x2340 display it is 1080
        // wide and 2340 high and covers the whole screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The last argument makes the popup focusable, so it takes input while it is shown.
        popUpWindow = new PopupWindow(container, width, height, true);

        popUpWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);

        // A touch that reaches the root of the popup, rather than a story button, closes it
        // without choosing a story. Returning true consumes that touch.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popUpWindow.dismiss();
                return true;
            }
        });
    }
}
