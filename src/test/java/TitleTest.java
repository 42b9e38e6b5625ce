/*
 * Drives the title menu through the Game helper and checks three things: menu moves stop at both
 * ends; CLR, the BACK command and the last menu entry each end the game with a save; and digit
 * sequences ending in the star key change the gold, the map pieces and a flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TitleTest {
	/**
	 * Every code sequence sent below ends with this key.
	 */
	static final int STAR = Canvas.KEY_STAR;

	@Test
	public void upAndDownStopAtTheEnds() throws Exception {
		Game.title(true);
		// Pressing far past the end checks that the index stays on Quit instead of wrapping.
		for (int i = 0; i < 10; i++)
			Game.press(MC.DOWN);
		assertEquals(MC.MAINMENU_QUIT, MC.iMenuIndex);
		for (int i = 0; i < 10; i++)
			Game.press(MC.UP2);
		assertEquals(MC.MAINMENU_NEWGAME, MC.iMenuIndex);
	}

	@Test
	public void clrBackAndQuitEndTheGameAndSaveFirst() throws Exception {
		Game.title(true);
		Game.press(MC.CLR);
		Game.waitEnded();
		assertEquals(MC.DEFAULT_GOLD, Game.saved()[0]);

		Game.title(false);
		Game.keys('1', '4', '4', '0', '0', '0', '8', STAR);
		Game.command("BACK");
		Game.waitEnded();
		// The first slot of the save holds the gold, so it shows the code's 5000.
		assertEquals(5000, Game.saved()[0]);

		Game.title(false);
		Game.keys('0', '7', '0', '9', '2', '0', '0', '3', STAR);
		// Moving down past the end stops on Quit, which FIRE2 then selects.
		for (int i = 0; i < 10; i++)
			Game.press(MC.DOWN2);
		Game.press(MC.FIRE2);
		Game.waitEnded();
		// The third slot of the save holds the map pieces attained.
		assertEquals(MC.ALL_MAP_PIECES, Game.saved()[2]);
	}

	@Test
	public void cheatCodes() throws Exception {
		Game.title(true);
		// a wrong key restarts a code
		Game.keys('1', '4', '4', '0', '7', '0', '0', '8', STAR);
		assertEquals(MC.DEFAULT_GOLD, MC.Prefs.gold);
		Game.keys('1', '4', '4', '0', '0', '0', '8', STAR);
		assertEquals(5000, MC.Prefs.gold);

		Game.keys('0', '7', '0', '9', '2', '0', '0', '3', STAR);
		assertEquals(MC.ALL_MAP_PIECES, MC.Prefs.maps_attained);

		assertEquals(0, MC.iGameFlags & MC.GAMEFLAG_SHIPSCENE_CHEAT);
		Game.keys('8', '9', '2', '0', '8', '6', '6', STAR);
		assertTrue(0 != (MC.iGameFlags & MC.GAMEFLAG_SHIPSCENE_CHEAT));
		// POUND clears the ship-scene flag again.
		Game.press(MC.POUND);
		assertEquals(0, MC.iGameFlags & MC.GAMEFLAG_SHIPSCENE_CHEAT);
	}
}
