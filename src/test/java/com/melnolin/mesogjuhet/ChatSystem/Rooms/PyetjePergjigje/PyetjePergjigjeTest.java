/*
 * Robolectric tests for the question/answer game screen, where this process plays one side and the
 * test writes the other players' Db entries by hand. Each test starts from an emptied Db, stores
 * the username in the CHAT_USER_DATA preferences and launches PyetjePergjigje for a room. It then
 * flushes Db after every step and checks the keys under "<room>/room/pyetje_pergjigje/": each
 * player's score under users, the current question under pyetja and each player's last answered
 * question number under pergjigjet.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.PyetjePergjigje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnolin.mesogjuhet.ChatSystem.Db;
import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The question/answer game: this process is one player; the test writes the other players' side. */
@RunWith(RobolectricTestRunner.class)
public class PyetjePergjigjeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Keys are built as room + GAME + child, e.g. "ana" + GAME + "users/ana" gives
     * "ana/room/pyetje_pergjigje/users/ana".
     */
    private static final String GAME = "/room/pyetje_pergjigje/";

    @Before
    public void setUp() throws Exception {
        // Db state is shared across tests, so it is cleared before each one and no test sees
        // another's players or questions.
        Db.reset();
    }

    private ActivityController<PyetjePergjigje> open(String me, String room) {
        // The username goes into preferences before the activity is built, so the screen joins as
        // this player; users/<me> appears right after setup.
        app.getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE).edit().putString("username", me).apply();
        Intent intent = new Intent(app, PyetjePergjigje.class).putExtra("room_id", room).putExtra("test_category", "pyetje_pergjigje");
        ActivityController<PyetjePergjigje> controller = Robolectric.buildActivity(PyetjePergjigje.class, intent).setup();
        // Each helper calls Db.idle after its step, so the assertions that follow see what the
        // screen wrote.
        Db.idle();
        return controller;
    }

    private static void answer(PyetjePergjigje activity, String text) {
        ((EditText) activity.findViewById(R.id.pergjigja_edit)).setText(text);
        activity.findViewById(R.id.dergo_pergjigjen).performClick();
        Db.idle();
    }

    /**
     * Joins every adapter item's toString, one per line, so a test can search player names and
     * score text without knowing the row layout.
     */
    private static String rows(PyetjePergjigje activity) {
        ListView list = activity.findViewById(R.id.lista_lojtareve);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(list.getAdapter().getItem(i)).append('\n');
        return all.toString();
    }

    @Test
    public void ownerPutsQuestionsAndEveryRightAnswerScores() {
        // me equals room, so this player is the room owner and creates question 1 with score 0.
        ActivityController<PyetjePergjigje> controller = open("ana", "ana");
        PyetjePergjigje activity = controller.get();
        assertEquals(0L, Db.get("ana" + GAME + "users/ana"));
        assertEquals(1L, Db.get("ana" + GAME + "pyetja/nr"));
        String question = (String) Db.get("ana" + GAME + "pyetja/pyetja");
        assertEquals(question, ((TextView) activity.findViewById(R.id.pyetja_text)).getText().toString());

        // The stored answer is padded with spaces and still scores, so the comparison ignores
        // surrounding whitespace.
        answer(activity, " " + Db.get("ana" + GAME + "pyetja/pergjigja") + " ");
        assertEquals(1L, Db.get("ana" + GAME + "users/ana"));
        assertEquals(app.getString(R.string.tesakta), ((TextView) activity.findViewById(R.id.rezultati)).getText().toString());
        assertEquals(2L, Db.get("ana" + GAME + "pyetja/nr"));   // alone: the next question comes at once

        // Writing a score under users is enough to add a player; from now on the owner has to wait
        // for two answers.
        Db.set("ana" + GAME + "users/bob", 0L);                  // bob joins
        answer(activity, "surely wrong");
        assertEquals(1L, Db.get("ana" + GAME + "users/ana"));
        assertEquals(2L, Db.get("ana" + GAME + "pyetja/nr"));   // waits for bob
        assertFalse(activity.findViewById(R.id.dergo_pergjigjen).isEnabled());

        // Bob's device is simulated: his score rises to 1 and pergjigjet/bob = 2 marks question 2
        // as answered, so with both players done the owner moves nr to 3.
        Db.set("ana" + GAME + "users/bob", 1L);                  // bob's device: right answer
        Db.set("ana" + GAME + "pergjigjet/bob", 2L);
        assertEquals(3L, Db.get("ana" + GAME + "pyetja/nr"));
        assertTrue(activity.findViewById(R.id.dergo_pergjigjen).isEnabled());
        String rows = rows(activity);
        assertTrue(rows, rows.contains("ana") && rows.contains("bob") && rows.contains(app.getString(R.string.piket) + ": 1"));

        // Closing the screen removes this player's users entry.
        controller.pause().stop().destroy();
        Db.idle();
        assertNull(Db.get("ana" + GAME + "users/ana"));
    }

    @Test
    public void guestAnswersAndLeavesWhenTheOwnerLeaves() {
        // Bob, as owner, is present with score 0 and question 4 already set, so the guest joins a
        // game in progress.
        Db.set("bob" + GAME + "users/bob", 0L);
        Map<String, Object> question = new HashMap<>();
        question.put("nr", 4L);
        question.put("pyetja", "Wie heißt du?");
        question.put("pergjigja", "Ich heiße Bob");
        Db.set("bob" + GAME + "pyetja", question);

        PyetjePergjigje activity = open("cen", "bob").get();
        assertEquals(0L, Db.get("bob" + GAME + "users/cen"));
        assertEquals("Wie heißt du?", ((TextView) activity.findViewById(R.id.pyetja_text)).getText().toString());
        // The lower-case answer still scores against "Ich heiße Bob", so case is ignored.
        answer(activity, "ich heiße bob");
        assertEquals(1L, Db.get("bob" + GAME + "users/cen"));
        assertEquals(4L, Db.get("bob" + GAME + "pergjigjet/cen"));
        assertEquals(4L, Db.get("bob" + GAME + "pyetja/nr"));    // only the owner moves on

        // Deleting the owner's users entry is what tells a guest the game is over.
        Db.remove("bob" + GAME + "users/bob");                   // the owner leaves
        assertEquals(app.getString(R.string.admin_left).replace("(emriadminit)", "bob"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presenceFollowsTheScreen() {
        // A pending invitation is stored so the test can check that pausing clears it along with
        // going offline.
        Db.set("cen/room/invitation/by_user", "bob");
        ActivityController<PyetjePergjigje> controller = open("cen", "cen");
        assertEquals("online", Db.get("cen/status"));
        controller.pause();
        Db.idle();
        assertEquals("offline", Db.get("cen/status"));
        assertNull(Db.get("cen/room/invitation"));
    }
}
