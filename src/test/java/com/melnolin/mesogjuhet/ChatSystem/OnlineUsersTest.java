/*
 * Tests inviting online users to a game from CreateRoom and answering invitations sent to ana.
 * setUp logs ana in with 2 coins, marks bob and cen online and opens the online list, so bob is
 * row 0. An invitation is the node user/room/invitation, with category and by_user and, once
 * answered, accepted. The test plays the other device by writing accepted or the invitation
 * itself, then checks the waiting dialog, the coins, the cleanup and the started game.
 */
package com.melnolin.mesogjuhet.ChatSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat.Chat_Activity;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.PyetjePergjigje.PyetjePergjigje;
import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Invitations between devices: this process is ana's device; the test writes the other users' side. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUsersTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The activity and list are rebuilt by setUp for every test.
     */
    private CreateRoom activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Db.reset();
        app.getSharedPreferences("Slideri_info", Context.MODE_PRIVATE).edit().putString("slider_info", "e_shikuar").apply();
        CreateRoomTest.login(app, "ana", 2);
        Db.set("bob/status", "online");
        Db.set("cen/status", "online");
        activity = CreateRoomTest.start();
        // The online list is opened here, so each test starts with it loaded.
        activity.findViewById(R.id.onlineFloatingButton).performClick();
        Db.idle();
        list = activity.findViewById(R.id.onlineUsersList);
    }

    /** Taps the user's row and picks the game in the categories dialog; returns the waiting dialog. */
    private Dialog invite(int position, int game) {
        View row = list.getAdapter().getView(position, null, list);
        // performItemClick reaches the list's item listener, which opens the categories dialog;
        // game is a view id in that dialog such as R.id.chat.
        list.performItemClick(row, position, 0);
        ShadowDialog.getLatestDialog().findViewById(game).performClick();
        Db.idle();
        // After idling, the latest dialog is the waiting dialog, or the coins dialog when the
        // invitation is refused.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void invitedUserAcceptsAndBothEnterTheGame() {
        Dialog waiting = invite(0, R.id.pyetjePergjigje);
        // The invitation is written under the invitee's node, with the category name and ana as
        // inviter.
        assertEquals("pyetje_pergjigje", Db.get("bob/room/invitation/category"));
        assertEquals("ana", Db.get("bob/room/invitation/by_user"));
        assertTrue(waiting.isShowing());
        assertTrue(((TextView) waiting.findViewById(R.id.text)).getText().toString().contains("bob"));
        // After 3 seconds of looper time the countdown on jo_button begins with "0 : 2"; the
        // 31-second wait in the timeout test closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((TextView) waiting.findViewById(R.id.jo_button)).getText().toString().startsWith("0 : 2"));

        // The acceptance closes the dialog, charges one coin only now (2 to 1) and starts the game
        // in ana's room.
        Db.set("bob/room/invitation/accepted", "true"); // bob's device
        assertFalse(waiting.isShowing());
        assertEquals(1, app.getSharedPreferences("my_money", 0).getInt("money", 0));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PyetjePergjigje.class.getName(), game.getComponent().getClassName());
        assertEquals("ana", game.getStringExtra("room_id"));
        assertEquals("pyetje_pergjigje", game.getStringExtra("test_category"));
    }

    @Test
    public void refusalAndTimeoutCloseTheWaitingDialog() {
        Dialog waiting = invite(0, R.id.chat);
        // A refusal closes the dialog and deletes bob's invitation node.
        Db.set("bob/room/invitation/accepted", "false");
        assertFalse(waiting.isShowing());
        assertNull(Db.get("bob/room/invitation"));

        waiting = invite(0, R.id.chat);
        // Waiting past the timeout closes the second dialog, removes the invitation, starts
        // nothing and keeps both coins, because a coin is taken only on acceptance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(waiting.isShowing());
        assertNull(Db.get("bob/room/invitation"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, app.getSharedPreferences("my_money", 0).getInt("money", 0));

        Db.set("ana/room/invitation/category", "chat");          // after the timeout ana is invited herself
        Db.set("ana/room/invitation/by_user", "cen");
        // The screen still listens for its own invitations after a timeout, so cen's invitation
        // raises the alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void cancelledInvitationDoesNotAnswerTheNextOne() {
        Dialog waiting = invite(0, R.id.chat);
        waiting.findViewById(R.id.po_button).performClick();     // cancel
        Db.idle();
        assertFalse(waiting.isShowing());

        // A new invitation after the cancelled one; its acceptance must start exactly one game and
        // take exactly one coin, so the cancelled wait must not react as well.
        invite(0, R.id.pyetjePergjigje);
        Db.set("bob/room/invitation/accepted", "true");
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PyetjePergjigje.class.getName(), game.getComponent().getClassName());
        // A second started activity would mean the cancelled invitation also answered.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, app.getSharedPreferences("my_money", 0).getInt("money", 0));
    }

    @Test
    public void inviteWithoutCoinsIsRefused() {
        // With zero coins the invitation is refused before anything is written, and invite()
        // returns the coins dialog.
        app.getSharedPreferences("my_money", 0).edit().putInt("money", 0).apply();
        Dialog coins = invite(0, R.id.pyetjePergjigje);
        assertEquals(app.getString(R.string.nuk_keni_monedha_mjaftueshem), ShadowToast.getTextOfLatestToast());
        assertTrue(coins.findViewById(R.id.coin_60_click) != null);
        assertNull(Db.get("bob/room/invitation"));
    }

    @Test
    public void invitesSeveralUsersAndStartsWhenOneAccepts() {
        // In multiple selection, users are picked by tapping their userDataContainer, and
        // startChallengeOnline sends the chosen category to each picked user.
        activity.findViewById(R.id.selectMultiple).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startChallengeOnline).getVisibility());
        list.getAdapter().getView(0, null, list).findViewById(R.id.userDataContainer).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.userDataContainer).performClick();
        activity.findViewById(R.id.startChallengeOnline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat).performClick();
        Db.idle();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals("chat", Db.get("bob/room/invitation/category"));
        assertEquals("chat", Db.get("cen/room/invitation/category"));

        // One refusal among several leaves the dialog open and removes only that user's
        // invitation.
        Db.set("bob/room/invitation/accepted", "false");
        assertTrue(waiting.isShowing());
        assertNull(Db.get("bob/room/invitation"));

        // The first acceptance closes the dialog, starts a chat in ana's room and charges one
        // coin.
        Db.set("cen/room/invitation/accepted", "true");
        assertFalse(waiting.isShowing());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("ana", chat.getStringExtra("emri_krijusit_te_dhomes"));
        assertEquals(1, app.getSharedPreferences("my_money", 0).getInt("money", 0));
    }

    @Test
    public void receivedInvitationAcceptedEntersTheInvitersGame() {
        // bob's device invites ana; the alert names bob and the game's display string.
        Db.set("ana/room/invitation/category", "pyetje_pergjigje");
        Db.set("ana/room/invitation/by_user", "bob");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        assertTrue(text.contains("bob") && text.contains(app.getString(R.string.pyetje_pergjigje_test)));

        // Accepting opens the game in the inviter's room, bob, deletes ana's invitation node and
        // closes the alert.
        dialog.findViewById(R.id.po_button).performClick();
        Db.idle();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PyetjePergjigje.class.getName(), game.getComponent().getClassName());
        assertEquals("bob", game.getStringExtra("room_id"));
        assertNull(Db.get("ana/room/invitation"));   // my own invitation is gone, so no dialog again
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void receivedInvitationRefusedAnswersFalseAndChatAcceptedWaitsForTheChat() {
        Db.set("ana/room/invitation/category", "chat");
        Db.set("ana/room/invitation/by_user", "cen");
        // jo_button answers with the string "false" under ana's invitation, which the inviter's
        // device then deletes.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.jo_button).performClick();
        Db.idle();
        assertEquals("false", Db.get("ana/room/invitation/accepted"));
        Db.remove("ana/room/invitation"); // cen's device drops the refused invitation
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Db.set("ana/room/invitation/category", "chat");
        Db.set("ana/room/invitation/by_user", "bob");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A chat invitation is not entered on accepting: the dialog shows loadingChat and nothing
        // starts until the inviter is listed among his own chat users.
        dialog.findViewById(R.id.po_button).performClick();
        Db.idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.loadingChat).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Db.set("bob/room/chat/users/bob", "2026-01-01 10:00:00"); // bob opens his chat
        // bob's entry under bob/room/chat/users starts the chat in his room, removes ana's
        // invitation and closes the dialog.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("emri_krijusit_te_dhomes"));
        assertNull(Db.get("ana/room/invitation"));
        assertFalse(dialog.isShowing());
    }
}
