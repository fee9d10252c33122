/*
 * Robolectric test of first-run routing. On the first launch the splash screen opens the tutorial,
 * skipping it opens the start screen, and a later launch goes straight to the start screen. Every
 * test first calls TestServer.start.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrivel.ordering.ui.splash.SplashActivity;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.ui.tutorial.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private Intent launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the looper clock on three seconds, which runs any task the splash screen posted
        // with a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Then polls for up to ten seconds until the splash screen has started another activity.
        TestServer.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheTutorialAndLaterLaunchesSkipIt() throws Exception {
        Intent tutorial = launch();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        activity.findViewById(R.id.btn_skip_now).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test must skip the tutorial, so whatever the skip button
        // stored has to outlive the splash activity.
        assertEquals(StartActivity.class.getName(), launch().getComponent().getClassName());
    }
}
