/*
 * Checks New Game: without a save it goes straight to the objective with default gold and no area,
 * and over a save it warns and starts only after 1, 2, 3 in order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void withoutSaveObjectiveThenLobby() throws Exception {
		Game.title(true);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_OBJECTIVE);
		assertTrue(MC.bNEWGAME);
		Game.command("SELECT");
		Game.waitState(MC.STAGE_LOBBY);
		assertEquals(MC.DEFAULT_GOLD, MC.Prefs.gold);
		assertEquals(-1, MC.Prefs.iMapPiece);
	}

	@Test
	public void overSaveAskForOneTwoThree() throws Exception {
		Game.title(true);
		// The 5000 gold code, then CLR ends the game, which saves it.
		Game.keys('1', '4', '4', '0', '0', '0', '8', Canvas.KEY_STAR);
		Game.press(MC.CLR);
		Game.waitEnded();

		Game.title(false);
		assertEquals(MC.MAINMENU_CONTGAME, MC.iMenuIndex);
		// From Continue Game, DOWN moves to New Game.
		Game.keys(MC.DOWN, MC.FIRE1);
		Game.waitState(MC.STAGE_OVERWRITESAVEDGAME);
		assertTrue("warning text", Game.textIn(Game.screen(), 2, 50));
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);

		Game.keys(MC.DOWN, MC.FIRE1);
		Game.waitState(MC.STAGE_OVERWRITESAVEDGAME);
		// 3 before 2 and a repeated 1 leave the count alone; another key starts it again
		Game.keys('1', '3', '1', '2', '7', '3');
		Game.keys('2', '3');
		// The keys so far left the warning up and the save's 5000 gold untouched.
		Game.ticks(2);
		Game.assertState(MC.STAGE_OVERWRITESAVEDGAME);
		assertEquals(5000, MC.Prefs.gold);

		Game.keys('1', '2', '3');
		Game.waitState(MC.STAGE_OBJECTIVE);
		assertTrue(MC.bNEWGAME);
		assertEquals(MC.DEFAULT_GOLD, MC.Prefs.gold);
	}
}
