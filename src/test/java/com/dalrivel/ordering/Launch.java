/*
 * Walks the app with Robolectric against TestServer, starting from the launcher activity and going
 * through up to five screens, and prints each screen's class and the visible texts it shows. The
 * intent each screen starts becomes the next screen to build. The loop ends after five screens or
 * when a screen starts nothing.
 */
package com.dalrivel.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's run: starts the replacement server, then the manifest's launcher activity, lets
 * the clock run through the splash, and prints each screen reached with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        TestServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalrivel.ordering");
        // The cap of five stops the walk even if screens keep starting one another.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the paused main looper's clock three seconds so that delayed posts, such as
            // a splash timer, get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Up to 50 rounds of idling plus a 20 ms sleep, about one second, give background work
            // time to post the result that starts the next activity.
            for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Screen: " + type.getName());
            print(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped so that only shown words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

}
