/*
 * Creates the game canvas, engine, view and painter, links each of the last three to the other
 * two, and loads a bitmap font; starting the MIDlet puts the canvas on screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MineSweeper_M2 extends MIDlet {
    Display display = null;
    private GameCanvas canvas = null;	// Game canvas.
    boolean exiting = false;
    
    	private GameEngine game;
    	GameView view;
    	Painter painter;
    	BitmapFont font;
	
    public MineSweeper_M2(){
    	canvas = new GameCanvas(this);
    	
    	game = new GameEngine(this);
    	view = new GameView(this);
    	painter = new Painter();   	
    	
    	game.view = view;
    	game.painter = painter;
    	
    	view.engine = game;
    	view.painter = painter;
    	
    	painter.engine = game;
    	painter.view = view;
    	
		// A missing or unreadable font file only prints the stack trace, which leaves font null.
		try {			
			font = new BitmapFont("14_0_Fugu.fnt",14);			
		} catch (IOException ex) {
			ex.printStackTrace();
		}    	
    }
    
    /** Called when the MIDlet is started. */
    public void startApp() {
        // The Display is fetched once and kept, and every start or resume shows the canvas again.
        if ( display == null ) {
            display = Display.getDisplay(this);
        }
        display.setCurrent(canvas);
    }
    
    /** Called when MIDlet is paused. */
    public void pauseApp() {
    }
    /** Called to signal the MIDlet to terminate. */
    public void destroyApp( boolean unconditional ) {
    }
    
}
