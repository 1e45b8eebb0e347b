import java.util.ArrayList;
import java.util.Arrays;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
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

import app.ui.Screen;

/**
 * Starts the real MIDlet in MicroEmulator without a window, as org.microemu.app.Headless does, and
 * drives its screens. The emulator paints the current screen whenever the game loop asks; keys and
 * callSerially go through the same event queue as those paints.
 */
class Phone {
	/**
	 * One MIDlet shared by all tests, reused while it still has a context.
	 */
	static down midlet;

	/** Starts the MIDlet unless it runs, and waits until its splash has opened the main menu. */
	static down start() throws InterruptedException {
		// After an exit or destroyApp the context is gone, so a new MIDlet is started.
		if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) return midlet;
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent displayComponent = new NoUiDisplayComponent();
			InputMethod inputMethod = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			// Resources come from the running MIDlet's class, so the test classpath supplies the
			// game's files.
			public java.io.InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context);
		// The system class loader finds the game on the test classpath, and the memory record
		// store keeps saved scores only for this run.
		common.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", "--rms", "memory", "down")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
		midlet = (down) MIDletBridge.getCurrentMIDlet();
		// start returns only once the main menu shows.
		shows(midlet.dmenuScreen);
		return midlet;
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Opens a screen as the game loop opens a parent. */
	static <T extends Screen> T open(T screen) throws InterruptedException {
		start().openScreen(screen);
		shows(screen);
		return screen;
	}

	/** Waits until the game loop has made a screen current. */
	static void shows(Displayable screen) throws InterruptedException {
		until(() -> current() == screen);
	}

	/** Presses and releases the key the device maps to a game action, such as Canvas.FIRE. */
	static void key(int gameAction) {
		// Key codes come from the current screen, so a Canvas must be showing.
		press(((Canvas) current()).getKeyCode(gameAction));
	}

	static void press(int keyCode) {
		DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Each call is one full press and release.
		access.keyPressed(keyCode);
		access.keyReleased(keyCode);
	}

	/** Runs r on the event thread, between two paints. */
	static void between(Runnable r) {
		Display.getDisplay(midlet).callSerially(r);
	}

	static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms and fails with "timed out" after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}
}
