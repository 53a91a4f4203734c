/*
 * Splash screen: on creation it stores 2 under "ads_int" in the "Adsatpopup" preferences, then
 * after SPLASH_TIME_OUT opens MainDesign and finishes itself so back does not return here.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

public class Home extends Activity {
    /**
     * Delay in milliseconds: 2000 is two seconds before MainDesign opens.
     */
    private static int SPLASH_TIME_OUT = 2000;
    SharedPreferences get_language;
    SharedPreferences.Editor editor;
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);
        // apply updates the in-memory preferences at once, so later screens read 2 even before the
        // disk write ends.
        editor = getSharedPreferences("Adsatpopup",MODE_PRIVATE).edit();
        editor.putInt("ads_int", 2);
        editor.apply();
        handler.postDelayed(new Runnable() {

            // Opens the main screen once the splash delay has passed
            @Override
            public void run() {
                Intent homeIntent = new Intent(Home.this, MainDesign.class);
                homeIntent.putExtra("language","language");
                startActivity(homeIntent);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the delay ends cancels the pending opening of MainDesign.
        handler.removeCallbacksAndMessages(null);
    }
}
