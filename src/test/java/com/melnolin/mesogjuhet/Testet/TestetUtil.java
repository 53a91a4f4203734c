/*
 * Helpers that drive a Robolectric activity for the test-game tests. They read level data from the
 * app's assets, tap views, and advance the main looper by virtual time. They also read the result
 * popup, its list rows and the percentage stored in shared preferences. The popup readers depend
 * on idle: resultPopup advances the looper 2000 ms before taking the latest dialog, and
 * firstWrongResult builds on resultPopup, rows, mark and percent. The drag helpers build touch or
 * framework drag events and idle between steps, so handlers the view posts have run before the
 * next step.
 */
package com.melnolin.mesogjuhet.Testet;

import static org.junit.Assert.assertEquals;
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
    /**
     * Reads the whole asset as UTF-8, parses it as one JSON object and returns the array under
     * key. A missing key makes getJSONArray throw JSONException, and try-with-resources still
     * closes the stream.
     */
    static JSONArray level(String file, String key) throws Exception {
        try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open(file)) {
            return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(key);
        }
    }

    static Intent click(Activity a, int id) {
        // Robolectric's shadow records intents the click started; the result is null when the
        // click started nothing.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException when id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Checks the option showing text (right=true) or any other option (right=false). */
    static void pick(Activity a, String answer, boolean right, int... radios) {
        // Buttons are tried in the given order, and the first whose text matches answer ignoring
        // case (right=true), or does not match (right=false), is clicked. For example, answer "A"
        // with right=false and options "a","B" clicks "B".
        for (int id : radios) {
            RadioButton r = a.findViewById(id);
            if (r.getText().toString().equalsIgnoreCase(answer) == right) {
                r.performClick();
                return;
            }
        }
        // Reached only when no button qualified, including when radios is empty.
        fail("no option for " + answer);
    }

    static void idle(long ms) {
        // Runs everything due on the main looper within ms of virtual time, so posted delays fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The result popup after its 1 s delay and the bar animation. */
    static Dialog resultPopup() {
        // 2000 ms covers the 1 s delay plus the bar animation; a shorter idle can return an older
        // dialog or null.
        idle(2000);
        return ShadowDialog.getLatestDialog();
    }

    static String percent(Dialog d) {
        return ((TextView) d.findViewById(R.id.perqindja)).getText().toString();
    }

    /** The mark (right or wrong) on row i of the result list. */
    static String mark(Dialog d, int i) {
        ListView list = d.findViewById(R.id.answerList);
        // The row is built straight from the adapter with a null convertView rather than taken
        // from laid-out children, so rows outside the visible area can be read too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.te_sakt_pasakt)).getText().toString();
    }

    static int rows(Dialog d) {
        return ((ListView) d.findViewById(R.id.answerList)).getAdapter().getCount();
    }

    /** The result popup of n answers where only the first was wrong: row rightRow is marked right. */
    static Dialog firstWrongResult(int n, int rightRow) {
        Dialog d = resultPopup();
        assertEquals(n, rows(d));
        assertEquals(WRONG, mark(d, 0));
        assertEquals(RIGHT, mark(d, rightRow));
        // The expected text is n-1 right out of n, rounded. For n=3, round(66.67)=67 gives "67%";
        // n=1 gives "0%".
        assertEquals(Math.round((n - 1) * 100f / n) + "%", percent(d));
        return d;
    }

    static int stored(String key) {
        // Returns 0 when nothing was stored for this category key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PERQINDJA_TESTET", Context.MODE_PRIVATE)
                .getInt("perqindja_kategorise_" + key, 0);
    }

    /** Spells word on the letter grid by tapping its buttons ("_" stands for a space). */
    static void spell(Activity a, String word) {
        android.view.ViewGroup grid = a.findViewById(R.id.grid_button);
        for (char c : word.toCharArray()) {
            String s = c == ' ' ? "_" : String.valueOf(c);
            boolean found = false;
            // The first visible grid button whose text matches ignoring case is tapped; a space is
            // matched against a button labelled "_". Hidden buttons are skipped, and any child
            // that is not a Button makes the cast throw.
            for (int i = 0; i < grid.getChildCount() && !found; i++) {
                android.widget.Button b = (android.widget.Button) grid.getChildAt(i);
                if (b.getVisibility() == android.view.View.VISIBLE && b.getText().toString().equalsIgnoreCase(s)) {
                    b.performClick();
                    found = true;
                }
            }
            if (!found) fail("no letter " + s + " for " + word);
        }
    }

    /** What the activity's own Method_called last spoke. */
    static String spoken(Activity a) throws Exception {
        // getDeclaredField looks only at the activity's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = a.getClass().getDeclaredField("method_called");
        f.setAccessible(true);
        return shadowOf(((com.melnolin.mesogjuhet.Method_called.Method_called) f.get(a)).getText_speach()).getLastSpokenText();
    }

    /** Drags view by (dx, dy) pixels with a touch down, move and up, as a finger would. */
    static void drag(android.view.View v, int dx, int dy, int extraY) {
        // All three events share downTime t, with event times 10 and 20 ms later. They start at
        // (100,100) in view coordinates, and extraY shifts only the move and up positions. The
        // idle between move and up lets work posted by the move run before release.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy + extraY, 0));
        idle(50);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 100 + dx, 100 + dy + extraY, 0));
    }

    static int[] where(android.view.View v) {
        int[] xy = new int[2];
        // Fills x at index 0 and y at index 1, in window coordinates.
        v.getLocationInWindow(xy);
        return xy;
    }

    /** Drags v so that its centre lands just inside target's top-left corner. */
    static void dragOnto(android.view.View v, android.view.View target) {
        int[] a = where(v), b = where(target);
        int extra = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 50, v.getResources().getDisplayMetrics());
        // Moves v's centre to 10 px inside target's top-left corner. For v at (0,0) sized 40x40
        // and target at (200,300): dx=200+10-20=190 and dy=300+10-20=290. The extra vertical shift
        // is 50dp in pixels, which is 50 at density 1.
        drag(v, b[0] + 10 - (a[0] + v.getMeasuredWidth() / 2), b[1] + 10 - (a[1] + v.getMeasuredHeight() / 2), extra);
        idle(50);
    }

    /** Drops option on target the way the framework delivers a drag: started, drop, ended. */
    static void drop(android.view.View option, android.view.View target) throws Exception {
        // Events go to target only, in this order; option travels as the local state, so the
        // target can tell which view was dropped.
        for (int action : new int[]{android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED}) {
            target.dispatchDragEvent(dragEvent(action, option));
        }
    }

    private static android.view.DragEvent dragEvent(int action, Object localState) throws Exception {
        java.lang.reflect.Method obtain = null;
        // Picks by reflection the public obtain overload with the most parameters; on a tie the
        // first one found is kept. If none is public, obtain stays null and getParameterTypes
        // throws NullPointerException.
        for (java.lang.reflect.Method m : android.view.DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && java.lang.reflect.Modifier.isPublic(m.getModifiers())
                    && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
        }
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean first = true;
        for (int i = 0; i < types.length; i++) {
            // Arguments are filled by type: the first int gets action and later ints get 0, floats
            // get 1, booleans get false, and an Object parameter gets localState. Any other type
            // is left null.
            if (types[i] == int.class) { args[i] = first ? action : 0; first = false; }
            else if (types[i] == float.class) args[i] = 1f;
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == Object.class) args[i] = localState;
        }
        return (android.view.DragEvent) obtain.invoke(null, args);
    }

    /** The end dialog of the drag and tap games (Method_called.showPopup), or null. */
    static Dialog endPopup() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only when it is showing, has perseri and lacks answerList,
        // which separates it from the result popup; otherwise null.
        return d != null && d.isShowing() && d.findViewById(R.id.perseri) != null && d.findViewById(R.id.answerList) == null ? d : null;
    }

    /**
     * Compared against the text that mark reads from a result row.
     */
    static final String RIGHT = "\u2714", WRONG = "\u2718";
}
