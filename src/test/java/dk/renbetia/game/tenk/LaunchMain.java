/*
 * Starts the app the way a launcher would and prints its first screen's buttons. The launcher
 * intent from the package manager names the activity class, and Robolectric runs that activity
 * through setup. print then walks the view tree depth-first, writing one line per Button and
 * descending only into ViewGroups.
 */
package dk.renbetia.game.tenk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: launches the manifest's launcher activity and prints the main menu.
 * Run it with: mvn -B test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The manifest must declare a launcher activity that extends Activity, or this line
        // throws.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName());
        print(menu.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            // Clickability is printed as enabled, since the app's screens switch buttons off by
            // making them unclickable.
            System.out.println("[" + button.getText() + "] " + (button.isClickable() ? "enabled" : "disabled"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
