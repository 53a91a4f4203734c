package com.melnolin.mesogjuhet.Testet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnolin.mesogjuhet.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Small helpers shared by the test-game tests. */
class TestetUtil {
    static JSONArray level(String file, String key) throws Exception {
        try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open(file)) {
            return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(key);
        }
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Checks the option showing text (right=true) or any other option (right=false). */
    static void pick(Activity a, String answer, boolean right, int... radios) {
        for (int id : radios) {
            RadioButton r = a.findViewById(id);
            if (r.getText().toString().equalsIgnoreCase(answer) == right) {
                r.performClick();
                return;
            }
        }
        fail("no option for " + answer);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The result popup after its 1 s delay and the bar animation. */
    static Dialog resultPopup() {
        idle(2000);
        return ShadowDialog.getLatestDialog();
    }

    static String percent(Dialog d) {
        return ((TextView) d.findViewById(R.id.perqindja)).getText().toString();
    }

    /** The mark (right or wrong) on row i of the result list. */
    static String mark(Dialog d, int i) {
        ListView list = d.findViewById(R.id.answerList);
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.te_sakt_pasakt)).getText().toString();
    }

    static int rows(Dialog d) {
        return ((ListView) d.findViewById(R.id.answerList)).getAdapter().getCount();
    }

    static int stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PERQINDJA_TESTET", Context.MODE_PRIVATE)
                .getInt("perqindja_kategorise_" + key, 0);
    }

    static final String RIGHT = "\u2714", WRONG = "\u2718";
}
