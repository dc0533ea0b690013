/*
 * Makes no assertions; its result is the console listing, and it fails only if a step throws, for
 * example when the splash started nothing and next is null.
 */
package com.prinevik.jebule;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app with Robolectric as its host: mvn -B test -Dtest=Launch. It opens the splash,
 * lets its time pass and prints the screen that opened and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the two permissions the splash asks for before it is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        show(Robolectric.setupActivity(SplashActivity.class));
        // Three seconds covers the splash delay, which the sign-in tests place between 2.9 and 3.1
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The next screen is built from the intent's class name, so whichever screen the splash
        // chose is shown with its own intent.
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get());
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // Only shown TextViews that have text are printed; buttons and edit fields are TextViews
        // too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Walks depth-first from the decor view, in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
