/*
 * Acts on a key for the engine's state: the menus, play, the messages after a mine or a cleared
 * level, and the text pages. It also makes the boards, keeps the top score in a RecordStore and
 * fetches the global scorecard on a thread of its own.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;

final class InputController implements Runnable {
	GameEngine engine;
	int mines;

	InputController(GameEngine game_engine) {
		engine = game_engine;
	}

	final void handle(int k) {
		GameView view = engine.view;
		int dy = k == -1 || k == '2' ? -1 : k == -2 || k == '8' ? 1 : 0;
		int dx = k == -3 || k == '4' ? -1 : k == -4 || k == '6' ? 1 : 0;
		boolean fire = k == -5 || k == '5';
		switch (engine.state) {
			case 0: // title
			case 2: // text page
				mainMenu();
				break;
			case 3:
			case 7:
				int n = engine.menuItems.length;
				view.selected = (view.selected + dy + n) % n;
				if (fire) {
					// pause menu items are numbered from 10
					choose(engine.state == 7 ? 10 + view.selected : view.selected);
				}
				break;
			case 4:
			case 5:
			case 6:
			case 18:
				int[][] grid = engine.mineGrid;
				view.cursorRow = Math.max(0, Math.min(grid.length - 1, view.cursorRow + dy));
				view.cursorCol = Math.max(0, Math.min(grid[0].length - 1, view.cursorCol + dx));
				int v = grid[view.cursorRow][view.cursorCol];
				if (k == '#' && v != 2) {
					// hidden 0 -> flag 1 -> question mark 3 -> hidden 0
					grid[view.cursorRow][view.cursorCol] = v == 0 ? 1 : v == 1 ? 3 : 0;
					engine.flagCount += v == 0 ? 1 : v == 1 ? -1 : 0;
				} else if (fire) {
					engine.revealCell(view.cursorRow, view.cursorCol);
					if (engine.hit == 0 && cleared()) {
						engine.score += 10 * mines;
						engine.stepCounter = 0;
						engine.state = 9;
					}
				} else if (k == '*' || k == -6 || k == -7) {
					engine.showPauseMenu();
				}
				break;
			case 10: // after a mine
				if (engine.lives > 0) {
					engine.lives--;
					engine.mineGrid[engine.revealRow][engine.revealCol] = 2;
					engine.hit = 0;
					engine.animKind = 2 - engine.lives;
					engine.stepCounter = 0;
					engine.state = 18;
					view.state = 4;
				} else {
					topScore(engine.score);
					mainMenu();
				}
				break;
			case 9: // level cleared, once the engine shows it
				if (view.state == 5) {
					engine.level++;
					newBoard();
				}
		}
	}

	final void choose(int item) {
		engine.view.selected = 0;
		switch (item) {
			case 0: // Start Game
			case 11: // New Game
				engine.level = engine.score = 0;
				engine.lives = 3;
				newBoard();
				break;
			case 1:
				page("Instructions\n\n2 4 6 8: move\n5: open a cell\n#: flag, ?, none\n*: pause\n\nOpen every cell that\nhides no mine. A\nnumber counts the\nmines around it.\nA mine costs a life.");
				break;
			case 2:
				engine.soundMuted = !engine.soundMuted;
				engine.view.selected = 2;
				mainMenu();
				break;
			case 3:
				page("Top Score\n\n" + topScore(0));
				break;
			case 4:
				page("Global Scorecard\n\nConnecting...");
				new Thread(this).start();
				break;
			case 5:
				page("Fugumobile\n\nSmall games for\nmobile phones.");
				break;
			case 10: // Continue
				engine.state = engine.view.state = 4;
				break;
			case 12: // Main Menu
				mainMenu();
				break;
			default: // Exit
				engine.quitGame();
		}
	}

	final void mainMenu() {
		engine.menuItems[2] = engine.soundMuted ? "Sound On" : "Sound Off";
		engine.showMainMenu();
	}

	final void page(String text) {
		engine.view.text = text;
		engine.state = engine.view.state = 2;
	}

	// More mines each level; none in the start column.
	final void newBoard() {
		int[][] counts = engine.mineCounts = new int[16][16];
		engine.mineGrid = new int[16][16];
		for (int i = 0; i < 30 + 10 * engine.level; i++) {
			counts[engine.random.nextInt(16)][engine.random.nextInt(16)] = 9;
		}
		engine.clearRange(16, 16);
		mines = 0;
		for (int r = 0; r < 16; r++) {
			for (int c = 0; c < 16; c++) {
				if (counts[r][c] >= 9) {
					mines++;
					for (int i = 0; i < 9; i++) {
						if (i != 4) {
							engine.incrementMineCount(r + i / 3 - 1, c + i % 3 - 1);
						}
					}
				}
			}
		}
		engine.hit = engine.flagCount = engine.frames = 0;
		engine.resetGame();
	}

	final boolean cleared() {
		for (int r = 0; r < 16; r++) {
			for (int c = 0; c < 16; c++) {
				if (engine.mineCounts[r][c] < 9 && engine.mineGrid[r][c] != 2) {
					return false;
				}
			}
		}
		return true;
	}

	// Returns the stored best score, after storing score when it is higher.
	final int topScore(int score) {
		try {
			RecordStore store = RecordStore.openRecordStore("TopScore", true);
			byte[] b = String.valueOf(score).getBytes();
			if (store.getNumRecords() == 0) {
				store.addRecord(b, 0, b.length);
			} else {
				int best = Integer.parseInt(new String(store.getRecord(1)));
				if (score > best) {
					store.setRecord(1, b, 0, b.length);
				}
				score = Math.max(score, best);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return score;
	}

	// Global Scorecard: sends the top score and shows the reply.
	public final void run() {
		try {
			InputStream in = Connector.openInputStream(engine.midlet.getAppProperty("Scorecard-URL") + "?score=" + topScore(0));
			StringBuffer text = new StringBuffer("Global Scorecard\n\n");
			for (int c; (c = in.read()) != -1;) {
				text.append((char) c);
			}
			in.close();
			engine.view.text = text.toString();
		} catch (Exception ex) {
			engine.view.text = "Global Scorecard\n\nNo connection.";
		}
	}
}
