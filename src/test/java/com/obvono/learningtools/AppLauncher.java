/*
 * Launches the app's launcher activity under Robolectric and keeps starting every activity the app
 * asks for, until nothing new happens for three seconds of real time. The screens are kept on a
 * stack: new ones are pushed, and finished ones on top are popped. At the end it prints the top
 * screen's visible texts and those of a showing dialog. Under native graphics it also draws both
 * into target/screen.png.
 */
package com.obvono.learningtools;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import unnamed.ApiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, under Robolectric, against a running API server (stubs/run-app):
 * the manifest's LAUNCHER activity, then each screen the app starts, the main looper running until
 * start-up settles; then prints the screen on top and its visible texts, and with native graphics
 * saves it as target/screen.png. Not part of `mvn test`: run with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the base URL is set before the first activity reads it.
        // The apiBaseUrl system property wins over the app's resource.
        LearningToolsApplication.getPreferences().edit().putString(ApiClient.BASE_URL_SETTING,
                System.getProperty("apiBaseUrl", app.getString(R.string.api_base_url))).commit();
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // Real-time start of the quiet period; a new or finished screen resets it.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            // Advances the main looper by 100 ms of its own clock per round. The 20 ms real sleep
            // below gives background work time to post its answers back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Takes one started intent per round, consuming it, and builds that activity.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screens.push(start(next));
                quietSince = System.currentTimeMillis();
            }
            // Pops finished screens off the top, but never the last one, so top is always set.
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
                quietSince = System.currentTimeMillis();
            }
        }
        Activity top = screens.peek();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        // "(finished)" is added only when the last remaining screen has itself finished.
        System.out.println("On screen: " + top.getClass().getName() + (screens.size() > 1 || !top.isFinishing() ? "" : " (finished)"));
        printTexts(top.getWindow().getDecorView());
        if (dialogShown) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            View screen = top.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialogShown) {
                View box = dialog.getWindow().getDecorView();
                // Centres the dialog on the screen: a 900x600 dialog on a 1080x1920 screen is
                // drawn at (90, 660).
                canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
                box.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/screen.png");
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the activity class by the name in the intent; the intent must carry a component.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup moves the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Skips any view that is not shown, together with all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the hint when the text is empty, so empty input fields still show what they
            // ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
