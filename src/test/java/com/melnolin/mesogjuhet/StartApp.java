/*
 * Runs the app inside Robolectric from a plain main method. main runs the Host test through
 * JUnitCore, prints the stack trace of each failure and exits with 0 on success or 1 otherwise.
 * Host asks the package manager for the launcher activity, builds it, and moves the main looper 2
 * seconds ahead. If that start led to another activity, it follows that one start. It then draws
 * the showing screen into a bitmap and writes it as a PNG. NATIVE graphics mode is what makes the
 * drawing produce real pixels.
 */
package com.melnolin.mesogjuhet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: launches the manifest's launcher activity,
 * lets the splash pass, prints the activity that is showing and saves its screen as
 * target/screen.png. Run: mvn -q -DskipTests test-compile exec:java -Dexec.mainClass=com.melnolin.mesogjuhet.StartApp -Dexec.classpathScope=test
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        @Test
        public void start() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
            List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager().queryIntentActivities(launcher, 0);
            // The first launcher match is used; with none, get(0) throws and the run exits with 1.
            launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity showing = start(launcher);
            // idleFor advances the clock and runs posts delayed by up to 2 seconds, such as a
            // splash handing over to the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(showing).getNextStartedActivity();
            // Only one hop is followed; a screen started by that second activity is not opened.
            if (next != null) {
                showing = start(next);
            }
            System.out.println("Showing: " + showing.getClass().getName());
            View screen = showing.getWindow().getDecorView();
            // The bitmap takes the size the decor view got from layout during setup(), at the
            // 360x640 dp, xhdpi qualifiers above.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        }

        private static Activity start(Intent intent) throws ClassNotFoundException {
            // The activity class is loaded by name from the intent's component, and a missing
            // class raises ClassNotFoundException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }
}
