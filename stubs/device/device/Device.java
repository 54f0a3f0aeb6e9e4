/*
 * Device stand-in (tests and the start only): the phone around AndroidLauncher. Robolectric hosts
 * the activity; this class acts as libGDX's GL thread (surface created and changed, one
 * onDrawFrame per frame) with the GL stand-ins of DeviceGL, and as the touch screen and keys.
 */
package device;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.dalteno.threematch2.android.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public class Device {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;
    private static final long FRAME_MILLIS = 16;

    private final ActivityController<AndroidLauncher> controller;
    private final GL10 gl10 = DeviceGL.gl10();

    private Device(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
    }

    /**
     * Starts AndroidLauncher, hands libGDX its surface (which runs the game's create) and draws
     * the given number of frames.
     */
    public static Device start(int frames) {
        // A phone's clock reads today's date and time (Robolectric's starts near 1 January 1970).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        startProcess();
        // Music files are plain data to Robolectric's MediaPlayer. Each track lasts longer than
        // any test (about 24 days), since that player doubles its pending events each time a
        // looping track starts over.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        Device device = new Device(Robolectric.buildActivity(AndroidLauncher.class).setup());
        AndroidGraphics graphics = device.graphics();
        graphics.setGL20(DeviceGL.gl20());
        graphics.onSurfaceCreated(device.gl10, null);
        graphics.onSurfaceChanged(device.gl10, WIDTH, HEIGHT);
        device.frames(frames);
        return device;
    }

    /**
     * A phone starts the app in a new process, where every static field holds its initial value.
     * Robolectric keeps the program's classes loaded from one test to the next, so the static
     * singletons and flags are set back here.
     */
    private static void startProcess() {
        String[][] statics = {
                {"app.engine.LocalizedStrings", "instance", null},
                {"app.prefs.App", "instance", null},
                {"app.prefs.LevelProgressStore", "instance", null},
                {"app.prefs.SettingsStore", "instance", null},
                {"app.prefs.StatsStore", "instance", null},
                {"com.quasavel.BillingDataSource", "instance", null},
                {"app.graphics.GameState", "frozen", "false"},
                {"app.engine.MainGame", "debugTimer", "0"}};
        for (String[] entry : statics) {
            try {
                Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
                field.setAccessible(true);
                Class<?> type = field.getType();
                // A null entry clears the field. Other text becomes a Boolean for a boolean field
                // and a Float for anything else, so a field of any other type makes set throw
                // IllegalArgumentException, which this catch does not handle.
                field.set(null, entry[2] == null ? null
                        : type == boolean.class ? Boolean.valueOf(entry[2]) : Float.valueOf(entry[2]));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public AndroidLauncher activity() {
        return controller.get();
    }

    private AndroidGraphics graphics() {
        return (AndroidGraphics) activity().getGraphics();
    }

    private View view() {
        return graphics().getView();
    }

    /**
     * Each frame runs what the main thread has queued, then one onDrawFrame, 1/60 s apart on the
     * device's clock.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(FRAME_MILLIS);
            // On a phone, libGDX's GL thread calls onDrawFrame; here it runs on the calling
            // thread, after queued main-thread work and after a clock step of 16 ms.
            graphics().onDrawFrame(gl10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets time pass in frames of 1/60 s.
     */
    public void seconds(double seconds) {
        // Rounds up to whole frames: 0.5 s gives 30 frames, and 0.01 s gives ceil(0.6) = 1 frame.
        frames((int) Math.ceil(seconds * 60));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the middle of a widget that the player sees.
     */
    public void tap(Screens.Seen widget) {
        tap(widget.bounds.x + widget.bounds.width / 2, widget.bounds.y + widget.bounds.height / 2);
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /**
     * Presses at the first point, moves to the second in ten steps, one frame each, and lets go.
     */
    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        for (int step = 1; step <= 10; step++) {
            // Each step covers a tenth of the way, so a drag from x 100 to x 200 passes through
            // 110, 120 and so on up to 200.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    public void back() {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /**
     * libGDX's pause waits for the GL thread to run the game's pause, so frames are drawn from
     * another thread meanwhile.
     */
    public void pause() {
        whileDrawing(() -> controller.pause().stop());
    }

    public void resume() {
        controller.restart().resume();
        frames(2);
    }

    public void destroy() {
        whileDrawing(() -> controller.pause().stop().destroy());
    }

    private void whileDrawing(Runnable action) {
        AtomicBoolean done = new AtomicBoolean();
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                graphics().onDrawFrame(gl10);
                SystemClock.sleep(5);
            }
        }, "device GL thread");
        glThread.start();
        try {
            action.run();
        } finally {
            done.set(true);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
