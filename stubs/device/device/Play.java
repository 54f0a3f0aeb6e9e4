/*
 * The start (device stand-in, tests and the start only): runs AndroidLauncher under Robolectric
 * on the Device stand-in and drives it with commands, one a line, from the file named as the
 * first argument or from standard input:
 *   tap X Y | drag X1 Y1 X2 Y2 | back | frames N | pause | resume
 *   locale xx_YY | config KEY VALUE (before the start; config plays the Remote Config server)
 * Coordinates are the screen's pixels (1080 x 1920, y down). After each command it prints the
 * current screen, the open dialog, what Android shows, every widget of the screen with its text,
 * icon and bounds, and on the game screen the board.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.dialog.DialogWindow;
import app.games.BannerAdView;
import app.graphics.BaseScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.badlogic.gdx.backends.android.AndroidGraphics", "app."})
public class Play {
    private static final String SOURCE = "play.commands";
    /** Frames drawn after the start and after each touch or key, so that slides and loads end. */
    private static final int SETTLE_FRAMES = 60;

    private final PrintStream out = System.out;
    /** The values that the Remote Config server serves, set by config commands. */
    private final Map<String, String> served = new HashMap<>();
    private Device device;

    public static void main(String[] args) {
        // The source goes through a system property because JUnitCore creates Play itself, so main
        // cannot pass arguments to it. "-" means standard input.
        System.setProperty(SOURCE, args.length > 0 ? args[0] : "-");
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws IOException {
        String source = System.getProperty(SOURCE, "-");
        try (BufferedReader in = new BufferedReader(source.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(source))) {
            // Lines are trimmed and split on runs of whitespace, and blank lines are skipped
            // without any output.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (!line.isEmpty()) {
                    out.println("> " + line);
                    run(line.split("\\s+"));
                }
            }
        }
        // An empty command list still starts the device and prints its state once.
        if (device == null) {
            start();
        }
    }

    private void start() {
        device = Device.start(SETTLE_FRAMES);
        printState();
    }

    private void run(String[] words) {
        String command = words[0];
        if (command.equals("locale")) {
            if (device != null) {
                out.println("locale is set before the start only");
                return;
            }
            String[] parts = words[1].split("_");
            Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
            out.println("locale " + Locale.getDefault());
            return;
        }
        if (command.equals("config")) {
            if (device != null) {
                out.println("config is set before the start only");
                return;
            }
            served.put(words[1], words.length > 2 ? words[2] : "");
            FirebaseRemoteConfig.serveForTest(served);
            out.println("config " + served);
            return;
        }
        if (device == null) {
            start();
        }
        switch (command) {
            case "tap":
                device.tap(number(words, 1), number(words, 2));
                device.frames(SETTLE_FRAMES);
                break;
            case "drag":
                device.drag(number(words, 1), number(words, 2), number(words, 3), number(words, 4));
                device.frames(SETTLE_FRAMES);
                break;
            case "back":
                device.back();
                device.frames(SETTLE_FRAMES);
                break;
            case "frames":
                // Frames draws exactly the count given, with no settling frames, and pause below
                // also settles nothing before it prints.
                device.frames((int) number(words, 1));
                break;
            case "pause":
                device.pause();
                break;
            case "resume":
                device.resume();
                device.frames(SETTLE_FRAMES);
                break;
            default:
                out.println("unknown command: " + command);
                // An unknown command skips printing the state, although the device has already
                // been started by this point.
                return;
        }
        printState();
    }

    private static float number(String[] words, int index) {
        return Float.parseFloat(words[index]);
    }

    private void printState() {
        if (device.activity().isFinishing()) {
            out.println("the activity has finished");
            return;
        }
        BaseScreen screen = Screens.current();
        if (screen == null) {
            out.println("screen: none");
            return;
        }
        out.println("screen: " + screen.getScreenName());
        DialogWindow dialog = screen.getActiveDialog();
        String shown = "none";
        for (Screens.Seen seen : Screens.widgets()) {
            if (seen.widget == dialog) {
                shown = seen.toString();
            }
        }
        out.println("dialog: " + shown);
        printAndroid();
        for (Screens.Seen seen : Screens.widgets()) {
            out.println("  " + "  ".repeat(seen.depth) + seen);
        }
        for (String line : Screens.board()) {
            out.println(line);
        }
    }

    /**
     * What Android shows beside the game: a dialog, the last toast, the activities started since
     * the last command, the banner ad view, the background image in use and the screen-on flag.
     */
    private void printAndroid() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) {
            out.println("android dialog: " + shadowOf(alert).getMessage());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.println("toast: " + toast);
        }
        // Robolectric's getNextStartedActivity removes each intent as it returns it, so only
        // activities started since the last print appear.
        for (Intent intent = next(); intent != null; intent = next()) {
            out.println("started: " + describe(intent));
        }
        BannerAdView banner = find(device.activity().findViewById(android.R.id.content), BannerAdView.class);
        if (banner != null) {
            out.println("banner ad: " + (banner.isShown() ? "shown" : "hidden"));
        }
        // The background is taken as the first entry of the assets' textures array.
        Texture background = ((Texture[]) Screens.read(Screens.current().getGame().getAssets(), "textures"))[0];
        if (background != null && background.getTextureData() instanceof FileTextureData) {
            out.println("background: " + ((FileTextureData) background.getTextureData()).getFileHandle().name());
        }
        boolean screenOn = (device.activity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        out.println("keeps the screen on: " + (screenOn ? "yes" : "no"));
    }

    private Intent next() {
        return shadowOf(device.activity()).getNextStartedActivity();
    }

    /** Action, type and data; for a chooser, also those of the intent it offers. */
    private static String describe(Intent intent) {
        String line = intent.getAction() + (intent.getType() != null ? " " + intent.getType() : "")
                + (intent.getData() != null ? " " + intent.getDataString() : "");
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        return offered == null ? line : line + " of " + describe(offered);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
