/*
 * Device stand-in (tests and the start only): the base of the tests that run the program on the
 * device. Each test starts AndroidLauncher in a new process. The device's clock is Robolectric's,
 * set to the current date and time at each start: libGDX's frame timing and the program's own
 * clock readings (in the app packages) are taken from it, so a frame is 1/60 s of game time
 * however fast this machine draws, and a test can let minutes pass.
 */
package device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.badlogic.gdx.backends.android.AndroidGraphics", "app."})
public abstract class DeviceTest {
    protected Device device;

    @Before
    public void startDevice() {
        device = Device.start(60);
    }
}
