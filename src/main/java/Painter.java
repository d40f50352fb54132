/*
 * Draws the view's state with the midlet's bitmap font: intro, title, menus, the level banner,
 * text pages, and the board with its HUD and messages. Every frame it also tells the engine
 * where the cursor is on screen, for its scroll checks.
 */
import javax.microedition.lcdui.Graphics;

final class Painter {
	GameEngine engine;
	GameView view;
	int counter;

	final void paint(Graphics g) {
		BitmapFont font = engine.midlet.font;
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		engine.posX = view.cursorCol * 16 - view.offsetX;
		engine.posY = 20 + view.cursorRow * 16 - view.offsetY;
		switch (view.state) {
			case 1:
				font.drawString(g, "Fugumobile", 48, 84);
				g.setColor(0xffffff);
				g.drawRect(37, 103, 101, 9);
				g.fillRect(38, 104, engine.stepCounter, 8);
				break;
			case 0:
				font.drawString(g, "MINESWEEPER\n\n\n press a key", 44, 70);
				break;
			case 3:
				g.setColor(0x3060c0);
				g.fillRect(16, view.menuTop + view.selected * 18 - 2, 144, 18);
				for (int i = 0; i < engine.menuItems.length; i++) {
					font.drawString(g, engine.menuItems[i], 24, view.menuTop + i * 18);
				}
				break;
			case 12:
				// shows "Level N" for 25 frames, then play starts
				font.drawString(g, "Level " + (engine.level + 1), 60, 90);
				if (++counter > 25) {
					view.state = engine.state = 4;
				}
				break;
			case 2:
				font.drawString(g, view.text, 4, 4);
				break;
			default:
				// 4 (play) and 5 (play with a message): cells of 16 pixels below a 20 pixel HUD
				int[][] grid = engine.mineGrid;
				for (int r = 0; r < grid.length; r++) {
					for (int c = 0; c < grid[r].length; c++) {
						int x = c * 16 - view.offsetX, y = 20 + r * 16 - view.offsetY, n = engine.mineCounts[r][c];
						boolean open = grid[r][c] == 2 || engine.hit == 1 && r == engine.revealRow && c == engine.revealCol;
						g.setColor(!open ? 0x405080 : n >= 9 ? 0xc02020 : 0x808080);
						g.fillRect(x, y, 15, 15);
						// a hidden cell shows its mark: 0 none, 1 flag, 3 question mark
						font.drawString(g, !open ? " F ?".substring(grid[r][c], grid[r][c] + 1) : n >= 9 ? "*" : n == 0 ? "" : "" + n, x + 4, y + 1);
					}
				}
				g.setColor(0xffff00);
				g.drawRect(engine.posX, engine.posY, 15, 15);
				g.setColor(0);
				g.fillRect(0, 0, 176, 20);
				font.drawString(g, "L" + (engine.level + 1) + " x" + engine.lives + " *" + (engine.input.mines - engine.flagCount)
						+ " S" + engine.score + " T" + engine.frames * 80 / 1000, 2, 3);
				if (view.state == 5) {
					g.fillRect(16, 90, 144, 28);
					font.drawString(g, engine.state == 9 ? "Level cleared!" : engine.lives > 0 ? "BOOM! Press a key" : "GAME OVER", 20, 97);
				}
		}
	}
}
