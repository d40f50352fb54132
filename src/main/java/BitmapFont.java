/*
 * A bitmap font: a PNG strip of the 95 printable ASCII glyphs in cells of equal width, drawn
 * glyph by glyph; a newline starts the next line.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class BitmapFont {
	Image image;
	int width;
	int height;

	BitmapFont(String name, int height) throws IOException {
		image = Image.createImage("/" + name);
		width = image.getWidth() / 95;
		this.height = height;
	}

	final void drawString(Graphics g, String s, int x, int y) {
		for (int i = 0, cx = x; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				cx = x;
				y += height;
			} else {
				g.drawRegion(image, (c - 32) * width, 0, width, height, Sprite.TRANS_NONE, cx, y, Graphics.TOP | Graphics.LEFT);
				cx += width;
			}
		}
	}
}
