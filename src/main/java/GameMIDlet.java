import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone's runtime starts: it shows the game canvas MC and runs its loop on a thread
 * of its own. When the loop returns (Quit, which saves first) the MIDlet ends.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	MC mc;
	Thread loop;

	protected void startApp() {
		if (mc == null) {
			mc = new MC();
			Display.getDisplay(this).setCurrent(mc);
			loop = new Thread(this);
			loop.start();
		}
	}

	public void run() {
		mc.run();
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	/**
	 * Ends the loop, which saves, before the host takes the display away; when the loop itself
	 * ends the MIDlet there is nothing to wait for.
	 */
	protected void destroyApp(boolean unconditional) {
		MC.bQuitGame = true;
		if (loop != null && Thread.currentThread() != loop) {
			try {
				loop.join();
			} catch (InterruptedException e) {
			}
		}
	}
}
