// Drives the real MIDlet in MicroEmulator's Headless launcher by key codes.
import static org.junit.Assert.*;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Each test boots the MIDlet in a fresh headless emulator and reads its fields directly. Keys go
 * straight to engine.keyPressed on the test thread, so their effects can be asserted at once.
 * States that advance only with the timer-driven repaints need waitFor.
 */
public class MineSweeperTest {
	MineSweeper_M2 midlet;
	GameEngine engine;
	GameView view;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MineSweeper_M2", "--propertiesjad", "MineSweeper_M2.jad"});
		attach();
	}

	void attach() throws Exception {
		midlet = (MineSweeper_M2) MIDletBridge.getCurrentMIDlet();
		view = midlet.view;
		engine = view.engine;
		// The MIDlet starts on the intro (view state 1). It reaches the title (state 0) by itself,
		// and then any key leads to the main menu.
		assertEquals(1, view.state);
		waitFor(() -> view.state == 0);
		key(-5);
	}

	void waitFor(BooleanSupplier condition) throws Exception {
		// Polls 400 times at 25 ms, so a condition gets about ten seconds before the test fails.
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail();
	}

	/**
	 * Codes -1 to -5 and '2', '4', '6', '8', '5' are the up, down, left, right and fire keys that
	 * InputController.handle maps.
	 */
	void key(int... codes) {
		for (int k : codes) {
			engine.keyPressed(k);
		}
	}

	void choose(int item) throws Exception {
		// selected wraps modulo the menu length, so this ends only for an item inside the current
		// menu. The pause menu's fire adds 10 to the item.
		while (view.selected != item) {
			key(-2);
		}
		key(-5);
	}

	void startGame() throws Exception {
		choose(0);
		assertEquals(12, view.state);
		// The level banner (state 12) switches both states to 4 only after Painter has counted 25
		// frames.
		waitFor(() -> engine.state == 4 && view.state == 4);
	}

	void moveTo(int r, int c) {
		// The cursor is clamped to the grid, so a target outside 16x16 would loop forever.
		while (view.cursorRow != r) {
			key(view.cursorRow < r ? -2 : -1);
		}
		while (view.cursorCol != c) {
			key(view.cursorCol < c ? -4 : -3);
		}
	}

	boolean mine(int r, int c) {
		// As in newBoard and Painter, any count of 9 or more marks a mine.
		return engine.mineCounts[r][c] >= 9;
	}

	// Opens a mine the engine has not opened yet and waits for its message.
	void hitMine() throws Exception {
		for (int r = 0; r < 16; r++) {
			for (int c = 0; c < 16; c++) {
				if (mine(r, c) && engine.mineGrid[r][c] != 2) {
					moveTo(r, c);
					key('5');
					// Opening a mine sets state 8 at once. The engine later reaches state 10 with
					// the message (view 5).
					assertEquals(8, engine.state);
					waitFor(() -> engine.state == 10 && view.state == 5);
					return;
				}
			}
		}
	}

	void clearLevel() throws Exception {
		for (int r = 0; r < 16; r++) {
			for (int c = 0; c < 16; c++) {
				// A cell that an earlier flood fill already opened is skipped.
				if (!mine(r, c) && engine.mineGrid[r][c] != 2) {
					moveTo(r, c);
					key(-5);
				}
			}
		}
		// The last opening runs cleared() inside handle, so state 9 is already set here.
		assertEquals(9, engine.state);
		waitFor(() -> view.state == 5);
	}

	@Test
	public void startShowsTitleThenMainMenu() throws Exception {
		assertEquals(3, engine.state);
		assertEquals(3, view.state);
		assertEquals(30, view.menuTop);
		assertEquals(7, engine.menuItems.length);
		assertNotNull(midlet.font);
		key(-2, '8');
		assertEquals(2, view.selected);
		// From 2, up twice gives 0, and the third press wraps to 6 because the menu has 7 items.
		key(-1, -1, '2');
		assertEquals(6, view.selected);
	}

	@Test
	public void instructionsAndAboutPagesReturnToMenu() throws Exception {
		choose(1);
		assertEquals(2, view.state);
		assertTrue(view.text.startsWith("Instructions"));
		key('0');
		assertEquals(3, view.state);
		choose(5);
		assertTrue(view.text.startsWith("Fugumobile"));
	}

	@Test
	public void soundTogglesLabelAndMute() throws Exception {
		choose(2);
		assertTrue(engine.soundMuted);
		assertEquals("Sound On", engine.menuItems[2]);
		choose(2);
		assertFalse(engine.soundMuted);
		assertEquals("Sound Off", engine.menuItems[2]);
	}

	@Test
	public void exitDestroysMidlet() throws Exception {
		choose(6);
		assertTrue(midlet.exiting);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void startGameMakesCountedBoard() throws Exception {
		startGame();
		assertEquals(3, engine.lives);
		int mines = 0;
		for (int r = 0; r < 16; r++) {
			assertFalse(mine(r, 0));
			for (int c = 0; c < 16; c++) {
				int around = 0;
				for (int i = 0; i < 9; i++) {
					int y = r + i / 3 - 1, x = c + i % 3 - 1;
					if (i != 4 && y >= 0 && y < 16 && x >= 0 && x < 16 && mine(y, x)) {
						around++;
					}
				}
				if (mine(r, c)) {
					mines++;
				} else {
					assertEquals(around, engine.mineCounts[r][c]);
				}
			}
		}
		// Duplicate random picks land on the same cell, so this count can be below 30 + 10 ×
		// level.
		assertEquals(engine.input.mines, mines);
	}

	@Test
	public void flagsCycleAndStayShutWhileTheFillStopsAtNumbers() throws Exception {
		startGame();
		key(-1, -3);
		assertEquals(0, view.cursorRow + view.cursorCol);
		int z = 0;
		// Column 0 holds no mine, so a zero cell is sought there. The loop assumes one exists.
		while (engine.mineCounts[z][0] != 0) {
			z++;
		}
		moveTo(z, 1);
		key('#');
		assertEquals(1, engine.flagCount);
		// Fire on a flagged cell leaves its flag (value 1) in place.
		key('5');
		assertEquals(1, engine.mineGrid[z][1]);
		// Opening the zero at (z, 0) floods outward. An open cell must be the start or touch an
		// open zero. A hidden cell touching an open zero is allowed only at the flagged cell.
		key('4', '5');
		for (int r = 0; r < 16; r++) {
			for (int c = 0; c < 16; c++) {
				boolean nearOpenZero = false;
				for (int i = 0; i < 9; i++) {
					int y = r + i / 3 - 1, x = c + i % 3 - 1;
					if (i != 4 && y >= 0 && y < 16 && x >= 0 && x < 16 && engine.mineGrid[y][x] == 2 && engine.mineCounts[y][x] == 0) {
						nearOpenZero = true;
					}
				}
				if (engine.mineGrid[r][c] == 2) {
					assertTrue(r == z && c == 0 || nearOpenZero);
				} else {
					assertTrue(!nearOpenZero || r == z && c == 1);
				}
			}
		}
		// '#' turns the flag into a question mark (3) and lowers flagCount from 1 to 0. A second
		// '#' hides the cell again.
		key('6', '#');
		assertEquals(3, engine.mineGrid[z][1]);
		assertEquals(0, engine.flagCount);
		key('#');
		assertEquals(0, engine.mineGrid[z][1]);
	}

	@Test
	public void scrollEndsWithCursorInRange() throws Exception {
		startGame();
		moveTo(12, 10);
		// These bounds keep the 16-pixel cursor cell below the 20-pixel HUD and inside the 176 ×
		// 220 screen.
		waitFor(() -> engine.state == 4 && view.offsetX > 0 && view.offsetY > 0
				&& engine.posX >= 0 && engine.posX <= 144 && engine.posY >= 20 && engine.posY <= 192);
	}

	@Test
	public void minesCostLivesThenGameOverKeepsTopScore() throws Exception {
		startGame();
		clearLevel();
		int score = engine.score;
		// Play began with score 0, and a cleared level adds 10 per mine.
		assertEquals(10 * engine.input.mines, score);
		key('0');
		assertEquals(1, engine.level);
		waitFor(() -> engine.state == 4);
		for (int lost = 1; lost <= 3; lost++) {
			hitMine();
			key('0');
			assertEquals(3 - lost, engine.lives);
			// After a mine the engine sets animKind to 2 - lives: 2 lives give 0, 1 gives 1, 0
			// gives 2.
			assertEquals(lost - 1, engine.animKind);
			assertEquals(18, engine.state);
			assertEquals(2, engine.mineGrid[engine.revealRow][engine.revealCol]);
		}
		// With no lives left, the key stores the top score and returns to the main menu.
		hitMine();
		key('0');
		assertEquals(3, engine.state);
		choose(3);
		// Level 1 was not cleared, so the best score is still the level 0 score.
		assertEquals("Top Score\n\n" + score, view.text);
		choose(6);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
		choose(3);
		assertEquals("Top Score\n\n" + score, view.text);
	}

	@Test
	public void pauseMenuContinuesOrRestarts() throws Exception {
		startGame();
		key('6', '*');
		assertEquals(7, engine.state);
		// The pause menu is drawn at 60, the main menu at 30.
		assertEquals(60, view.menuTop);
		choose(0);
		assertEquals(4, engine.state);
		assertEquals(1, view.cursorCol);
		key(-6);
		// Pause item 1 is New Game (11). It rebuilds the board through state 16.
		choose(1);
		assertEquals(16, engine.state);
		waitFor(() -> engine.state == 4);
		key(-7);
		choose(2);
		assertEquals(30, view.menuTop);
		assertEquals("Sound Off", engine.menuItems[2]);
	}

	@Test
	public void globalScorecardShowsRanking() throws Exception {
		choose(4);
		assertTrue(view.text.endsWith("Connecting..."));
		// With no server listening, the request fails and the page shows the error text.
		waitFor(() -> view.text.endsWith("No connection."));
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScorecardServer.java").inheritIO().start();
		try {
			waitFor(() -> {
				try {
					// This probe submits 50 itself. The game's later request sends top score 0,
					// which gives the expected ranking.
					return new URL("http://127.0.0.1:8093/scorecard?score=50").openStream() != null;
				} catch (Exception e) {
					return false;
				}
			});
			// Any key on a text page returns to the main menu.
			key(-5);
			choose(4);
			waitFor(() -> view.text.endsWith("1. 50\n2. 0\n"));
		} finally {
			server.destroy();
		}
	}
}
