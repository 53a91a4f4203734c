/*
 * Shows the menu of sentence categories and opens a list screen for whichever category or
 * user-added slot is tapped. onCreate inflates the layout, finds the views, creates the ad helper
 * and then the action bar, which needs that helper. Online_method fills six user-added slots from
 * the key "fjalit_online", once in onCreate and again on every resume. Each navigation (category,
 * slot, add, search, back) runs the same ad check on ReklamatPopupat. If isReadyToShow and
 * popupi_gatshem are both true, only the popup is shown and nothing is started here. Otherwise the
 * counter is reset when needed and the screen opens or the activity finishes.
 */
package com.melnolin.mesogjuhet.Fjalite;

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
 * Holds no data of its own beyond view references and two helpers, so all category content comes
 * from the keys passed to ListaFjalive.
 */
public class FjaliteActivity extends AppCompatActivity {
    /**
     * Category key "fjalit" builds every derived key here: "fjalit_online" for the slot set, and
     * "fjalit_online_3_titulli" / "fjalit_online_3" for slot 3. It is also the "emri_kategoris"
     * extra for the add and search screens.
     */
    String activity_name = "fjalit";
    private ReklamatPopupat reklamat;
    /**
     * Thirteen fixed category cards plus the add and search cards; each category card is wired to
     * hapeFaqen with its own three keys.
     */
    private CardView dailyWordsButton, houseWordsButton, schoolWordsButton, workWordsButton, streetWordsButton, hospitalWordsButton, restaurantCardView, nedyqanButton, kohaWordsButton, sportiButton, otherWordsButton, komunikimi_CardView, ndjenjatButton, shtoni_fjali_onclick, kerko_fjal_tjera_onclick;
    Method_called method_called;
    Online_method online_method;
    /**
     * The six-slot groups line up by number: relativ_n, delete_n and text_n belong to the same
     * slot n, and set_online_view receives them in that order, 1 to 6 per group.
     */
    CardView delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add;
    private Animation hideButtonAnim;
    RelativeLayout relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add;
    TextView text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add;
    /**
     * online_n_click opens slot n; these are MaterialCardView, unlike the plain CardView category
     * buttons.
     */
    private MaterialCardView online_1_click, online_2_click, online_3_click, online_4_click, online_5_click, online_6_click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getViewsById, because every findViewById call there
        // searches this layout.
        setContentView(R.layout.buttons_fjalit);
        String faqja = getString(R.string.fjalitmain);
        getViewsById();
        // setUpAds has to run before AppActionBar is built, since reklamat is passed into it and
        // would otherwise be null.
        setUpAds();
        new AppActionBar(
                this,
                findViewById(R.id.backButton),
                findViewById(R.id.activityTitle),
                faqja,
                findViewById(R.id.shareButton),
                reklamat,
                false
        );
    }

    private void getViewsById() {
        dailyWordsButton = findViewById(R.id.dailyWordsButton);
        houseWordsButton = findViewById(R.id.houseWordsButton);
        schoolWordsButton = findViewById(R.id.schoolWordsButton);
        workWordsButton = findViewById(R.id.workWordsButton);
        streetWordsButton = findViewById(R.id.streetWordsButton);
        hospitalWordsButton = findViewById(R.id.hospitalWordsButton);
        restaurantCardView = findViewById(R.id.restaurantCardView);
        nedyqanButton = findViewById(R.id.nedyqanButton);
        kohaWordsButton = findViewById(R.id.kohaWordsButton);
        sportiButton = findViewById(R.id.sportiButton);
        otherWordsButton = findViewById(R.id.otherWordsButton);
        komunikimi_CardView = findViewById(R.id.komunikimi_CardView);
        ndjenjatButton = findViewById(R.id.ndjenjatButton);
        shtoni_fjali_onclick = findViewById(R.id.shtoni_fjali_onclick);
        kerko_fjal_tjera_onclick = findViewById(R.id.kerko_fjal_tjera_onclick);

        // Both helpers are created before set_online_view and before any click listener can use
        // them.
        method_called = new Method_called(this);
        online_method = new Online_method(this);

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

        // Loaded before set_online_view, which receives this animation as its last argument.
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_buttonanim);

        // First fill of the six slots; onResume repeats the same call, so on first launch it runs
        // twice.
        online_method.set_online_view(activity_name + "_online", relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add, delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add, text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add, hideButtonAnim);

        setUpClickListeners();
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so this call runs each time the screen comes to the
        // foreground, not only on return from another screen. It is made before super.onResume.
        online_method.set_online_view(activity_name + "_online", relativ_1_add, relativ_2_add, relativ_3_add, relativ_4_add, relativ_5_add, relativ_6_add, delete_1_add, delete_2_add, delete_3_add, delete_4_add, delete_5_add, delete_6_add, text_1_add, text_2_add, text_3_add, text_4_add, text_5_add, text_6_add, hideButtonAnim);

        super.onResume();
    }

    private void setUpAds() {
        // Creates the ad helper for this activity and starts loading the banner; the same instance
        // gates every navigation below.
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void setUpClickListeners() {
        // Each category passes a display title resolved from a string resource, a file key and a
        // shared name. For this card that is the text of fjalite_te_perditshme,
        // "fjalet_te_perditshme" and "TEPERDITSHME".
        dailyWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_te_perditshme), "fjalet_te_perditshme", "TEPERDITSHME", v);
            }
        });

        houseWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ne_shtepi), "fjalet_ne_shtepi", "NESHTEPI", v);
            }
        });
        schoolWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ne_shkolle), "fjalet_ne_shkolle", "NESHKOLLE", v);
            }
        });
        workWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ne_pune), "fjalet_ne_pune", "NEPUNE", v);
            }
        });

        streetWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ne_rruge), "fjalet_ne_rruge", "NERRUGE", v);
            }
        });
        hospitalWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ne_spital), "fjalet_ne_spital", "NESPITAL", v);
            }
        });

        restaurantCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ne_restaurant), "fjalet_ne_restaurant", "NERESTAURANT", v);
            }
        });
        nedyqanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the file key is "fjalet_ne_market" while the shared name is "NEDYQAN", so
                // the two do not follow the same word.
                hapeFaqen(getString(R.string.fjalite_ne_dyqan), "fjalet_ne_market", "NEDYQAN", v);
            }
        });

        kohaWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_koha), "fjalet_koha", "KOHA", v);
            }
        });

        sportiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_sporti), "fjalet_sporti", "SPORTI", v);
            }
        });

        otherWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_te_tjera), "fjalet_te_tjera", "TETJERA", v);
            }
        });

        komunikimi_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_komunikimi), "fjalet_komunikimi", "KOMUNIKIMI", v);
            }
        });

        ndjenjatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(getString(R.string.fjalite_ndjenjat), "fjalet_ndjenjat", "NDJENJA", v);
            }
        });

        // Slots pass raw key strings rather than resource text. Slot 1 sends
        // "fjalit_online_1_titulli" as emri_faqes and "fjalit_online_1" as fajlli, and all six
        // send the same shared name "online".
        online_1_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(activity_name + "_online_1_titulli", activity_name + "_online_1", "online", v);
            }
        });
        online_2_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(activity_name + "_online_2_titulli", activity_name + "_online_2", "online", v);
            }
        });
        online_3_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(activity_name + "_online_3_titulli", activity_name + "_online_3", "online", v);
            }
        });
        online_4_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(activity_name + "_online_4_titulli", activity_name + "_online_4", "online", v);
            }
        });
        online_5_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(activity_name + "_online_5_titulli", activity_name + "_online_5", "online", v);
            }
        });
        online_6_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(activity_name + "_online_6_titulli", activity_name + "_online_6", "online", v);
            }
        });

        shtoni_fjali_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes follow. With no username, createNewUser is called with the add
                // screen and the category. With a username but a false get_online_string_share,
                // only a toast appears. Otherwise the add screen opens through the ad check.
                method_called.playSound();
                if (!online_method.get_username().isEmpty()) {
                    if (online_method.get_online_string_share(activity_name + "_online")) {
                        Intent intent = new Intent(FjaliteActivity.this, Shto_Fjali_Fjal.class);
                        intent.putExtra("emri_kategoris", activity_name);
                        // The intent is handed to the ad helper before the check, so the helper
                        // already holds it when the popup branch skips startActivity.
                        reklamat.cancel_add_x(intent);

                        // The popup branch neither starts the intent nor resets the counter. When
                        // the helper is ready but no popup is prepared, the counter is reset and
                        // the screen opens directly.
                        if (reklamat.isReadyToShow()) {
                            if (reklamat.popupi_gatshem())
                                reklamat.show_popup();
                            else {
                                reklamat.resetCounter();
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        method_called.show_toast(getApplicationContext().getString(R.string.nuk_mund_te_shtoni_fshini));
                    }
                } else {
                    // Receives the target screen class and category key, so user creation is tied
                    // to the add screen for "fjalit".
                    online_method.createNewUser(Shto_Fjali_Fjal.class, activity_name);
                }
            }
        });

        kerko_fjal_tjera_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                // Unlike adding, searching needs no username check and always goes through the ad
                // check.
                Intent intent = new Intent(FjaliteActivity.this, Kerko_Fjali_Fjal.class);
                intent.putExtra("emri_kategoris", activity_name);
                reklamat.cancel_add_x(intent);

                if (reklamat.isReadyToShow()) {
                    if (reklamat.popupi_gatshem())
                        reklamat.show_popup();
                    else {
                        reklamat.resetCounter();
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        method_called.playSound();
        // back_click receives the activity before the check, the same way cancel_add_x receives an
        // intent. In the popup branch finish is not called here, so the activity stays open after
        // the popup is shown.
        reklamat.back_click(this);

        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem())
                reklamat.show_popup();
            else {
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Shared by every category and slot card: emriFaqes becomes "emri_faqes", file becomes
     * "fajlli", shared becomes "shared_name", and button is the tapped view, briefly disabled.
     */
    private void hapeFaqen(final String emriFaqes, final String file, final String shared, final View button) {
        method_called.playSound();
        // Clears the static selection flag on CustomFjaliteList before each list opens, so a value
        // left from an earlier visit does not carry over.
        CustomFjaliteList.selectWords = false;
        // Disabling the tapped card for 1000 ms ignores a second tap in that window. Only that
        // card is disabled, so a different card can still be tapped at once.
        button.setEnabled(false);
        // Handler() with no arguments posts to the looper of the calling thread, here the UI
        // thread that ran the click, so re-enabling the view happens on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);
        Intent intent = new Intent(this, ListaFjalive.class);
        intent.putExtra("emri_faqes", emriFaqes);
        intent.putExtra("fajlli", file);
        intent.putExtra("shared_name", shared);
        // As in the other paths, the helper gets the intent before the check; the branch structure
        // below matches the add, search and back handlers.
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
}
