/*
 * What the screen shows: the view state, the scroll offsets, the menu's top and selected line,
 * the cursor cell and a text page; plays the sound effects.
 */
import javax.microedition.media.Manager;

final class GameView {
	GameEngine engine;
	Painter painter;

	int state = 1;
	int offsetX;
	int offsetY;
	int menuTop;
	int selected;
	int cursorRow;
	int cursorCol;
	String text;

	GameView(MineSweeper_M2 game_midlet) {
	}

	final void reset(int offset) {
		offsetX = offsetY = offset;
		cursorRow = cursorCol = 0;
	}

	// 1 = mine, 2 = number
	final void playEffect(int kind) {
		if (!engine.soundMuted) {
			try {
				Manager.playTone(kind == 1 ? 48 : 76, 150, 80);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
