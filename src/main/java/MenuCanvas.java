/*
 * Shows a full-screen scrolling menu of up to 20 text items over a theme image, with a two-frame
 * fairy sprite beside the selected row. Key presses move selectedIndex with wrap-around, and
 * adjustWindow keeps the firstVisible..lastVisible window around it; paint draws only that window.
 * paint, adjustWindow, addItem and removeItem hold the canvas's lock, so a paint on another thread
 * never meets a window that reaches past the items.
 * Soft keys and FIRE become commandAction calls on the registered listener, which can read the
 * package-visible selectedIndex and exit flags. showNotify loads images and starts a thread that
 * repaints every 200 ms while animating. hideNotify drops the images and clears the thread field
 * so that loop ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuCanvas extends Canvas implements Runnable
{
    /**
     * Fixed screen size used for full-screen fills and clip resets; the button positions use
     * getHeight instead.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;


    private int maxItems = 20;


    private int itemsTop = 108;
    /**
     * 320 / 27 in integer division gives an 11-pixel gap between rows.
     */
    private int lineGap = screenHeight / 27;


    private CommandListener listener;
    private String title;


    private Image background = null;
    private Image yesImage;
    private Image noImage;
    private Image themeImage;


    private LonelyFairy owner;


    /**
     * itemCount and selectedIndex are package-visible so the command listener can read which item
     * was chosen.
     */
    int itemCount = 0;
    int selectedIndex = 0;
    private int anchor = Graphics.TOP | Graphics.LEFT;
    private String[] items = new String[maxItems];
    private int firstVisible = 0;
    private int lastVisible = 0;


    private Command softCommand;
    private Command backCommand;


    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private int lineHeight = font.getHeight();
    private int visibleRows = (screenHeight - itemsTop) / (lineHeight + lineGap);


    private Image selectImage = null;
    private Image exitImage = null;


    private Thread thread;
    private boolean paused;


    /**
     * exitDialogOpen makes the soft keys answer yes or no and makes paint overlay the exit screen;
     * exitConfirmed records that the left key answered yes.
     */
    boolean exitDialogOpen = false;
    boolean exitConfirmed = false;


    private int centerX;


    private int leftKeyCode = -6;
    private int rightKeyCode = -7;


    int buttonMargin;


    private int exitX;
    private int exitY;


    private boolean animating;
    private Image fairyImage;
    private Image exitsImage;


    /**
     * Current frame of the fairy strip; paint flips it between 0 and 1 each time the selected row
     * is drawn.
     */
    private int frame = 1;
    
    
    
    // Keeps the selected item inside the range of visible rows.
    private synchronized void adjustWindow() {
        // Example with visibleRows 8: moving down from item 7 with window 0..7 takes the second
        // branch and gives 1..8, and wrapping up from 0 to 19 among 20 items gives 12..19. The
        // third branch widens a window that holds fewer rows than visibleRows by one row upward.
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
            lastVisible = firstVisible + visibleRows - 1;
        } else if (selectedIndex > lastVisible) {
            lastVisible = selectedIndex;
            firstVisible = lastVisible - visibleRows + 1;
        } else if (lastVisible - firstVisible < visibleRows - 1) {
            --firstVisible;
        }
        // The clamps keep the window inside 0..itemCount-1 when the list is shorter than
        // visibleRows; with no items lastVisible becomes -1, and paint then draws "No Data"
        // instead of the loop.
        if (lastVisible >= itemCount) {
            lastVisible = itemCount - 1;
        }
        if (firstVisible < 0) {
            firstVisible = 0;
        }
    }


    public final void keyPressed(int keyCode) {
        // While the canvas is hidden, all input is ignored.
        if (paused) {
            return;
        }


        // Selection wraps around at both ends of the list
        int action = getGameAction(keyCode);
        switch (action) {
            case UP:
                if (itemCount > 0) {
                    // Adding itemCount before the final modulo turns Java's negative remainder
                    // into a wrap: from 0 with 5 items, -1 % 5 is -1, plus 5 is 4, and 4 % 5 is 4,
                    // the last item.
                    selectedIndex = (--selectedIndex % itemCount + itemCount) % itemCount;
                    adjustWindow();
                    repaint();
                }
                break;
            case DOWN:
                if (itemCount > 0) {
                    // From the last item 4 of 5, 5 % 5 wraps to 0.
                    selectedIndex = (++selectedIndex) % itemCount;
                    adjustWindow();
                    repaint();
                }
                break;
            case FIRE:
                if (listener != null) {
                    // FIRE is reported as List.SELECT_COMMAND, so the listener can treat this
                    // canvas like a List and read selectedIndex.
                    listener.commandAction(List.SELECT_COMMAND, this);
                }
                break;
        }


        // In the exit dialog the left key means yes: it sets exitConfirmed and fires the back
        // command. Outside the dialog it fires the soft command.
        if (keyCode == leftKeyCode) {
            if (exitDialogOpen) {
                exitConfirmed = true;
                if (backCommand != null && listener != null) {
                    listener.commandAction(backCommand, this);
                    return;
                }
            } else if (softCommand != null && listener != null) {
                listener.commandAction(softCommand, this);
                return;
            }
        }
        // The right key closes the dialog without firing anything, or outside the dialog fires the
        // back command; either way it repaints and returns.
        if (keyCode == rightKeyCode) {
            if (exitDialogOpen) {
                exitDialogOpen = false;
            } else if (backCommand != null && listener != null) {
                listener.commandAction(backCommand, this);
            }
            repaint();
            return;
        }
    }


    public MenuCanvas(String title, LonelyFairy owner) {
        this.setFullScreenMode(true);
        this.title = title;
        this.owner = owner;
        LonelyFairy.backLightOn();
        // centerX holds the full width so that paint's centerX / 2 gives a text centre of 120
        // pixels.
        this.centerX = this.screenWidth;
        this.buttonMargin = 2;
        this.exitX = 23;
        this.exitY = 129;
    }


    public final void run() {
        System.out.println(" com in this run" + frame);
        Thread currentThread = Thread.currentThread();
        // The loop runs only while this.thread still refers to this thread; hideNotify clears the
        // field and wakes the wait, so the loop ends.
        while (currentThread == this.thread) {
            try {
                // While animating, a 200 ms timed wait paces repaints at about five per second,
                // which also advances the fairy frame; otherwise, unless hideNotify has already
                // cleared the field, it waits until notified.
                // Exceptions, interruption included, are swallowed and the loop re-checks its
                // condition.
                if (this.animating) {
                    synchronized (this) {
                        this.wait(200L);
                    }
                    this.repaint();
                } else {
                    synchronized (this) {
                        if (currentThread == this.thread) {
                            this.wait();
                        }
                        continue;
                    }
                }
            }
            catch (Exception ex) {}
        }
    }


    public final void showNotify() {
        this.paused = false;
        try {
            // The game canvas releases its images before the menu images load, so both sets are
            // not held in memory at once.
            owner.game.releaseImages();


            background = Image.createImage("/theme.jpg");
            selectImage = Image.createImage("/select.png");
            Image.createImage("/strip_14red.png");


            fairyImage = Image.createImage("/fairy.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(" com in eror in cretae image");
        }


        this.animating = true;
        // A new thread starts only when none is recorded, so repeated showNotify calls while one
        // runs do not start a second.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }


    public final void hideNotify() {
        // Stopping the animation, dropping the images and clearing thread end the run loop; the
        // next showNotify reloads everything.
        this.animating = false;
        selectImage = null;
        exitImage = null;
        this.paused = true;
        background = null;
        System.gc();
        synchronized (this) {
            thread = null;
            this.notify();
        }
    }


    public final synchronized void paint(Graphics g) {
        LonelyFairy.backLightOn();


        g.setColor(0x0097CC);
        g.fillRect(0, 0, screenWidth, screenHeight);


        g.setFont(font);


        // Without the theme image a plain light fill is drawn instead.
        if (background != null) {
        	g.drawImage(background, 0, 0, anchor);
        } else {
            g.setColor(0xC6EDE7);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }


        g.setColor(0x000000);


        if (itemCount <= 0) {
            int textX = (screenWidth - font.stringWidth("No Data")) / 2 + 1;
            g.drawString("No Data", textX, itemsTop, anchor);
        } else {
            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + lineGap);
            int drawIndex = 0;
            // Only rows firstVisible..lastVisible are drawn, and drawIndex counts from 0 so the
            // first visible item always lands at itemsTop. With a 15-pixel font the third visible
            // row sits at 108 + 2 * (15 + 11) = 160.
            for (int i = firstVisible; i <= lastVisible; ++i) {
                if (selectedIndex == i) {
                    if (fairyImage != null) {
                        // The fairy strip holds three frames side by side, so one frame is a third
                        // of its width; it is drawn at x 12, 15 pixels above the text row.
                        drawClippedImage(g, fairyImage, fairyImage.getWidth() / 3,
                                   fairyImage.getHeight(), 12,
                                   itemsTop + drawIndex * (lineHeight + lineGap) - 15,
                                   frame);
                    }
                    // Only frames 0 and 1 are used: 0 becomes 1 and 1 becomes 0 on each paint.
                    if (frame < 1) {
                        ++frame;
                    } else if (frame >= 1) {
                        frame = 0;
                    }
                    // Selected text uses style 0 and other rows use StripFont.styleRed, so the
                    // selection stands out by text style as well as by the sprite.
                    StripFont.drawText(g, items[i], centerX / 2,
                                       itemsTop + drawIndex * (lineHeight + lineGap),
                                       Graphics.HCENTER | Graphics.VCENTER,
                                       StripFont.styleNormal);
                } else {
                    StripFont.drawText(g, items[i], centerX / 2,
                                       itemsTop + drawIndex * (lineHeight + lineGap),
                                       Graphics.HCENTER | Graphics.VCENTER,
                                       StripFont.styleRed);
                }
                ++drawIndex;
            }
        }


        if (softCommand != null) {
            try {
            	// The button's bottom-left corner sits 4 pixels above the screen bottom; a failed
            	// draw is ignored.
            	g.drawImage(selectImage, buttonMargin, getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);
            }
            catch (Exception ex) {}
        }
        if (backCommand != null) {
            // The right button image is reloaded on every paint, chosen by the back command's
            // label, and anchored BOTTOM | RIGHT at the right edge.
            exitImage = null;
            System.gc();
            try {
                if (backCommand.getLabel() == "Exit") {
                    exitImage = Image.createImage("/exit.png");
                    g.drawImage(exitImage, screenWidth - buttonMargin, getHeight() - 4, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (backCommand.getLabel() == "Back") {
                    exitImage = Image.createImage("/back.png");
                    g.drawImage(exitImage, screenWidth - buttonMargin, getHeight() - 4, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } catch (Exception ex) {}
        }


        // The exit dialog is painted last so it covers the menu: a black fill, the theme image
        // kept in themeImage across paints, the prompt at exitX, exitY, and Yes/No buttons in the
        // corners that match the key handling.
        if (exitDialogOpen) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);


            try {
                if (themeImage == null) {
                    themeImage = Image.createImage("/theme.jpg");
                }
            } catch (Exception ex) {}
            if (themeImage != null) {
            	g.drawImage(themeImage, 0, 0, anchor);
            }


            try {
                exitsImage = Image.createImage("/exits.jpg");
                g.drawImage(exitsImage, exitX, exitY, 0);
                yesImage = Image.createImage("/yes.png");
                noImage = Image.createImage("/no.png");
            } catch (Exception ex) {}
            g.drawImage(yesImage, buttonMargin, getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(noImage, screenWidth - buttonMargin, getHeight() - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }


    // Draws one frame of a horizontal image strip.
    public final void drawClippedImage(Graphics g, Image src, int frameWidth, int frameHeight, int destX, int destY, int frameIndex) {
        // The clip is the frame's box plus 2 pixels of height, and the strip is shifted left by
        // frameIndex * frameWidth so only that frame shows: frame 1 of a 30-pixel strip at x 12 is
        // drawn from x -18. The clip is then reset to the whole screen.
        g.setClip(destX, destY, frameWidth, frameHeight + 2);
        g.drawImage(src, destX - frameIndex * frameWidth, destY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }


    public final void removeCommand(Command cmd) {
        // Commands are matched by identity; a command found in neither slot is ignored.
        if (cmd == softCommand) {
            softCommand = null;
            return;
        }
        if (cmd == backCommand) {
            backCommand = null;
        }
    }


    public final void addCommand(Command cmd) {
        int cmdType = cmd.getCommandType();
        // BACK, CANCEL and EXIT go to the right-key slot and every other type goes to the left-key
        // slot; each slot holds one command, and a later add replaces it.
        if (cmdType != Command.BACK && cmdType != Command.CANCEL && cmdType != Command.EXIT) {
            softCommand = cmd;
            return;
        }
        backCommand = cmd;
    }


    public final void setCommandListener(CommandListener l) {
        listener = l;
    }


    public final synchronized void addItem(String item) {
        // Callers may add at most maxItems (20) items; past that the array store throws
        // ArrayIndexOutOfBoundsException. lastVisible grows with each new item until the window
        // holds visibleRows rows.
        items[itemCount] = item;
        ++itemCount;
        if (lastVisible - firstVisible < visibleRows - 1 && lastVisible < itemCount - 1) {
            ++lastVisible;
        }
    }


    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }


    public final synchronized void removeItem(int index) {
        if (index >= itemCount || itemCount <= 0) {
            return;
        }
        for (int i = index; i < itemCount - 1; ++i) {
            items[i] = items[i + 1];
        }
        items[itemCount - 1] = null;
        --itemCount;
        // selectedIndex steps back only when it now points past the end and is also the last
        // visible row; adjustWindow then fits the window to the shorter list.
        if (selectedIndex >= itemCount && selectedIndex != 0 && lastVisible == selectedIndex) {
            --selectedIndex;
        }
        adjustWindow();
        this.repaint();
    }
}
