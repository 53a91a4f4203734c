/*
 * Robolectric tests for online lists stored in a FirebaseDatabase instance and in per-category
 * shared-preference slots. Helpers seed state in two ways: login writes the signed-in user, and
 * approve writes published lists. The tests then build the menu, add, browse and list screens,
 * click their views, and run the main looper with idle() so that database listeners fire. Results
 * are checked through toasts, view visibility, started intents, stored preferences and read(),
 * which fetches a path back from the database. Every step that touches the database is followed by
 * idle() before its result is asserted. Test data carries names ending in "5" because the database
 * is shared across tests.
 */
package com.melnolin.mesogjuhet.Shto_Fjal_Fjali_Biseda_Gramatik;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.melnolin.mesogjuhet.Bisedat.BisedatActivity;
import com.melnolin.mesogjuhet.Fjalite.FjaliteActivity;
import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.Gramatika.GramatikaActivity;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtActivity;
import com.melnolin.mesogjuhet.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Issue 5: online lists through the in-memory database. The database lives as long as the test
 * process, so every test uses its own users, titles and categories.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineListsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * getInstance() returns the default instance, the same object the screens under test reach
     * when they call it.
     */
    private final FirebaseDatabase db = FirebaseDatabase.getInstance();

    @Before
    public void setUp() {
        // Every media source gets a 100 ms duration and no preparation delay. Robolectric's
        // MediaPlayer shadow throws on a data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Runs the main-looper tasks that are due; read() and the tests depend on it before they look
     * at any database result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the signed-in user into CHAT_USER_DATA, where the username check also looks; with a
     * user stored, the add button goes straight to the add screen without the name dialog.
     */
    private void login(String username) {
        app.getSharedPreferences("CHAT_USER_DATA", MODE_PRIVATE).edit()
                .putString("username", username).putString("name", username).commit();
    }

    /**
     * The snapshot is passed out of the anonymous listener through a one-element array. If the
     * callback has not run by the time idle() returns, or onCancelled fires, the method returns
     * null.
     */
    private DataSnapshot read(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        db.getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    private static String json(Fjalet_Fjalit_objekt... rows) {
        // Gson turns the rows into a JSON array string, the form the screens store under "Array"
        // and in the slots.
        return new Gson().toJson(Arrays.asList(rows));
    }

    /** Publishes an approved list as the moderator would. */
    private void approve(String kategoria, String user, String titulli, long like, String array) {
        // Builds the published node at 111_Projekti_aproved/<category>/<user>___<title>; for
        // example approve("alfabeti", "mira5", "Ngjyrat", …) writes to
        // 111_Projekti_aproved/alfabeti/mira5___Ngjyrat. like is a long, which is why it is read
        // back as 5L.
        Map<String, Object> list = new HashMap<>();
        list.put("Array", array);
        list.put("titulli", titulli);
        list.put("like", like);
        db.getReference("111_Projekti_aproved/" + kategoria + "/" + user + "___" + titulli).setValue(list);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // This consumes the next started intent and fails unless it targets the expected class; if
        // nothing was started, intent is null and the call throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void type(Activity activity, int id, String text) {
        // The Activity overloads search from the window's decor view, so an id is found anywhere
        // in the screen.
        type(activity.getWindow().getDecorView(), id, text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Only the most recent toast is checked, so each assertion has to come right after the
        // action that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    // Job 1
    @Test
    public void newUsernameIsSavedAndOpensTheAddScreen() {
        FjaliteActivity menu = Robolectric.buildActivity(FjaliteActivity.class).setup().get();
        menu.findViewById(R.id.shtoni_fjali_onclick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.nameText, "Arta");
        type(dialog.getWindow().getDecorView(), R.id.usernameText, "Arta_Online5");
        dialog.findViewById(R.id.hyrButton).performClick();
        idle();

        // The typed username "Arta_Online5" is stored lowercased as "arta_online5", both locally
        // and as the roomID in the database.
        assertEquals("arta_online5", app.getSharedPreferences("CHAT_USER_DATA", MODE_PRIVATE).getString("username", null));
        assertFalse(dialog.isShowing());
        assertEquals("arta_online5", read("arta_online5/room/roomID").getValue());
        // Started from the sentences menu, the add screen gets the category "fjalit".
        assertEquals("fjalit", next(menu, Shto_Fjali_Fjal.class).getStringExtra("emri_kategoris"));
    }

    @Test
    public void usernameErrors() {
        // Seeds a roomName under the username, which makes that username count as taken.
        db.getReference("zana_e_zene5/room/roomName").setValue("zana");
        BisedatActivity menu = Robolectric.buildActivity(BisedatActivity.class).setup().get();
        menu.findViewById(R.id.shtoni_fjali_onclick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View loading = dialog.findViewById(R.id.newUserLoading);

        // Clicking with both fields empty is refused before any database work, so the loading view
        // never appears.
        dialog.findViewById(R.id.hyrButton).performClick();
        assertEquals(app.getString(R.string.filll_all_fields), toast());
        assertEquals(View.GONE, loading.getVisibility());

        type(dialog.getWindow().getDecorView(), R.id.nameText, "Zana");
        type(dialog.getWindow().getDecorView(), R.id.usernameText, "zana_e_zene5");
        dialog.findViewById(R.id.hyrButton).performClick();
        idle();
        assertEquals(app.getString(R.string.username_exists), toast());
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(dialog.isShowing());
        // A refused username leaves nothing stored locally and starts no screen.
        assertNull(app.getSharedPreferences("CHAT_USER_DATA", MODE_PRIVATE).getString("username", null));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    // Job 2
    @Test
    public void ownListIsPublishedAndFillsTheFirstFreeSlot() throws Exception {
        login("lena5");
        ActivityController<GramatikaActivity> menuController = Robolectric.buildActivity(GramatikaActivity.class).setup();
        GramatikaActivity menu = menuController.get();
        menu.findViewById(R.id.shtoni_fjali_onclick).performClick();
        Shto_Fjali_Fjal shto = Robolectric.buildActivity(Shto_Fjali_Fjal.class, next(menu, Shto_Fjali_Fjal.class)).setup().get();

        LinearLayout rreshtat = shto.findViewById(R.id.rreshtat);
        type(shto, R.id.titulli_listes, "Foljet");
        type(rreshtat.getChildAt(0), R.id.gj_a, "shkoj");
        type(rreshtat.getChildAt(0), R.id.gj_h, "ich gehe");
        // Two rows are added, making three. The second is filled, the third is deleted, and two
        // rows are left to save.
        shto.findViewById(R.id.shto_rresht).performClick();
        shto.findViewById(R.id.shto_rresht).performClick();
        type(rreshtat.getChildAt(1), R.id.gj_a, "vij");
        type(rreshtat.getChildAt(1), R.id.gj_h, "ich komme");
        rreshtat.getChildAt(2).findViewById(R.id.fshi_rreshtin).performClick();
        assertEquals(2, rreshtat.getChildCount());
        shto.findViewById(R.id.ruaj_listen).performClick();
        // The loading icon shows as soon as save is clicked, before idle() delivers the write.
        assertEquals(View.VISIBLE, shto.findViewById(R.id.loading_icon).getVisibility());
        idle();

        // The pending list is stored under 111_Projekti, not 111_Projekti_aproved, with 0 likes
        // and a key built from the user and the title.
        DataSnapshot list = read("111_Projekti/gramatika/lena5___Foljet");
        assertEquals("Foljet", list.child("titulli").getValue());
        assertEquals(0L, list.child("like").getValue());
        JSONArray array = new JSONArray((String) list.child("Array").getValue());
        assertEquals(2, array.length());
        JSONObject row = array.getJSONObject(1);
        // Fields left blank are stored as empty strings, so the row reads "vij|ich komme||".
        assertEquals("vij|ich komme||", row.getString("gj_a") + "|" + row.getString("gj_h") + "|" + row.getString("gj_a2") + "|" + row.getString("gj_h2"));
        assertTrue(shto.isFinishing());

        // Pausing and resuming the menu makes it show the new list in slot 1 and keep slot 2
        // hidden.
        menuController.pause().resume();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.relativ_1_add).getVisibility());
        assertEquals("Foljet", text(menu, R.id.text_1_add));
        assertEquals(View.GONE, menu.findViewById(R.id.relativ_2_add).getVisibility());
    }

    @Test
    public void addListErrors() {
        login("besa5");
        // A title already stored for this user in this category makes the same title count as
        // taken.
        db.getReference("111_Projekti/bisedat/besa5___Takimi/titulli").setValue("Takimi");
        Intent intent = new Intent(app, Shto_Fjali_Fjal.class).putExtra("emri_kategoris", "bisedat");
        Shto_Fjali_Fjal shto = Robolectric.buildActivity(Shto_Fjali_Fjal.class, intent).setup().get();
        View save = shto.findViewById(R.id.ruaj_listen);
        View rreshti = ((LinearLayout) shto.findViewById(R.id.rreshtat)).getChildAt(0);

        // The checks run in order: a missing title first, then a row that has only its first pair
        // (which a conversation list refuses), then a title that is already taken.
        save.performClick();
        assertEquals(app.getString(R.string.online_shkruani_titullin), toast());

        type(shto, R.id.titulli_listes, "Takimi");
        type(rreshti, R.id.gj_a, "Tung");
        type(rreshti, R.id.gj_h, "Hallo");
        save.performClick();
        assertEquals(app.getString(R.string.online_plotesoni_rreshtin), toast());

        type(rreshti, R.id.gj_a2, "Si je?");
        type(rreshti, R.id.gj_h2, "Wie geht's?");
        save.performClick();
        idle();
        assertEquals(app.getString(R.string.ky_titull_egziston), toast());
        // After a refusal the save button can be clicked again, the loading icon is hidden and the
        // screen stays open.
        assertTrue(save.isClickable());
        assertEquals(View.GONE, shto.findViewById(R.id.loading_icon).getVisibility());
        assertFalse(shto.isFinishing());
        // A refused title takes no local slot.
        assertNull(app.getSharedPreferences("bisedat_online", MODE_PRIVATE).getString("bisedat_online_1", null));

        // With all six slots holding "[]", the menu refuses to add and starts no screen.
        SharedPreferences.Editor slots = app.getSharedPreferences("bisedat_online", MODE_PRIVATE).edit();
        for (int i = 1; i <= 6; i++) slots.putString("bisedat_online_" + i, "[]");
        slots.commit();
        BisedatActivity menu = Robolectric.buildActivity(BisedatActivity.class).setup().get();
        menu.findViewById(R.id.shtoni_fjali_onclick).performClick();
        assertEquals(app.getString(R.string.nuk_mund_te_shtoni_fshini), toast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    // Job 3
    @Test
    public void slotOpensItsListAndDeleteRemovesIt() {
        // A slot n is two keys, "<prefs>_<n>" for the rows and "<prefs>_<n>_titulli" for the
        // title.
        app.getSharedPreferences("fjalit_online", MODE_PRIVATE).edit()
                .putString("fjalit_online_1", json(new Fjalet_Fjalit_objekt("Mirëdita", "Guten Tag", "", "")))
                .putString("fjalit_online_1_titulli", "Përshëndetje")
                .putString("fjalit_online_2", json(new Fjalet_Fjalit_objekt("po", "ja", "", "")))
                .putString("fjalit_online_2_titulli", "Fjalë të shkurtra")
                .commit();
        FjaliteActivity menu = Robolectric.buildActivity(FjaliteActivity.class).setup().get();
        assertEquals("Përshëndetje", text(menu, R.id.text_1_add));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.relativ_2_add).getVisibility());

        menu.findViewById(R.id.online_1_click).performClick();
        Intent intent = next(menu, ListaFjalive.class);
        assertEquals("online", intent.getStringExtra("shared_name"));
        // The list screen is given the slot's key name, not its rows, with shared_name "online".
        assertEquals("fjalit_online_1", intent.getStringExtra("fajlli"));
        ListaFjalive lista = Robolectric.buildActivity(ListaFjalive.class, intent).setup().get();
        ListView words = lista.findViewById(R.id.listaFjaleve);
        assertEquals(1, words.getAdapter().getCount());

        // Deleting slot 1 removes both of its keys and hides its row, and leaves slot 2 as it was.
        menu.findViewById(R.id.delete_1_add).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.relativ_1_add).getVisibility());
        SharedPreferences slots = app.getSharedPreferences("fjalit_online", MODE_PRIVATE);
        assertNull(slots.getString("fjalit_online_1", null));
        assertNull(slots.getString("fjalit_online_1_titulli", null));
        assertEquals("Fjalë të shkurtra", slots.getString("fjalit_online_2_titulli", null));
    }

    // Job 4
    @Test
    public void browseApprovedListsMostLikedFirstTenAtATime() throws Exception {
        String array = json(new Fjalet_Fjalit_objekt("një", "eins", "", ""));
        // Eleven lists with 0 to 10 likes plus mira5's list with 3 likes make twelve published
        // lists in this category.
        for (int i = 0; i <= 10; i++) approve("alfabeti", "user" + i, "Lista " + i, i, array);
        approve("alfabeti", "mira5", "Ngjyrat", 3, array);
        login("mira5");
        NumratDitetMuajtActivity menu = Robolectric.buildActivity(NumratDitetMuajtActivity.class).setup().get();
        menu.findViewById(R.id.kerko_fjal_tjera_onclick).performClick();
        Kerko_Fjali_Fjal kerko = Robolectric.buildActivity(Kerko_Fjali_Fjal.class, next(menu, Kerko_Fjali_Fjal.class)).setup().get();
        idle();

        ListView lv = kerko.findViewById(R.id.listview);
        // The first page holds ten lists, most liked first, so it starts with "Lista 10" by user10
        // with 10 likes. Its delete control (lista_ime) is hidden because the list belongs to
        // another user.
        assertEquals(10, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("Lista 10|user10|10", text(first, R.id.titulli_kategoris) + "|" + text(first, R.id.krijuesi_kategoris) + "|" + text(first, R.id.nr_likev));
        assertEquals(View.GONE, first.findViewById(R.id.lista_ime).getVisibility());

        // "More" loads the two lists that are left, which makes twelve.
        kerko.findViewById(R.id.more_onclick).performClick();
        idle();
        assertEquals(12, lv.getAdapter().getCount());

        ((TextInputLayout) kerko.findViewById(R.id.kategoria_edittext)).getEditText().setText("ngjyr");
        kerko.findViewById(R.id.kerko_onclick).performClick();
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        View own = lv.getAdapter().getView(0, null, lv);
        assertEquals("Ngjyrat", text(own, R.id.titulli_kategoris));
        assertEquals(View.VISIBLE, own.findViewById(R.id.lista_ime).getVisibility());

        // Confirming the dialog removes the node from the database and hides the row's open
        // control.
        own.findViewById(R.id.lista_ime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.po_button).performClick();
        idle();
        assertFalse(read("111_Projekti_aproved/alfabeti/mira5___Ngjyrat").exists());
        assertEquals(View.GONE, own.findViewById(R.id.kategori_klik).getVisibility());

        approve("alfabeti", "user11", "E re", 50, array);
        // No swipe gesture is made: the refresh listener is read from SwipeRefreshLayout's private
        // mListener and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(kerko.findViewById(R.id.swipe_container))).onRefresh();
        idle();
        // After the refresh there are eleven lists by other users plus the new one, twelve in all
        // since mira5's list is gone, and the new list with 50 likes comes first.
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals("E re", text(lv.getAdapter().getView(0, null, lv), R.id.titulli_kategoris));
    }

    @Test
    public void emptyCategoryKeepsSearchAndMoreAlive() {
        // This category has no published lists in any test, so the screen shows the nothing-found
        // toast.
        GramatikaActivity menu = Robolectric.buildActivity(GramatikaActivity.class).setup().get();
        menu.findViewById(R.id.kerko_fjal_tjera_onclick).performClick();
        Kerko_Fjali_Fjal kerko = Robolectric.buildActivity(Kerko_Fjali_Fjal.class, next(menu, Kerko_Fjali_Fjal.class)).setup().get();
        idle();
        assertEquals(app.getString(R.string.nuk_ka_asnje_list), toast());

        View more = kerko.findViewById(R.id.more_onclick);
        View search = kerko.findViewById(R.id.kerko_onclick);
        // More and search are clicked on an empty result, and both must stay clickable with the
        // loading icon hidden.
        more.performClick();
        search.performClick();
        idle();
        assertTrue(more.isClickable());
        assertTrue(search.isClickable());
        assertEquals(View.GONE, kerko.findViewById(R.id.loading_icon).getVisibility());
    }

    // Job 5
    @Test
    public void openOnlineListLikeOnceAndSave() throws Exception {
        // A published conversation list with 4 likes and two rows that have all four fields.
        approve("bisedat", "dritoni5", "Në kafe", 4, json(
                new Fjalet_Fjalit_objekt("Një kafe, ju lutem", "Einen Kaffee, bitte", "Me qumësht?", "Mit Milch?"),
                new Fjalet_Fjalit_objekt("Sa kushton?", "Was kostet das?", "Dy euro", "Zwei Euro")));
        login("gent5");
        // Slot 1 is taken, so saving from the online list has to go to slot 2.
        app.getSharedPreferences("bisedat_online", MODE_PRIVATE).edit().putString("bisedat_online_1", "[]").commit();
        BisedatActivity menu = Robolectric.buildActivity(BisedatActivity.class).setup().get();
        menu.findViewById(R.id.kerko_fjal_tjera_onclick).performClick();
        Kerko_Fjali_Fjal kerko = Robolectric.buildActivity(Kerko_Fjali_Fjal.class, next(menu, Kerko_Fjali_Fjal.class)).setup().get();
        idle();
        ListView rows = kerko.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.kategori_klik).performClick();
        Intent open = next(kerko, Kategoria_online.class);

        Kategoria_online lista = Robolectric.buildActivity(Kategoria_online.class, open).setup().get();
        idle();
        assertEquals("Në kafe", text(lista, R.id.titulli));
        assertEquals("4", text(lista, R.id.nr_likev));
        ListView lv = lista.findViewById(R.id.listview);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Was kostet das?|Zwei Euro", text(row, R.id.ger_w) + "|" + text(row, R.id.ger_w2));
        // The second sound button of the second row speaks its gj_h2 value, "Zwei Euro".
        row.findViewById(R.id.soundButton2).performClick();
        assertEquals("Zwei Euro", shadowOf(lista.online_method.method_called.getText_speach()).getLastSpokenText());

        // The first like raises the count from 4 to 5. A second like, on this screen or on a new
        // screen for the same list, is refused, and the database keeps 5.
        lista.findViewById(R.id.like_button).performClick();
        idle();
        assertEquals("5", text(lista, R.id.nr_likev));
        lista.findViewById(R.id.like_button).performClick();
        idle();
        assertEquals(app.getString(R.string.keni_pelqyer_njeher), toast());
        Kategoria_online again = Robolectric.buildActivity(Kategoria_online.class, open).setup().get();
        idle();
        again.findViewById(R.id.like_button).performClick();
        idle();
        assertEquals(app.getString(R.string.keni_pelqyer_njeher), toast());
        assertEquals(5L, read("111_Projekti_aproved/bisedat/dritoni5___Në kafe/like").getValue());

        // Saving writes the title and every field of the rows into the first free slot, then
        // closes the screen.
        lista.findViewById(R.id.ruaj_button).performClick();
        assertEquals(app.getString(R.string.ju_ruat_listen), toast());
        SharedPreferences slots = app.getSharedPreferences("bisedat_online", MODE_PRIVATE);
        assertEquals("Në kafe", slots.getString("bisedat_online_2_titulli", null));
        assertEquals("Mit Milch?", new JSONArray(slots.getString("bisedat_online_2", null)).getJSONObject(0).getString("gj_h2"));
        assertTrue(lista.isFinishing());
    }
}
