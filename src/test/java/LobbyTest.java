/*
 * Checks the lobby's cursor over a map of two rows of three cells, 0 to 2 above 3 to 5, where
 * either key of a pair moves it and the edges hold it, and over the menu below, which DOWN2 on the
 * bottom row enters; then the final sail and the Your Stats pages.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LobbyTest {
	/**
	 * A new game: New Game on the title leads through the objective to the lobby.
	 */
	static void lobby() throws Exception {
		Game.title(true);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_OBJECTIVE);
		Game.command("SELECT");
		Game.waitState(MC.STAGE_LOBBY);
	}

	static void cursor(int key, int cell, int menu) throws Exception {
		Game.press(key);
		assertEquals("cursor", cell, MC.iCursorIndex);
		assertEquals("menu", menu, MC.iSubMenuIndex);
	}

	@Test
	public void cursorOverTheMapAndMenu() throws Exception {
		lobby();
		cursor(MC.RIGHT2, 1, 0);
		cursor(MC.RIGHT, 2, 0);
		cursor(MC.RIGHT2, 2, 0);
		cursor(MC.DOWN2, 5, 0);
		cursor(MC.LEFT2, 4, 0);
		cursor(MC.LEFT, 3, 0);
		cursor(MC.LEFT2, 3, 0);
		cursor(MC.UP2, 0, 0);
		cursor(MC.UP, 0, 0);
		cursor(MC.DOWN, 3, 0);
		cursor(MC.DOWN2, 3, 1);
		// without all six maps "Sail to Black Pearl!" is hidden and skipped
		cursor(MC.DOWN2, 3, 2);
		cursor(MC.DOWN2, 3, 2);
		cursor(MC.UP2, 3, 1);
		cursor(MC.UP2, 3, 0);
		// FIRE2 on a cell sails there, and iMapPiece records the cell's index.
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_SHIPFIGHT_INTRO);
		assertEquals(3, MC.Prefs.iMapPiece);
		Game.command("BACK");
		Game.waitState(MC.STAGE_LOBBY);
		// the lobby opens on the area last sailed to
		assertEquals(3, MC.iCursorIndex);
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);

		// After this title code the hidden menu entry shows and Your Stats holds all six map
		// pieces; SELECT on that entry sails to area 6 with its own intro text.
		Game.keys('0', '7', '0', '9', '2', '0', '0', '3', Canvas.KEY_STAR);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_LOBBY);
		cursor(MC.DOWN2, 3, 1);
		cursor(MC.DOWN2, 3, 2);
		cursor(MC.DOWN2, 3, 3);
		cursor(MC.DOWN2, 3, 3);
		Game.command("SELECT");
		Game.waitState(MC.STAGE_SHIPFIGHT_INTRO);
		assertEquals(6, MC.Prefs.iMapPiece);
		assertEquals(Shop.SF_BarbossaIntroText, MC.sIntroText);
	}

	@Test
	public void yourStatsHordeThenUpgrades() throws Exception {
		lobby();
		Game.keys(MC.DOWN2, MC.DOWN2, MC.FIRE2);
		Game.waitState(MC.STAGE_YOURSTATS);
		BufferedImage screen = Game.screen();
		assertEquals("no map piece", MC.BLACK, screen.getRGB(5, 23) & 0xFFFFFF);
		// FIRE2 turns to the second page; BACK turns back.
		Game.press(MC.FIRE2);
		assertEquals(1, MC.iSubMenuIndex);
		Game.command("BACK");
		assertEquals(0, MC.iSubMenuIndex);
		Game.command("SELECT");
		Game.command("SELECT");
		Game.waitState(MC.STAGE_LOBBY);
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);

		Game.keys('0', '7', '0', '9', '2', '0', '0', '3', Canvas.KEY_STAR);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_LOBBY);
		Game.keys(MC.DOWN2, MC.DOWN2);
		Game.command("SELECT");
		Game.waitState(MC.STAGE_YOURSTATS);
		screen = Game.screen();
		// The pieces lie three to a row, 38 pixels apart across and 20 down: piece 4 is checked at
		// (43, 43).
		for (int piece = 0; piece < 6; piece++)
			assertEquals("map piece " + piece, 0xE0C080, screen.getRGB(5 + piece % 3 * 38, 23 + piece / 3 * 20) & 0xFFFFFF);
		Game.command("BACK");
		Game.waitState(MC.STAGE_LOBBY);
	}
}
