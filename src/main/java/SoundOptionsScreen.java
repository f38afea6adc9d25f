/*
 * Canvas that shows a splash image, then a one-item sound on/off menu, then an exit image before
 * control returns to the main menu. A thread started in showNotify moves through these phases
 * using the show, isMenu and exiting flags. It paces its repaints with waitOrNotify, which also
 * parks the thread while the screen is hidden and wakes it when the screen is shown again. Key
 * presses toggle the choice, store it in gameData.soundOff on confirm, and on a later press switch
 * back to the main menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SoundOptionsScreen  extends Canvas implements Runnable{
	private boolean exiting;
	private LonelyFairy midlet;
	private Thread    runner=new Thread(this);
    private boolean running=false;
	private Image  back=null;
	private Image select;
	private Image arrows;
    private Image splash=null;	
	private Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
    private int h=0;
    private boolean soundOffS;
    private int optionX;
    private int optionY;
    private int delay=100;
    private boolean show=false;
	private Image themeImage;
	private Image titlePanelImage;
	private boolean isMenu = false;
    public SoundOptionsScreen(LonelyFairy midlet) {
		setFullScreenMode(true);
		this.midlet=midlet;
		LonelyFairy.backLightOn();
		// h is fixed at 240, so the text below is centred at x = 120 whatever the canvas width.
		h=240;
		optionX=2;
		optionY=170;
    }
	public final void showNotify(){				
		try{

			back    = Image.createImage("/front.jpg");
			splash=Image.createImage("/M4masti40.png");
			select  = Image.createImage("/select.png");
			arrows=Image.createImage("/arrows.png");
			titlePanelImage=Image.createImage("/titlepanel.png");
		}
		catch(IOException e){ }
        
		// The thread is started only once; later calls just set running and wake it.
		if(!running&&!runner.isAlive()){runner.start();}
		running =true;
	
		// Passing -1 calls notify, which releases a thread parked by waitOrNotify(0) after
		// hideNotify.
		waitOrNotify(-1);
		}
	public final void hideNotify(){
		// With running false, the loop parks in wait() on its next pass.
		running=false;
		back=null;
        splash=null;
		System.gc();
		
		midlet.stopSound(0);
		}
	public final void run(){
		
		Thread currentThread = Thread.currentThread();
		
		// runner is never reassigned in this class, so the loop keeps going and parks while the
		// screen is hidden.
		while (currentThread == runner){
			try {
				if(running) {
					// Exit phase: every 500 ms it plays sound 0, builds menu 1 and repaints the
					// exit image, until a key press switches screens.
					if(exiting){
						midlet.playSound(0);
						midlet.buildMenu(1);
						delay=500;
						repaint();
						}
					else if(isMenu && !exiting ){
							
						// Menu phase repaints every 20 ms.
						delay=20;
					    }
					else if(!exiting){
						
						// Splash phase: the first pass sets show and waits 800 ms; the second pass
						// finds show set, enters the menu phase and waits only 100 ms.
						delay=800;
						
						if(show)
						{
							isMenu=true;
							delay=100;
						}
						show=true;
						
					}
					
					repaint();
					waitOrNotify(delay);
				}
                else{ waitOrNotify(0); }
			}
			catch(Exception e){}
		}
	}
	// 0 waits until notified while the screen is hidden, -1 wakes the waiting thread, otherwise
	// waits the given milliseconds
	private void waitOrNotify(int time){

		try {
				// wait and notify both need this object's monitor and throw
				// IllegalMonitorStateException without it. running is checked again under the
				// monitor, so a showNotify that came after the loop's check is not missed.
				synchronized(this) {
					if(time==0){
						if(!running) wait();					
					}else if(time==-1){
						
						notify();
					}else{
					    
						wait(time);				
					}
				}
			}
		catch(Exception e){
			e.printStackTrace();

		}
	}
	public final void keyPressed(int keyCode){
		// Keys do nothing until the splash phase has ended.
		if(isMenu) {
		    switch(getGameAction(keyCode)) {
		        case Canvas.UP: case Canvas.DOWN :
		           // With only two choices, UP and DOWN both toggle soundOffS.
		           if(soundOffS)soundOffS=false;
		           else soundOffS=true;
		           repaint();
		        break;
		    }
			// The first confirm stores the choice and sets exiting, then returns so that this
			// press does not also leave the screen.
			switch (keyCode) {
			case -6:
			case -5:
			case Canvas.KEY_NUM5:
			  
	            midlet.gameData.soundOff=soundOffS;
	            if (!exiting) {
	            	exiting = true;
	            	return;
	            }
	            break;
			}
			// Once exiting is set, any later key switches to the main menu; a confirm key stores
			// the choice again first.
			if(exiting){			
			midlet.buildMenu(1);
			midlet.ShowWindow(1);
			midlet.resumeMidlet();
			}
		 }
		
	}
	
	public final void paint(Graphics g) {
		
		g.setFont(font);
		LonelyFairy.backLightOn();
		try{
	        if(exiting){
				
	            g.drawImage(back,0,0, Graphics.LEFT|Graphics.TOP);
				g.setColor(0xffffff);
					
			}
			else if(isMenu){
				try {
					// The theme image is loaded on the first menu paint and kept afterwards.
					if (themeImage == null)
					{
					    themeImage = Image.createImage("/theme.jpg");
					}
					
				} catch (Exception e) {}
				
				if (themeImage != null)
				{
					g.drawImage(themeImage, 0, 0, 0);
				}
			      g.setColor(0xffffff);
			      try{
			      	g.drawImage(titlePanelImage,33, 85, 0);
					StripFont.drawText(g, "Sound", h/2, 100, Graphics.HCENTER | Graphics.VCENTER, StripFont.styleNormal);
			      if(!soundOffS){ StripFont.drawText(g, "Sound On", h/2, optionY, Graphics.HCENTER | Graphics.VCENTER, StripFont.styleRed);}
			      else {StripFont.drawText(g, "Sound Off", h/2, optionY, Graphics.HCENTER | Graphics.VCENTER, StripFont.styleRed);}
			      // Arrow frames 3 and 1 of the 14-pixel-wide strip, drawn 25 pixels above and 15
			      // pixels below the option.
			      midlet.mainMenu.drawClippedImage(g,arrows, 14, arrows.getHeight(), (this.getWidth()/2)-5, optionY-25, 3);
				  midlet.mainMenu.drawClippedImage(g, arrows, 14, arrows.getHeight(), (this.getWidth()/2)-5, optionY+15, 1); 

			      }
			      
			      catch(Exception e){e.printStackTrace();System.out.println(" error in draw soun"+e);}
				g.drawImage(select,optionX, this.getHeight()-5, Graphics.BOTTOM|Graphics.LEFT);
	        }
			else {
				g.setColor(0xffffff);
	   	     	g.fillRect(0,0,getWidth(),getHeight());
	            g.drawImage(splash,0,0, 0);
		}
	}

		catch(Exception e){
	    // If any drawing fails, for example because an image has not loaded, a plain text line is
	    // drawn instead.
	    g.drawString("This is splash Screen", 0, getHeight()/2, Graphics.TOP|Graphics.LEFT);
	 }
	}
}
