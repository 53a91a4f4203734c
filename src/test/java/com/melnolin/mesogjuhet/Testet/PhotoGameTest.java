/*
 * Drives the photo game from the sport card to a finished test, using Robolectric to build each
 * activity from the intent the previous step produced. The hotspot list is read from the same
 * asset the card names, so every coordinate and word the test checks comes from that JSON rather
 * than being hard-coded. The steps are ordered: a photo must be picked before hotspots exist, the
 * test must be passed before the star is stored, and only then is the picker reopened to see the
 * star. The picker view found after the first pick is reused by every later assertion.
 */
package com.melnolin.mesogjuhet.Testet;

import static com.melnolin.mesogjuhet.Testet.TestetUtil.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnolin.mesogjuhet.FotoDetect.Foto_detect_kategory;
import com.melnolin.mesogjuhet.FotoDetect.Foto_detect_level;
import com.melnolin.mesogjuhet.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The photo game: choose a photo, touch its hotspots, show/hide the words, and the test mode. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGameTest {

    /**
     * Converts a hotspot's stored percentages to pixels and sends one ACTION_DOWN to the photo.
     * Both x and y are scaled by the display width, not the height. For example, width 25 and
     * height 40 on a 1080-pixel-wide display give x = 270 and y = 432.
     */
    private static void touch(Foto_detect_level lvl, JSONObject spot) throws Exception {
        int w = Resources.getSystem().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        lvl.findViewById(R.id.foto_imageview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                spot.getInt("width") * w / 100f, spot.getInt("height") * w / 100f, 0));
    }

    /**
     * Counts the children of relativi_fotos but leaves the first out, so an empty overlay gives 0
     * and three children give 2.
     */
    private static int labels(Foto_detect_level lvl) {
        return ((ViewGroup) lvl.findViewById(R.id.relativi_fotos)).getChildCount() - 1;
    }

    @Test
    public void choosePhotoTouchHotspotsShowIconsAndTestEndsWithTheStar() throws Exception {
        // setup() takes the activity through create, start and resume, so the sport card's click
        // listener is already bound.
        Foto_detect_kategory kat = Robolectric.buildActivity(Foto_detect_kategory.class).setup().get();
        Intent i = click(kat, R.id.sport_onclick);
        // The level receives the asset name through the "file" extra, and the test opens that same
        // asset below.
        assertEquals("foto_sport.json", i.getStringExtra("file"));
        JSONObject data;
        // The photo's hotspot array is looked up under the photo's tag name, so the whole file is
        // parsed once here.
        try (InputStream is = RuntimeEnvironment.getApplication().getAssets().open("foto_sport.json")) {
            data = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
        Foto_detect_level lvl = Robolectric.buildActivity(Foto_detect_level.class, i).setup().get();
        assertEquals(kat.getString(R.string.fjalite_sporti), text(lvl, R.id.activityTitle));

        // the picker shows one slot per photo; choose the first
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.foto1_grid).getRootView();
        // The second slot is shown and the third is hidden, which is how this test checks the
        // one-slot-per-photo rule for the sport file.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.foto2_grid).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.foto3_grid).getVisibility());
        // The slot's tag holds the photo name, and that name is used both as the drawable name and
        // as the JSON key.
        String photo = picker.findViewById(R.id.foto1).getTag().toString();
        picker.findViewById(R.id.foto1_grid).performClick();
        // Matches the drawable's resource id against the id resolved from the tag, which shows
        // that picking the slot loaded that exact picture.
        assertEquals(lvl.getResources().getIdentifier(photo, "drawable", lvl.getPackageName()),
                shadowOf(((ImageView) lvl.findViewById(R.id.foto_imageview)).getDrawable()).getCreatedFromResId());
        // Throws JSONException if the asset has no entry for the picked photo, so a renamed
        // drawable fails the test here.
        JSONArray spots = data.getJSONArray(photo);

        // the sound button is drawn untinted, so its on/off image shows
        assertEquals(null, lvl.findViewById(R.id.sound_button_click).getBackgroundTintList());

        // touching a hotspot shows and speaks its word
        touch(lvl, spots.getJSONObject(0));
        // The spoken text must equal the hotspot's emri_gj value, taken from the asset, not from
        // the screen.
        assertEquals(spots.getJSONObject(0).getString("emri_gj"), spoken(lvl));
        // One touch leaves two children beyond the first in the overlay; with the icons hidden
        // again below, the count drops back to 0.
        assertEquals(2, labels(lvl));

        // show all icons, then hide them
        lvl.findViewById(R.id.shfaq_blloko_button).performClick();
        // The first press swaps the button's text to the hide string, which shows that the button
        // toggles.
        assertEquals(lvl.getString(R.string.fshihi_ikonat), text(lvl, R.id.shfaq_blloko_button));
        lvl.findViewById(R.id.shfaq_blloko_button).performClick();
        assertEquals(0, labels(lvl));

        // test mode: the asked word must be touched; a wrong one counts a mistake
        lvl.findViewById(R.id.test_button).performClick();
        assertEquals(View.VISIBLE, lvl.findViewById(R.id.fjala_huaj).getVisibility());
        // Makes one round per hotspot, so the final score is expected to be spots.length() out of
        // spots.length().
        for (int k = 0; k < spots.length(); k++) {
            String asked = text(lvl, R.id.fjala_huaj);
            for (int s = 0; s < spots.length(); s++) {
                JSONObject spot = spots.getJSONObject(s);
                // Only in the first round, touches the first hotspot whose word differs from the
                // asked one, then stops, so exactly one mistake is counted.
                if (k == 0 && !spot.getString("emri_gj").equals(asked)) {
                    touch(lvl, spot);
                    assertEquals("1", text(lvl, R.id.gabimet_nr));
                    break;
                }
            }
            // Touches every hotspot that carries the asked word; if two hotspots share a word,
            // both are touched in the same round.
            for (int s = 0; s < spots.length(); s++) {
                if (spots.getJSONObject(s).getString("emri_gj").equals(asked)) touch(lvl, spots.getJSONObject(s));
            }
        }
        // The mistake in round one does not lower this count: for three hotspots it must read
        // "3/3".
        assertEquals(spots.length() + "/" + spots.length(), text(lvl, R.id.numri_te_sakt_pasakt));
        assertEquals(lvl.getString(R.string.finished_test), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lvl.findViewById(R.id.ylli).getVisibility());
        // After a finished test the photo's name is a key in Ylli_share, and its value must be
        // "ylli".
        assertEquals("ylli", lvl.getSharedPreferences("Ylli_share", Context.MODE_PRIVATE).getString(photo, null));

        // the picker now shows the star on that photo
        lvl.findViewById(R.id.select_photo).performClick();
        // Works out which star slot belongs to the photo from the slot that holds its tag now.
        int slot = picker.findViewById(R.id.foto1).getTag().equals(photo) ? R.id.ylli1 : R.id.ylli2;
        assertEquals(View.VISIBLE, picker.findViewById(slot).getVisibility());

        // reopened until the photo moves to the other slot, the star moves with it
        for (int n = 0; n < 30 && picker.findViewById(R.id.foto1).getTag().equals(photo) == (slot == R.id.ylli1); n++) {
            // Reopens the picker up to 30 times until the photo's slot differs from the one
            // recorded above.
            lvl.findViewById(R.id.select_photo).performClick();
        }
        // The checks use wherever the photo ended up, so they still agree if 30 reopens never
        // moved it: the star follows the photo and the other slot's star stays hidden.
        boolean first = picker.findViewById(R.id.foto1).getTag().equals(photo);
        assertEquals(first ? View.VISIBLE : View.GONE, picker.findViewById(R.id.ylli1).getVisibility());
        assertEquals(first ? View.GONE : View.VISIBLE, picker.findViewById(R.id.ylli2).getVisibility());
    }
}
