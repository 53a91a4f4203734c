/*
 * Checks the show-answer dialog of a permes-fjalive level against the coin balance stored in the
 * my_money preferences. The balance is set to one before the level starts; each yes is then made
 * in order, so the first one spends the only coin, the second meets an empty balance and the third
 * runs with the REMOVE_ADS flag set. The expected answer is the first item's "audio" value, read
 * from the level's data.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.Testet.Permes_Fjalive.Permes_Fjalive_Kategori;
import com.melnolin.mesogjuhet.Testet.Permes_Fjalive.Permes_fjalive_level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The show-answer button of a level: yes reveals the answer for a coin, or says there are none. */
@RunWith(RobolectricTestRunner.class)
public class ShowAnswerTest {

    /**
     * Opens the show-answer dialog and presses yes; the dialog found is the most recently created
     * one, so it must be the one just opened.
     */
    private Dialog askAndSayYes(Permes_fjalive_level lvl) {
        lvl.findViewById(R.id.showAnswer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.poButton).performClick();
        return d;
    }

    @Test
    public void yesCostsACoinOrSaysThereAreNoneAndInfiniteCoinsAreFree() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences money = app.getSharedPreferences("my_money", Context.MODE_PRIVATE);
        // Exactly one coin, so only the first yes can be paid for.
        money.edit().putInt("money", 1).apply();
        Permes_Fjalive_Kategori kat = Robolectric.buildActivity(Permes_Fjalive_Kategori.class).setup().get();
        Intent i = click(kat, R.id.neshtepiPermesFjalive);
        String answer = level(i.getStringExtra("LEVEL"), i.getStringExtra("LEVELS")).getJSONObject(0).getString("audio");
        Permes_fjalive_level lvl = Robolectric.buildActivity(Permes_fjalive_level.class, i).setup().get();

        // no: only closes
        lvl.findViewById(R.id.showAnswer).performClick();
        Dialog no = ShadowDialog.getLatestDialog();
        no.findViewById(R.id.joButton).performClick();
        // Pressing no closes the dialog, and the balance is not checked here.
        assertEquals(false, no.isShowing());

        // The first yes shows the answer, hides the yes/no buttons and takes the coin, leaving 0.
        Dialog d = askAndSayYes(lvl);
        assertEquals(answer, ((TextView) d.findViewById(R.id.answerText)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.yesNoButtons).getVisibility());
        // The default of -1 would show up if the key had been removed rather than set to 0.
        assertEquals(0, money.getInt("money", -1));

        // With 0 coins the answer stays empty and a toast says there are not enough coins.
        d = askAndSayYes(lvl);
        assertEquals(lvl.getString(R.string.nuk_keni_monedha_mjaftueshem), ShadowToast.getTextOfLatestToast());
        // An empty answer text shows that the answer was not revealed.
        assertEquals("", ((TextView) d.findViewById(R.id.answerText)).getText().toString());
        // the rewarded video is offered (it never loads here)
        assertEquals(View.VISIBLE, d.findViewById(R.id.videoContainer).getVisibility());

        // With this REMOVE_ADS value stored, the next yes must show the answer without touching
        // the balance.
        app.getSharedPreferences("REMOVE_ADS", Context.MODE_PRIVATE).edit().putString("reklamat", "appi_pa_reklama_dhe_monedha").apply();
        d = askAndSayYes(lvl);
        assertEquals(answer, ((TextView) d.findViewById(R.id.answerText)).getText().toString());
        // The balance is still 0, so this reveal was free.
        assertEquals(0, money.getInt("money", -1));
    }
}
