package com.evvador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvador.http.MyHttpConnection;
import com.evvador.preferences.LocalPreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/**
 * The start command (not a test: run by name). It starts the back-office stand-in with its
 * catalogue, points the app at it (setting API_URL), then starts the program under Robolectric by
 * launching the activity the manifest names MAIN/LAUNCHER, lets the main looper run (following the
 * activities the program starts) and prints the texts on screen; the window is saved in
 * target/start/screen.png and its texts in target/start/screen.txt. With start.mail and
 * start.password it logs in through the form, as a user of the stand-in's data:
 *
 *   mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.mail=till@shop.test -Dstart.password=till-password
 *
 * The user allows the permissions the splash asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class Start {

    /**
     * Length of the second, longer run; the start.seconds property overrides the default of 20.
     */
    private static final long SECONDS = Long.getLong("start.seconds", 20);

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose; the catalogue path is resolved against the working
        // directory.
        try (BackendServer backend = new BackendServer(Integer.getInteger("start.port", 0),
                BackendServer.catalogue(System.getProperty("start.catalogue", "stubs/devices/standins/backend-catalogue.json")))) {
            System.out.println("Back-office stand-in on http://127.0.0.1:" + backend.getPort());
            LocalPreferenceManager.getInstance(app).putString(MyHttpConnection.API_URL, "http://127.0.0.1:" + backend.getPort());
            // These two Bluetooth permissions are granted in the shadow, so checks for them pass
            // without a prompt.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

            // A 2-second first run lets the launcher activity hand over to what it starts, so the
            // login check below looks at the current screen.
            Activity activity = run(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), 2);
            String mail = System.getProperty("start.mail");
            // The form is filled only when a mail is given and the current screen has an email
            // field; the password then defaults to empty.
            if (mail != null && activity.findViewById(R.id.email) != null) {
                ((EditText) activity.findViewById(R.id.email)).setText(mail);
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.sign_in_button).performClick();
            }
            // The longer run follows the activities that signing in starts.
            show(run(activity, SECONDS));
        }
    }

    /**
     * Loads the activity class named by the intent's component and drives it through setup.
     * asSubclass throws if that class is not an Activity. The "==" line traces each screen change.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("== " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs the main looper for the given time; an activity started meanwhile takes the screen.
     */
    private static Activity run(Activity activity, long seconds) throws Exception {
        // A wall-clock loop: each pass idles the main looper, takes at most one started intent and
        // sleeps 50 ms so background work can progress. For example, 2 seconds give about 40
        // passes at most. Only the activity launched last is polled, and intents without a
        // component are skipped.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                activity = launch(next);
            Thread.sleep(50);
        }
        return activity;
    }

    /**
     * Gathers the activity's window and the dialogs still showing, writes their texts, and then
     * draws them into one picture, dialogs over the screen.
     */
    private static void show(Activity activity) throws Exception {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can also list dialogs dismissed since, so only those still showing
            // are kept.
            if (dialog.isShowing())
                windows.add(dialog.getWindow().getDecorView());
        }
        StringBuilder texts = new StringBuilder();
        for (View window : windows)
            texts(window, texts);
        System.out.print(texts);
        File folder = new File("target/start");
        folder.mkdirs();
        Files.write(new File(folder, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));

        View screen = windows.get(0);
        // createBitmap rejects a zero size, so a window not yet laid out still yields a 1x1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View dialog : windows.subList(1, windows.size())) {
            // Each dialog first darkens everything drawn so far with black at alpha 96 of 255, so
            // a second dialog darkens the first. It is then drawn centred: on a 960 px wide
            // screen, a 400 px dialog is shifted by 280 px.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(new File(folder, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: " + new File(folder, "screen.png").getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and collects one line per non-empty text. Views not shown
     * are skipped along with their children. Password-masked fields are left out, so a typed
     * password never reaches the output.
     */
    private static void texts(View view, StringBuilder texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && !(((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod))
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
