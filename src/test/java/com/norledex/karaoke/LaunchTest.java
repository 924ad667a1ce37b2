/*
 * Resolves the app's launcher activity through the package manager, as the home screen would,
 * starts it, prints the texts it shows, and checks for the Start and Update Database... buttons.
 */
package com.norledex.karaoke;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import songhost.SongHost;

/** The start: launches the app as Android does and prints what its first screen shows. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherActivityShowsTheStartScreen() throws Exception {
        // A SongHost serving stubs/catalogue, relative to the working directory, at version "2";
        // the finally block stops it even when an assertion fails.
        SongHost host = new SongHost(new File("stubs/catalogue"), "2");
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            // Matches the MAIN and LAUNCHER filter in the manifest, so the test follows whichever
            // activity is declared there.
            ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
            List<String> texts = new ArrayList<>();
            for (TextView view : views(screen.getWindow().getDecorView(), TextView.class)) {
                // Only views actually on screen are counted, so hidden ones are left out of the
                // printed list.
                if (view.isShown()) texts.add(view.getText().toString());
            }
            System.out.println(launcher.activityInfo.name + " shows: " + texts);
            assertTrue(texts.contains("Start"));
            assertTrue(texts.contains("Update Database..."));
        } finally {
            host.stop();
        }
    }
}
