/*
 * Robolectric tests of the MainDesign home screen. A test starts it with start, which builds and
 * sets up the activity and then runs the main looper's due tasks. click likewise runs due tasks
 * after each tap, so dialogs, toasts and started intents are in place before the assertions. The
 * tests cover the group toggles and card targets, the daily coin kept in the "my_money"
 * preferences, the side menu, the four header tabs, back confirmation, and purchase results passed
 * straight to onPurchasesUpdated. Within one test, preferences persist across repeated calls to
 * start, and dailyCoinOncePerDay depends on that.
 */
package com.melnolin.mesogjuhet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.melnolin.mesogjuhet.Bisedat.BisedatActivity;
import com.melnolin.mesogjuhet.ChatSystem.CreateRoom;
import com.melnolin.mesogjuhet.Fjalite.FjaliteActivity;
import com.melnolin.mesogjuhet.FotoDetect.Foto_detect_kategory;
import com.melnolin.mesogjuhet.Gramatika.GramatikaActivity;
import com.melnolin.mesogjuhet.IlustrimeFoto.IlustrimeFoto_kategory;
import com.melnolin.mesogjuhet.Krijo_tregimin.Krijo_tregimin_kategory;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtActivity;
import com.melnolin.mesogjuhet.Praktiko_te_lexuarit.PraktikoTeLexuaritActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.BisedaTeRuajturaActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.FjaliteTeRuajturatActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.GramatikaTeRuajturatActivity;
import com.melnolin.mesogjuhet.Te_Ruajturat.NumratDitetMuajtTeruajturayActivity;
import com.melnolin.mesogjuhet.Testet.Testet_Kategorit;
import com.melnolin.mesogjuhet.Translator.FirebaseTranslator;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainDesignTest {

    /**
     * idle with Duration.ZERO runs only tasks already due on the paused main looper, so work
     * posted during setup has run before a test reads views or preferences.
     */
    private static MainDesign start() {
        MainDesign activity = Robolectric.buildActivity(MainDesign.class).setup().get();
        idle(Duration.ZERO);
        return activity;
    }

    /**
     * idleFor advances the main looper's clock by the given duration and runs every task that
     * falls due within it.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(Duration.ZERO);
    }

    /**
     * getNextStartedActivity removes the intent from the recorded queue, so each call returns the
     * next unread one and null when none is left.
     */
    private static String nextUri(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * Returns the drawable resource id the image was loaded from, so icons can be compared against
     * R.drawable ids.
     */
    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // Job 2: each group shows its container and hides the others, a second tap restores them; every
    // card opens its screen at once (no ad is loaded) and that screen starts.
    @Test
    public void groupsToggleAndEveryCardOpensItsScreen() {
        MainDesign activity = start();
        // Each pair holds a group's button and the container that button reveals.
        int[][] groups = {{R.id.kategoriteButtonHome, R.id.kategoriteContainer}, {R.id.testetButtonHome, R.id.testsContainer},
                {R.id.teruajturatButtonHome, R.id.teruajturatContainer}};
        for (int[] group : groups) {
            // The first tap shows the container, makes the challenge button INVISIBLE so it keeps
            // its space, and removes the translator container with GONE.
            click(activity, group[0]);
            assertEquals(View.VISIBLE, activity.findViewById(group[1]).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.sfidoButtonHome).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.translateContainerMain).getVisibility());
            click(activity, group[0]);
            // The test advances 200 ms of looper time after the second tap before it asserts the
            // restored state.
            idle(Duration.ofMillis(200));
            assertEquals(View.GONE, activity.findViewById(group[1]).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.sfidoButtonHome).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.translateContainerMain).getVisibility());
        }

        // Fifteen pairs, each mapping a card id to the activity class its click must start.
        Object[][] cards = {
                {R.id.fjaliteButtonHome, FjaliteActivity.class}, {R.id.alfabetiButtonHome, NumratDitetMuajtActivity.class},
                {R.id.gramatikaButtonHome, GramatikaActivity.class}, {R.id.bisedatButtonHome, BisedatActivity.class},
                {R.id.ilustrimeButtonHome, IlustrimeFoto_kategory.class}, {R.id.praktitkoButton, PraktikoTeLexuaritActivity.class},
                {R.id.testoNjohuriteButton, Testet_Kategorit.class}, {R.id.tregimeButtonHome, Krijo_tregimin_kategory.class},
                {R.id.fjaliteTeruajturatButton, FjaliteTeRuajturatActivity.class}, {R.id.bisedatTeruajturatButton, BisedaTeRuajturaActivity.class},
                {R.id.gramatikaTeruajturatButton, GramatikaTeRuajturatActivity.class},
                {R.id.numratTeruajturatButton, NumratDitetMuajtTeruajturayActivity.class},
                {R.id.gjej_ikonen_onclick, Foto_detect_kategory.class}, {R.id.sfidoButtonHome, CreateRoom.class},
                {R.id.translateContainerMain, FirebaseTranslator.class}};
        // No delay is idled between the click and the check, so the card must start its screen at
        // once. The started intent is then used to build that screen. One second of looper time
        // lets the screen's posted work run, so a crash there fails the test.
        for (Object[] card : cards) {
            click(activity, (Integer) card[0]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) card[1]).getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked") Class<? extends Activity> screen = (Class<? extends Activity>) card[1];
            Robolectric.buildActivity(screen, next).setup();
            idle(Duration.ofSeconds(1));
        }
    }

    // Job 3: the first start of a day adds one coin, a second start that day adds none.
    @Test
    public void dailyCoinOncePerDay() {
        // The first start of the test credits one coin under the "money" key, read here with a
        // default of 0.
        SharedPreferences money = start().getSharedPreferences("my_money", Context.MODE_PRIVATE);
        assertEquals(1, money.getInt("money", 0));
        // A second start on the same day leaves the balance at 1.
        start();
        assertEquals(1, money.getInt("money", 0));
        // Storing an older stamp under "money_date" makes the next start count as a new day, so it
        // adds a second coin.
        money.edit().putString("money_date", "01/01/2000").apply();
        start();
        assertEquals(2, money.getInt("money", 0));
    }

    // Job 4: the side menu slides in and out and each of its seven cards does its job.
    @Test
    public void sideMenuCards() {
        MainDesign activity = start();
        View share = activity.findViewById(R.id.share_card);
        // One second of looper time follows each menu_open tap. After the first tap the share card
        // is visible with no X offset. After the second it sits convertToDp(250) to the side.
        click(activity, R.id.menu_open);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(0f, share.getTranslationX(), 0.1f);
        click(activity, R.id.menu_open);
        idle(Duration.ofSeconds(1));
        assertEquals(activity.method_called.convertToDp(250), share.getTranslationX(), 0.1f);

        // Share starts a chooser whose wrapped intent carries the share_body_url string as its
        // text.
        click(activity, R.id.share_card);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_body_url), shared.getStringExtra(Intent.EXTRA_TEXT));
        // Rate opens the store details page for this app's own package name.
        click(activity, R.id.rate_app);
        assertEquals("market://details?id=" + activity.getPackageName(), nextUri(activity));
        click(activity, R.id.more_app);
        assertTrue(nextUri(activity).startsWith("market://search"));
        click(activity, R.id.privacy_policy_app);
        assertTrue(nextUri(activity).startsWith("https://"));

        // Sending empty feedback shows the shkruani_diqka toast. After text is typed, send starts
        // an ACTION_SENDTO intent whose mailto address comes from the feadback_email string.
        click(activity, R.id.feedback_app);
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.send_button).performClick();
        assertEquals(activity.getString(R.string.shkruani_diqka), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("Shumë mirë");
        feedback.findViewById(R.id.send_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + activity.getString(R.string.feadback_email)));

        click(activity, R.id.apptjeter_app);
        // In the other-apps dialog only the store link is visible; clicking it opens the
        // play_store_url string.
        Dialog apps = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, apps.findViewById(R.id.play_store).getVisibility());
        assertEquals(View.GONE, apps.findViewById(R.id.facebook_group).getVisibility());  // url "ska"
        assertEquals(View.GONE, apps.findViewById(R.id.facebook_page).getVisibility());
        apps.findViewById(R.id.play_store).performClick();
        assertEquals(activity.getString(R.string.play_store_url), nextUri(activity));

        // Each tap on the sound toggle flips the "tingulli" preference between "deactiv" and
        // "activ", and the icon follows it, starting from tingulli_on.
        SharedPreferences sound = activity.getSharedPreferences("Tingulli", Context.MODE_PRIVATE);
        ImageView soundIcon = activity.findViewById(R.id.tingulli_image);
        assertEquals(R.drawable.tingulli_on, iconOf(soundIcon));
        click(activity, R.id.tingulli_click);
        assertEquals("deactiv", sound.getString("tingulli", ""));
        assertEquals(R.drawable.tingulli_off, iconOf(soundIcon));
        click(activity, R.id.tingulli_click);
        assertEquals("activ", sound.getString("tingulli", ""));
        assertEquals(R.drawable.tingulli_on, iconOf(soundIcon));
    }

    // Job 5: the four header tabs.
    @Test
    public void headerTabs() {
        MainDesign activity = start();
        TabLayout tabs = activity.findViewById(R.id.headerTab);
        // The icons keep their own colours (notifications on and off differ) and the labels show as written.
        assertNull(tabs.getTabIconTint());
        TabLayout.TabView firstTab = tabs.getTabAt(0).view;
        // Any TextView inside the first tab's view must not be set to all caps.
        for (int i = 0; i < firstTab.getChildCount(); i++) {
            if (firstTab.getChildAt(i) instanceof TextView) {
                assertFalse(((TextView) firstTab.getChildAt(i)).isAllCaps());
            }
        }

        // Tab 0 opens the remove-ads dialog. Tapping both of its buttons with no billing
        // connection must start no activity and leave "reklamat" unset.
        tabs.getTabAt(0).select();
        Dialog removeAds = ShadowDialog.getLatestDialog();
        removeAds.findViewById(R.id.noadsButton).performClick();
        removeAds.findViewById(R.id.infiniteMoneyButton).performClick();
        idle(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());  // no store here: nothing is bought
        assertNull(activity.getSharedPreferences("REMOVE_ADS", Context.MODE_PRIVATE).getString("reklamat", null));

        // Tab 1 shows the balance "1" from the daily coin. After the combined product is written
        // into "reklamat", reopening it shows the infinite icon and hides linear1 and the count.
        tabs.getTabAt(1).select();
        Dialog coins = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) coins.findViewById(R.id.moneyText)).getText().toString());
        assertEquals(View.VISIBLE, coins.findViewById(R.id.video_click_revard).getVisibility());
        assertEquals(View.GONE, coins.findViewById(R.id.infiniteIcon).getVisibility());
        activity.getSharedPreferences("REMOVE_ADS", Context.MODE_PRIVATE).edit().putString("reklamat", "appi_pa_reklama_dhe_monedha").apply();
        tabs.getTabAt(1).select();
        coins = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, coins.findViewById(R.id.infiniteIcon).getVisibility());
        assertEquals(View.GONE, coins.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, coins.findViewById(R.id.moneyText).getVisibility());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // With the music stream at 3, selecting tab 2 must leave it at 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        tabs.getTabAt(2).select();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        SharedPreferences notifications = activity.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // From no stored value, the first select of tab 3 stores "off", shows the off toast and
        // icon, and unsubscribes from OneSignal. The second select stores "on" and subscribes
        // again.
        tabs.getTabAt(3).select();
        assertEquals("off", notifications.getString("notifications_on_off", ""));
        assertEquals(activity.getString(R.string.ndaluat_njoftimet), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.notification_off, shadowOf(tabs.getTabAt(3).getIcon()).getCreatedFromResId());
        assertFalse(OneSignal.isSubscribed());
        tabs.getTabAt(3).select();
        assertEquals("on", notifications.getString("notifications_on_off", ""));
        assertTrue(OneSignal.isSubscribed());
        assertEquals(activity.getString(R.string.lejuat_njoftimet), ShadowToast.getTextOfLatestToast());

        // With system notifications disabled for the app, tab 3 shows the allow_notifications
        // dialog instead. Its po button opens the app-details settings page for this package.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tabs.getTabAt(3).select();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.allow_notifications), ((TextView) settings.findViewById(R.id.text)).getText().toString());
        settings.findViewById(R.id.po_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), next.getData());
    }

    // Job 6: back asks first; jo stays, po finishes.
    @Test
    public void backAsksBeforeLeaving() {
        MainDesign activity = start();
        // Back shows the deshironi_te_largoheni dialog. jo only dismisses it, and a later back
        // followed by po finishes the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.deshironi_te_largoheni), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.jo_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.po_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds a Purchase from JSON whose productId is the given sku and whose purchase token is
     * "token-" followed by the sku.
     */
    private static Purchase purchase(String sku) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.melnolin.mesogjuhet\",\"productId\":\"" + sku
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false}", "signature");
    }

    // Job 7: with no store the app stays unpaid; purchases that the test makes credit coins or remove ads.
    @Test
    public void purchasesComeOnlyFromTheStore() throws Exception {
        MainDesign activity = start();
        SharedPreferences money = activity.getSharedPreferences("my_money", Context.MODE_PRIVATE);
        SharedPreferences ads = activity.getSharedPreferences("REMOVE_ADS", Context.MODE_PRIVATE);
        assertNull(ads.getString("reklamat", null));
        assertEquals(1, money.getInt("money", 0));

        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // An OK result for 120_monedha raises the balance from 1 to 121. A USER_CANCELED result
        // with a null list then changes nothing.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase("120_monedha")));
        assertEquals(121, money.getInt("money", 0));
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(121, money.getInt("money", 0));

        // Buying appi_pa_reklama stores that id in "reklamat", finishes the activity and starts
        // MainDesign again.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase("appi_pa_reklama")));
        assertEquals("appi_pa_reklama", ads.getString("reklamat", null));
        assertTrue(activity.isFinishing());  // restarts itself without ads
        assertEquals(MainDesign.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
