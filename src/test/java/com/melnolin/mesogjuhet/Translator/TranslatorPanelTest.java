/*
 * Tests the translate panel on a list screen started through AppActionBarTest.startList. The bar
 * button toggles the panel between GONE and VISIBLE. The panel's translate button shows the result
 * container and text after a 100 ms idle. The mic starts a speech-recognition intent with request
 * code 101, and its result fills the panel's input.
 */
package com.melnolin.mesogjuhet.Translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnolin.mesogjuhet.AppActionBarTest;
import com.melnolin.mesogjuhet.Fjalite.ListaFjalive;
import com.melnolin.mesogjuhet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TranslatorPanelTest {

    // Issue 7 job 6: a list screen's translate button opens the panel (Method_called.createTranslator);
    // it translates typed text, and dictation (request code 101) fills its input.
    @Test
    public void listScreenPanelTranslatesTypedAndDictatedText() {
        ListaFjalive list = AppActionBarTest.startList();
        View panel = list.findViewById(R.id.translateTextContainer);
        assertEquals(View.GONE, panel.getVisibility());
        list.findViewById(R.id.translateButtonBar).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        EditText input = panel.findViewById(R.id.textInputButton);
        input.setText("Faleminderit");
        panel.findViewById(R.id.translateButtonPanel).performClick();
        // Lets the translation callback post its result before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.translatedContainerPanel).getVisibility());
        assertEquals("Faleminderit", ((TextView) panel.findViewById(R.id.translatedTextviewPanel)).getText().toString());

        // Cleared first, so the final check proves the text came from the dictation result.
        input.setText("");
        panel.findViewById(R.id.mic_translate).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Mirupafshim"))));
        assertEquals("Mirupafshim", input.getText().toString());

        // A second tap on the same bar button hides the panel again.
        list.findViewById(R.id.translateButtonBar).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
