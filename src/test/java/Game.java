import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs the game as the phone's runtime does (MicroEmulator Headless, memory RMS, the MIDlet on the
 * system class loader) and drives it as the host does: keys through the display's event queue, which
 * also runs the paints, and the SELECT and BACK soft keys through the display's commandAction.
 */
class Game {
	static GameMIDlet midlet;

	/** Starts the game and waits for the title picture; fresh erases the save first. */
	static void start(boolean fresh) throws Exception {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		} else {
			if (running())
				quit();
			if (fresh) {
				try {
					RecordStore.deleteRecordStore("Pirates_1");
				} catch (RecordStoreNotFoundException e) {
				}
			}
			// what the emulator's launcher does when the MIDlet is picked again
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		GameMIDlet old = midlet;
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet && MIDletBridge.getCurrentMIDlet() != old
				&& ((GameMIDlet) MIDletBridge.getCurrentMIDlet()).mc != null);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		waitState(MC.STAGE_PRETITLE);
	}

	/** Starts the game and goes on to the title menu. */
	static void title(boolean fresh) throws Exception {
		start(fresh);
		press(MC.FIRE2);
		waitState(MC.STAGE_TITLE);
	}

	/** Starts the game from a save holding these ten values, in SaveGame's order, and goes to the title menu. */
	static void title(int... saved) throws Exception {
		title(true);
		press(MC.CLR);
		waitEnded();
		byte[] data = new byte[40];
		for (int i = 0; i < 40; i++)
			data[i] = (byte) (saved[i / 4] >> (24 - 8 * (i % 4)));
		RecordStore rs = RecordStore.openRecordStore("Pirates_1", false);
		rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
		title(false);
	}

	static boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	/** Ends the game the way the host does, and waits until it has saved and left. */
	static void quit() throws Exception {
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		waitEnded();
	}

	/** Waits until the game's thread has left its loop (saving first) and the MIDlet has ended. */
	static void waitEnded() throws Exception {
		waitFor("the game to end", () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement call : stack)
					if (call.getClassName().equals("GameMIDlet") && call.getMethodName().equals("run"))
						return false;
			return !running();
		});
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Runs r on the display's event queue, after what is on it now, and waits until it has run, or
	 * until a quit ends the game and the host drops the queue.
	 */
	static void serially(Runnable r) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		Display.getDisplay(midlet).callSerially(() -> {
			r.run();
			done.set(true);
		});
		waitFor("the event queue", () -> done.get() || MC.bQuitGame);
	}

	/** Holds a key down, as the host hands it to the display, and waits until MC has taken it. */
	static void keyPressed(int key) throws Exception {
		display().keyPressed(key);
		serially(() -> {
		});
	}

	static void keyReleased(int key) throws Exception {
		display().keyReleased(key);
		serially(() -> {
		});
	}

	static void press(int key) throws Exception {
		keyPressed(key);
		keyReleased(key);
	}

	static void keys(int... keys) throws Exception {
		for (int key : keys)
			press(key);
	}

	/** The SELECT or BACK soft key, as the host hands it to MC; then, unless it quits, one whole tick, as a player waits. */
	static void command(String label) throws Exception {
		for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
			Command c = ((SoftButton) o).getCommand();
			if (c != null && c.getLabel().equals(label)) {
				display().commandAction(c, display().getCurrent());
				if (!MC.bQuitGame)
					ticks(2);
				return;
			}
		}
		fail("no soft key " + label);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " (state " + MC.iGameState + ")");
			Thread.sleep(5);
		}
	}

	static void waitState(int state) throws Exception {
		waitFor("state " + state, () -> MC.iGameState == state);
	}

	/** Waits for n more game ticks; entering a stage that sets iVBL back to 0 is not one. */
	static void ticks(int n) throws Exception {
		int[] seen = { MC.iVBL, 0 };
		waitFor(n + " ticks", () -> {
			int vbl = MC.iVBL;
			if (vbl > seen[0])
				seen[1]++;
			seen[0] = vbl;
			return seen[1] >= n;
		});
	}

	/** A copy of the game's 96 x 56 screen as shown after two more ticks, taken between paints. */
	static BufferedImage screen() throws Exception {
		ticks(2);
		BufferedImage copy = new BufferedImage(MC.DEV_WIDTH, MC.DEV_HEIGHT, BufferedImage.TYPE_INT_RGB);
		serially(() -> {
			J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
			Rectangle r = display.getDisplayPaintable();
			BufferedImage shown = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
			copy.getGraphics().drawImage(shown.getSubimage(r.x, r.y, MC.DEV_WIDTH, MC.DEV_HEIGHT), 0, 0, null);
		});
		return copy;
	}

	/** True when some pixel in rows y0..y1 of the screen is white: text is drawn there. */
	static boolean textIn(BufferedImage screen, int y0, int y1) {
		for (int y = y0; y <= y1; y++)
			for (int x = 0; x < MC.DEV_WIDTH; x++)
				if ((screen.getRGB(x, y) & 0xFFFFFF) == MC.WHITE)
					return true;
		return false;
	}

	/** The saved record's ten values, in SaveGame's order. */
	static int[] saved() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Pirates_1", false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		assertEquals(40, data.length);
		int[] v = new int[10];
		for (int i = 0; i < 40; i++)
			v[i / 4] = (v[i / 4] << 8) | (data[i] & 0xFF);
		return v;
	}

	static void assertState(int state) {
		assertTrue("state " + MC.iGameState + ", expected " + state, MC.iGameState == state);
	}
}
