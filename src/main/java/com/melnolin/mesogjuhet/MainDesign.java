/*
 * Runs the app's home screen. Three group cards open and close panels of navigation buttons, a
 * side menu slides in and out, a header tab bar offers purchases, coins, volume and notification
 * toggles, and the in-app billing flow is handled here. onCreate calls the setup steps in a fixed
 * order, and later steps read fields that earlier ones assign: setUpNotifications reads headerTab
 * from setUpButtons, and the purchase buttons use billingClient and params_billing from
 * setUpBilling. Navigation clicks pass through hapeFaqen or chat_click, which ask the
 * ReklamatPopupat instance whether to show its popup before starting the target activity.
 * Purchases reach handlePurchase both from the billing connection at startup and from
 * onPurchasesUpdated; ad-removal state is kept under "reklamat" in the "REMOVE_ADS" preferences,
 * and coin packs add to the "money" count in the "my_money" preferences.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;

import com.melnolin.mesogjuhet.Bisedat.BisedatActivity;
import com.melnolin.mesogjuhet.ChatSystem.CreateRoom;
import com.melnolin.mesogjuhet.Fjalite.FjaliteActivity;
import com.melnolin.mesogjuhet.FotoDetect.Foto_detect_kategory;
import com.melnolin.mesogjuhet.Gramatika.GramatikaActivity;
import com.melnolin.mesogjuhet.IlustrimeFoto.IlustrimeFoto_kategory;
import com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_kategory;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtActivity;
import com.melnolin.mesogjuhet.Praktiko_te_lexuarit.PraktikoTeLexuaritActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.BisedaTeRuajturaActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.FjaliteTeRuajturatActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.GramatikaTeRuajturatActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.NumratDitetMuajtTeruajturayActivity;
import com.melnolin.mesogjuhet.Testet.Testet_Kategorit;
import com.melnolin.mesogjuhet.Translator.FirebaseTranslator;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements PurchasesUpdatedListener because setUpBilling registers this activity as the billing
 * client's listener, so the results of every launched purchase flow arrive in onPurchasesUpdated.
 */
public class MainDesign extends Activity implements PurchasesUpdatedListener {
    /**
     * Cards from main_design that are looked up in setUpButtons. The three group cards
     * (categories, tests, saved items) each toggle a container of the content cards listed with
     * them.
     */
    private CardView kategoriteButtonHome,alfabetiButtonHome,gramatikaButtonHome,bisedatButtonHome,
            ilustrimeButtonHome,testetButtonHome,tregimeButtonHome,sfidoButtonHome,teruajturatButtonHome,
            fjaliteTeruajturatButton,bisedatTeruajturatButton,gramatikaTeruajturatButton,numratTeruajturatButton,
            praktitkoButton,testoNjohuriteButton,gjej_ikonen_onclick,fjaliteButtonHome,translateButton;
    /**
     * Panels holding each group's content cards. A panel is VISIBLE only while its matching open
     * flag is true and GONE otherwise.
     */
    private RelativeLayout kategoriteContainer,teruajturatContainer,testsContainer;
    private TabLayout headerTab;
    /**
     * Toggle flags for the three group cards. Each starts false and is flipped on every click of
     * its card before the new state is drawn.
     */
    private boolean openCategories,openBookmarks,openTests;
    //side menu cards
    private CardView apptjeter_app,share_card,rate_app,feedback_app,more_app,privacy_policy_app,menu_open,tingulli_click;
    private String newAppLink=null;
    ImageView tingulli_image;
    //animations
    private Animation  topToBottomAnim,leftToRightAnim,zoomIn,rightToLeftAnim,zoomInRightToLeft,
    bottomToTop,zoomInLeftToRight;
    /**
     * Helper used throughout for click sounds, toasts, the side-menu offset in closeFABMenu and
     * the volume tab. It must exist before any click listener or closeFABMenu runs.
     */
    public Method_called method_called;
    /**
     * Decides in hapeFaqen and chat_click whether a popup is shown before navigation, and loads
     * the banner and the rewarded video used in moneyPopup.
     */
    public ReklamatPopupat reklamat;
    /**
     * Receives each coin-pack purchase through fshi_purchase after its coins are credited in
     * onPurchasesUpdated.
     */
    Procesimi_Pagesave procesimi_pagesave;
    // google play products in app
    private SkuDetailsParams.Builder params_billing;
    // Creating a billing client object
    private BillingClient billingClient;
    /**
     * Preference files: "my_money" holds the int "money" and the string "money_date", "Tingulli"
     * holds "tingulli", "REMOVE_ADS" holds "reklamat", and "notifications" holds
     * "notifications_on_off". Each is assigned in a setup method before it is read.
     */
    SharedPreferences my_money_shared,tingulli_share,adsShared,notificationsShared;
    SharedPreferences.Editor  my_money_shared_edit,get_language_edit;
    SharedPreferences get_language;
    /**
     * isFABOpen records whether the side-menu cards are slid in. first_isFABOpen stays true until
     * the first menu click has made those cards visible.
     */
    boolean isFABOpen = false;
    boolean first_isFABOpen = true;

