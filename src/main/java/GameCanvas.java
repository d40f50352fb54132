/*
 * The full-screen canvas: the painter draws on it, its keys go to the engine, and a timer
 * repaints it every 80 ms until the MIDlet exits.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas {
	MineSweeper_M2 midlet;

	GameCanvas(MineSweeper_M2 game_midlet) {
		midlet = game_midlet;
		setFullScreenMode(true);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (midlet.exiting) {
					timer.cancel();
				} else {
					repaint();
				}
			}
		}, 0, 80);
	}

	protected void paint(Graphics g) {
		midlet.painter.paint(g);
	}

	protected void keyPressed(int k) {
		midlet.view.engine.keyPressed(k);
	}
}
