/*
 * Resolves the launcher activity from the app's manifest through the package manager, loads that
 * class by name and runs it through Robolectric up to a resumed, visible state. It then finds the
 * pager, prints its page count and current page, and renders the decor view into an ARGB bitmap
 * with native graphics, so the PNG shows real drawing.
 */
package com.valrora.app.preventionsis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does (not part of the test suite): the Application from the
 * manifest, then the launcher activity. Prints the pager's state and writes the screen to
 * target/screen.png. Run: mvn -B test -Dtest=ShowActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowActivityLauncher {

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The launch intent is null if the manifest declares no launcher activity, which would
        // fail below with NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // window is laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.show_pager);
        System.out.println("Started " + app.getClass().getName() + " and " + activityClass.getName()
                + ": " + pager.getAdapter().getCount() + " pages, showing page " + pager.getCurrentItem());
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must exist or
        // FileOutputStream fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
