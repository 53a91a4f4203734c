/*
 * Tests Chat_Activity, where owner/room/chat/users lists who is in a room's chat and
 * owner/room/chat/mesages holds its messages. start() stores me as the local user and opens
 * owner's chat through the emri_krijusit_te_dhomes extra. The test then writes other users'
 * entries and messages with Db and checks what the screen shows or writes back. A guest enters
 * with an empty string under users and waits until the owner sets it to "pranuar". Removing the
 * guest's entry or the owner's own entry ends the guest's screen.
 */
package com.melnolin.mesogjuhet.ChatSystem.Rooms.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.melnolin.mesogjuhet.ChatSystem.Db;
import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The chat: this process is one person's device; the test writes the others' side. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path piece between the owner and a member, so "ana" + USERS + "bob" is
     * ana/room/chat/users/bob.
     */
    private static final String USERS = "/room/chat/users/";

    @Before
    public void setUp() throws Exception {
        // Empties the shared database so a previous test's chat listeners do not fire here.
        Db.reset();
    }

    /**
     * Returns the controller so a test can drive the lifecycle; the activity is already resumed
     * and its first database reads have been delivered.
     */
    private ActivityController<Chat_Activity> start(String me, String owner) {
        app.getSharedPreferences("CHAT_USER_DATA", Context.MODE_PRIVATE).edit()
                .putString("username", me).putString("name", "Name " + me).apply();
        Intent intent = new Intent(app, Chat_Activity.class).putExtra("emri_krijusit_te_dhomes", owner);
        ActivityController<Chat_Activity> controller = Robolectric.buildActivity(Chat_Activity.class, intent).setup();
        Db.idle();
        return controller;
    }

    private Chat_Activity open(String me, String owner) {
        return start(me, owner).get();
    }

    /** A row of the list as the RecyclerView would make it. */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position, RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Passing a holder binds it again at another position, which checks that binding resets
        // the views set for the previous message.
        if (holder == null) holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void ownerAcceptsOrRefusesGuestsAndMessagesShowForAll() {
        // The owner needs no acceptance, so the waiting panel is hidden and the owner's own entry
        // holds a string.
        Chat_Activity activity = open("ana", "ana");
        assertEquals(View.GONE, activity.findViewById(R.id.konfig_relativ).getVisibility());
        assertTrue(Db.get("ana" + USERS + "ana") instanceof String);

        Db.set("ana" + USERS + "bob", "");                       // bob asks to join
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.text)).getText().toString().contains("bob"));
        // po_button writes "pranuar" into bob's entry; the jo_button below removes cen's entry
        // instead.
        ask.findViewById(R.id.po_button).performClick();
        Db.idle();
        assertEquals("pranuar", Db.get("ana" + USERS + "bob"));

        Db.set("ana" + USERS + "cen", "");                       // cen asks, and is refused
        ShadowDialog.getLatestDialog().findViewById(R.id.jo_button).performClick();
        Db.idle();
        assertNull(Db.get("ana" + USERS + "cen"));

        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hallo zusammen");
        activity.findViewById(R.id.send_message).performClick();
        Db.idle();
        Db.set("ana/room/chat/mesages/5", "Guten Tag__Name bob");   // bob's message
        RecyclerView list = activity.findViewById(R.id.lista);
        assertEquals(2, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder row = bind(list, 0, null);          // own message: on the right, no name
        assertEquals("Hallo zusammen", ((TextView) row.itemView.findViewById(R.id.chat_string)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.emri_personit).getVisibility());
        bind(list, 1, row);                                         // the same row recycled for bob's message
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.emri_personit).getVisibility());
        assertEquals("Name bob", ((TextView) row.itemView.findViewById(R.id.emri_personit)).getText().toString());
        // Other people's messages are aligned to the left.
        assertEquals(Gravity.LEFT, ((android.widget.RelativeLayout) row.itemView.findViewById(R.id.relativi)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // The people dialog holds two children, the second showing bob's username in upper case;
        // cen is gone after the refusal.
        activity.findViewById(R.id.chatperson_online).performClick();
        LinearLayout people = ShadowDialog.getLatestDialog().findViewById(R.id.person_on_room_linear);
        assertEquals(2, people.getChildCount());
        assertEquals("BOB", ((TextView) people.getChildAt(1)).getText().toString());
    }

    @Test
    public void guestWaitsForTheOwnerAndLeavesWithHim() {
        // The owner bob is already in his chat, so cen enters as a guest, sees the waiting panel
        // and writes an empty-string entry.
        Db.set("bob" + USERS + "bob", "2026-01-01 10:00:00");
        Chat_Activity activity = open("cen", "bob");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.konfig_relativ).getVisibility());
        assertEquals("", Db.get("bob" + USERS + "cen"));

        Db.set("bob" + USERS + "cen", "pranuar");                // bob accepts
        assertEquals(View.GONE, activity.findViewById(R.id.konfig_relativ).getVisibility());

        Db.remove("bob" + USERS + "bob");                         // bob leaves
        // Removing the owner's entry finishes the guest's screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedGuestLeaves() {
        Db.set("bob" + USERS + "bob", "2026-01-01 10:00:00");
        Chat_Activity activity = open("cen", "bob");
        Db.remove("bob" + USERS + "cen");                         // bob refuses
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speechSuggestionsAndCategoryWordsFillTheText() throws InterruptedException {
        Chat_Activity activity = open("ana", "ana");
        EditText text = activity.findViewById(R.id.edit_text);

        // With activity checking on, starting an activity that nothing handles throws, and the
        // screen answers with a toast.
        shadowOf(app).checkActivities(true);                      // no speech recognizer here
        activity.findViewById(R.id.record_sound).performClick();
        assertEquals(app.getString(R.string.nuksupporton_speechrecognition), ShadowToast.getTextOfLatestToast());

        // Suggestions: off until switched on; then the typed word is replaced by the tapped one.
        String word = activity.sugeestetWord_list.get(0);
        activity.findViewById(R.id.suggest_word).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggest_View).getVisibility());
        text.setText("ich " + word.substring(0, 2));              // typed as written, e.g. "Mo" of "Montag"
        Thread.sleep(1100);                                       // the screen checks the wall clock
        // idleFor runs the delayed suggestion task after the wall-clock pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView suggestions = activity.findViewById(R.id.suggest_View);
        assertTrue(suggestions.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder suggestion = bind(suggestions, 0, null);
        String suggested = ((TextView) suggestion.itemView.findViewById(R.id.fjala)).getText().toString();
        // Tapping a suggestion replaces the last typed word and keeps "ich " before it.
        suggestion.itemView.findViewById(R.id.fjala).performClick();
        assertEquals("ich " + suggested, text.getText().toString());

        // The category strip: a category shows its words, a word is added to the text.
        activity.findViewById(R.id.open_kategorit).performClick();
        RecyclerView categories = activity.findViewById(R.id.kategorit_View);
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertTrue(categories.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder category = bind(categories, 0, null);
        // Tapping a category fills fjalet_View with its words.
        category.itemView.findViewById(R.id.kategoria1).performClick();
        RecyclerView words = activity.findViewById(R.id.fjalet_View);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertTrue(words.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder wordRow = bind(words, 0, null);
        String added = ((TextView) wordRow.itemView.findViewById(R.id.fjala)).getText().toString();
        text.setText("ich");
        // A tapped word is appended after a space, so "ich" becomes "ich " + the word.
        wordRow.itemView.findViewById(R.id.fjala).performClick();
        assertEquals("ich " + added, text.getText().toString());
        // open_fjalet hides the word strip again.
        activity.findViewById(R.id.open_fjalet).performClick();
        assertEquals(View.GONE, words.getVisibility());
    }

    @Test
    public void presenceFollowsTheScreen() {
        // start() already resumed the screen, so ana is online.
        ActivityController<Chat_Activity> controller = start("ana", "ana");
        assertEquals("online", Db.get("ana/status"));
        controller.pause();
        Db.idle();
        assertEquals("offline", Db.get("ana/status"));
        controller.stop().destroy();                              // leaving the chat removes me from it
        Db.idle();
        assertNull(Db.get("ana" + USERS + "ana"));
        Db.set("ana/room/chat/mesages/1", "Hallo__Name bob");     // a closed chat follows the room no more
        // After destroy the list has no adapter.
        assertNull(((RecyclerView) controller.get().findViewById(R.id.lista)).getAdapter());
    }

    @Test
    public void messagesSentAtOnceAreAllKept() {
        Chat_Activity activity = open("ana", "ana");
        Db.set("ana/room/chat/mesages/0", "Hallo__Name bob");
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hallo Bob");
        activity.findViewById(R.id.send_message).performClick();
        Db.set("ana/room/chat/mesages/2", "Wie geht's?__Name bob"); // bob's device counted the same next key
        // All three messages remain, in the database and in the list: neither send overwrote the
        // other.
        assertEquals(3, ((Map<?, ?>) Db.get("ana/room/chat/mesages")).size());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.lista)).getAdapter().getItemCount());
    }
}
