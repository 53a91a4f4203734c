/*
 * Robolectric tests for the reading-practice screens. The menu shows a popup chooser for each
 * category card, and the chooser is read from the activity's "popUpWindow" field. Picking a story
 * closes the popup and starts the story screen, and the test starts that screen from the captured
 * intent. The story text is a Spanned with one ClickableSpan per paragraph, and tapping a
 * paragraph marks it with URLSpans and speaks it. The play and stop buttons drive the same
 * text-to-speech object. The second test drives the story screen's lifecycle and checks that
 * nothing stays scheduled on the main looper after it is destroyed.
 */
package com.melnolin.mesogjuhet.Praktiko_te_lexuarit;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.field;
import static com.melnolin.mesogjuhet.LearningTestSupport.lastSpoken;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a category card and a story open the story with its title and paragraphs, which play. */
@RunWith(RobolectricTestRunner.class)
public class PraktikoTeLexuaritTest {

    @Before
    public void setUp() {
        allowSounds();
    }

    @Test
    public void cardsOpenTheirStoriesWhoseParagraphsPlay() {
        PraktikoTeLexuaritActivity menu = start(PraktikoTeLexuaritActivity.class, new Intent());
        // There are nine cards and three story buttons; the loop picks stories[i % 3], so card 0
        // takes story 1, card 4 takes story 2 (4 % 3 = 1) and card 8 takes story 3, which gives
        // each story button three uses.
        int[] cards = {R.id.teperditshmePraktiko, R.id.nepunePraktiko, R.id.neshkollePraktiko, R.id.tregimePraktiko,
                R.id.nerrugePraktiko, R.id.nespitalPraktiko, R.id.nedyqanPraktiko, R.id.historiPraktiko, R.id.sportiPraktiko};
        int[] stories = {R.id.tregimi1, R.id.tregimi2, R.id.tregimi3};
        // The variable keeps the last story screen opened by the loop, the one from the ninth card
        // and the third story, for the paragraph checks below.
        ListaPraktikoTeLexuarit story = null;
        for (int i = 0; i < cards.length; i++) {
            menu.findViewById(cards[i]).performClick();
            // The popup is read again after every card click, so the isShowing checks refer to the
            // popup that this click opened.
            PopupWindow chooser = field(menu, "popUpWindow");
            assertTrue(chooser.isShowing());
            chooser.getContentView().findViewById(stories[i % 3]).performClick();
            assertFalse(chooser.isShowing());
            // getNextStartedActivity removes the intent it returns from the queue, so each pass
            // sees only the intent started by its own choice.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(ListaPraktikoTeLexuarit.class.getName(), next.getComponent().getClassName());
            story = start(ListaPraktikoTeLexuarit.class, next);
            // The screen title must equal the "titulli" extra, so the menu is what sets the title
            // that the story screen shows.
            assertEquals(next.getStringExtra("titulli"), ((TextView) story.findViewById(R.id.activityTitle)).getText().toString());
            assertTrue(((TextView) story.findViewById(R.id.titulliTregimit)).getText().length() > 0);
            assertTrue(((TextView) story.findViewById(R.id.spannableString)).getText().length() > 0);
        }

        // A paragraph tap highlights it and speaks it.
        TextView text = story.findViewById(R.id.spannableString);
        // At least two paragraph spans are required because index 1 is used next.
        ClickableSpan[] paragraphs = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertTrue(paragraphs.length > 1);
        Spanned before = (Spanned) text.getText();
        // The second paragraph's text is taken from the text as it is before the tap, and trimmed,
        // because the tap replaces the text's spans.
        String second = before.subSequence(before.getSpanStart(paragraphs[1]), before.getSpanEnd(paragraphs[1])).toString().trim();
        // onClick is called on the span directly, in place of a touch event at its position.
        paragraphs[1].onClick(text);
        assertEquals(second, lastSpoken(story).trim());
        Spanned after = (Spanned) text.getText();
        URLSpan[] marked = after.getSpans(0, after.length(), URLSpan.class);
        assertTrue(marked.length > 0);
        // Every URLSpan left after the tap must cover only the tapped paragraph, so a tap marks
        // that paragraph and no other.
        for (URLSpan span : marked) {
            assertEquals(second, after.subSequence(after.getSpanStart(span), after.getSpanEnd(span)).toString().trim());
        }

        // Play speaks the whole text, stop stops it.
        story.findViewById(R.id.playFullText).performClick();
        // The full-text button speaks text_fullText unchanged, and that text contains the tapped
        // paragraph.
        assertEquals(story.text_fullText, lastSpoken(story));
        assertTrue(lastSpoken(story).contains(second));
        story.findViewById(R.id.stopSound).performClick();
        assertTrue(shadowOf(story.method_called.getText_speach()).isStopped());
    }

    @Test
    public void aStoryKeepsItsSpeechAfterAPauseAndStopsPollingWhenClosed() {
        PraktikoTeLexuaritActivity menu = start(PraktikoTeLexuaritActivity.class, new Intent());
        menu.findViewById(R.id.teperditshmePraktiko).performClick();
        ((PopupWindow) field(menu, "popUpWindow")).getContentView().findViewById(R.id.tregimi1).performClick();
        // The controller is kept so that the test can drive pause, resume and destroy on this one
        // instance.
        ActivityController<ListaPraktikoTeLexuarit> controller =
                Robolectric.buildActivity(ListaPraktikoTeLexuarit.class, shadowOf(menu).getNextStartedActivity()).setup();
        ListaPraktikoTeLexuarit story = controller.get();
        TextView text = story.findViewById(R.id.spannableString);
        ClickableSpan[] paragraphs = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Two paragraph taps in a row start speech before the lifecycle changes.
        paragraphs[0].onClick(text);
        paragraphs[1].onClick(text);

        // A pause followed by a resume must leave the text-to-speech object open.
        controller.pause().resume();
        assertFalse(shadowOf(story.method_called.getText_speach()).isShutdown());

        controller.pause().stop().destroy();
        // idleFor moves the looper clock 3 seconds ahead and runs what falls due.
        // getNextScheduledTaskTime returns Duration.ZERO when the queue is empty, so any repeating
        // poll must be removed when the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
