/*
 * Runs the game's state machine on its own thread, which ticks every 80 ms until the MIDlet's
 * exiting flag is set. The integer state selects the step: an intro count, pauses after a reveal,
 * the play state that checks the cursor against the screen edges, smooth scrolling of the view
 * offsets, and shake animations. Menu, reveal and reset methods called from outside the loop write
 * state, stepCounter and the view's state directly, and the loop acts on the change at its next
 * tick. The thread starts inside the constructor, before input is created.
 */
import java.util.Random;

final class GameEngine implements Runnable {
    GameView view;
    Painter painter;
	MineSweeper_M2 midlet;
	private Thread thread;

	/**
	 * Starts at 1 so the loop begins with the intro count.
	 */
	int state = 1;
	InputController input;

//  Engine Globals
	Random random 					= null;
	/**
	 * revealCell treats mineGrid values 0 and 3 as still hidden and 2 as revealed; in mineCounts a
	 * value of 9 or more marks a mine.
	 */
	int           	mineGrid[][]	= null;
	int				mineCounts[][]	= null;

	int tick	 	= 0;    	
	int revealRow	= 0;
	int revealCol	= 0;

	int flagCount 	= 0;
	int score 		= 0;
	int posX;
	int posY;
	
	int hit 		= 0;
	int frames 		= 0;
	
	int level 		= 0;
	int lives 		= 0;
			
// temporary and state dependant globals
	int animKind 	= 0;
	/**
	 * Offset that the scroll states 5 and 6 move toward, chosen by state 4.
	 */
	private int targetPos;
	private int screenWidth = 176;
	private int screenHeight = 208;
	String[] menuItems;
	boolean soundMuted 	= false;
	int stepCounter		= 0;
	
	public GameEngine(MineSweeper_M2 game_midlet){
		midlet = game_midlet;
		random = new Random();
	    menuItems = new String[] { 
			    	"Start Game", "Instructions", "Sound Off", 
			    	 "Top Score", "Global Scorecard", 
			    	"About Fugumobile", "Exit"
			    	};
			 
		thread = new Thread(this);
        thread.start();
        //create the input controller
        input = new InputController(this);
	}

    // Update the game state until the MIDlet exits.
    public final void run() {	
        while ( ! midlet.exiting ) {
        	switch ( state ) {				
			// Intro: count up, then switch the view to the menu
        		case 1:
      			// Starting from 0, stepCounter reaches 100 after 25 ticks (about 2 s), and then
      			// both engine and view switch to state 0.
      			if (stepCounter<100){
      				stepCounter += 4;
      			}else if(stepCounter==100){
      				view.state = state = 0;
      			  }
      			break;

			case 8:    				     
				// revealCell resets stepCounter to 0, so ticks count it from 0 up to 16, and at 16
				// (16>>1 = 8) the engine moves to state 10 and the view to 5, about 1.3 s later.
				if(stepCounter>>1 <=7 ){  // short delay after a mine was hit
					stepCounter++;					
				}else{
					state = 10;
					view.state = 5;
				}
				break;

			case 9:
				if(stepCounter<5)
					stepCounter++;
				else if(stepCounter==5){
					view.state = 5;
					stepCounter++;
				}
				break;
				
			case 4:
				frames++;
				//Check map boundaries and scroll if neccessary (scroll is done one step in the cases below)
				if(posX<0){ 
							// The cursor may sit between x 0 and 176-32 = 144; leaving that range
							// starts an 80 pixel horizontal scroll.
							state = 6;
							targetPos = view.offsetX - 80;
					}else if(posX > (screenWidth -32)){ 
							state = 6;
							targetPos = view.offsetX + 80;
					}
					
				// The vertical limits are 20 and 208-16 = 192. These checks run after the
				// horizontal ones, so if both are crossed, state 5 and its target win.
				if(posY<20){ 
							state = 5;
							targetPos = view.offsetY - 100;	
							System.out.println("-1-1-1-1-1-");
						}else if(posY>(screenHeight-16)){ 
							state = 5;
							targetPos = view.offsetY + 100;
							System.out.println("+1+1+1+1+1+");
						}
				
				break;

	        case 6:
	        		
	        	// Steps 4 pixels per tick until within 4 of the target, then returns to play; for
	        	// example, from 0 toward -80 it takes 19 steps and stops at -76.
	        	if(Math.abs(view.offsetX -targetPos)>4){	  
	        		if(view.offsetX<targetPos)	{
	        			view.offsetX += 4;
	        		}else if(view.offsetX >targetPos){
	        			view.offsetX -= 4;
	        		}
	        	}
	        	else
	        		state = 4;
        		         		
				break;

	        case 5:
	        		
	        	// Same stepping as the horizontal scroll, applied to offsetY.
	        	if(Math.abs(view.offsetY -targetPos)>4){
	        		if(view.offsetY<targetPos)
	        			view.offsetY += 4;
	        		else if(view.offsetY >targetPos)
	        			view.offsetY -= 4;
	        	
	        	}	else
	        		state = 4;
	        			         		
				break;

// Animations
			case 18:  // shake the view, then return to play mode
				// The phase stepCounter/25 is read before stepCounter is raised, so it changes
				// every 25 ticks; within a phase the offsets move the same way each tick.
				switch(animKind){
					// Kind 0 moves 4 by 2 pixels per tick over four phases, kind 1 doubles that,
					// and kind 2 uses 10 by 5 over six phases; the final phase resets stepCounter
					// and returns to state 4.
					case 0:
						switch(stepCounter++/25){
							case 0:view.offsetX += 4;view.offsetY += 2;break;
							case 1:
								view.offsetX -= 4; view.offsetY += 2; break;
							case 2:
								view.offsetX -= 4; view.offsetY -= 2;break;
							case 3:
								view.offsetX += 4; view.offsetY -= 2;
								break;
							case 4: // back to play mode 
								state = 4;
								stepCounter = 0;
								break;
							}
						break;
						
					case 1:
						switch(stepCounter++/25){
							case 0:view.offsetX += 8;view.offsetY += 4;break;
							case 1:
								view.offsetX -= 8; view.offsetY += 4; break;
							case 2:
								view.offsetX -= 8; view.offsetY -= 4;break;
							case 3:
								view.offsetX += 8; view.offsetY -= 4;
								break;
							case 4:// back to play mode 
								state = 4;
								stepCounter = 0;	
								break;
							}
						break;
					case 2:
						switch(stepCounter++/25){
							case 0: case 1: view.offsetX += 10; view.offsetY += 5;break;
							case 2: view.offsetX -= 10; view.offsetY += 5; break;
							case 3: case 4: view.offsetX -= 10; view.offsetY -= 5;break;
							case 5:
								view.offsetX += 10; view.offsetY -= 5;
								break;
							case 6:// back to play mode 
								state = 4;
								stepCounter = 0;
								break;
							}
						break;

				}
				break;
			
			}
			
			try{
        	// This fixed 80 ms pause sets the speed of every counter and scroll above.
        	Thread.sleep( 80 );
			}catch (Exception ex){
				ex.printStackTrace();
			}
        } // end state loop        
    } 
    
