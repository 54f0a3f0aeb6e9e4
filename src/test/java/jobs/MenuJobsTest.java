package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.Screens;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private Device device;

    @Before
    public void start() {
        device = Device.start(60);
    }

    @Test
    public void startShowsTheMenu() {
        assertEquals("menu", Screens.current().getScreenName());
        assertNotNull(Screens.find("Training"));
    }

    @Test
    public void trainingStartsALevel() {
        device.tap(Screens.find("Training"));
        device.frames(30);
        assertEquals("game", Screens.current().getScreenName());
    }
}
