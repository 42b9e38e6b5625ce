import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadingThenTitlePictureThenMenuWithoutContinue() throws Exception {
		// the host starts GameMIDlet; the loop loads every image, then shows the title picture
		Game.start(true);
		for (int i = 0; i < MC.IMG_NUM; i++)
			assertNotNull("image " + i, MC.img[i]);
		assertEquals(100 * (MC.IMG_NUM - 1) / MC.IMG_NUM, MC.load_prog);
		BufferedImage screen = Game.screen();
		assertEquals("title picture", 0x203060, screen.getRGB(48, 40) & 0xFFFFFF);

		Game.press(MC.DOWN2);
		Game.waitState(MC.STAGE_TITLE);
		assertTrue("menu text", Game.textIn(Game.screen(), 23, 52));
		// no save: the menu starts on New Game, and Continue Game above it can't be reached
		assertEquals(MC.MAINMENU_NEWGAME, MC.iMenuIndex);
		Game.press(MC.UP2);
		assertEquals(MC.MAINMENU_NEWGAME, MC.iMenuIndex);
	}
}
