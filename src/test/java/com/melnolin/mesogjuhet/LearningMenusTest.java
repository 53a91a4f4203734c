/*
 * Checks that the cards of the learning menus open lists that show their rows. Each test starts a
 * menu activity and clicks card ids through LearningTestSupport. It asserts that the started
 * intent names the expected list class, then starts that list with the same intent and checks its
 * rows and its title. Conversation lists also get a check on the first row's four text views. The
 * word menu also opens the alphabet and checks that a letter is spoken, and another test feeds a
 * speech-recognition result back to a word list. Every test runs on a 400dp by 2600dp screen
 * qualifier, with sound creation allowed before it.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolin.mesogjuhet.Alfabeti.AlfabetiActivity;
import com.melnolin.mesogjuhet.Bisedat.BisedatActivity;
import com.melnolin.mesogjuhet.Bisedat.ListaBisedave;
import com.melnolin.mesogjuhet.Fjalite.FjaliteActivity;
import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.Gramatika.GramatikaActivity;
import com.melnolin.mesogjuhet.Gramatika.ListaGramatika;
import com.melnolin.mesogjuhet.IlustrimeFoto.IlustrimeFoto_kategory;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.ListaNumratDitetMuajt;
import com.melnolin.mesogjuhet.Numrat_Ditet_Muajt.NumratDitetMuajtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.clickAndGetStarted;
import static com.melnolin.mesogjuhet.LearningTestSupport.lastSpoken;
import static com.melnolin.mesogjuhet.LearningTestSupport.relayout;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 8: every card of the learning menus opens its list, which shows the rows of its file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class LearningMenusTest {

    /**
     * Runs before each test, so every screen created here can build its click sounds with
     * MediaPlayer.create under Robolectric.
     */
    @Before
    public void setUp() {
        allowSounds();
    }

    /** Clicks each card and opens the list it starts; returns the lists. */
    private <L extends Activity> void cardsOpenLists(Activity menu, Class<L> list, int... cards) {
        // Each card is clicked on the same menu instance, in the order given. The list is started
        // with the exact intent the click produced, so the extras read below ("fajlli",
        // "emri_faqes") reach the list just as a real click would send them.
        for (int card : cards) {
            Intent next = clickAndGetStarted(menu, card);
            assertEquals(list.getName(), next.getComponent().getClassName());
            L screen = start(list, next);
            ListView rows = screen.findViewById(R.id.listaFjaleve);
            // The "fajlli" extra is the failure message, so a failing card is named by the file it
            // asked for. Ten is only a lower bound on the adapter's row count.
            assertTrue(next.getStringExtra("fajlli"), rows.getAdapter().getCount() >= 10);
            // The list's title view must show the same text the menu put in the "emri_faqes"
            // extra.
            assertEquals(next.getStringExtra("emri_faqes"), ((TextView) screen.findViewById(R.id.activityTitle)).getText().toString());
            check(screen, rows);
        }
    }

    /** A conversation row shows both of its lines. */
    private void check(Activity screen, ListView rows) {
        // Only ListaBisedave screens get the extra row check; any other list type passes through
        // with nothing more asserted.
        if (screen instanceof ListaBisedave) {
            // relayout idles the main looper and measures and lays the list out at its current
            // size, so that child 0 exists and reflects the adapter before it is read.
            relayout(rows);
            View row = rows.getChildAt(0);
            // All four text views of the first conversation row must hold non-empty text.
            for (int id : new int[]{R.id.answer, R.id.ger_w, R.id.answer2, R.id.ger_w2}) {
                assertTrue(((TextView) row.findViewById(id)).getText().length() > 0);
            }
        }
    }

    @Test
    public void sentencesCardsOpenTheirLists() {
        // Thirteen sentence cards, each expected to open ListaFjalive.
        cardsOpenLists(start(FjaliteActivity.class, new Intent()), ListaFjalive.class,
                R.id.dailyWordsButton, R.id.houseWordsButton, R.id.schoolWordsButton, R.id.workWordsButton,
                R.id.streetWordsButton, R.id.hospitalWordsButton, R.id.restaurantCardView, R.id.nedyqanButton,
                R.id.kohaWordsButton, R.id.sportiButton, R.id.otherWordsButton, R.id.komunikimi_CardView, R.id.ndjenjatButton);
    }

    @Test
    public void grammarCardsOpenTheirLists() {
        // Eight grammar cards, each expected to open ListaGramatika.
        cardsOpenLists(start(GramatikaActivity.class, new Intent()), ListaGramatika.class,
                R.id.shprehjetButton, R.id.tekundertatButton, R.id.peremratButton, R.id.mbiemratButton,
                R.id.urdheroreButton, R.id.eshkuaraButton, R.id.lidhezatButton, R.id.ndajfoljetButton);
    }

    @Test
    public void wordCardsOpenTheirListsAndAlphabetSpeaksItsLetters() {
        // The menu is kept in a variable because the alphabet card is clicked on it after the
        // loop.
        NumratDitetMuajtActivity menu = start(NumratDitetMuajtActivity.class, new Intent());
        // Twenty-two word cards, each expected to open ListaNumratDitetMuajt.
        cardsOpenLists(menu, ListaNumratDitetMuajt.class,
                R.id.alfabetiNumratButton, R.id.alfabetiDitetButton, R.id.alfabetiMuajtButton, R.id.alfabetiNgjyratButton,
                R.id.alfabetiStinetButton, R.id.alfabetiMotiButton, R.id.alfabetiEmocionetButton, R.id.alfabetiSportiButton,
                R.id.alfabetiProfesionetButton, R.id.alfabetiTrupiButton, R.id.alfabetiObjektetButton, R.id.alfabetiMobiljetButton,
                R.id.alfabetiKafshetButton, R.id.alfabetiPijetButton, R.id.alfabetiPemetButton, R.id.alfabetiVeshjetButton,
                R.id.alfabetiNjerezitButton, R.id.alfabetiVeglatButton, R.id.alfabetiUshqimiButton, R.id.insektet_buton,
                R.id.natyraButton, R.id.komunikacioniButton);

        // The alphabet card opens AlfabetiActivity, which has its own list id and row layout, so
        // it is checked here rather than through cardsOpenLists.
        Intent next = clickAndGetStarted(menu, R.id.alfabetiAlfabetiButton);
        assertEquals(AlfabetiActivity.class.getName(), next.getComponent().getClassName());
        AlfabetiActivity alphabet = start(AlfabetiActivity.class, next);
        ListView letters = alphabet.findViewById(R.id.alfabetiList);
        relayout(letters);
        assertTrue(letters.getAdapter().getCount() >= 10);
        // Row index 2 is the third visible row. Its sound button must speak exactly the letter
        // shown in that row's shkronja view.
        View row = letters.getChildAt(2);
        row.findViewById(R.id.soundButton).performClick();
        // lastSpoken is given the adapter, not the activity, so the method_called field is read
        // from the adapter's class or one of its superclasses.
        assertEquals(((TextView) row.findViewById(R.id.shkronja)).getText().toString(), lastSpoken(letters.getAdapter()));
    }

    @Test
    public void aWordRowsDictationShowsOnTheRowAndNotInTheTranslator() {
        // The list is reached through the Numrat card's click, so it receives the intent extras a
        // real click would produce.
        ListaNumratDitetMuajt screen = start(ListaNumratDitetMuajt.class,
                clickAndGetStarted(start(NumratDitetMuajtActivity.class, new Intent()), R.id.alfabetiNumratButton));
        ListView rows = screen.findViewById(R.id.listaFjaleve);
        relayout(rows);
        // Tapping the third row's speak button starts an activity. The test answers that request
        // with RESULT_OK and a results list holding the single word "zwei".
        rows.getChildAt(2).findViewById(R.id.speakButton).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("zwei"))));
        // The list is laid out again so that row 2 shows the adapter's state after the result was
        // handled.
        relayout(rows);
        // The recognized word must appear in that row's fjalaEtheneTextview, while the
        // textInputButton field stays empty.
        assertEquals("zwei", ((TextView) rows.getChildAt(2).findViewById(R.id.fjalaEtheneTextview)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.textInputButton)).getText().toString());
    }

    @Test
    public void conversationCardsOpenTwoLineLists() {
        // Eight conversation cards, each expected to open ListaBisedave with two-line rows checked
        // by check.
        cardsOpenLists(start(BisedatActivity.class, new Intent()), ListaBisedave.class,
                R.id.bisedatTeperditshme, R.id.bisedatRestaurant, R.id.bisedatNepune, R.id.bisedatNerruge1,
                R.id.bisedatNehotel, R.id.bisedatNerruge2, R.id.bisedatPyetje, R.id.bisedatArgumentime);
    }

    @Test
    public void illustrationCardsOpenTheirWordLists() {
        IlustrimeFoto_kategory menu = start(IlustrimeFoto_kategory.class, new Intent());
        // The sixteen illustration cards reuse the word list class ListaNumratDitetMuajt, so they
        // get the same row-count and title checks.
        cardsOpenLists(menu, ListaNumratDitetMuajt.class,
                R.id.ilustrimePijet, R.id.ilustrimePemet, R.id.ilustrimeUshqimi, R.id.ilustrimeProfesionet,
                R.id.ilustrimeTrupi, R.id.ilustrimeKafshet, R.id.ilustrimeMoti, R.id.ilustrimeEmocionet, R.id.ilustrimeSporti,
                R.id.ilustrimeObjektet, R.id.ilustrimeMobiljet, R.id.ilustrimeVeshjet, R.id.ilustrimeVeglat,
                R.id.ilustrimeInsektet, R.id.ilustrimeNatyra, R.id.ilustrimeKomunikacioni);
    }
}
