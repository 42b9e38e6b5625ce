/*
 * Checks that quitting from the title saves Prefs' ten values in SaveGame's order, that the next
 * start loads them back unchanged, and that Continue Game then opens the lobby.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
	@Test
	public void whatQuitSavesTheNextStartLoadsAndContinues() throws Exception {
		LobbyTest.lobby();
		Game.keys(MC.DOWN2, MC.DOWN2, MC.DOWN2, MC.FIRE2);
		Game.waitState(MC.STAGE_SHOP);
		// Confirm and yes; the purchase is made when the shop is drawn, so the wait is on the stat
		// itself.
		Game.keys(MC.FIRE2, MC.FIRE2);
		Game.waitFor("the upgrade", () -> MC.Prefs.ShipCannonDmg == 10);
		Game.press(MC.FIRE2);
		Game.waitFor("the shop list", () -> MC.iFastAIMode == 0);
		Game.command("BACK");
		Game.waitState(MC.STAGE_LOBBY);
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);
		// The gold code leaves gold at 5000 even after the purchase spent some, and the second
		// code makes maps_attained all pieces.
		Game.keys('1', '4', '4', '0', '0', '0', '8', Canvas.KEY_STAR);
		Game.keys('0', '7', '0', '9', '2', '0', '0', '3', Canvas.KEY_STAR);
		// Ten DOWN2 presses reach the menu's last entry, which saves and ends the game.
		for (int i = 0; i < 10; i++)
			Game.press(MC.DOWN2);
		Game.press(MC.FIRE2);
		Game.waitEnded();
		int[] saved = { 5000, 1, MC.ALL_MAP_PIECES, -1, 10, 0, 0, 0, 0, 0 };
		assertArrayEquals(saved, Game.saved());

		Game.title(false);
		assertArrayEquals(saved, new int[] { MC.Prefs.gold, MC.Prefs.flags, MC.Prefs.maps_attained, MC.Prefs.iMapPiece,
				MC.Prefs.ShipCannonDmg, MC.Prefs.ShipShootDistance, MC.Prefs.ShipReload, MC.Prefs.ShipTurnSpeed,
				MC.Prefs.ShipSpeed, MC.Prefs.ShipHealth });
		// with a save the menu starts on Continue Game
		Game.press(MC.UP);
		assertEquals(MC.MAINMENU_CONTGAME, MC.iMenuIndex);
		Game.press(MC.FIRE1);
		Game.waitState(MC.STAGE_LOBBY);
		assertEquals(5000, MC.Prefs.gold);
	}
}
