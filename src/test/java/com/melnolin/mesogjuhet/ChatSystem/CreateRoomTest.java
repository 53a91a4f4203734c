/*
 * Drives the CreateRoom screen under Robolectric, with the in-memory database and
 * SharedPreferences holding the device's user, coins, friends and slider flag. Each test starts
 * from an emptied database and a slider already marked seen. It then seeds preferences and
 * database paths and builds the screen with start(). It clicks views and drains the main looper
 * before checking toasts, dialogs, started intents, preferences and database values. login() and
 * start() are public and static so OnlineUsersTest can build its screen the same way.
 */
package com.melnolin.mesogjuhet.ChatSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnolin.mesogjuhet.ChatSystem.Rooms.TestCategories;
import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The challenge hub: help slider, username, my room, search, friends, coins and presence. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoomTest {

    /**
     * The application context whose SharedPreferences both the test and the activity read, so a
     * value written here is what the screen sees when it is built.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The database lives for the whole process, so without this the data and listeners of an
        // earlier test's screens would still be there and could fire into this one.
        Db.reset();
        // Marks the help slider as seen so it does not open on start and become the latest dialog;
        // the first-visit test clears this flag again.
        app.getSharedPreferences("Slideri_info", Context.MODE_PRIVATE).edit().putString("slider_info", "e_shikuar").apply();
    }

    /**
     * Seeds a logged-in user the way the screen reads one: username and display name "Name " +
     * username in CHAT_USER_DATA, the coin balance in my_money, and the user's own room under
     * username/room with roomID equal to the username. For example login(app, "ana", 2) gives ana
     * 2 coins and a room named "Name ana". Each Db.set idles, so the room exists before the screen
     * is built.
     */
    public static void login(Context app, String username, int money) {
        app.getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("name", "Name " + username).apply();
        app.getSharedPreferences("my_money", Context.MODE_PRIVATE).edit().putInt("money", money).apply();
        Db.set(username + "/room/roomID", username);
        Db.set(username + "/room/roomName", "Name " + username);
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets the
     * database reads started there deliver before the test looks at any view.
     */
    public static CreateRoom start() {
        CreateRoom activity = Robolectric.buildActivity(CreateRoom.class).setup().get();
        Db.idle();
        return activity;
    }

    /**
     * Types the text, taps search and idles so the asynchronous room lookup has answered;
     * afterwards either the rooms adapter or the latest toast holds the result.
     */
    private static void searchRoom(CreateRoom activity, String text) {
        ((EditText) activity.findViewById(R.id.kerkoText)).setText(text);
        activity.findViewById(R.id.kerko).performClick();
        Db.idle();
    }

    /**
     * Reads the text of the TextView with this id under root; a view of another type would fail
     * the cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstVisitShowsTheHelpSliderThenBannerAndCoins() {
        // Removing the flag makes this a first visit, so start() opens the slider.
        app.getSharedPreferences("Slideri_info", Context.MODE_PRIVATE).edit().clear().apply();
        app.getSharedPreferences("my_money", Context.MODE_PRIVATE).edit().putInt("money", 7).apply();
        CreateRoom activity = start();

        // The slider is the only dialog opened during start, so it is the latest one.
        Dialog slider = ShadowDialog.getLatestDialog();
        assertTrue(slider.isShowing());
        assertEquals(app.getString(R.string.sider_challange_1), text(slider.getWindow().getDecorView(), R.id.text_slide));
        // The arrows are drawn dark on the slider's white.
        for (int arrow : new int[]{R.id.back_button, R.id.next_button}) {
            assertTrue(android.graphics.Color.luminance(
                    ((android.widget.ImageView) slider.findViewById(arrow)).getImageTintList().getDefaultColor()) < 0.3f);
        }
        // Two taps on next go from slide 1 to slide 3, the last one, where the next arrow is
        // hidden; one tap on back then returns to slide 2.
        slider.findViewById(R.id.next_button).performClick();
        slider.findViewById(R.id.next_button).performClick();
        assertEquals(app.getString(R.string.sider_challange_3), text(slider.getWindow().getDecorView(), R.id.text_slide));
        assertEquals(View.GONE, slider.findViewById(R.id.next_button).getVisibility());
        slider.findViewById(R.id.back_button).performClick();
        assertEquals(app.getString(R.string.sider_challange_2), text(slider.getWindow().getDecorView(), R.id.text_slide));
        slider.findViewById(R.id.closeTestsPopup).performClick();
        assertFalse(slider.isShowing());

        // The balance of 7 stored before start is shown as text.
        assertEquals("7", text(activity.getWindow().getDecorView(), R.id.my_money_num));
        // The ad container already holds a child view when start() returns.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adView)).getChildCount() > 0);

        // Seen once: not again by itself, but again from info_slide.
        CreateRoom second = start();
        // The second screen opened no dialog of its own, because the slider now counts as seen.
        assertSame(slider, ShadowDialog.getLatestDialog());
        second.findViewById(R.id.info_slide).performClick();
        // info_slide opens a new slider dialog rather than reshowing the one closed above.
        assertTrue(ShadowDialog.getLatestDialog() != slider && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void createsAndDeletesTheUsername() {
        // bob already exists in the database through his status, so the username bob is taken.
        Db.set("bob/status", "online");
        CreateRoom activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createUser).getVisibility());

        activity.findViewById(R.id.createUser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameText);
        EditText user = dialog.findViewById(R.id.usernameText);
        View ok = dialog.findViewById(R.id.hyrButton);

        // With both fields empty the screen refuses with a toast before any lookup.
        ok.performClick();
        Db.idle();
        assertEquals(app.getString(R.string.filll_all_fields), ShadowToast.getTextOfLatestToast());

        name.setText("Ana");
        // The typed "Bob" is refused against the existing bob, so the check does not depend on
        // case; the dialog stays open for another try.
        user.setText("Bob");
        ok.performClick();
        Db.idle();
        assertEquals(app.getString(R.string.username_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        user.setText("an a");   // the space filter is on the field from the start
        assertEquals("ana", user.getText().toString());
        // A free name closes the dialog, stores the username locally, marks the user online and
        // creates the room with roomID = "ana" and roomName = the name typed, "Ana".
        ok.performClick();
        Db.idle();
        assertFalse(dialog.isShowing());
        assertEquals("ana", app.getSharedPreferences("CHAT_USER_DATA", 0).getString("username", ""));
        assertEquals("online", Db.get("ana/status"));
        assertEquals("ana", Db.get("ana/room/roomID"));
        assertEquals("Ana", Db.get("ana/room/roomName"));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.welcome_message).endsWith("ana"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myRoomButton).getVisibility());

        // Deleting asks for confirmation first; po_button confirms it.
        activity.findViewById(R.id.fshijUser).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.you_want_to_delete_user), text(confirm.getWindow().getDecorView(), R.id.text));
        confirm.findViewById(R.id.po_button).performClick();
        Db.idle();
        // Confirming empties the stored username and removes the whole ana node, so the screen
        // falls back to showing createUser and hides the room button.
        assertEquals("", app.getSharedPreferences("CHAT_USER_DATA", 0).getString("username", ""));
        assertNull(Db.get("ana"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.createUser).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.myRoomButton).getVisibility());
    }

    @Test
    public void myRoomCostsOneCoinAndSharesTheId() {
        // ana has 0 coins, and her room exists from login().
        login(app, "ana", 0);
        CreateRoom activity = start();
        View myRoom = activity.findViewById(R.id.myRoomButton);
        assertEquals(View.VISIBLE, myRoom.getVisibility());
        assertEquals("Name ana", text(myRoom, R.id.roomName));

        // No coins: refused, and the coins dialog opens.
        myRoom.performClick();
        assertEquals(app.getString(R.string.nuk_keni_monedha_mjaftueshem), ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.coin_60_click));
        // A failed coins check starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With 2 coins one tap opens the room and leaves 2 - 1 = 1, which the balance view shows
        // at once.
        app.getSharedPreferences("my_money", 0).edit().putInt("money", 2).apply();
        myRoom.performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestCategories.class.getName(), room.getComponent().getClassName());
        assertEquals("ana", room.getStringExtra("room_id"));
        assertEquals(1, app.getSharedPreferences("my_money", 0).getInt("money", 0));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.my_money_num));

        // dergoId shares the room id through a chooser that wraps a text intent whose EXTRA_TEXT
        // is the id.
        activity.findViewById(R.id.dergoId).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ana", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void findsAFriendsRoomByUsername() {
        login(app, "ana", 0);
        // Besides ana's own room only bob's exists, so "Bob" finds exactly one row; the lookup
        // matches the username regardless of case.
        Db.set("bob/room/roomID", "bob");
        Db.set("bob/room/roomName", "Bob");
        CreateRoom activity = start();
        ListView rooms = activity.findViewById(R.id.rooms);

        searchRoom(activity, "Bob");
        assertEquals(1, rooms.getAdapter().getCount());
        View row = rooms.getAdapter().getView(0, null, rooms);
        assertEquals("Bob", text(row, R.id.roomName));
        // Entering a friend's room stores him in Frend_List as roomName + "-" + roomID + ",",
        // which for this one friend gives "Bob-bob,".
        row.findViewById(R.id.buttonButton).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestCategories.class.getName(), room.getComponent().getClassName());
        assertEquals("bob", room.getStringExtra("room_id"));
        assertEquals(0, app.getSharedPreferences("my_money", 0).getInt("money", 0)); // a friend's room is free
        assertEquals("Bob-bob,", app.getSharedPreferences("Frend_List", 0).getString("frend_list", ""));

        // An unknown username shows the not-found toast.
        searchRoom(activity, "nobody");
        assertEquals(app.getString(R.string.room_not_found), ShadowToast.getTextOfLatestToast());

        // Searching one's own username is refused with a toast of its own instead of being listed.
        searchRoom(activity, "Ana");
        assertEquals(app.getString(R.string.can_not_search_your_room), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendWhoseRoomNameHasADashAndACommaIsKept() {
        login(app, "ana", 0);
        Db.set("bob/room/roomID", "bob");
        // The room name itself holds the "-" and "," used as separators in the stored friend list,
        // so reading it back must still give one friend whose click opens room bob.
        Db.set("bob/room/roomName", "Anna-Maria, Jr");
        CreateRoom activity = start();
        searchRoom(activity, "bob ");   // a trailing space still finds it
        ListView rooms = activity.findViewById(R.id.rooms);
        rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.buttonButton).performClick();

        CreateRoom again = start();                                          // the friend is read back
        ListView friends = again.findViewById(R.id.lista_shokeve);
        // Exactly one friend, so the name was not split at its dash or comma.
        assertEquals(1, friends.getAdapter().getCount());
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.frend_click).performClick();
        assertEquals("bob", shadowOf(again).getNextStartedActivity().getStringExtra("room_id"));
    }

    @Test
    public void loginNameWithASlashStaysOneUser() {
        // The Login screen is checked here as well: the slash in "an/a" must not make a nested
        // path, so the name is stored as "ana", both as an empty-valued entry under users and in
        // user_data.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("an/a");
        login.findViewById(R.id.login).performClick();
        Db.idle();
        assertEquals("", Db.get("users/ana"));
        assertEquals("ana", app.getSharedPreferences("user_data", 0).getString("user_name", ""));
    }

    @Test
    public void friendsListOpensAndDeletesFriends() {
        login(app, "ana", 0);
        // With no Frend_List stored, the friends button only shows a toast.
        CreateRoom empty = start();
        empty.findViewById(R.id.shoket_button).performClick();
        assertEquals(app.getString(R.string.nuk_keni_ende_shok), ShadowToast.getTextOfLatestToast());

        // Two friends in the stored format; a second screen is built after seeding so it loads
        // this string.
        app.getSharedPreferences("Frend_List", 0).edit().putString("frend_list", "Bob-bob,Cen-cen,").apply();
        CreateRoom activity = start();
        activity.findViewById(R.id.shoket_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frendlist_menu).getVisibility());
        ListView list = activity.findViewById(R.id.lista_shokeve);
        assertEquals(2, list.getAdapter().getCount());

        View bob = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", text(bob, R.id.emri_shokit));
        bob.findViewById(R.id.frend_click).performClick();
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestCategories.class.getName(), room.getComponent().getClassName());
        assertEquals("bob", room.getStringExtra("room_id"));

        // Deleting the first row rewrites the stored string without "Bob-bob," and shrinks the
        // adapter from 2 rows to 1.
        bob.findViewById(R.id.delete_frend).performClick();
        assertEquals("Cen-cen,", app.getSharedPreferences("Frend_List", 0).getString("frend_list", ""));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void onlineUsersButtonListsOthersWhoAreOnline() {
        // Only other users whose status is "online" are listed: ana herself and the offline cen
        // are left out.
        login(app, "ana", 0);
        Db.set("bob/status", "online");
        Db.set("cen/status", "offline");
        CreateRoom activity = start();
        activity.findViewById(R.id.onlineFloatingButton).performClick();
        Db.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onlineUserContainer).getVisibility());
        ListView list = activity.findViewById(R.id.onlineUsersList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", text(list.getAdapter().getView(0, null, list), R.id.online_username));
        assertEquals(View.GONE, activity.findViewById(R.id.noOnlineUsers).getVisibility());

        // The list follows status changes live: once bob goes offline the empty-state view shows
        // without another click.
        Db.set("bob/status", "offline");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noOnlineUsers).getVisibility());
    }

    @Test
    public void presenceFollowsTheScreen() {
        login(app, "ana", 0);
        // A pending invitation for ana, used to check that destroying the screen removes it.
        Db.set("ana/room/invitation/by_user", "bob");
        ActivityController<CreateRoom> controller = Robolectric.buildActivity(CreateRoom.class).setup();
        Db.idle();
        assertEquals("online", Db.get("ana/status"));
        // Pause writes offline and resume writes online again; only after destroy is the
        // invitation node removed as well.
        controller.pause();
        Db.idle();
        assertEquals("offline", Db.get("ana/status"));
        controller.resume();
        Db.idle();
        assertEquals("online", Db.get("ana/status"));
        controller.pause().stop().destroy();
        Db.idle();
        assertEquals("offline", Db.get("ana/status"));
        assertNull(Db.get("ana/room/invitation"));
    }

    @Test
    public void coinsDialogShowsTheBalanceAndStaysUnpaid() {
        // ana has 3 coins; the dialog shows that balance, and tapping the 60-coin option leaves
        // the stored balance at 3.
        login(app, "ana", 3);
        CreateRoom activity = start();
        activity.findViewById(R.id.my_money).performClick();
        Dialog coins = ShadowDialog.getLatestDialog();
        assertTrue(coins.isShowing());
        assertEquals("3", text(coins.getWindow().getDecorView(), R.id.moneyText));
        coins.findViewById(R.id.coin_60_click).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, app.getSharedPreferences("my_money", 0).getInt("money", 0));
    }

    @Test
    public void infiniteCoinsShowAndOpenMyRoomFree() {
        login(app, "ana", 0);
        // With this REMOVE_ADS value the screen shows the infinite icons in place of the coin
        // count.
        app.getSharedPreferences("REMOVE_ADS", 0).edit().putString("reklamat", "appi_pa_reklama_dhe_monedha").apply();
        CreateRoom activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infiniteIconRoom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_money_num).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infiniteIconRoom_admin).getVisibility());
        // Loading my room keeps the paid flag.
        assertEquals("appi_pa_reklama_dhe_monedha", app.getSharedPreferences("REMOVE_ADS", 0).getString("reklamat", ""));

        // With infinite coins the coin button opens no dialog, so the latest dialog is unchanged.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.my_money).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        // My room opens for free: room_id is ana and the stored balance stays 0.
        activity.findViewById(R.id.myRoomButton).performClick();
        assertEquals("ana", shadowOf(activity).getNextStartedActivity().getStringExtra("room_id"));
        assertEquals(0, app.getSharedPreferences("my_money", 0).getInt("money", 0));
    }
}
