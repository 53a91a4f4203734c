/*
 * Robolectric tests for the room page, whose two cards show whether the question game and the chat
 * are live, and which opens either one for the owner or for a guest. Each test clears Db, stores
 * the username and opens TestCategories with room_id and room_name. It then writes Db keys under
 * "<room>/room/" and checks the status texts, the toasts and the started intents. The same tests
 * follow the user's "<name>/status" and invitation entries through pause and resume.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnolin.mesogjuhet.ChatSystem.Db;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat.Chat_Activity;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.PyetjePergjigje.PyetjePergjigje;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The room page: online state of the two games and who may enter. */
@RunWith(RobolectricTestRunner.class)
public class TestCategoriesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Db.reset();
    }

    private ActivityController<TestCategories> open(String me, String room) {
        app.getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE).edit().putString("username", me).apply();
        // room_name is what the owner-left toast shows: the guest test expects "Room bob" there,
        // not "bob".
        Intent intent = new Intent(app, TestCategories.class).putExtra("room_id", room).putExtra("room_name", "Room " + room);
        ActivityController<TestCategories> controller = Robolectric.buildActivity(TestCategories.class, intent).setup();
        Db.idle();
        return controller;
    }

    private static String status(TestCategories activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsFollowTheDatabaseAndTheOwnerAlwaysEnters() {
        TestCategories activity = open("ana", "ana").get();
        // With nothing in Db, both cards start as offline.
        assertEquals(app.getString(R.string.offline_status), status(activity, R.id.questionsOnlineStatus));
        assertEquals(app.getString(R.string.offline_status), status(activity, R.id.chatOnlineStatus));
        assertEquals(app.getString(R.string.sfida_ime), status(activity, R.id.activityTitle));

        Db.set("ana/room/pyetje_pergjigje/users/ana", 0L);
        // The chat card counts as online when the owner's chat entry holds a recent date-time
        // string from Method_called.
        Db.set("ana/room/chat/users/ana", new Method_called(activity).get_Date_and_Time());
        assertEquals(app.getString(R.string.online_status), status(activity, R.id.questionsOnlineStatus));
        assertEquals(app.getString(R.string.online_status), status(activity, R.id.chatOnlineStatus));
        Db.set("ana/room/chat/users/ana", "2020-01-01 10:00:00"); // a chat older than a day is offline
        assertEquals(app.getString(R.string.offline_status), status(activity, R.id.chatOnlineStatus));
        // The game entry is removed again, so the click below shows that the owner enters even an
        // empty game.
        Db.remove("ana/room/pyetje_pergjigje/users/ana");

        activity.findViewById(R.id.pyetjePergjigje).performClick();
        Db.idle();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PyetjePergjigje.class.getName(), game.getComponent().getClassName());
        assertEquals("ana", game.getStringExtra("room_id"));
        assertEquals("pyetje_pergjigje", game.getStringExtra("test_category"));
        activity.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the room owner's name as its extra.
        assertEquals("ana", chat.getStringExtra("emri_krijusit_te_dhomes"));
    }

    @Test
    public void guestsEnterOnlyAnOpenRoomWithSpace() {
        // Cen is a guest in bob's room, which has no game players and no chat yet.
        TestCategories activity = open("cen", "bob").get();
        activity.findViewById(R.id.pyetjePergjigje).performClick();
        Db.idle();
        // A guest who taps the game while the owner is absent gets admin_left with "(emriadminit)"
        // replaced by the room name.
        assertEquals(app.getString(R.string.admin_left).replace("(emriadminit)", "Room bob"), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.chat).performClick();
        assertEquals("bob " + app.getString(R.string.nuk_e_ka_krijuar_chatin), ShadowToast.getTextOfLatestToast());
        // Neither refused click started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Six players, the owner included, make the game full.
        for (String player : new String[]{"bob", "p1", "p2", "p3", "p4", "p5"}) {
            Db.set("bob/room/pyetje_pergjigje/users/" + player, 0L);
        }
        activity.findViewById(R.id.pyetjePergjigje).performClick();
        Db.idle();
        assertEquals(app.getString(R.string.nuk_ka_vend_mjaftueshem), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Dropping to five players frees a place, and the guest is sent in with the room id.
        Db.remove("bob/room/pyetje_pergjigje/users/p5");
        activity.findViewById(R.id.pyetjePergjigje).performClick();
        Db.idle();
        assertEquals("bob", shadowOf(activity).getNextStartedActivity().getStringExtra("room_id"));

        // A fresh timestamp under the owner's chat entry is what lets a guest into the chat.
        Db.set("bob/room/chat/users/bob", new Method_called(activity).get_Date_and_Time());
        activity.findViewById(R.id.chat).performClick();
        assertEquals(Chat_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromTheChatLeavingGoesOfflineAndAClosedScreenFollowsNothing() {
        ActivityController<TestCategories> controller = open("ana", "ana");
        TestCategories activity = controller.get();
        // The timestamp is taken now, while the screen is alive, for the writes after it is
        // destroyed.
        String now = activity.method_called.get_Date_and_Time();
        // Opening one's own chat and then pausing keeps the status online, since the user has only
        // moved to another screen of the app.
        activity.findViewById(R.id.chat).performClick();          // into my chat: still online
        controller.pause();
        Db.idle();
        assertEquals("online", Db.get("ana/status"));
        // A pause that follows a resume, with no chat opened, means leaving the app, so the status
        // goes offline.
        controller.resume();                                      // back, then out of the app
        controller.pause();
        Db.idle();
        assertEquals("offline", Db.get("ana/status"));

        // After destroy the screen stops listening: fresh online data leaves both cards offline.
        controller.stop().destroy();
        Db.set("ana/room/chat/users/ana", now);
        Db.set("ana/room/pyetje_pergjigje/users/ana", 0L);
        assertEquals(app.getString(R.string.offline_status), status(activity, R.id.chatOnlineStatus));
        assertEquals(app.getString(R.string.offline_status), status(activity, R.id.questionsOnlineStatus));
    }

    @Test
    public void presenceAndBack() {
        // The invitation is stored so the test can check that it is removed on pause.
        Db.set("cen/room/invitation/by_user", "bob");
        ActivityController<TestCategories> controller = open("cen", "bob");
        assertEquals("online", Db.get("cen/status"));
        controller.pause();
        Db.idle();
        assertEquals("offline", Db.get("cen/status"));
        assertNull(Db.get("cen/room/invitation"));
        // Resuming puts the user back online.
        controller.resume();
        Db.idle();
        assertEquals("online", Db.get("cen/status"));

        // The back button finishes the page.
        controller.get().findViewById(R.id.backButton).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
