package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the learning screens' tests. */
public final class LearningTestSupport {
    private LearningTestSupport() {
    }

    /** Lets MediaPlayer.create work on the raw click sounds. */
    public static void allowSounds() {
        // Every data source gets a 100 ms duration and no preparation delay, so a player can be
        // created for any raw file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view with this id and returns the activity the click started. */
    public static Intent clickAndGetStarted(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The message is the id's entry name, so a missing card is named in the failure.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Runs what the click posted to the main looper before the started intent is read.
        idle();
        // Each call takes the next started intent off the queue, so successive calls see the
        // intents in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text last spoken by the Method_called held in the field method_called of owner. */
    public static String lastSpoken(Object owner) {
        try {
            Class<?> type = owner.getClass();
            java.lang.reflect.Field field = null;
            // Walks up from the owner's class, since the field may be declared on a superclass.
            while (field == null) {
                try {
                    field = type.getDeclaredField("method_called");
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
            field.setAccessible(true);
            com.melnolin.mesogjuhet.Method_called.Method_called method_called = (com.melnolin.mesogjuhet.Method_called.Method_called) field.get(owner);
            return shadowOf(method_called.getText_speach()).getLastSpokenText();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The value of a private field, read the way the screen holds it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Looks only in the owner's own class, not in its superclasses.
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out again so that its rows follow the adapter. */
    public static void relayout(ListView list) {
        idle();
        // Measures and lays out at the list's current size and position, so only the children are
        // rebuilt from the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * Play-all as the sentence and grammar lists give it: the strip speaks the first row and then
     * the next, pauses, plays from the shuffled order, unshuffles to list order and closes.
     */
    public static void playAll(Activity screen) {
        screen.findViewById(R.id.playAllButtonBar).performClick();
        PopupWindow popup = field(screen, "popUpWindow");
        assertTrue(popup.isShowing());
        View strip = popup.getContentView();
        View play = strip.findViewById(R.id.playAllButton);
        List<String> ger = field(screen, "ger_words");
        // This list is read once, so the later checks see a shuffle only if it changes this same
        // list object.
        List<Integer> indeksat = field(screen, "indeksat");

        play.performClick();
        assertEquals(ger.get(0), lastSpoken(screen));
        // 2.1 s of looper time lets the timed step move on to the second row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(ger.get(1), lastSpoken(screen));
        // A second click on play pauses, and pausing must stop the speech.
        play.performClick();
        com.melnolin.mesogjuhet.Method_called.Method_called method_called = field(screen, "method_called");
        assertTrue(shadowOf(method_called.getText_speach()).isStopped());

        // Shuffle until the next step points to another row, then play from there. Shuffling
        // keeps the position in indeksat.
        int index = field(screen, "index");
        View shuffle = strip.findViewById(R.id.shuffleList);
        do {
            shuffle.performClick();
            // The shuffle button toggles, so a click that turned shuffling off is undone to keep
            // the order shuffled.
            if (!(boolean) field(screen, "shuffled")) shuffle.performClick();
        } while (indeksat.get(index) == index);
        play.performClick();
        assertEquals(ger.get(indeksat.get(index)), lastSpoken(screen));
        // Pause, then turn shuffling off, which must put every position back to itself: 0, 1, 2
        // and so on.
        play.performClick();
        shuffle.performClick();
        for (int i = 0; i < indeksat.size(); i++) assertEquals(i, (int) indeksat.get(i));

        strip.findViewById(R.id.closePlayAll).performClick();
        assertFalse(popup.isShowing());
        // Closing the strip resets the position to the first row.
        assertEquals(0, (int) field(screen, "index"));
    }
}
