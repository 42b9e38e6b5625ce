import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone's runtime starts: it shows the game canvas MC and runs its loop on a thread
 * of its own. When the loop returns (Quit, which saves first) the MIDlet ends.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	MC mc;

	protected void startApp() {
		if (mc == null) {
			mc = new MC();
			Display.getDisplay(this).setCurrent(mc);
			new Thread(this).start();
		}
	}

	public void run() {
		mc.run();
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		MC.bQuitGame = true;
	}
}