    final void showMainMenu(){
    	// Rebuilds the main menu array, choosing the index 2 label from the current one, then
    	// shows the menu with its top at 30.
    	if(menuItems[2].equals("Sound Off")){
    		 menuItems = new String[] {     
    	    	"Start Game", "Instructions", "Sound Off", 
    	    	 "Top Score", "Global Scorecard", 
    	    	"About Fugumobile", "Exit"
    	    	};
    	}else{
    		menuItems = new String[] {     
        	    	 "Start Game", "Instructions", "Sound On", 
        	    	 "Top Score", "Global Scorecard", 
        	    	"About Fugumobile", "Exit"
        				};    
    	}			    
    	state = 3;
    	view.menuTop = 30;
    	view.state = 3;
    }
    
    /**
     * Replaces the item list with the pause menu; engine state 7 with view state 3 shows it lower,
     * with its top at 60.
     */
    final void showPauseMenu(){
		menuItems = null;
		menuItems = new String[] {     
	    	  "Continue", "New Game", 
	    	  "Main Menu","Exit"
				};		
		state = 7;
		view.menuTop = 60;
		view.state = 3;
    }
    
	// clears the first column of the rows below mr
	final void  clearRange(int mc,int mr){
    for(int  x = 0; x < mc;x++){
    	for(; x < mr;x++){
    		mineGrid[x][0] = 0;
    		mineCounts[x][0] = 0;
    	}
    }
}
	
    /**
     * Out-of-range coordinates are ignored, so callers can add to all eight neighbours of an edge
     * cell without checking; the column limit is read from row 0.
     */
    final void incrementMineCount( int x, int y ) {
            if ( ( ( x >= 0 ) && ( x < mineCounts.length ) )
                 && ( ( y >= 0 ) && ( y < mineCounts[ 0 ].length ) ) ) {
                mineCounts[ x ][ y ]++;
            }
    }
    
    /**
     * A cell with grid value 0 or 3 and count 0 is marked 2 before its eight neighbours are
     * visited, so they never recurse back into it; any other grid value, including 2, ends that
     * branch.
     */
    final void  revealCell( int x, int y ) {
            if ( ( ( x >= 0 ) && ( x < mineCounts.length ) )
                 && ( ( y >= 0 ) && ( y < mineCounts[ 0 ].length ) ) ) {
                switch ( mineGrid[ x ][ y ] ) {
                    case 0:
                    case 3:
                        if ( mineCounts[ x ][ y ] == 0 ) {
                            mineGrid[ x ][ y ] = 2;
                            revealCell( x - 1, y - 1 );
                            revealCell( x, y - 1 );
                            revealCell( x + 1, y - 1 );
                            revealCell( x - 1, y );
                            revealCell( x + 1, y );
                            revealCell( x - 1, y + 1 );
                            revealCell( x, y + 1 );
                            revealCell( x + 1, y + 1 );
                        } else if ( mineCounts[ x ][ y ] >= 9 ) {
                            hit	= 1;  
                            revealRow	= x;
                            revealCol	= y;
                            stepCounter = 0;
                            state = 8;
                            view.playEffect(1);  
                            return;
							
                        } else {
                        	// A cell with a count from 1 to 8 is shown but does not spread the
                        	// reveal.
                        	view.playEffect(2); 
                            mineGrid[ x ][ y ] = 2;
                        }
                }
            }
    }

	/**
	 * Setting exiting ends the run loop after its current sleep.
	 */
	final void quitGame() {
		midlet.exiting = true;
		midlet.destroyApp( true );
		midlet.notifyDestroyed();
	}

	/**
	 * Clears the view, restarts the painter's counter, and enters engine state 16 with view state
	 * 12.
	 */
	final void resetGame(){
		view.reset(0);
		state = 16;
		painter.counter = 0;
		view.state = 12;
	}
	
	/**
	 * Forwards key code k to the input controller.
	 */
	final void keyPressed(int k ){
		input.handle(k);
	}
}
