/*
 * Boots MicroEmulator without a display, launches the Mahjong MIDlet through Common, and waits
 * until the canvas has built its menu before handing the shared Mahjong instance to the test. The
 * emulator context supplies a no-UI display component, the J2SE input method, display and fonts,
 * and loads resources from the test classpath, so the game's images and data files come from
 * there. start is synchronized and guarded by the started flag, so the MIDlet is launched once
 * however many tests call it.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the Mahjong MIDlet once per test run on MicroEmulator's default device, without a
 * window, as its Headless runner does, with the MIDlet's properties from its JAD.
 */
public class TestDevice {
    /**
     * Set on the first start call; later calls only wait for and return the running instance.
     */
    private static boolean started;

    public static void pause(long millis) {
        // An interrupt is ignored and just ends the pause early.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static synchronized Mahjong start() {
        if (!started) {
            started = true;
            EmulatorContext context = new EmulatorContext() {
                private DisplayComponent displayComponent = new NoUiDisplayComponent();
                private InputMethod inputMethod = new J2SEInputMethod();
                private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    return TestDevice.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    // Any platform request is refused.
                    return false;
                }
            };
            Common common = new Common(context);
            // The arguments pick the system class loader, the MIDlet class Mahjong and the JAD it
            // reads its properties from; the device entry points at the emulator's default
            // device.xml.
            common.initParams(new ArrayList(Arrays.asList(new String[] {"--appclassloader", "system", "Mahjong", "--propertiesjad", "src/main/jad/Mahjong.jad"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // The MIDlet is started here, but the canvas may not have its menu yet, which is why
            // the loop below polls for it.
            common.initMIDlet(true);
        }
        // the canvas enters its start state when the device shows it
        while (Mahjong.instance.canvas.menu == null) {
            pause(20);
        }
        return Mahjong.instance;
    }
}
