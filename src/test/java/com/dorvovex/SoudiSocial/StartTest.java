/*
 * Starts the app the way the launcher would. The launch intent is looked up in the package
 * manager, its component class is loaded by name, and the activity is built with that same intent.
 * One test expects a fresh start to show the sign-in form and renders the window to a PNG. The
 * other stores a login first and expects a hand-over to the main menu.
 */
package com.dorvovex.SoudiSocial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvovex.SoudiSocial.Main_Menu.MainMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher activity as the host starts it; prints its texts and writes its PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    private Activity launch() throws Exception {
        // This is null when the manifest declares no launcher activity, and then the class lookup
        // below fails.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        Screens.idle();
        return activity;
    }

    @Test
    public void freshStartShowsTheSignInForm() throws Exception {
        Activity activity = launch();
        View screen = activity.getWindow().getDecorView();
        List<String> texts = Screens.texts(screen);
        System.out.println("First screen: " + texts);
        assertTrue(texts.contains("Sign in"));

        // setup() has laid out the decor view, and a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without mkdirs the stream would fail when
        // target is missing.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    @Test
    public void storedLoginGoesStraightToTheMenu() throws Exception {
        // The login is stored before launch, so the launcher's first create already finds it.
        Screens.signIn();
        Activity activity = launch();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
