package com.ixteria.dur_novvot_agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, against the server named by -Dserver.url (see
 * stubs/start-app.sh): Splash, then the activity it opens. Prints the screen reached and saves
 * target/screenshots/start.png. Not part of the normal test run (pom.xml, profile "start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server.url = " + Splash.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Splash.class).setup().visible().get();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            for (int i = 0; i < 30; i++) {
                idle();
            }
        }

        Fragment fragment = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.framelayout_main) : null;
        System.out.println("screen reached: " + activity.getClass().getSimpleName()
                + (fragment != null ? " / " + fragment.getClass().getSimpleName() : ""));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /** Runs what the main looper has queued and gives the AsyncTask and OkHttp threads time. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }
}