    /**
     * Setup order matters: method_called comes first because later steps and listeners call it,
     * setUpButtons assigns headerTab before setUpNotifications sets icons on it, and setUpBilling
     * prepares billingClient before any purchase button can be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_design);
        method_called = new Method_called(this);
        setUpAds();
        // Also grants the daily coin and restores the sound icon, so both happen on every creation
        // of this activity.
        setUpButtons();
        // The billing connection starts asynchronously here. Owned purchases are therefore applied
        // some time after onCreate returns, not during it.
        setUpBilling();
        createAnimations();
        setUpOneSignal();
        // Must follow setUpButtons because it calls headerTab.getTabAt(3), which would fail on a
        // null headerTab.
        setUpNotifications();

    }
    /**
     * Opens the "REMOVE_ADS" preferences that moneyPopup and handlePurchase read, then creates the
     * ad helper and loads its banner.
     */
    private void setUpAds(){
        adsShared=getSharedPreferences("REMOVE_ADS", Context.MODE_PRIVATE);
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }
    /**
     * Formats the current day as "dd/MM/yyyy" using the device's default time zone. setUpButtons
     * compares this string with the stored "money_date" to grant at most one coin per calendar
     * day.
     */
    private String getDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(new Date());
    }

    /**
     * Loads each animation once. The same Animation object is then started on several cards at
     * once inside the group toggles, so those cards move in step.
     */
    private void createAnimations(){
        leftToRightAnim= AnimationUtils.loadAnimation(this, R.anim.home_left_to_right);
        topToBottomAnim= AnimationUtils.loadAnimation(this,R.anim.home_top_to_bottom);
        zoomIn=AnimationUtils.loadAnimation(this,R.anim.zoom_in);
        rightToLeftAnim=AnimationUtils.loadAnimation(this,R.anim.home_right_to_left);
        zoomInRightToLeft=AnimationUtils.loadAnimation(this,R.anim.zoom_in_right_to_left);
        bottomToTop=AnimationUtils.loadAnimation(this,R.anim.bottom_to_top_anim);
        zoomInLeftToRight=AnimationUtils.loadAnimation(this,R.anim.zoom_in_left_to_right);
    }

    /**
     * Initialises OneSignal with verbose logcat output and no visual log, shows pushes as system
     * notifications even while the app is in the foreground, and drops the subscription when the
     * user turns notifications off for the app.
     */
    private void setUpOneSignal(){
        // for onesignaal
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }
    /**
     * Slides each of the seven side-menu cards back to their layout position (translationX 0).
     * isFABOpen is set first so that a quick second tap closes the menu.
     */
    private void showFABMenu(){
        isFABOpen=true;
        share_card.animate().translationX(0);
        rate_app.animate().translationX(0);
        feedback_app.animate().translationX(0);
        apptjeter_app.animate().translationX(0);
        more_app.animate().translationX(0);
        privacy_policy_app.animate().translationX(0);
        tingulli_click.animate().translationX(0);
    }
    /**
     * Pushes the seven side-menu cards sideways by the value convertToDp(250) returns, moving them
     * off their layout position. Most side-menu handlers call this first, so the menu is already
     * closing when they open a link or dialog.
     */
    private void closeFABMenu(){
        isFABOpen=false;
        int translation_x=method_called.convertToDp(250);
        share_card.animate().translationX(translation_x);
        rate_app.animate().translationX(translation_x);
        feedback_app.animate().translationX(translation_x);
        apptjeter_app.animate().translationX(translation_x);
        more_app.animate().translationX(translation_x);
        privacy_policy_app.animate().translationX(translation_x);
        tingulli_click.animate().translationX(translation_x);
    }

    /**
     * Makes the side-menu cards visible on the first menu click only, since the flag is cleared at
     * the end. The apptjeter_app card is then hidden again when the play_store_url resource equals
     * "ska" in any letter case or is empty, so that card never appears for such builds.
     */
    public void first_fabOpeen(){
        if(first_isFABOpen){
            share_card.setVisibility(View.VISIBLE);
            rate_app.setVisibility(View.VISIBLE);
            feedback_app.setVisibility(View.VISIBLE);
            apptjeter_app.setVisibility(View.VISIBLE);
            more_app.setVisibility(View.VISIBLE);
            privacy_policy_app.setVisibility(View.VISIBLE);
            tingulli_click.setVisibility(View.VISIBLE);
            if(getApplicationContext().getString(R.string.play_store_url).
                    equalsIgnoreCase("ska")||getApplicationContext().getString(R.string.play_store_url).
                    equalsIgnoreCase("")){
                apptjeter_app.setVisibility(View.GONE);
            }
            first_isFABOpen=false;
        }
    }

    /**
     * Closes the menu and opens the privacy page in whatever app handles ACTION_VIEW for the fixed
     * web address.
     */
    public void privacy_policy_onclick(View view) {
        method_called.playSound();
        closeFABMenu();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-studio.example/privacy-policy"));
        startActivity(browserIntent);
    }

    /**
     * Tries the store app's market: search first. If no app handles that scheme,
     * ActivityNotFoundException is caught and the same publisher page opens over http instead.
     */
    public void more_apps_onclick(View view) {
        method_called.playSound();
        closeFABMenu();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Sample Studio")));
        } catch (ActivityNotFoundException error) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id="+ "Sample Studio")));
        }
    }

    /**
     * Shows a titleless feedback dialog. Send builds a mailto: request only when the text field is
     * non-empty; otherwise it shows a toast. The dialog is not dismissed after sending.
     */
    public void feadback_onclick(View view) {
        method_called.playSound();
        closeFABMenu();
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_feadback);
        dialog.show();
        final EditText edittext=dialog.findViewById(R.id.edit_text);
        MaterialButton send_button=dialog.findViewById(R.id.send_button);
        MaterialButton anulo_button=dialog.findViewById(R.id.anulo_button);

        anulo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edittext.getText().toString().length()!=0){
                    // Subject and body go through Uri.encode so spaces and reserved characters
                    // survive inside the mailto URI; for example, a body of "a b" becomes "a%20b".
                    // The cc parameter is left empty.
                    String uriText = "mailto:" + getString(R.string.feadback_email) +
                            "?cc=" +
                            "&subject=" + Uri.encode(getString(R.string.feadback_subject)+" - "+getString(R.string.app_name))+
                            "&body=" + Uri.encode(edittext.getText().toString());
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(uriText));

                    // If no mail app handles ACTION_SENDTO, the exception is swallowed and nothing
                    // else happens, leaving the dialog open.
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException ex) {

                    }
                }else{
                    method_called.show_toast(getApplicationContext().getString(R.string.shkruani_diqka));
                }
            }
        });
    }

    /**
     * Opens the app's own store listing, built from getPackageName(), through the market: scheme,
     * and falls back to the http listing when no store app is installed.
     */
    public void rate_app_onclick(View view) {
        method_called.playSound();
        closeFABMenu();
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the listing out of the back stack once the user leaves it, and
        // NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task instead of on top
        // of this one.
        rateAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(rateAppIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Sends the share_body_url text through a chooser. Unlike the other side-menu handlers, it
     * leaves the menu open.
     */
    public void share_app_onclick(View view) {
        method_called.playSound();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody=getString(R.string.share_body_url);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent,getString(R.string.share_content)));
    }

    /**
     * Shows a dialog with three link buttons, each opening the URL held in its string resource.
     */
    public void apptjeter_onclick(View view) {
        method_called.playSound();
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_new_app);
        dialog.show();
        MaterialButton new_app_facebook=dialog.findViewById(R.id.facebook_group);
        MaterialButton new_app_picker=dialog.findViewById(R.id.play_store);
        MaterialButton new_app_facebook_page=dialog.findViewById(R.id.facebook_page);

        // Each of the three checks hides its button when that button's URL resource equals "ska"
        // in any letter case or is empty, so only configured links are offered.
        if(getApplicationContext().getString(R.string.play_store_url).
                equalsIgnoreCase("ska")||getApplicationContext().getString(R.string.play_store_url).
                equalsIgnoreCase("")){
            new_app_picker.setVisibility(View.GONE);
        }
        if(getApplicationContext().getString(R.string.facebook_group_url).
                equalsIgnoreCase("ska")||getApplicationContext().getString(R.string.facebook_group_url).
                equalsIgnoreCase("")){
            new_app_facebook.setVisibility(View.GONE);
        }
        if(getApplicationContext().getString(R.string.facebook_page_url).
                equalsIgnoreCase("ska")||getApplicationContext().getString(R.string.facebook_page_url).
                equalsIgnoreCase("")){
            new_app_facebook_page.setVisibility(View.GONE);
        }
        // Every Exception is caught, so a malformed URL or a missing handler leaves the dialog
        // unchanged.
        new_app_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=getString(R.string.facebook_group_url);
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try{
                    startActivity(intent);
                }catch(Exception e){

                }
            }
        });

        new_app_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=getString(R.string.play_store_url);
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try{
                    startActivity(intent);
                }catch(Exception e){

                }
            }
        });

        new_app_facebook_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=getString(R.string.facebook_page_url);
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try{
                    startActivity(intent);
                }catch(Exception e){

                }
            }
        });
    }

    /**
     * Looks up all views, hides optional cards, sets the menu toggle, grants the daily coin,
     * restores the sound icon and then attaches the navigation listeners. findViewById must run
     * before setOnclickListeners uses these fields.
     */
    private void setUpButtons(){
        procesimi_pagesave=new Procesimi_Pagesave();
        // The editor and the reader point at the same "my_money" file, so a value written with
        // apply is seen by the next getInt in this process.
        my_money_shared_edit=getSharedPreferences("my_money",MODE_PRIVATE).edit();
        my_money_shared=getSharedPreferences("my_money",MODE_PRIVATE);
        tingulli_share=getSharedPreferences("Tingulli",Context.MODE_PRIVATE);
        tingulli_click=findViewById(R.id.tingulli_click);
        tingulli_image=findViewById(R.id.tingulli_image);
        apptjeter_app=findViewById(R.id.apptjeter_app);
        share_card=findViewById(R.id.share_card);
        rate_app=findViewById(R.id.rate_app);
        feedback_app=findViewById(R.id.feedback_app);
        more_app=findViewById(R.id.more_app);
        privacy_policy_app=findViewById(R.id.privacy_policy_app);
        menu_open=findViewById(R.id.menu_open);
        kategoriteButtonHome=findViewById(R.id.kategoriteButtonHome);
        alfabetiButtonHome=findViewById(R.id.alfabetiButtonHome);
        gramatikaButtonHome=findViewById(R.id.gramatikaButtonHome);
        bisedatButtonHome=findViewById(R.id.bisedatButtonHome);
        ilustrimeButtonHome=findViewById(R.id.ilustrimeButtonHome);
        testetButtonHome=findViewById(R.id.testetButtonHome);
        tregimeButtonHome=findViewById(R.id.tregimeButtonHome);
        sfidoButtonHome=findViewById(R.id.sfidoButtonHome);
        teruajturatButtonHome=findViewById(R.id.teruajturatButtonHome);
        testoNjohuriteButton=findViewById(R.id.testoNjohuriteButton);
        praktitkoButton=findViewById(R.id.praktitkoButton);
        testsContainer=findViewById(R.id.testsContainer);
        teruajturatContainer=findViewById(R.id.teruajturatContainer);
        fjaliteTeruajturatButton=findViewById(R.id.fjaliteTeruajturatButton);
        bisedatTeruajturatButton=findViewById(R.id.bisedatTeruajturatButton);
        gramatikaTeruajturatButton=findViewById(R.id.gramatikaTeruajturatButton);
        numratTeruajturatButton=findViewById(R.id.numratTeruajturatButton);
        gjej_ikonen_onclick=findViewById(R.id.gjej_ikonen_onclick);
        fjaliteButtonHome=findViewById(R.id.fjaliteButtonHome);
        kategoriteContainer=findViewById(R.id.kategoriteContainer);
        translateButton=findViewById(R.id.translateContainerMain);
        headerTab=findViewById(R.id.headerTab);

        //if praktiko te lexuarit zbrazet=po =>fsheh
        if(getApplicationContext().getString(R.string.praktiko_te_lexuarit_zbrazet)
                .equalsIgnoreCase("po")){
            praktitkoButton.setVisibility(View.GONE);
        }

        // first_fabOpeen runs before the toggle, so on the very first tap the cards become visible
        // and then slide in through showFABMenu.
        menu_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                first_fabOpeen();
                 if(isFABOpen){
                    closeFABMenu();
                }else{
                    showFABMenu();
                }


            }
        });

        //dekoptojme parat nese eshte tjeter date nga ai qe kemi ne shared
        if(!my_money_shared.getString("money_date","null").equalsIgnoreCase(getDate())||
                my_money_shared.getString("money_date","null").equalsIgnoreCase("null")){
            my_money_shared_edit.putString("money_date",getDate()).apply();
            my_money_shared_edit.putInt("money",my_money_shared.getInt("money",0)+1).apply();
        }

        //tingulli
        if(tingulli_share.getString("tingulli","activ").equalsIgnoreCase("activ")){
            tingulli_image.setImageResource(R.drawable.tingulli_on);
            tingulli_share.edit().putString("tingulli","activ").apply();
        }else{
            tingulli_image.setImageResource(R.drawable.tingulli_off);
            tingulli_share.edit().putString("tingulli","deactiv").apply();
        }
        // Flips the stored sound setting and its icon. The stored string is what playSound-related
        // code elsewhere can read, while this screen only updates the image.
        tingulli_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tingulli_share.getString("tingulli","activ").equalsIgnoreCase("activ")){
                    //ktheje tingullin ne deactive
                    tingulli_image.setImageResource(R.drawable.tingulli_off);
                    tingulli_share.edit().putString("tingulli","deactiv").apply();
                }else{
                    //ktheje tingullin ne activ
                    tingulli_image.setImageResource(R.drawable.tingulli_on);
                    tingulli_share.edit().putString("tingulli","activ").apply();
                }
            }
        });
        setOnclickListeners();
    }

    /**
     * The three group cards act as mutually exclusive toggles. Opening one hides the other two
     * group cards with INVISIBLE, which keeps their layout space, so only the open group's card
     * can be tapped to close it again.
     */
    private void setOnclickListeners() {
        kategoriteButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                // The flag is flipped before the branch, so the first click (flag false to true)
                // opens the panel and the next click closes it.
                openCategories=!openCategories;
                if(openCategories){
                    kategoriteButtonHome.setCardBackgroundColor(getResources().getColor(R.color.clickedColor));
                    kategoriteContainer.setVisibility(View.VISIBLE);
                    fjaliteButtonHome.startAnimation(leftToRightAnim);
                    alfabetiButtonHome.startAnimation(leftToRightAnim);
                    gramatikaButtonHome.startAnimation(topToBottomAnim);
                    bisedatButtonHome.startAnimation(zoomIn);
                    ilustrimeButtonHome.startAnimation(topToBottomAnim);
                    testetButtonHome.setVisibility(View.INVISIBLE);
                    sfidoButtonHome.setVisibility(View.INVISIBLE);
                    teruajturatButtonHome.setVisibility(View.INVISIBLE);
                    // The translate card is removed while any panel is open and shown again 200 ms
                    // after closing, through a Handler posted on the main thread.
                    translateButton.setVisibility(View.GONE);
                }else{
                    kategoriteButtonHome.setCardBackgroundColor(getResources().getColor(R.color.background_color));
                    kategoriteContainer.setVisibility(View.GONE);
                    testetButtonHome.setVisibility(View.VISIBLE);
                    sfidoButtonHome.setVisibility(View.VISIBLE);
                    teruajturatButtonHome.setVisibility(View.VISIBLE);
                    testetButtonHome.startAnimation(zoomIn);
                    sfidoButtonHome.startAnimation(zoomIn);
                    teruajturatButtonHome.startAnimation(zoomIn);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            translateButton.setVisibility(View.VISIBLE);
                        }
                    },200);
                }

            }
        });
        // Same pattern as the categories toggle. Opening the tests panel hides the other group
        // cards and the translate card; closing restores them with the zoomInRightToLeft
        // animation.
        testetButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                openTests=!openTests;
                if(openTests){
                    testetButtonHome.setCardBackgroundColor(getResources().getColor(R.color.clickedColor));
                    testsContainer.setVisibility(View.VISIBLE);
                    testoNjohuriteButton.startAnimation(rightToLeftAnim);
                    praktitkoButton.startAnimation(topToBottomAnim);
                    tregimeButtonHome.startAnimation(zoomInRightToLeft);
                    gjej_ikonen_onclick.startAnimation(rightToLeftAnim);
                    kategoriteButtonHome.setVisibility(View.INVISIBLE);
                    sfidoButtonHome.setVisibility(View.INVISIBLE);
                    teruajturatButtonHome.setVisibility(View.INVISIBLE);
                    translateButton.setVisibility(View.GONE);
                }else{
                    testetButtonHome.setCardBackgroundColor(getResources().getColor(R.color.background_color));
                    testsContainer.setVisibility(View.GONE);
                    kategoriteButtonHome.setVisibility(View.VISIBLE);
                    sfidoButtonHome.setVisibility(View.VISIBLE);
                    teruajturatButtonHome.setVisibility(View.VISIBLE);
                    kategoriteButtonHome.startAnimation(zoomInRightToLeft);
                    sfidoButtonHome.startAnimation(zoomInRightToLeft);
                    teruajturatButtonHome.startAnimation(zoomInRightToLeft);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            translateButton.setVisibility(View.VISIBLE);
                        }
                    },200);
                }

            }
        });

        // Saved-items toggle. It follows the same open and close pattern, using zoomInLeftToRight
        // to bring the other group cards back.
        teruajturatButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                openBookmarks=!openBookmarks;
                if(openBookmarks){
                    teruajturatButtonHome.setCardBackgroundColor(getResources().getColor(R.color.clickedColor));
                    teruajturatContainer.setVisibility(View.VISIBLE);
                    fjaliteTeruajturatButton.startAnimation(bottomToTop);
                    bisedatTeruajturatButton.startAnimation(bottomToTop);
                    gramatikaTeruajturatButton.startAnimation(rightToLeftAnim);
                    numratTeruajturatButton.startAnimation(rightToLeftAnim);
                    //close the other categories
                    kategoriteButtonHome.setVisibility(View.INVISIBLE);
                    sfidoButtonHome.setVisibility(View.INVISIBLE);
                    testetButtonHome.setVisibility(View.INVISIBLE);
                    translateButton.setVisibility(View.GONE);
                }else{
                    teruajturatButtonHome.setCardBackgroundColor(getResources().getColor(R.color.background_color));
                    teruajturatContainer.setVisibility(View.GONE);
                    //open other buttonns
                    kategoriteButtonHome.setVisibility(View.VISIBLE);
                    sfidoButtonHome.setVisibility(View.VISIBLE);
                    testetButtonHome.setVisibility(View.VISIBLE);
                    kategoriteButtonHome.startAnimation(zoomInLeftToRight);
                    sfidoButtonHome.startAnimation(zoomInLeftToRight);
                    testetButtonHome.startAnimation(zoomInLeftToRight);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            translateButton.setVisibility(View.VISIBLE);
                        }
                    },200);
                }
            }
        });
        // Every content card goes through hapeFaqen, which plays the click sound, briefly disables
        // the tapped card and checks the ad popup before starting the activity.
        fjaliteButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(FjaliteActivity.class,v);
            }
        });
        alfabetiButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(NumratDitetMuajtActivity.class,v);
            }
        });
        gramatikaButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(GramatikaActivity.class,v);
            }
        });
        bisedatButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(BisedatActivity.class,v);
            }
        });
        ilustrimeButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(IlustrimeFoto_kategory.class,v);
            }
        });
        praktitkoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(PraktikoTeLexuaritActivity.class,v);
            }
        });
        testoNjohuriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(Testet_Kategorit.class,v);
            }
        });
        tregimeButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(Krijo_tregimin_kategory.class,v);
            }
        });
        // The sfido card opens the chat screen through chat_click. That path does the same ad
        // check but does not disable the card.
        sfidoButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat_click();
            }
        });

        fjaliteTeruajturatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(FjaliteTeRuajturatActivity.class,v);
            }
        });
        bisedatTeruajturatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(BisedaTeRuajturaActivity.class,v);
            }
        });
        gramatikaTeruajturatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(GramatikaTeRuajturatActivity.class,v);
            }
        });
        numratTeruajturatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(NumratDitetMuajtTeruajturayActivity.class,v);
            }
        });
        gjej_ikonen_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hapeFaqen(Foto_detect_kategory.class,v);
            }
        });
        // Translate opens FirebaseTranslator directly, without the ad check or the tap lock that
        // hapeFaqen applies.
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                Intent translate_activity_Intent = new Intent(MainDesign.this,FirebaseTranslator.class);
                startActivity(translate_activity_Intent);
            }
        });

        createTabClickListener();
    }

    /**
     * Maps header tab positions to actions: 0 purchase popup, 1 coin popup, 2 volume, 3
     * notification toggle. The same switch runs in onTabReselected because TabLayout only calls
     * onTabSelected when the selection changes, and repeated taps on the current tab must still
     * act.
     */
    private void createTabClickListener(){
        headerTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        hiqReklamatPopup();
                        break;
                    case 1:
                        moneyPopup();
                        break;
                    case 2:
                        method_called.rrite_volumin_home();
                        break;
                    case 3:
                        enableDisableNotifications();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        hiqReklamatPopup();
                        break;
                    case 1:
                        moneyPopup();
                        break;
                    case 2:
                        method_called.rrite_volumin_home();
                        break;
                    case 3:
                        enableDisableNotifications();
                        break;
                }
            }
        });
    }
    /**
     * When the system allows notifications for the app, this flips the app-level
     * "notifications_on_off" value between "on" and "off" and applies it to tab 3's icon and to
     * the OneSignal subscription. Otherwise it offers to open the app's system settings page.
     */
    private void enableDisableNotifications(){
        if(NotificationManagerCompat.from(this).areNotificationsEnabled()){
            if(notificationsShared.getString("notifications_on_off","on").equalsIgnoreCase("on")){
                //disable
                notificationsShared.edit().putString("notifications_on_off","off").apply();
                headerTab.getTabAt(3).setIcon(R.drawable.notification_off);
                OneSignal.setSubscription(false);
                method_called.show_toast(getString(R.string.ndaluat_njoftimet));
            }else{
                //enable
                notificationsShared.edit().putString("notifications_on_off","on").apply();
                headerTab.getTabAt(3).setIcon(R.drawable.notification_on);
                OneSignal.setSubscription(true);
                method_called.show_toast(getString(R.string.lejuat_njoftimet));
            }
        }else{
            //notifications are closed inside device settings
            AlertDialog.Builder builder=new AlertDialog.Builder(MainDesign.this);
            View dialogView=getLayoutInflater().inflate(R.layout.popup_close_activity,null);
            builder.setView(dialogView);
            final AlertDialog alertDialog=builder.create();
            alertDialog.show();
            TextView informationText=dialogView.findViewById(R.id.text);
            informationText.setText(getString(R.string.allow_notifications));
            MaterialButton po_button=dialogView.findViewById(R.id.po_button);
            MaterialButton jo_button=dialogView.findViewById(R.id.jo_button);
            informationText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            po_button.setText(getString(R.string.ok_button));
            jo_button.setText(R.string.anulo);

            po_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this package's details screen in system settings and finishes the
                    // activity, so the home screen is recreated fresh when the user returns.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    alertDialog.dismiss();
                    finish();
                }
            });
            jo_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        }


    }

    /**
     * Offers the two non-consumable products. Each click queries details for all five SKUs in
     * params_billing and launches the flow for one element of the returned list, picked by its
     * position.
     */
    public void hiqReklamatPopup(){
        AlertDialog.Builder builder=new AlertDialog.Builder(MainDesign.this);
        View view=getLayoutInflater().inflate(R.layout.popup_hiq_reklamat,null);
        builder.setView(view);
        //handle the noadsButton click and infinite money click
        MaterialCardView noadsButton=view.findViewById(R.id.noadsButton);
        MaterialCardView infiniteMoneyButton=view.findViewById(R.id.infiniteMoneyButton);
        //display the popup
        AlertDialog popup=builder.create();
        popup.show();

        noadsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                // A fresh query runs on every click. When the response code is not OK or the list
                // is null, no purchase flow starts and the user sees nothing.
                billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(3))
                                    .build();
                            billingClient.launchBillingFlow(MainDesign.this, flowParams);
                        }
                    }
                });
            }
        });

        infiniteMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(4))
                                    .build();
                            billingClient.launchBillingFlow(MainDesign.this, flowParams);
                        }
                    }
                });

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(newAppLink!=null&&!newAppLink.equalsIgnoreCase("skalink")){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.tekstishkarko));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.butonishkarko), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent browserIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(newAppLink));
                    startActivity(browserIntent);
                }
            });
            alert.create().show();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Closes the side menu if it is open, then always asks for confirmation. Only the po_button
     * finishes the activity; jo_button merely dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        method_called.playSound();
        if(isFABOpen){
            closeFABMenu();
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(MainDesign.this);
        View dialogView=getLayoutInflater().inflate(R.layout.popup_close_activity,null);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();
        alertDialog.show();
        TextView informationText=dialogView.findViewById(R.id.text);
        informationText.setText(getString(R.string.deshironi_te_largoheni));
        MaterialButton po_button=dialogView.findViewById(R.id.po_button);
        MaterialButton jo_button=dialogView.findViewById(R.id.jo_button);

        po_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                alertDialog.dismiss();
                finish();
            }
        });
        jo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_called.playSound();
                alertDialog.dismiss();
            }
        });

    }
    /**
     * Passes the chat intent to cancel_add_x and then checks the ad helper. When isReadyToShow and
     * popupi_gatshem are both true, only show_popup is called and this method starts nothing;
     * otherwise the counter is reset (when ready) or the chat room opens directly.
     */
    public void chat_click(){
        method_called.playSound();
        Intent chat_Intent = new Intent(this, CreateRoom.class);
        reklamat.cancel_add_x(chat_Intent);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                startActivity(chat_Intent);
            }
        }else{
            startActivity(chat_Intent);
        }
    }
    /**
     * Disables the tapped card for 1000 ms so a double tap cannot start the same activity twice,
     * then applies the same ad decision as chat_click to activity_Intent.
     */
    private void hapeFaqen(final Class activity_class, final View view){
        method_called.playSound();
        final Intent activity_Intent = new Intent(this, activity_class);
        //disable button
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //enable button
                view.setEnabled(true);
            }
        }, 1000);
        // The intent is handed to the ad helper before the readiness checks, so the helper holds
        // it even when show_popup runs instead of startActivity.
        reklamat.cancel_add_x(activity_Intent);
        if (reklamat.isReadyToShow()) {
            if (reklamat.popupi_gatshem()) {
                reklamat.show_popup();
            } else {
                reklamat.resetCounter();
                startActivity(activity_Intent);
            }
        }else{
            startActivity(activity_Intent);
        }
    }

    /**
     * Builds the coin dialog in one of two modes. Owners of "appi_pa_reklama_dhe_monedha" see an
     * unlimited-coins explanation with the count and purchase rows hidden; everyone else sees the
     * current count, the coin packs and, if supported, a rewarded video.
     */
    private void moneyPopup(){
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_buy_money);
        dialog.show();
        RelativeLayout rewarded_video_click_layout=dialog.findViewById(R.id.video_click_revard);
        final ImageView rewarded_video_image=dialog.findViewById(R.id.rewarded_video);
        LinearLayout moneyContainer=dialog.findViewById(R.id.moneyContainer);
        MaterialCardView coin_60_click=dialog.findViewById(R.id.coin_60_click);
        MaterialCardView coin_120_click=dialog.findViewById(R.id.coin_120_click);
        MaterialCardView coin_240_click=dialog.findViewById(R.id.coin_240_click);
        MaterialCardView rewarded_video_click=dialog.findViewById(R.id.video_click_card);
        final TextView moneyDialog=dialog.findViewById(R.id.moneyText);

        // Only this exact stored value switches to the unlimited mode. "appi_pa_reklama" or the
        // default "null" both fall through to the normal coin view.
        if (adsShared.getString("reklamat", "null").equalsIgnoreCase("appi_pa_reklama_dhe_monedha")) {
            //shfaq monedha te pafundem
            moneyDialog.setVisibility(View.GONE);
            LinearLayout first_linear_layout=dialog.findViewById(R.id.linear1);
            LinearLayout second_linear_layout=dialog.findViewById(R.id.linear2);
            ImageView infinite_icon=dialog.findViewById(R.id.infiniteIcon);
            TextView details_textView=dialog.findViewById(R.id.coinsExplain);
            details_textView.setText(getString(R.string.infinite_money_explain));
            infinite_icon.setVisibility(View.VISIBLE);
            first_linear_layout.setVisibility(View.GONE);
            second_linear_layout.setVisibility(View.GONE);
        }else{
            moneyContainer.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into its decimal text; for example, 6 is shown
            // as "6".
            moneyDialog.setText(""+my_money_shared.getInt("money",0));
            //set rewarded video click value if the language support it
            if(getApplicationContext().getString(R.string.support_rewarded_video).
                    equalsIgnoreCase("po")){
                reklamat.createVideoAd(rewarded_video_image);
                reklamat.revarded_video_set(rewarded_video_image);
                rewarded_video_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        method_called.playSound();
                        reklamat.setVideo_add(MainDesign.this,my_money_shared_edit,
                                my_money_shared,moneyDialog,rewarded_video_image,null);
                    }
                });
            }else{
                rewarded_video_click_layout.setVisibility(View.GONE);
            }

            // The three coin cards use list positions 2, 0 and 1 of the same five-SKU query, in
            // that order, so the mapping depends on the order of the returned details list.
            coin_60_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    method_called.playSound();
                    billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(2))
                                        .build();
                                billingClient.launchBillingFlow(MainDesign.this, flowParams);
                            }
                        }
                    });

                }
            });
            coin_120_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    method_called.playSound();
                    billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(MainDesign.this, flowParams);
                            }
                        }
                    });

                }
            });
            coin_240_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    method_called.playSound();
                    billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(1))
                                        .build();
                                billingClient.launchBillingFlow(MainDesign.this, flowParams);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Applies the stored app-level notification choice on every start. A missing value defaults to
     * "on", which subscribes to OneSignal and shows the "on" icon on header tab 3.
     */
    private void setUpNotifications() {
        notificationsShared = getSharedPreferences("notifications",Context.MODE_PRIVATE);
        //check if notifications are turned on or off from app view
        // if enable OneSignal and set icon - else disable onessignal and set other icon
        if(notificationsShared.getString("notifications_on_off","on")
                .equalsIgnoreCase("on")){
            headerTab.getTabAt(3).setIcon(R.drawable.notification_on);
            OneSignal.setSubscription(true);
        }else{
            headerTab.getTabAt(3).setIcon(R.drawable.notification_off);
            OneSignal.setSubscription(false);
        }
    }
    /**
     * Builds the billing client with this activity as its purchase listener and pending purchases
     * enabled, then connects. On a successful connection it reads the already-owned in-app
     * purchases and restores ad-removal state through handlePurchase, swallowing any exception
     * that call throws.
     */
    private void setUpBilling() {
        // Instantiating the Billing client and pass the context
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        //start the connection
        billingClient.startConnection(new BillingClientStateListener() {
            // Runs asynchronously after the connection attempt. A non-OK result, or a later
            // disconnect, leaves the stored purchase state as it was, with no retry.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                //this method will be called once the connection is made
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //querpurchases
                    Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    // getPurchasesList can be null; any resulting exception in handlePurchase is
                    // caught by the empty handler below.
                    List<Purchase> purchases = result.getPurchasesList();
                    try {
                        handlePurchase(purchases);
                    }catch (Exception e){

                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                //this method will be called if there is some problem with the connection
            }
        });

        // Load our products from the console
        List<String> skuList = new ArrayList<>();
        // These five product ids form the query reused by every purchase button. The detail lists
        // those buttons receive are indexed by position, not looked up by id.
        skuList.add("60_monedha");
        skuList.add("120_monedha");
        skuList.add("240_monedha");
        skuList.add("appi_pa_reklama");
        skuList.add("appi_pa_reklama_dhe_monedha");
        params_billing = SkuDetailsParams.newBuilder();
        params_billing.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
    }
    /**
     * Handles the result of a purchase flow. On OK, handlePurchase first records any ad-removal
     * product, then each PURCHASED item is either credited and passed to fshi_purchase (coin
     * packs) or acknowledged (ad-removal products). On ITEM_ALREADY_OWNED, it replays
     * handlePurchase to restore state.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchase(purchases);
            // Pending or otherwise non-PURCHASED items are skipped, so no coins are credited until
            // payment completes. For example, a completed "120_monedha" purchase with "money" at
            // 30 sets it to 150.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // getSkus().contains compares whole ids, so "appi_pa_reklama" does not match
                // "appi_pa_reklama_dhe_monedha"; the order of these branches does not affect which
                // one runs.
                if (purchase.getSkus().contains("60_monedha")) {
                    my_money_shared_edit.putInt("money", my_money_shared.getInt("money", 0) + 60).apply();
                    procesimi_pagesave.fshi_purchase(purchase, billingClient);
                } else if (purchase.getSkus().contains("120_monedha")) {
                    my_money_shared_edit.putInt("money", my_money_shared.getInt("money", 0) + 120).apply();
                    procesimi_pagesave.fshi_purchase(purchase, billingClient);
                } else if (purchase.getSkus().contains("240_monedha")) {
                    my_money_shared_edit.putInt("money", my_money_shared.getInt("money", 0) + 240).apply();
                    procesimi_pagesave.fshi_purchase(purchase, billingClient);
                } else if (purchase.getSkus().contains("appi_pa_reklama_dhe_monedha")) {
                    acknowledgePurchase(purchase);
                }else if (purchase.getSkus().contains("appi_pa_reklama")) {
                    acknowledgePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //items already owned
            handlePurchase(purchases);
        }
    }

    /**
     * Acknowledges a completed, not-yet-acknowledged purchase by its token, which is needed for
     * non-consumable products to stay owned. The response listener ignores the result, so a failed
     * acknowledgement is not retried here.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Records ad-removal ownership for each PURCHASED item. The first time a product is found
     * while "reklamat" is still "null", the activity finishes and restarts itself with its own
     * intent, so the screen is rebuilt under the new state.
     */
    private void handlePurchase(List<Purchase> purchases) {
        for(Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // The restart happens only from the "null" state. For example, if "appi_pa_reklama" is
            // already stored and "appi_pa_reklama_dhe_monedha" is found, the value is overwritten
            // without a restart.
            if (purchase.getSkus().contains("appi_pa_reklama_dhe_monedha")) {
                //chek if not already inserted
                if (adsShared.getString("reklamat", "null").equalsIgnoreCase("null")) {
                    //update shared
                    adsShared.edit().putString("reklamat", "appi_pa_reklama_dhe_monedha").apply();
                    finish();
                    startActivity(getIntent());
                }
                //updateSharedPreference
                adsShared.edit().putString("reklamat", "appi_pa_reklama_dhe_monedha").apply();
            }else if (purchase.getSkus().contains("appi_pa_reklama")) {
                //chek if not already inserted
                if (adsShared.getString("reklamat", "null").equalsIgnoreCase("null")) {
                    //update shared
                    adsShared.edit().putString("reklamat", "appi_pa_reklama").apply();
                    finish();
                    startActivity(getIntent());
                }
                //updateSharedPreference
                adsShared.edit().putString("reklamat", "appi_pa_reklama").apply();
            }
        }
    }

}
