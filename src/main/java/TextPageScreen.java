/*
 * Full-screen canvas that shows a heading and a block of text wrapped with StripFont into the
 * lines array, over a theme image with scroll arrows and two soft-key buttons. setText fills lines
 * and lineCount. paint draws from firstLine down to the bottom margin and records lastVisibleLine,
 * which keyPressed reads to decide whether DOWN may scroll further. addCommand and
 * setCommandListener only store the commands and listener in fields, and keyPressed calls the
 * listener itself. showNotify loads the images that paint draws, and hideNotify drops some of them
 * again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPageScreen extends Canvas{
	/**
	 * firstLine is the index of the first line drawn, and lineCount the number of filled entries
	 * in lines; textY is recomputed on every paint.
	 */
	private int firstLine,textY,lineCount,listTop;
	private String title,lines[];
	private int bottomMargin;
	private Font font;
	private CommandListener buttonListener;
	private Command okButton,backButton;
	/**
	 * lastVisibleLine is one past the last line drawn by the latest paint and stays 0 until a
	 * multi-line paint runs.
	 */
	private int canvasWidth, canvasHeight, lineH, totalLines, lastVisibleLine;
	private Image arrowsImage;
	private LonelyFairy midlet;
	
	private Image skipImg;
	public boolean pagingEnabled;
	public boolean initialized;
	private int textX;
	private int maxLineWidth;
	private int anchor;
	private Image titlePanelImage;
	/**
	 * Drawn only while lineCount is 0, that is before setText has run.
	 */
	private String emptyText="No Data ";
	/**
	 * A fixed 240x320 area used for the first background fill and for the clip reset, whatever the
	 * real canvas size.
	 */
	private int vheight = 320;
	private int vwidth = 240;
	private Image themeImage;
	private Image okImage;
	
	public TextPageScreen(LonelyFairy midlet,String heading) {
		pagingEnabled=false;
		initialized=false;
		arrowsImage=null;
		themeImage=null;
		okImage=null;
		skipImg=null;
		// Starts with room for 5 lines; growLines adds 5 more each time the count reaches the
		// capacity.
		lines=new String[5];
		lines[0]=null;lines[1]=null;lines[2]=null;lines[3]=null;lines[4]=null;
		lineCount=0;
		firstLine=0;
		totalLines=0;
		lastVisibleLine=0;
		listTop=115;
		bottomMargin=70;
		font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		setFullScreenMode(true);
		title = heading;
		this.midlet = midlet;
		canvasWidth=getWidth();
		canvasHeight=getHeight();
		// Row spacing is the StripFont line height plus 5, so 21 pixels with its value of 16.
		lineH=StripFont.getLineHeight()+5;
		anchor=Graphics.TOP | Graphics.LEFT;
		textY=60;
		maxLineWidth=180;
		textX=35;
		LonelyFairy.backLightOn();
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void paint(Graphics g) {
		LonelyFairy.backLightOn();
		
	        g.setColor(0, 0x97, 0xcc); //background color for fairy
	        g.fillRect(0, 0, vwidth, vheight);
		// All drawing below sits in one try, so any exception silently ends the frame at that
		// point.
		try{
		// themeImage is cleared in hideNotify and reloaded in showNotify; while it is null a plain
		// blue fill is used.
		if (themeImage == null) {
			g.setColor(0x33, 0x66, 0xFF);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
		} 
		else {
			g.drawImage(themeImage, 0, 0, anchor);
		}
		g.setColor(0, 0x13, 0xa5); //book color for fairy
		if (title != null) {
			g.drawImage(titlePanelImage, 33, 85,anchor);
			
			StripFont.drawText(g, title, canvasWidth/2, 100, Graphics.HCENTER | Graphics.VCENTER, StripFont.styleNormal);
		}
		
		// Used only for the empty message: 16 + 2 - 15 places it at y = 3.
		textY = StripFont.getLineHeight()+2-15;
	
		
		g.setFont(font);

		if (lineCount == 0) 
		{
				g.drawString(emptyText,(canvasWidth-font.stringWidth(emptyText))/2,textY, anchor);
		}
		else if (lineCount == 1) {
			// A single line is centred and drawn in the red style, 65 pixels below listTop.
			textY=listTop+65;
			StripFont.drawText(g, lines[0], canvasWidth / 2, textY,Graphics.HCENTER | Graphics.VCENTER,
					StripFont.styleRed);

		} else {
			textY = listTop+10;
			int line;
			// Rows start at 125 and step 21 while the next row ends above canvasHeight -
			// bottomMargin; on a 320-high canvas that is 125, 146, 167, 188, 209, so five lines
			// fit.
			for ( line=firstLine; line < lineCount&& textY + lineH < canvasHeight-bottomMargin; line++) {
				StripFont.drawText(g, lines[line], textX, textY,
						Graphics.TOP | Graphics.LEFT,
						StripFont.styleRed);
				textY += lineH;
			}
			// Equals lineCount when everything fits, which hides the down arrow and stops DOWN
			// from scrolling.
			lastVisibleLine = line;
		}

		if (okButton != null) {
			okImage=null;
			System.gc();
			if(okButton.getLabel()=="Ok"){
				okImage=Image.createImage("/ok.png");
				g.drawImage(okImage,midlet.mainMenu.buttonMargin, getHeight()-4, Graphics.BOTTOM | Graphics.LEFT);
			}
			else if(okButton.getLabel()=="Skip")
			{
				skipImg=Image.createImage("/skip.png");
				
				g.drawImage(skipImg,midlet.mainMenu.buttonMargin, getHeight()-4, Graphics.BOTTOM | Graphics.LEFT);
			}
			
		}
		if (backButton != null) {

			
			// The x value already subtracts the label width, so the LEFT anchor right-aligns the
			// text 1 pixel from the edge.
			g.drawString(backButton.getLabel(), canvasWidth
					- font.stringWidth(backButton.getLabel()) - 1, canvasHeight
					- 1, Graphics.BOTTOM | Graphics.LEFT);

		}

		// Up arrow, frame 3 of the strip, shown once the page has scrolled.
		if (firstLine > 0 && lineCount > 1) { // up arrow
			drawScrollBar(g, arrowsImage, 14,
					arrowsImage.getHeight(), 203, 112, 3);
		}

		// Down arrow, frame 1, shown while lines remain below the last one drawn.
		if (lastVisibleLine < lineCount && lineCount > 1) { // down arrow
			drawScrollBar(g, arrowsImage, 14,
					arrowsImage.getHeight(), 203, 245, 1);
		}
	
		
			}
		catch(Exception e){}
		} // end of paint()

	/**
	 * Clips to one 14-pixel frame box and shifts the strip left by imgW * idx so frame idx lands
	 * in it; for idx 3 the strip is drawn at x - 42. The clip is then reset to the full 240x320
	 * area.
	 */
	private void drawScrollBar(Graphics g, Image arrowsImage, int imgW,
			int imgH, int x, int y, int idx) {
		// clip to one arrow frame of the strip
		g.setClip(x, y, imgW, imgH + 2);
		g.drawImage(arrowsImage, x - (imgW * idx), y, 0);
		g.setClip(0, 0, vwidth, vheight);
	}

	

	/**
	 * Commands other than the two stored ones are ignored.
	 */
	public final void removeCommand(Command cmd) {
		if (cmd == okButton) {
			okButton = null;
		} else if (cmd == backButton) {
			backButton = null;

		}
	}

	/**
	 * BACK, CANCEL and EXIT take the right-hand slot and every other type takes the ok slot; a
	 * second command of the same kind replaces the first.
	 */
	public final void addCommand(Command cmd) {
		int cmdType = cmd.getCommandType();
		if (cmdType == Command.BACK || cmdType == Command.CANCEL
				|| cmdType == Command.EXIT) {
			backButton = cmd;
		}
		else {
			okButton = cmd;

		}
	}

	public final void setCommandListener(CommandListener l) {
		this.buttonListener = l;

	}

	/**
	 * Greedy word wrap: characters gather in currentWord, and a space moves the word into the
	 * current line. A newline or carriage return also closes the line. When the word plus the line
	 * would pass 180 pixels, the word starts a new line.
	 */
	public final void setText(String s) {
		firstLine = 0;
		lineCount = 0;
		lines[lineCount] = "";
		String currentWord = "";

		// The trailing space makes sure the last word is flushed into a line.
		s += " ";
		char inputCh[] = s.toCharArray();

		for (int i = 0; i < inputCh.length; i++) {

			currentWord += inputCh[i];

			if (StripFont.textWidth(currentWord)
					+ StripFont.textWidth(lines[lineCount]) > maxLineWidth) {

				if (inputCh[i] == ' ' || inputCh[i] == '\n'
						|| inputCh[i] == '\r'
						|| lines[lineCount].length() == 0) {

					if (lines[lineCount].length() > 0) {
						lineCount++;
						growLines(lineCount);
					} else {
						// A word that is wider than an empty line by itself is cut. The
						// overflowing character is removed, and i-- makes the loop read it again
						// as the start of the next piece.
						currentWord = currentWord.substring(0, currentWord
								.length() - 1);
						i--;
					}

					lines[lineCount] = currentWord;
					currentWord = "";

				} else {
					// On overflow in the middle of a word, an empty line is opened and currentWord
					// keeps growing; it is measured against that empty line on the next character.
					lineCount++;
					growLines(lineCount);
					lines[lineCount] = "";

				}
			} else {

				if (inputCh[i] == ' ') {
					lines[lineCount] += currentWord;
					currentWord = "";
				} else if (inputCh[i] == '\n' || inputCh[i] == '\r') {
					lines[lineCount] += currentWord;
					lineCount++;
					growLines(lineCount);
					lines[lineCount] = "";
					currentWord = "";
				}

			}
		}
		// Counts the line in progress, so lineCount is at least 1 after any call, even for an
		// empty string.
		lineCount++;
		growLines(lineCount);
		totalLines = lineCount;

	} // setText()

	/**
	 * Grows only when reqsize equals the capacity, which callers reach by raising lineCount one
	 * step at a time; for example, 5 entries become 10.
	 */
	private void growLines(int reqsize) {
		if (reqsize == lines.length) {
			String temp[] = new String[lines.length + 5];
			System.arraycopy(lines, 0, temp, 0, lines.length);
			lines = temp;
			System.gc();
		}
	}

	public final void keyPressed(int keyCode) {

		// DOWN scrolls only while totalLines exceeds the lastVisibleLine from the last paint; UP
		// stops at 0.
		if (getGameAction(keyCode) == Canvas.DOWN) {
			if (totalLines > lastVisibleLine) {
				firstLine++;
			}
		} else if (getGameAction(keyCode) == Canvas.UP) {
			if (firstLine > 0)
				firstLine--;
		} else if (keyCode == midlet.leftKeyCode 
				|| keyCode == -5 || keyCode == Canvas.KEY_NUM5) {

			// The confirm keys fire okButton only when both a command and a listener are set.
			if (okButton != null && buttonListener != null) {



				buttonListener.commandAction(okButton, this);}
		} else if (keyCode == midlet.rightKeyCode) {
			// The second key code fires the back command under the same condition.
			if (backButton != null && buttonListener != null) {

				buttonListener.commandAction(backButton, this);
			}
		}
		// Every key repaints, which refreshes lastVisibleLine before the next DOWN press.
		repaint();
	}

	public final void showNotify() {

		try {

			midlet.game.pause();

			// If one image fails to load, the error is logged and the images after it are not
			// loaded.
			titlePanelImage = Image.createImage("/titlepanel.png");
			arrowsImage = Image.createImage("/arrows.png");
			themeImage = Image.createImage("/theme.jpg");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Image creation :" + e);
		}

		repaint();
	}

	public final void hideNotify() {
		// titlePanelImage and arrowsImage are kept; the other images are released and reloaded
		// when needed.
		midlet.scoreScreen = false;
		okImage=null;
		themeImage=null;
		skipImg=null;
		System.gc();

	}

}
