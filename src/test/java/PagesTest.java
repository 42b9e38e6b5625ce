import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagesTest {
	// opens a title menu entry, from New Game down
	static void open(int entry, int state) throws Exception {
		Game.waitState(MC.STAGE_TITLE);
		for (int i = MC.iMenuIndex; i < entry; i++)
			Game.press(MC.DOWN2);
		Game.press(MC.FIRE2);
		Game.waitState(state);
	}

	// SELECT, then BACK, leaves a text page early for the title
	static void leaveEarly(int entry, int state) throws Exception {
		for (String key : new String[] { "SELECT", "BACK" }) {
			open(entry, state);
			Game.command(key);
			Game.waitState(MC.STAGE_TITLE);
		}
	}

	@Test
	public void helpAndControlsPages() throws Exception {
		Game.title(true);
		open(MC.MAINMENU_HELP, MC.STAGE_HELP);
		Game.command("SELECT");
		assertEquals(1, MC.iCursorIndex);
		Game.command("BACK");
		assertEquals(0, MC.iCursorIndex);
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);
		open(MC.MAINMENU_HELP, MC.STAGE_HELP);
		Game.command("SELECT");
		Game.command("SELECT");
		Game.waitState(MC.STAGE_TITLE);

		open(MC.MAINMENU_CONTROLS, MC.STAGE_CONTROLS);
		for (int page = 1; page <= 3; page++) {
			Game.command("SELECT");
			assertEquals(page, MC.iCursorIndex);
			assertTrue("page " + page, Game.textIn(Game.screen(), 8, 40));
		}
		Game.command("BACK");
		assertEquals(2, MC.iCursorIndex);
		Game.command("SELECT");
		Game.command("SELECT");
		Game.waitState(MC.STAGE_TITLE);
		open(MC.MAINMENU_CONTROLS, MC.STAGE_CONTROLS);
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);
	}

	@Test
	public void aboutScrollsToItsEndObjectiveLeavesEarly() throws Exception {
		// a new game's first About too returns to the title
		Game.title(true);
		open(MC.MAINMENU_ABOUT, MC.STAGE_ABOUT);
		assertTrue("text", Game.textIn(Game.screen(), 18, 55));
		Game.waitFor("the last line", () -> MC.bIntroDone);
		Game.waitState(MC.STAGE_TITLE);

		leaveEarly(MC.MAINMENU_ABOUT, MC.STAGE_ABOUT);

		// with a save, Objective is only read, not a new game's start
		Game.press(MC.CLR);
		Game.waitEnded();
		Game.title(false);
		leaveEarly(MC.MAINMENU_OBJECTIVE, MC.STAGE_OBJECTIVE);
	}
}
