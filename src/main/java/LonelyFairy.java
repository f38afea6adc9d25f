/*
 * Runs the Lonely Fairy game as a MIDlet: it loads saved settings and progress from a record store
 * into a shared GameSettingsStore, preloads six MIDI players, builds the canvases and opens the
 * sound options screen. Menu and text-page commands come back through commandAction, which turns
 * the current screenState and the selected item into the next screen id for ShowWindow. The game
 * canvas and this class share the same gameData object, so flags the game sets are what destroyApp
 * saves on exit. playSound keeps at most one of the start, end, congrats, pick and blast players
 * allocated, while stopSound closes a player and leaves it null so that playSound builds it again.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class LonelyFairy extends MIDlet implements CommandListener
{


    /**
     * Obtained once in the constructor; every screen change below goes through it. Static, so that
     * backLightOn reaches it from every canvas.
     */
    public static Display display;  
    public FairyCanvas game; 
    public HintCanvas infocanvas; 
    private SoundOptionsScreen splashCanvas; 
    /**
     * The same instance is handed to FairyCanvas, so values the game changes here are the ones
     * destroyApp writes back.
     */
    GameSettingsStore gameData; 
    /**
     * Sound ids shared by playSound and stopSound: 0 start, 1 end, 2 congrats, 3 pick, 4 blast, 5
     * level; a null player is created again the next time its id is played.
     */
    private Player startMusic; 
    private Player endMusic; 
    private Player congratsMusic; 
    private Player pickMusic; 
    private Player blastMusic; 
    private Player levelMusic; 
    /**
     * Encodes the screen on show so that routing needs only arithmetic: 1 main menu, 10 game, 11
     * story, 12 info menu, 120 to 123 info pages; dividing by ten gives the screen that Back or Ok
     * returns to.
     */
    private int screenState; 
    /**
     * Set from gameData.gameInProgress in resumeMidlet; when true the main menu gains a leading
     * "Resume" item, which shifts every other item down by one index.
     */
    private boolean resumeAvailable = false; 
    MenuCanvas mainMenu; 
    public ResourceStrings txt; 
    /**
     * Added to the text page for the info pages and alertShow; it is handled exactly like back.
     */
    private Command okCommand = new Command ("Ok",Command.OK,2);
    /**
     * Present only while the info menu is shown; buildMenu(1) removes it again.
     */
    public Command back = new Command ("Back",Command.CANCEL,1); 
    public Command exit = new Command ("Exit",Command.CANCEL,2);
    /**
     * Re-added by every buildMenu call, because commandAction removes it from the menu whenever it
     * fires.
     */
    private Command selectCommand = new Command("Select",Command.OK,1);
    /**
     * Only acts while form.pagingEnabled is true, which is the story page opened by ShowWindow(11)
     * or 110.
     */
    public Command skip = new Command("Skip",Command.OK,1);
    /**
     * One text page is reused for the story, the info pages and alerts; each caller resets its
     * title, text and commands before showing it.
     */
    public TextPageScreen form = null;
    public short start1=0;
    
    private boolean pendingFlag = false;
  
    public boolean scoreScreen = false;
    int leftKeyCode = -6;
    int rightKeyCode = -7;
    
    /**
     * All setup happens here rather than in startApp, so the record store, players and canvases
     * exist before the first screen is shown.
     */
    public LonelyFairy()
    {
		display = Display.getDisplay(this);
		
		//load config and score
		gameData = new GameSettingsStore();
		try
		{
			// Passing true creates the store if it is missing, so a first launch reaches the
			// record count check instead of throwing.
			RecordStore store = RecordStore.openRecordStore("LonelyFairy", true);
			// Three records are expected (sound flag, second option flag, game state); any smaller
			// count is treated as a first run and the defaults are stored.
			if(store.getNumRecords() < 3)
			{
				// no saved data yet: store the defaults
				store.closeRecordStore();
				// Defaults for a fresh install: paused, no game in progress, zero score, sound on and the
				// second option on, written out right away by save(true).
				gameData.paused = true;
				gameData.gameInProgress = false;
				gameData.score = 0;
				gameData.soundOff = false;
				gameData.musicOff = false;
				gameData.save(true);
			}
			else
			{
				// Record ids start at 1; only the first byte of each flag record is read, and 1
				// means enabled, so any other value turns the option off.
				if(store.getRecord(1)[0] == 1)
					gameData.soundOff = false;
				else
					gameData.soundOff = true;
				if(store.getRecord(2)[0] == 1)
					gameData.musicOff = false;
				else
					gameData.musicOff = true;
				// The read order below defines the layout of record 3 and must match its writer
				// exactly: score, gameInProgress, paused, level, 18 ints, the 2-int pair, 12 more
				// ints, maxCombo, then 28 booleans with falling fourth and levelComplete last.
				byte[] stateData = store.getRecord(3);
				DataInputStream stream = null;
				try
				{
					// If the record is shorter than this layout, the read that runs out throws,
					// the empty catch ends the load, and every field after that point keeps the
					// value it already had in gameData.
					stream = new DataInputStream(new ByteArrayInputStream(stateData));
					gameData.score = stream.readInt();
					gameData.gameInProgress = stream.readBoolean();
					gameData.paused = stream.readBoolean();
					gameData.level = stream.readInt();
					gameData.lives = stream.readInt();
					gameData.fairyY = stream.readInt();
					gameData.fairies = stream.readInt();
					gameData.stage = stream.readInt();
					gameData.flyTimer = stream.readInt();
					gameData.fairyX = stream.readInt();
					gameData.bestScore = stream.readInt();
					gameData.jumpHeight = stream.readInt();
					gameData.energy = stream.readInt();
					gameData.shield = stream.readInt();
					gameData.magnet = stream.readInt();
					gameData.ammo = stream.readInt();
					gameData.unlockedLevel = stream.readInt();
					gameData.lastLevel = stream.readInt();
					gameData.difficulty = stream.readInt();
					gameData.bombs = stream.readInt();
					gameData.speedBoost = stream.readInt();
					gameData.combo = stream.readInt();
					for(int i=0; i < 2; i++)
					{
						gameData.bestTimes[i] = stream.readInt();
					}
					gameData.tokens = stream.readInt();
					gameData.keys = stream.readInt();
					gameData.checkpoint = stream.readInt();
					gameData.starCount = stream.readInt();
					gameData.xpPoints = stream.readInt();
					gameData.rank = stream.readInt();
					gameData.trophies = stream.readInt();
					gameData.medals = stream.readInt();
					gameData.timeLeft = stream.readInt();
					gameData.distance = stream.readInt();
					gameData.altitude = stream.readInt();
					gameData.depth = stream.readInt();
					gameData.maxCombo = stream.readInt();
					gameData.firstRun = stream.readBoolean();
					gameData.fullscreen = stream.readBoolean();
					gameData.soundEffectsOn = stream.readBoolean();
					gameData.falling = stream.readBoolean();
					gameData.doubleJump = stream.readBoolean();
					gameData.autoFire = stream.readBoolean();
					gameData.invertedControls = stream.readBoolean();
					gameData.cheatsOn = stream.readBoolean();
					gameData.nightMode = stream.readBoolean();
					gameData.shieldOn = stream.readBoolean();
					gameData.infiniteAmmo = stream.readBoolean();
					gameData.slowMotion = stream.readBoolean();
					gameData.godMode = stream.readBoolean();
					gameData.rapidFire = stream.readBoolean();
					gameData.trailEnabled = stream.readBoolean();
					gameData.glowEnabled = stream.readBoolean();
					gameData.compassOn = stream.readBoolean();
					gameData.mapVisible = stream.readBoolean();
					gameData.rankedMode = stream.readBoolean();
					gameData.tipsOn = stream.readBoolean();
					gameData.animations = stream.readBoolean();
					gameData.autoSave = stream.readBoolean();
					gameData.hardMode = stream.readBoolean();
					gameData.menuOpen = stream.readBoolean();
					gameData.vibrateOn = stream.readBoolean();
					gameData.gameWon = stream.readBoolean();
					gameData.gameLost = stream.readBoolean();
					gameData.levelComplete = stream.readBoolean();
				}
				catch(Exception ex)
				{
				}
				finally
				{
					try
					{
						stream.close();
					}
					catch(Exception ex)
					{
					}
				}
				// Closed only on the loaded-data path; the defaults path closes the store before
				// calling save.
				store.closeRecordStore();
			}
		}
		catch(Exception ex)
		{
		}
		
                /***********to decode Strip font*****************/
                StripFont.loadGlyphs();                 
		
	//load music

		try
		{
                        // The players are created one after another inside one try, so a failure
                        // on any resource leaves that player and all later ones null until
                        // playSound rebuilds them.
                        startMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")),"audio/midi");
                        endMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")),"audio/midi");
                        congratsMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")),"audio/midi");
                        pickMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")),"audio/midi");
                        blastMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")),"audio/midi");
                        levelMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/Level.mid")),"audio/midi");
		}
		catch(Exception ex)
		{		
		}
		  
	//load canvases
		splashCanvas = new SoundOptionsScreen(this);
                infocanvas= new HintCanvas(this);
		// The game canvas gets the same gameData instance that was just filled from storage.
		this.game = new FairyCanvas(this,gameData);
		this.mainMenu = new MenuCanvas("Menu",this);
		this.mainMenu.setCommandListener(this);
                // The strings must be loaded before any story, strategy or about page calls
                // txt.lookup.
                this.txt=new ResourceStrings("/Game.txt");
                this.form=new TextPageScreen(this,"");
                form.setCommandListener(this);
		// The sound options screen is the first thing shown; screenState becomes 0.
		ShowWindow(0);
    }
    
    /**
     * Copies gameData.gameInProgress into resumeAvailable, so the main menu offers "Resume" exactly
     * when that flag is set, and then shows the main menu.
     */
    public void resumeMidlet()
    {
        if(gameData.gameInProgress == true)
            this.resumeAvailable = true;
        else if(gameData.gameInProgress == false)
            this.resumeAvailable = false;
        this.ShowWindow(1);
    }	
    
    /**
     * Builds the menus based on the menu id
     * 
     * @param id
     */
    final void buildMenu(int id)
    {
		// Only ids 1, 12 and 13 change the menu; any other id only adds the select command at the
		// end.
		switch (id)
		{
	//main menu[level 0]
			case 1:			
				// remove existing items
				int itemCount = this.mainMenu.itemCount;
				// The count is read once before the loop and index 0 is removed each time, so
				// every item goes regardless of how the menu renumbers after a removal.
				for(int i=0; i < itemCount; i++)
				{
					this.mainMenu.removeItem(0);
				}
				this.mainMenu.setTitle("Lonely Fairy");	
				// Item positions matter to commandAction: with Resume they are 0 Resume, 1 New
				// Game, 2 Info, 3 Sound; without it every index is one lower.
				try
				{	if(resumeAvailable == true)
                		this.mainMenu.addItem("Resume");
					this.mainMenu.addItem("New Game");
					this.mainMenu.addItem("Info");
					// The label shows the current state: "Sound-On" while soundOff is false.
					if(!gameData.soundOff)
						this.mainMenu.addItem("Sound-On"); 
					else
						this.mainMenu.addItem("Sound-Off"); 
				}
				catch (Exception ex)
				{
				}
				// The main menu offers Exit and never Back, since it is the top level.
				this.mainMenu.addCommand(this.exit);
				this.mainMenu.removeCommand(this.back);
				break;
	//info options
                        case 12:
				// The info menu items are read by position in commandAction: 0 High Score through
				// 4 Disclaimer map to screens 120 through 124.
				this.mainMenu.setTitle("Info");					
                                int infoItemCount = this.mainMenu.itemCount;
                                for( int i=0; i<infoItemCount; i++)
				{
					this.mainMenu.removeItem(0);
				}
                                this.mainMenu.removeCommand(exit);
				try 
				{
					this.mainMenu.addItem("High Score");
					this.mainMenu.addItem("Strategy");
                   			this.mainMenu.addItem("Scoring");
					this.mainMenu.addItem("About Us");
                                        this.mainMenu.addItem("Disclaimer");
				}
				catch(Exception ex)
				{
				}
				this.mainMenu.addCommand(this.back);
                                this.mainMenu.removeCommand(this.exit);
				break;		
           
	//sound toggle
			case 13:
				// Flips soundOff before the main menu is rebuilt, so the new item label shows the
				// new state.
				if(!gameData.soundOff)
				{
					gameData.soundOff = true;
				}
				else if(gameData.soundOff)
				{
					gameData.soundOff = false;
				}			
				// The new value is saved at once, as record 1.
				gameData.save(false);
				// Moves the cursor to the sound item: index 3 when the Resume row exists,
				// otherwise 2.
				if(gameData.gameInProgress == true)
					this.mainMenu.selectedIndex = 3;							
				else
					this.mainMenu.selectedIndex = 2;	
				// Rebuilds the main menu in place so the toggled label appears without leaving the
				// menu.
				buildMenu(1);			
				break;
		}
		this.mainMenu.addCommand(this.selectCommand);
	}
	
    /**
     * Displays a window based on 'id' such as Menus or sound Options or stories
     * 
     * @param id
     */
    public void ShowWindow(int id)
    {
          // Screen ids match those computed by commandAction (screenState * 10 + item), so each
          // case is the target of one menu item.
          switch (id)
          {
        //the sound options screen
              case 0:
                    display.setCurrent(splashCanvas);
                    screenState = 0;                          
                    break;
        //show the menu
              case  1:
              // All three ids share buildMenu; id 13 rebuilds the main menu after the sound
              // toggle.
              case  12:
              case  13:
	                    buildMenu(id);
        					// The main menu (1) and the info menu (12) open with the cursor on the
        					// first item.
        					if(id == 1)
        					{
        						display.setCurrent(mainMenu);
        						mainMenu.selectedIndex = 0;
        					}
                                                
        					else if(id != 13 && id/100 == 0)
        					{
        						display.setCurrent(mainMenu);
        						mainMenu.selectedIndex = 0;
        					}
                                                
        					else 
        					{
        						// After a sound toggle the cursor is put back on the sound row,
        						// index 3 or 2 depending on whether Resume is listed.
        						display.setCurrent(mainMenu);
        						if(resumeAvailable == true)
        							mainMenu.selectedIndex = 3;
        						else 
        							mainMenu.selectedIndex = 2;
                                             }
                    screenState = id;
                    // The toggle leaves the main menu on screen, so the state is stored as 1 to
                    // keep the next selection on main-menu routing.
                    if(screenState == 13)
                    {
                            screenState = 1;
                          
                    }
                    
                    break;
      
          case 10:
   	
        				// Unpauses and marks play in progress before the canvas is shown, so the
        				// game thread sees a running state from its first pass.
        				game.gameState.paused = false;
        				game.upReleased = true;
        				game.gameState.falling = true;
        				
                                
        				// The theme image is loaded only once and kept; until a level is
        				// complete the level images are released and loaded again every time
        				// this screen opens.
        				if(game.gameState.levelComplete)	
        				{
        					try 
        					{
                            if(game.themeImage == null)                          
                                game.themeImage = Image.createImage("/theme.jpg");
        					}
        					catch(Exception ex)
        					{
        					}
        				}
        				else	
        				{
        					game.releaseImages();
        					game.loadLevelImages();
        					
        				}
                        // level 1 sets a scroll speed of 3, and 2 or 3 set 10; any other value
                        // leaves game.scrollSpeed unchanged. The Skip command sets level to 1
                        // before the hint screen.
                        switch(game.gameState.level)
        		{
        			case 1:
        				game.scrollSpeed  = 3;
        				break;
        			case 2:
        			case 3:
        				game.scrollSpeed = 10;
        				break;
        		}
        		// The game thread is started only once; later visits reuse it and rely on the
        		// paused and falling flags to drive it.
        		if(game.gameThread == null)
        		{
        			game.gameThread = new Thread(game);
        			game.gameThread.start();               
        		}
        		
        	display.setCurrent(this.game);
                    screenState = 10;
                    
                    break;
        		case 11://story
                                // Enables paging and adds Skip, which is how commandAction
                                // recognises the story page; returns early, skipping the shared
                                // break.
                                form.setTitle("Story");
                                form.addCommand(skip);
    				form.pagingEnabled = true;
                                form.setText(txt.lookup("Story"));
    				display.setCurrent(form);
                                 screenState = 11;
    				return;
            // Puts the story commands and paging back on the form without replacing its text or
            // changing the current screen, and records state 11.
            case 110://story
                                form.setTitle("Story");
                                form.addCommand(skip);
    				form.pagingEnabled = true;
                                 screenState = 11;
    				return;
            case 120:
                                // Set when the high score page is opened and not reset anywhere in
                                // this class.
                                scoreScreen=true;
                                form.setTitle("High Score");
				// Any score of zero or below shows as "0"; for example a stored -5 displays "0".
				if(gameData.score <= 0)
					form.setText(String.valueOf(0));
				else
					form.setText(String.valueOf(gameData.score));
				form.addCommand(this.okCommand);
				display.setCurrent(form);	
                    screenState = 120;
				break;
            case 121:
                                form.setTitle("Strategy");
                                form.setText(txt.lookup("Strategy"));
				form.addCommand(this.okCommand);
				display.setCurrent(form);	
                    screenState = 121;
				break;
		 case 122:
                            
                                form.setTitle("Scoring");
                                // Skip is taken off here so that the Scoring page does not carry
                                // the story command.
                                form.removeCommand(skip);
                                form.setText("10 points on hitting the negative element.\n10 points for collecting stars, flowers or gifts. \n50 points on each time hitting the negative element.");
				form.addCommand(this.okCommand);
				display.setCurrent(form);
                 
                    // Back and Ok route by screenState / 10, so 121 still returns to the info menu
                    // (12).
                    screenState = 121;
				break;
                 case 123:
                    form.setTitle("About Us");
                    form.setText(txt.lookup("About Us"));
					form.addCommand(this.okCommand);
					display.setCurrent(form);
					// Same as Scoring: only the tens matter, and 122 / 10 returns to the info
					// menu.
					screenState = 122;
					break;
                  
                case 124:
					form.setTitle("Disclaimer");
                                        form.setText("By running this application, you do acknowledge that you have read and accepted this disclaimer. Developed with the sole aim to entertain, our gaming applications are exclusively inventive and creative endeavors of ours. Any resemblance with our applications should be considered as merely coincidental and unintentional.");
					form.addCommand(this.okCommand);
					display.setCurrent(form);
                    // 123 / 10 is 12, so Ok from the Disclaimer page also returns to the info
                    // menu.
                    screenState = 123;
                        
				    
					break;		
	    }
    }
    


    /**
     * Left empty: the first screen is chosen in the constructor, and a resume from the paused
     * state does not change the screen here.
     */
    protected void startApp()
    {


    }
    
    /**
     * Stops the game only when it is running, leaving an already paused game as it is.
     */
    protected void pauseApp() 
    {
    	if(!gameData.paused)
    		game.stopGame();
    }
    
    /**
     * Marks the game paused, clears the per-session flags when either gameLost or gameWon
     * is set, and then saves everything through save(true).
     */
    protected void destroyApp(boolean arg0) 
    {
    	gameData.paused = true;
    	
    	// When either flag is set, gameInProgress, both flags and maxCombo are reset before saving,
    	// so the next launch does not offer Resume.
    	if (gameData.gameLost || gameData.gameWon)	
    	{
    		gameData.gameInProgress = false;
    		gameData.gameLost = false;
    		gameData.gameWon = false;
    		gameData.maxCombo = 0;
    	}
    	try
    	{
    		Thread.sleep(50);
    	}
    	catch(Exception e)
    	{
    	}
    	//save game data
    	gameData.save(true);
    	// Called only after save returns, so the write has finished before the MIDlet ends.
    	notifyDestroyed();
    }
    /**
     * Shows a message on the shared text page; screenState is not changed, so Ok goes to the
     * screen that screenState / 10 names.
     */
    public void alertShow(String mg)
    {
        form.setTitle("Massage");
        form.setText(mg);
        form.addCommand(okCommand);
        display.setCurrent(form);
    }
    /**
     * Handles commands for both the main menu and the text page; any exception thrown while
     * handling one is caught and ignored, so the screen stays as it was.
     */
    public void commandAction(Command c, Displayable d) 
    {
    	System.out.println("Command action ====>"+c.getLabel());
    	try
    	{
    		// The select and back commands are removed here and put back by buildMenu on the next
    		// menu build.
    		if(c == this.selectCommand)   
    		{
    			this.mainMenu.removeCommand(this.selectCommand); 
    			this.mainMenu.removeCommand(this.back); 
    		}
                     // This check is not part of the chain below; Skip matches none of those later
                     // commands, so after it only the hint screen change happens.
                     if(c==this.skip)
                    {
                        if(form.pagingEnabled==true)
                        {
                            // Skipping the story fixes level at 1, which gives scroll speed 3
                            // when screen 10 opens, and resets the hint count to 4.
                            gameData.level=1;
                            this.infocanvas.hintCount = 4;
                            form.pagingEnabled = false;
                            this.display.setCurrent(this.infocanvas);
                        } 
                    }
    		
                     
    		// Menu selection builds the next screen id from the current state and the selected
    		// row.
    		if(c == List.SELECT_COMMAND || c == this.selectCommand) 
    		{
    			System.out.println("In select");
    			int id = 0;
    			// States 0 to 9 are main-menu states; adding one when Resume is absent makes the
    			// row numbers the same in both layouts (1 New Game, 2 Info, 3 Sound).
    			if(screenState/10 == 0)
    			{
    				id = this.mainMenu.selectedIndex;
    				if(this.resumeAvailable == false)
					id += 1;
			}
    			else
    			{
    			    id = this.mainMenu.selectedIndex;
    			}
    			// Example: on the main menu without Resume, row 1 (Info) gives id 2 and
    			// ShowWindow(1 * 10 + 2) = 12; on the info menu, row 0 gives 12 * 10 + 0 = 120,
    			// the high score page.
    			this.ShowWindow(screenState*10 +  id);
    		}
    
    		else if (c == this.back || c == this.okCommand) 
    		{   
    			// Integer division goes up one level: 120 becomes 12 (info menu), and 12 or 11
    			// becomes 1 (main menu).
    			this.ShowWindow(screenState/10);
    		}
    		else if(c == this.exit) 
    		{
    			// Raises the dialog flag on the menu; the app is destroyed only if exitConfirmed
    			// is already true when Exit arrives.
    			mainMenu.exitDialogOpen = true;
    			if (mainMenu.exitConfirmed)
    				destroyApp(true);
    		}

    	}
    	catch(Exception e)
    	{
    	}
    }

                /**
                 * Reads a bundled resource into an array sized by getLength, so the resource is
                 * opened and read twice.
                 */
                public byte[] readFromFile(String fileName)

                {
                
                    // A missing resource gives getLength 0, so the result is a zero-length array,
                    // and the null stream below fails into the empty catch.
                    byte[] fileData = new byte[getLength(fileName)];

                    DataInputStream dataStream = new DataInputStream(getClass().getResourceAsStream(fileName));
                  
                    try 
                    {
                                dataStream.readFully(fileData);
                                dataStream.close();
                      } 
                   catch (Exception error) 
                    {
                    
                    }
                    return fileData;
                }

    /**
     * Counts a resource's bytes by reading it to the end one byte at a time; returns 0 when the
     * resource cannot be opened.
     */
    public int getLength(String fileName)
    {
                /*
                *For getting the length of file
                */
                    int len = 0;

                    DataInputStream dataStream = new DataInputStream(getClass().getResourceAsStream(fileName));

                    try {
                                // read() returns -1 only at the end of the stream, so len ends up
                                // as the total byte count.
                                while(dataStream.read() != -1)

                                len++;
                                    dataStream.close();

                                } catch (Exception error) {

                                }

                     return len;

    }
    public static void backLightOn()
    { 
        display.flashBacklight(10000);
    }  

    
    /**
     * Applications should call this method to play a sound.
     * 
     * @param id of the sound
     */
    public void playSound(int id)
    {	System.out.println("int  "+id+"param.soundoff"+gameData.soundOff);
        // Does nothing when sound is off; all player errors are caught as Throwable and only
        // logged.
        if(!gameData.soundOff)
    	{
                try
    			{
    				// Each case closes and drops the other short players so that only one stays
    				// allocated; levelMusic is released only by stopSound(5).
    				switch(id)
    				{	
    					case 1:
    							if(startMusic != null)
    							{
    								startMusic.close();
    								startMusic  = null;
                                                                
    							}
                                                        if(congratsMusic != null)
    							{
    								congratsMusic.close();
    								congratsMusic  = null;
                                                                
    							}
                                                        if(pickMusic != null)
    							{
    								pickMusic.close();
    								pickMusic  = null;
                                                                
    							}
                                                        if(blastMusic != null)
    							{
    								blastMusic.close();
    								blastMusic  = null;
                                                                
    							}
                                                        
    							// The player may have been nulled by another case or by stopSound,
    							// so it is rebuilt from its resource before use.
    							if(endMusic == null)
    							{
    								endMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")),"audio/midi");
                                                                
    							}
    							// A player that is already playing is not started again, so
    							// repeated calls do not restart the tune.
    							if(endMusic.getState() != Player.STARTED)
                                {   
    								endMusic.start();
                                                        
                                                }
    							break;
    					case 0:
                                                        System.out.println("here");
                                                        if(endMusic != null)
    							{
    								endMusic.close();
    								endMusic  = null;
                                                                
    							}
                                                        if(congratsMusic != null)
    							{
    								congratsMusic.close();
    								congratsMusic  = null;
                                                                
    							}
                                                        if(pickMusic != null)
    							{
    								pickMusic.close();
    								pickMusic  = null;
                                                                
    							}
                                                        if(blastMusic != null)
    							{
    								blastMusic.close();
    								blastMusic  = null;
                                                                
    							}
    							if(startMusic == null)
    							{
    								startMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")),"audio/midi");
    							}
														
    								if(startMusic.getState() != Player.STARTED)
    									{ 
    										startMusic.start();
                                                                                 
                                                                        }
                                                        break;      
                                        case 2:
                                                        if(startMusic != null)
    							{
    								startMusic.close();
    								startMusic  = null;
                                                                
    							}
                                                        if(endMusic != null)
    							{
    								endMusic.close();
    								endMusic  = null;
                                                                
    							}
                                                        if(pickMusic != null)
    							{
    								pickMusic.close();
    								pickMusic  = null;
                                                                
    							}
                                                        if(blastMusic != null)
    							{
    								blastMusic.close();
    								blastMusic  = null;
                                                                
    							}
    							if(congratsMusic == null)
    							{
    								congratsMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")),"audio/midi");
    							}
    							if(congratsMusic.getState() != Player.STARTED)
                                                        {
    								congratsMusic.start();
                                                        }
    							break;
                                               case 3:
                                                      
                                                        if(endMusic != null)
    							{
    								endMusic.close();
    								endMusic  = null;
                                                                
    							}
                                                        if(congratsMusic != null)
    							{
    								congratsMusic.close();
    								congratsMusic  = null;
                                                                
    							}
                                                        if(startMusic != null)
    							{
    								startMusic.close();
    								startMusic  = null;
                                                                
    							}
                                                        if(blastMusic != null)
    							{
    								blastMusic.close();
    								blastMusic  = null;
                                                                
    							}
    							if(pickMusic == null)
    							{
    						 		pickMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")),"audio/midi");
    							}
    							if(pickMusic.getState() != Player.STARTED)
    							{ 
    								pickMusic.start();
                                                        }
    							break;
                                             case 4:
                                                     
                                                       
                                                        if(endMusic != null)
    							{
    								endMusic.close();
    								endMusic  = null;
                                                                
    							}
                                                        if(congratsMusic != null)
    							{
    								congratsMusic.close();
    								congratsMusic  = null;
                                                                
    							}
                                                        if(pickMusic != null)
    							{
    								pickMusic.close();
    								pickMusic  = null;
                                                                
    							}
                                                        if(startMusic != null)
    							{
    								startMusic.close();
    								startMusic  = null;
                                                                
    							}
    							if(blastMusic == null)
    							{
    						 		blastMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")),"audio/midi");
    							}
    							if(blastMusic.getState() != Player.STARTED)
    							{ 
    								blastMusic.start();
                                                        }
    							break;
    								
                                             case 5:
                                                     
                                                       
                                                        if(endMusic != null)
    							{
    								endMusic.close();
    								endMusic  = null;
                                                                
    							}
                                                        if(congratsMusic != null)
    							{
    								congratsMusic.close();
    								congratsMusic  = null;
                                                                
    							}
                                                        if(pickMusic != null)
    							{
    								pickMusic.close();
    								pickMusic  = null;
                                                                
    							}
                                                        if(startMusic != null)
    							{
    								startMusic.close();
    								startMusic  = null;
                                                                
    							}
                                                        if(blastMusic != null)
    							{
    								blastMusic.close();
    								blastMusic  = null;
                                                                
    							}
    							// The level tune clears all five other players before it plays.
    							if(levelMusic == null)
    							{
    						 		levelMusic = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/Level.mid")),"audio/midi");
    							}
    							if(levelMusic.getState() != Player.STARTED)
    							{ 
    								levelMusic.start();
                                                        }
    							break;
    								
					// Unknown ids play nothing.
					default:
					break;
					}
                                return;
    			}
                        catch (Throwable t)
    			{
                            // Any failure, including a missing resource, leaves that player null,
                            // so the next call tries to create it again.
                            System.out.println("Exception in playSound");
                                return;
    			}
    	}
    	else
    	return;
    }

    /**
     * Applications should call this method to stop the specified sound.
     * 
     * @param id of the sound
     */
    public void stopSound(int id)
    {	try
    	{
	    	// Unlike playSound, this runs even when sound is off, so a tune can always be
	    	// silenced.
	    	switch(id)
	    	{
	    		case 0:
	    			if(startMusic != null)
	    			{
	    				// Stop, deallocate and close release the player completely; a closed
	    				// Player cannot be used again, which is why the field is then set to null.
	    				startMusic.stop();
	    				startMusic.deallocate();
	    				startMusic.close();
	    				startMusic = null;
	    				// Requests a collection right away so the released player's memory can be
	    				// reclaimed.
	    				System.gc();	
	    			}
	    			break;
	    		case 1:
	    			if(endMusic != null)
	    			{
	    				endMusic.stop();
	    				endMusic.deallocate();
	    				endMusic.close();
	    				endMusic = null;
	    				System.gc();	
	    			}
	    			break;
	    		case 2:
	    			if(congratsMusic != null)
	    			{
	    				congratsMusic.stop();
	    				congratsMusic.deallocate();
	    				congratsMusic.close();
	    				congratsMusic = null;
	    				System.gc();	
	    			}	
	    			break;
	    		case 3:
                                    if(pickMusic != null)
	    			{
	    				pickMusic.stop();
	    				pickMusic.deallocate();
	    				pickMusic.close();
	    				pickMusic = null;
	    				System.gc();	
	    			}	
	    			break;
	    		case 4:
                                    if(blastMusic != null)
	    			{
	    				blastMusic.stop();
	    				blastMusic.deallocate();
	    				blastMusic.close();
	    				blastMusic = null;
	    				System.gc();	
	    			}	
	    			break;
	    			case 5:
                                    if(levelMusic != null)
	    			{
	    				levelMusic.stop();
	    				levelMusic.deallocate();
	    				levelMusic.close();
	    				levelMusic = null;
	    				System.gc();	
	    			}	
	    			break;
	    	}
	    }
    	catch(Exception e)
    	{
    		System.out.println("eeeeee in stopSound ----------------"+e);
    	}	
    }

    
    
  
}
