/*
 * Plays battles through Game as a player would, reading MC's static state from the test thread.
 * sail takes the lobby to the scene, fightAndWin fires until the win, and the invulnerable code
 * keeps the player afloat where a win is needed. The tests cover the start screen's hold,
 * steering, firing, pausing, hits on diagonal hulls, a loss, area 2's fast ship, repeated wins and
 * the final battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
	// from the lobby's map: sail to the area under the cursor, skip the intro and the start screen
	static void sail() throws Exception {
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_SHIPFIGHT_INTRO);
		Game.command("SELECT");
		Game.command("SELECT");
		Game.waitState(MC.STAGE_SHIPFIGHT_SCENE);
	}

	// fires whenever the guns are loaded until the battle is won
	static void fightAndWin() throws Exception {
		Game.waitFor("the battle won", () -> {
			// The check is polled every 5 ms, so FIRE2 goes again on each poll; sending it only in
			// the scene keeps these presses out of the stages that follow.
			if (MC.iGameState == MC.STAGE_SHIPFIGHT_SCENE)
				Game.press(MC.FIRE2);
			return MC.iGameState == MC.STAGE_SHIPBATTLEWON;
		});
	}

	// the title's invulnerable ship code, then Continue Game to the lobby
	static void invulnerableToLobby() throws Exception {
		// As ShopTest notes, the code's 8s move the menu down, and the two UP2 presses bring it
		// back to Continue Game.
		Game.keys('8', '9', '2', '0', '8', '6', '6', Canvas.KEY_STAR, MC.UP2, MC.UP2, MC.FIRE2);
		Game.waitState(MC.STAGE_LOBBY);
	}

	@Test
	public void startScreenHoldsThenSteerFirePauseAndLeave() throws Exception {
		LobbyTest.lobby();
		// Unlike sail, the intro is left with FIRE2 and the start screen is left to run out, so
		// each screen's text and the hold can be checked.
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_SHIPFIGHT_INTRO);
		assertTrue("intro text", Game.textIn(Game.screen(), 38, 55));
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_SHIPFIGHT_START);
		long start = System.nanoTime();
		assertTrue("start screen text", Game.textIn(Game.screen(), 10, 50));
		Game.waitState(MC.STAGE_SHIPFIGHT_SCENE);
		long held = (System.nanoTime() - start) / 1000000;
		// 85 ticks of GAMELOOP_TIME, about five seconds
		assertTrue("start screen held " + held + " ms", held >= 3000);

		Ship player = MC.Ships[Ship.PLAYER_SHIP];
		assertEquals(Ship.DIR_RIGHT, player.dir);
		// Holding RIGHT2 turns one step clockwise, from right to down-right; holding LEFT2 then
		// takes three counterclockwise steps: down-right, right, up-right, up.
		Game.keyPressed(MC.RIGHT2);
		Game.waitFor("a clockwise turn", () -> player.dir == Ship.DIR_DOWNRIGHT);
		Game.keyReleased(MC.RIGHT2);
		Game.keyPressed(MC.LEFT2);
		Game.waitFor("three counterclockwise turns", () -> player.dir == Ship.DIR_UP);
		Game.keyReleased(MC.LEFT2);

		// A broadside adds two live items, its smoke and its ball; curr_shot_delay turning
		// positive marks the shot as taken.
		int items = MC.iNumItems;
		Game.press(MC.FIRE2);
		Game.waitFor("a broadside", () -> player.curr_shot_delay > 0);
		assertEquals("smoke and ball", items + 2, MC.iNumItems);
		// reloading: another press asks for nothing
		Game.press(MC.FIRE2);
		assertEquals(0, player.flags & (Ship.SHIPFLAG_FIRESHOTLEFT | Ship.SHIPFLAG_FIRESHOTRIGHT));
		// sailing up, the smoke puffs out right of the hull; once gone it leaves no trail
		Game.waitFor("the smoke gone", () -> !smoke());
		// When enemy smoke is alive at the capture, the scan is skipped, so only the player's
		// vanished smoke is judged.
		BufferedImage screen = Game.screen();
		boolean enemySmoke = smoke();
		for (int y = 0; y < MC.DEV_HEIGHT && !enemySmoke; y++)
			for (int x = 0; x < MC.DEV_WIDTH; x++)
				assertTrue("smoke left at " + x + "," + y, (screen.getRGB(x, y) & 0xFFFFFF) != 0xD0D0D0);

		Game.command("SELECT");
		Game.ticks(2);
		// Ship y is 16.16 fixed point, so any move shows; the five ticks still pass while paused,
		// so the loop runs on while the ship holds.
		int y = player.y;
		Game.ticks(5);
		assertEquals("paused", y, player.y);
		Game.command("SELECT");
		Game.ticks(5);
		assertTrue("sailing again", y != player.y);

		Game.command("BACK");
		Game.waitState(MC.STAGE_LOBBY);
	}

	static boolean smoke() {
		for (Item item : MC.Items)
			if ((item.flags & Item.ITEMFLAG_ISALIVE) != 0 && item.itemtype == Item.ITEMTYPE_CANNONSMOKE)
				return true;
		return false;
	}

	// whether a ball of the player's, dx, dy from the enemy's centre, hits the enemy facing dir
	static boolean hits(int dir, int dx, int dy) throws Exception {
		boolean[] hit = { false };
		// Set up and run on the event queue, so no game tick runs between placing the ball and the
		// one call of its AI. Ship positions are 16.16 fixed point, while the ball's are whole
		// pixels.
		Game.serially(() -> {
			Ship enemy = MC.Ships[Ship.ENEMY_SHIP];
			enemy.flags = Ship.SHIPFLAG_ISALIVE | Ship.SHIPFLAG_ENEMY;
			enemy.x = 40 << 16;
			enemy.y = 30 << 16;
			enemy.dir = dir;
			enemy.health = enemy.maxhealth = 1000;
			Item ball = new Item();
			ball.flags = Item.ITEMFLAG_ISALIVE;
			ball.ownerID = ball.parentID = Ship.PLAYER_SHIP;
			ball.x = 40 + dx;
			ball.y = 30 + dy;
			ball.timer = 5;
			Item.Item_CannonBall_AI(ball);
			hit[0] = (ball.flags & Item.ITEMFLAG_COLLISION) != 0;
		});
		return hit[0];
	}

	@Test
	public void ballsHitDiagonalShipsAlongTheirKeel() throws Exception {
		Game.title(true);
		// (4, -4) lies about 5.7 pixels from the centre along the up-right keel toward the bow;
		// (8, 8) lies about 11.3 pixels aft along the up-left keel.
		assertTrue("on an up-right ship's hull, toward the bow", hits(Ship.DIR_UPRIGHT, 4, -4));
		assertFalse("11 pixels behind an up-left ship's stern", hits(Ship.DIR_UPLEFT, 8, 8));
	}

	@Test
	public void idlePlayerIsSunkAndRetreats() throws Exception {
		LobbyTest.lobby();
		// The enemy sinks the idle player; the loss clears iMapPiece to -1, and the lobby is
		// reached with no map piece or gold gained.
		sail();
		Game.waitState(MC.STAGE_SHIPBATTLELOST);
		assertTrue("Retreat! text", Game.textIn(Game.screen(), 0, 50));
		assertEquals(-1, MC.Prefs.iMapPiece);
		Game.waitState(MC.STAGE_LOBBY);
		assertEquals(0, MC.Prefs.maps_attained);
		assertEquals(MC.DEFAULT_GOLD, MC.Prefs.gold);
	}

	@Test
	public void fastShipSailsAndFiresInArea2() throws Exception {
		LobbyTest.lobby();
		// Back to the title for the invulnerable code, so the fast ship cannot end the battle
		// before it fires; RIGHT2 then moves the cursor to cell 1, which is area 2.
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);
		invulnerableToLobby();
		Game.press(MC.RIGHT2);
		sail();
		Ship fast = MC.Ships[Ship.ENEMY_FASTSHIP];
		assertEquals(Lobby.MapSectionData[1].FastShipHealth, fast.health);
		int x = fast.x, y = fast.y;
		Game.waitFor("the fast ship's broadside", () -> fast.curr_shot_delay > 0);
		assertTrue("sailing", fast.x != x || fast.y != y);
	}

	@Test
	public void wonBattlePaysTheMapPieceOnceAndGoldEachTime() throws Exception {
		LobbyTest.lobby();
		Game.command("BACK");
		Game.waitState(MC.STAGE_TITLE);
		invulnerableToLobby();
		sail();
		fightAndWin();
		assertTrue("victory text", Game.textIn(Game.screen(), 38, 55));
		Game.command("SELECT");
		Game.waitState(MC.STAGE_REWARD);
		assertEquals("the map piece", 0xE0C080, Game.screen().getRGB(14, 44) & 0xFFFFFF);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_LOBBY);
		assertEquals(1, MC.Prefs.maps_attained);
		assertEquals(MC.DEFAULT_GOLD + Lobby.MapSectionData[0].gold, MC.Prefs.gold);

		sail();
		fightAndWin();
		Game.command("SELECT");
		Game.waitState(MC.STAGE_REWARD);
		BufferedImage screen = Game.screen();
		// The second win in the same area shows gold but no map piece, and pays the gold again
		// while maps_attained stays 1.
		assertEquals("no map piece", MC.BLACK, screen.getRGB(14, 44) & 0xFFFFFF);
		assertEquals("gold", 0xFFD000, screen.getRGB(54, 44) & 0xFFFFFF);
		Game.command("SELECT");
		Game.waitState(MC.STAGE_LOBBY);
		assertEquals(1, MC.Prefs.maps_attained);
		assertEquals(MC.DEFAULT_GOLD + 2 * Lobby.MapSectionData[0].gold, MC.Prefs.gold);
	}

	@Test
	public void sixthPieceFindsTheLastMapAndTheFinalBattleEndsTheGame() throws Exception {
		// pieces 2 to 6 held; cannon damage, shot distance and reload upgraded in full
		Game.title(0, 1, MC.ALL_MAP_PIECES - 1, -1, 100, 100, 100, 0, 0, 0);
		invulnerableToLobby();
		sail();
		fightAndWin();
		Game.command("SELECT");
		Game.waitState(MC.STAGE_REWARD);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_FOUNDLASTMAP_SCENE);
		Game.waitState(MC.STAGE_LOBBY);

		// Back on cell 0, DOWN2 goes to cell 3, then down the menu three entries to the hidden
		// one, shown now that all six maps are held; it sails to area 6.
		Game.keys(MC.DOWN2, MC.DOWN2, MC.DOWN2, MC.DOWN2);
		sail();
		assertEquals(6, MC.Prefs.iMapPiece);
		fightAndWin();
		Game.command("SELECT");
		Game.waitState(MC.STAGE_REWARD);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_FINAL_ENDING);
		// The save started with 0 gold, so the two wins leave exactly area 0's and area 6's gold.
		assertEquals(Lobby.MapSectionData[0].gold + Lobby.MapSectionData[6].gold, MC.Prefs.gold);
		Game.press(MC.FIRE2);
		Game.waitState(MC.STAGE_TITLE);
	}
}
