import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ShopTest {
	// a new game's lobby; rich enters the 5000 gold code on the title first
	static void shop(boolean rich) throws Exception {
		LobbyTest.lobby();
		if (rich) {
			Game.command("BACK");
			Game.waitState(MC.STAGE_TITLE);
			// the code's 8 moves the menu down; Continue Game is back up
			Game.keys('1', '4', '4', '0', '0', '0', '8', Canvas.KEY_STAR, MC.UP2, MC.FIRE2);
			Game.waitState(MC.STAGE_LOBBY);
		}
		Game.keys(MC.DOWN2, MC.DOWN2, MC.DOWN2, MC.FIRE2);
		Game.waitState(MC.STAGE_SHOP);
	}

	// confirm and answer yes; the purchase is made when the shop is drawn
	static void buy() throws Exception {
		Game.keys(MC.FIRE2, MC.FIRE2);
		Game.ticks(3);
		if (MC.iFastAIMode != 0)
			Game.press(MC.FIRE2);
		Game.waitFor("the shop list", () -> MC.iFastAIMode == 0);
	}

	@Test
	public void scrollBuyShortOfGoldAndLeave() throws Exception {
		shop(false);
		LobbyTest.cursor(MC.DOWN2, 1, 0);
		for (int first = 1; first <= 5; first++)
			LobbyTest.cursor(MC.DOWN, 1, first);
		LobbyTest.cursor(MC.DOWN2, 1, 5);
		LobbyTest.cursor(MC.UP2, 0, 5);
		for (int first = 4; first >= 0; first--)
			LobbyTest.cursor(MC.UP, 0, first);
		LobbyTest.cursor(MC.UP2, 0, 0);

		// confirm, then BACK cancels
		Game.press(MC.FIRE2);
		assertEquals(1, MC.iFastAIMode);
		Game.command("BACK");
		assertEquals(0, MC.iFastAIMode);
		buy();
		assertEquals(MC.DEFAULT_GOLD - Shop.CannonDamagePrices[0], MC.Prefs.gold);
		assertEquals(10, MC.Prefs.ShipCannonDmg);
		// not enough gold: nothing is bought
		Game.press(MC.DOWN2);
		buy();
		assertEquals(0, MC.Prefs.gold);
		assertEquals(0, MC.Prefs.ShipShootDistance);

		for (int i = 0; i < 6; i++)
			Game.press(MC.DOWN2);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_LOBBY);
		Game.keys(MC.DOWN2, MC.DOWN2, MC.DOWN2, MC.FIRE2);
		Game.waitState(MC.STAGE_SHOP);
		Game.command("BACK");
		Game.waitState(MC.STAGE_LOBBY);
	}

	@Test
	public void eachStepCostsMoreAndAMaxedStatCannotBeBought() throws Exception {
		shop(true);
		Game.keys(MC.DOWN2, MC.DOWN2, MC.DOWN2);
		int gold = 5000;
		for (int step = 0; step < 10; step++) {
			buy();
			gold -= Shop.TurnSpeedPrices[step];
			assertEquals(gold, MC.Prefs.gold);
			assertEquals(10 * (step + 1), MC.Prefs.ShipTurnSpeed);
		}
		buy();
		assertEquals(gold, MC.Prefs.gold);
		assertEquals(100, MC.Prefs.ShipTurnSpeed);
	}
}
