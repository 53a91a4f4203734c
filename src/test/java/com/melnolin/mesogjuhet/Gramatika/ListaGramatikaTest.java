/*
 * Opens the grammar menu, taps its peremrat card and runs the shared play-all check on the
 * ListaGramatika screen started by that card.
 */
package com.melnolin.mesogjuhet.Gramatika;

import android.content.Intent;

import com.melnolin.mesogjuhet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.melnolin.mesogjuhet.LearningTestSupport.allowSounds;
import static com.melnolin.mesogjuhet.LearningTestSupport.clickAndGetStarted;
import static com.melnolin.mesogjuhet.LearningTestSupport.playAll;
import static com.melnolin.mesogjuhet.LearningTestSupport.start;

/** Play-all on a grammar list opened from its card works as on the sentence list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class ListaGramatikaTest {

    @Test
    public void playAllPlaysPausesShufflesAndCloses() {
        allowSounds();
        GramatikaActivity menu = start(GramatikaActivity.class, new Intent());
        // The list is started from the intent the card click produced, so it gets the same extras
        // as a real tap.
        playAll(start(ListaGramatika.class, clickAndGetStarted(menu, R.id.peremratButton)));
    }
}
