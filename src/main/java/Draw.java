import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text and box drawing for the game screens. The bitmap font SPR_ALPHABET has no art, so text is
 * drawn in white with the small system font. Mode bit 0 centres the text on x; otherwise x is its
 * left edge. y is the top of the text.
 */
class Draw {
	static Font font;

	// w, h: the screen the game draws on; the system font needs no setup for it
	static void init(int w, int h) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	static void String(Graphics g, String text, int x, int y, int mode) {
		g.setFont(font);
		g.setColor(MC.WHITE);
		g.drawString(text, x, y, ((mode & 1) != 0 ? Graphics.HCENTER : Graphics.LEFT) | Graphics.TOP);
	}

	// width of text in pixels
	static int StringLength(String text) {
		return font.stringWidth(text);
	}

	// a black box with a white frame
	static void Window(Graphics g, int x, int y, int w, int h, int mode) {
		g.setColor(MC.BLACK);
		g.fillRect(x, y, w, h);
		g.setColor(MC.WHITE);
		g.drawRect(x, y, w, h);
	}
}
