/*
 * Runs the playing screen of a three-level side-scrolling game. A worker thread in run() ticks
 * about every 120 ms: it spawns enemies and pickups, moves the fairy up and down, and switches
 * between the play, retry, level-end, win and game-over phases. paint() draws each frame, and it
 * also scrolls sprites, tests collisions and banks points. The two sides talk only through fields
 * of the shared GameSettingsStore and this canvas's frame counters, so a flag raised by one is
 * acted on by the other on its next pass. Key handlers only set such flags; loadLevelImages and
 * showNotify load sprites and releaseImages frees them, and the loop sleeps with wait on this
 * object so notify can wake it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Canvas for full-screen drawing and key input, is Runnable so an owner can run run() on
 * gameThread, and is a CommandListener for the cancel command.
 */
public class FairyCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Owning MIDlet. It supplies sound ids 1 to 5, the backlight call, the key that keyPressed
     * compares against, and the display used to show midlet.infocanvas between levels. It also
     * provides resumeMidlet, which this canvas calls when a game ends.
     */
    private LonelyFairy midlet;
    /**
     * run() returns as soon as the thread executing it is no longer the one stored here, so
     * replacing or clearing this field stops a running loop. The check is made once per outer
     * pass, not inside the inner tick loop.
     */
    Thread gameThread;
    /**
     * Nearly every position, flag and counter of a match lives here. Both run() on the game thread
     * and paint() on the UI thread read and write these fields without locking, and the store is
     * saved with save(true) when a game ends.
     */
    GameSettingsStore gameState;
    private Random random;
    /**
     * Fixed to a 240x320 layout. drawClipped restores the clip to this size and paint places the
     * pause icon from screenWidth, whatever getWidth and getHeight report.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * Set together with gameState.paused when this canvas ends a game. run() saves and hands
     * control back to the MIDlet only while this local flag is true, then clears it, so a quit
     * raised through gameState alone stops the loop without that save.
     */
    private boolean quitPending = false;
    private Command primaryCommand;
    private Command secondaryCommand;
    /**
     * The overridden addCommand files exitCommand, an OK command, as primaryCommand and
     * cancelCommand as secondaryCommand.
     */
    private Command exitCommand = new Command("", Command.OK, 2);
    private Command cancelCommand = new Command("", Command.CANCEL, 1);
    private Image level2OceanImage = null;
    private Image levelBgImage = null;
    private Image badalImage = null;
    private Image dirtyCloudImage = null;
    private Image level1BgImage = null;
    private Image fairyImage = null;
    private Image fairyStarImage = null;
    private Image blastImage = null;
    private Image birdImage = null;
    private Image smallBadalImage = null;
    /**
     * Four animation frames of the level-1 star pickup, loaded from /star/1.png to /star/4.png and
     * stepped through by starFrame, one per paint.
     */
    private Image[] starImages = new Image[4];
    private Image panelImage = null;
    private Image barImage = null;
    private Image logoImage = null;
    private Image moonImage;
    private Image earthImage;
    private Image flowerImage;
    private Image giftboxImage;
    /**
     * Earth sprite position. earthX starts at 240, just past the right edge, and only moves when
     * run() slides it in at the end of a level, 10 pixels per tick.
     */
    private int earthX = 240;
    private int earthY = 40;
    private Image bird1Image = null;
    private Image dragonImage = null;
    Image themeImage = null;
    private Image fireImage = null;
    private Image ulkaImage;
    /**
     * Floating score label. popupValue is what gets added to gameState.speedBoost when the label
     * disappears, so changing the text without the value changes what is shown but not what is
     * scored.
     */
    private String popupText = null;
    private byte popupValue;
    /**
     * Position of the one-frame explosion drawn when gameState.glowEnabled is set.
     */
    private int effectX;
    private int effectY;
    /**
     * Position of the current shot or of the death-burst origin. updateFairyStars recomputes it
     * every frame and reads the last value again when it resolves the dragon hit.
     */
    private int effectPosX;
    private int effectPosY;
    /**
     * Sprite cell indices for drawClipped. The paint code that draws each sprite also advances its
     * index, so animation speed follows the repaint rate.
     */
    byte dragonFrame;
    byte fireFrame;
    byte birdFrame;
    byte bird1Frame;
    byte blastFrame;
    byte starFrame;
    /**
     * Subtracted from the x of every scrolling pickup and obstacle on each paint. Some kinds add
     * an offset: level-1 birds move 3 more, the strip enemy 2 more, and the dark cloud 1 less.
     */
    byte scrollSpeed;
    /**
     * Counts 1 to 5 during the hit flash, and the fairy is drawn only on odd values. That gives
     * three visible and two blank frames per hit, and starting at 1 makes the flash begin with a
     * visible frame.
     */
    byte fairyBlinkFrame;
    /**
     * Direction of the dragon's vertical patrol. While true, its y (gameState.rank) drops by 3 per
     * frame, moving it up the screen; while false, y grows by 3.
     */
    private boolean dragonMovingDown;
    /**
     * Cleared when key -1 or 50 is pressed and set when it is released. run() climbs the fairy
     * while it is false; once it is true, the fairy coasts up for four ticks and then falls.
     */
    boolean upReleased;
    /**
     * Set by hideNotify and cleared by showNotify. run()'s inner tick loop only iterates while it
     * is false, and keyPressed ignores every key while it is true. Volatile, so that the loop
     * sees the change made on the display's thread.
     */
    private volatile boolean paused;
    /**
     * Fixed y positions of the two level-1 clouds, which are drawn 5 pixels lower. Their x
     * positions live in gameState.bestTimes[1] for the small cloud and bestTimes[0] for the large
     * one.
     */
    private int smallBadalY;
    private int badalY;
    private Image pauseImage = null;
    private Image dragostripImage = null;
    private Image lifegainImage = null;
    byte dragostripFrame = 0;
    byte cloudFrame = 0;
    byte lifegainFrame = 0;
    /**
     * popupState 0 marks a label that was just spawned: the next paint lifts it 10 pixels and sets
     * 1. The paint after that hides the label and banks popupValue, so each label is visible for
     * two frames.
     */
    private byte popupState;
    private int popupY;
    private int popupX;
    boolean popupVisible;
    /**
     * Level-1 falling object. drawUlka moves it 15 left and 25 down per paint, and paint puts it
     * back at (135, 0) once its y reaches 1000.
     */
    private int ulkaY = 0;
    private int ulkaX = 135;

    /**
     * Asks run() to end the match. Both quit flags are set only if gameState.paused was
     * clear, so a second call does not re-arm the local flag and trigger another save. Images are
     * freed on every call. The loop then leaves its tick loop, saves with gameInProgress true
     * unless a win or final-loss screen was showing, and calls resumeMidlet.
     */
    public final void stopGame() {
        if (!gameState.paused) {
            quitPending = true;
            gameState.paused = true;
        }
        releaseImages();
    }

    /**
     * Draws one cell of a sprite strip laid out left to right in cells of the given width. The
     * clip is one cell at (x, y), two pixels taller so the bottom row is kept, and the whole strip
     * is drawn shifted left by frame*width. For width 30, frame 2 and x 100, the strip is drawn at
     * x 40 and its columns 60 to 89 land in the clip. Restoring the full-screen clip afterwards
     * keeps later draws from being cut.
     */
    private void drawClipped(Graphics graphics, Image image, int width, int height, int x, int y, int frame) {
        graphics.setClip(x, y, width, height + 2);
        graphics.drawImage(image, x - frame * width, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Only sets up state; no image is loaded here. loadLevelImages, and showNotify for the level-1
     * background, must run before gameplay frames can draw. Until then, paint's catch silently
     * drops each frame.
     */
    public FairyCanvas(LonelyFairy midlet, GameSettingsStore gameState) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.gameState = gameState;
        this.random = new Random();
        this.smallBadalY = 200;
        this.badalY = 238;
        this.dragonFrame = 0;
        this.fireFrame = 0;
        this.birdFrame = 0;
        this.bird1Frame = 0;
        this.dragostripFrame = 0;
        this.cloudFrame = 0;
        this.lifegainFrame = 0;
        this.blastFrame = 0;
        this.starFrame = 0;
        // Starts at 1 so the first frame after a hit is an odd, visible frame.
        this.fairyBlinkFrame = 1;
        // Both calls reach this class's overrides. The listener is not stored, and the commands
        // are only recorded in primaryCommand and secondaryCommand.
        setCommandListener(this);
        addCommand(exitCommand);
        addCommand(cancelCommand);
        LonelyFairy.backLightOn();
    }

    /**
     * Loads sprites lazily: an image is created only when its field is null, so calling this again
     * after releaseImages reloads just what was cleared. Shared sprites come first in their own
     * try, so a failure there skips the remaining shared images but the level block still runs.
     * gameState.level then picks the level set. An exception in case 1 or 3 silently abandons
     * the rest of that case, while case 2 logs it. The level-1 background is loaded by showNotify,
     * not here.
     */
    public final void loadLevelImages() {
        try {
            try {
                if (pauseImage == null) {
                    pauseImage = Image.createImage("/pause.png");
                }
                if (fairyImage == null) {
                    fairyImage = Image.createImage("/fairy.png");
                }
                if (fairyStarImage == null) {
                    fairyStarImage = Image.createImage("/fairy-star.png");
                }
                if (blastImage == null) {
                    blastImage = Image.createImage("/blast.png");
                }
                if (smallBadalImage == null) {
                    smallBadalImage = Image.createImage("/small-badal.png");
                }
                if (birdImage == null) {
                    birdImage = Image.createImage("/bird2.png");
                }

                if (panelImage == null) {
                    panelImage = Image.createImage("/panel.png");
                }
                if (barImage == null) {
                    barImage = Image.createImage("/bar.png");
                }
                if (logoImage == null) {
                    logoImage = Image.createImage("/logo.png");
                }
            } catch (Exception e) {
            }

            switch (gameState.level) {
                case 1:
                    if (earthImage == null) {
                        earthImage = Image.createImage("/level1/earth.png");
                    }
                    if (moonImage == null) {
                        moonImage = Image.createImage("/level1/moon.png");
                    }
                    if (badalImage == null) {
                        badalImage = Image.createImage("/badal1.png");
                    }
                    if (bird1Image == null) {
                        bird1Image = Image.createImage("/level2/bird1.png");
                    }
                    if (ulkaImage == null) {
                        ulkaImage = Image.createImage("/level1/ulka.png");
                    }
                    // Builds the names "/star/1.png" through "/star/4.png" from the loop index
                    // plus one, one per frame.
                    for (int i = 0; i < 4; i++) {
                        if (starImages[i] == null) {
                            starImages[i] = Image.createImage("/star/" + (i + 1) + ".png");
                        }
                    }
                    break;
                case 2:
                    try {
                        if (dirtyCloudImage == null) {
                            dirtyCloudImage = Image.createImage("/level2/dirtycloud.png");
                        }
                        if (level2OceanImage == null) {
                            level2OceanImage = Image.createImage("/level2/level2Ocean.png");
                        }
                        if (levelBgImage == null) {
                            levelBgImage = Image.createImage("/level2/Level2bg.png");
                        }
                        if (flowerImage == null) {
                            flowerImage = Image.createImage("/level2/flower.png");
                        }
                        if (dragostripImage == null) {
                            dragostripImage = Image.createImage("/dragostrip.png");
                        }
                        if (earthImage == null) {
                            earthImage = Image.createImage("/level1/earth.png");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.print(" error in create image 2" + e);
                    }
                    break;
                case 3:
                    if (dragostripImage == null) {
                        dragostripImage = Image.createImage("/dragostrip.png");
                    }
                    if (levelBgImage == null) {
                        levelBgImage = Image.createImage("/level3/level3bg.png");
                    }
                    if (dirtyCloudImage == null) {
                        dirtyCloudImage = Image.createImage("/level2/dirtycloud.png");
                    }
                    if (giftboxImage == null) {
                        giftboxImage = Image.createImage("/level3/giftbox.png");
                    }
                    if (lifegainImage == null) {
                        lifegainImage = Image.createImage("/level3/lifegain.png");
                    }
                    // Dragon and fire sprites are loaded here only when the dragon phase is
                    // already active. Otherwise run() loads them at the moment the dragon appears.
                    if (gameState.rapidFire) {
                        if (dragonImage == null) {
                            dragonImage = Image.createImage("/level3/dragon1.png");
                        }
                        if (fireImage == null) {
                            fireImage = Image.createImage("/level3/fire.png");
                        }
                    }
                    break;

            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops references so System.gc can reclaim their memory. moonImage, earthImage, flowerImage,
     * giftboxImage, ulkaImage and fairyImage are kept, and hideNotify handles level1BgImage.
     * themeImage is cleared as well, so every end-screen path that calls this reloads /theme.jpg
     * afterwards. Callers set an end flag just before or after calling this, which moves paint off
     * the freed gameplay sprites.
     */
    public final void releaseImages() {
        pauseImage = null;
        level2OceanImage = null;
        levelBgImage = null;
        dirtyCloudImage = null;
        badalImage = null;
        for (int i = 0; i < 4; i++) {
            starImages[i] = null;
        }
        fairyStarImage = null;
        blastImage = null;
        panelImage = null;
        barImage = null;
        logoImage = null;
        dragonImage = null;
        birdImage = null;
        bird1Image = null;
        dragostripImage = null;
        smallBadalImage = null;
        fireImage = null;
        themeImage = null;
        lifegainImage = null;
        System.gc();
    }

    /**
     * Only the cancel command does anything. It is replayed as key code -7 through keyPressed,
     * where no switch case matches, so its only possible effect comes from the comparison with
     * midlet.rightKeyCode.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            keyPressed(-7);
        }
    }

    /**
     * Clears the matching slot only; super.removeCommand is not called.
     */
    public final void removeCommand(Command cmd) {
        if (cmd == primaryCommand) {
            primaryCommand = null;
        } else if (cmd == secondaryCommand) {
            secondaryCommand = null;
        }
    }

    /**
     * Sorts commands into two slots by MIDP type. BACK, CANCEL and EXIT go to
     * secondaryCommand, and every other type goes to primaryCommand. A later command of the same
     * group replaces the earlier one, and super.addCommand is never called.
     */
    public final void addCommand(Command cmd) {
        int type = cmd.getCommandType();
        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
            secondaryCommand = cmd;
        } else {
            primaryCommand = cmd;
        }
    }
    /**
     * The listener argument is discarded.
     */
    public final void setCommandListener(CommandListener listener) {
    
    }

    /**
     * Keys only set flags; the movement and firing they cause happen in run() and paint. While
     * paused, every key is ignored. During normal play (no end flag set), a key equal to
     * midlet.rightKeyCode ends the match through stopGame before the switch runs. KEY_NUM2,
     * KEY_NUM4, KEY_NUM5 and KEY_NUM8 each share a case with one negative device code.
     */
    public final void keyPressed(int keyCode) {
        if (!paused) {
            if (!gameState.gameLost && !gameState.levelComplete && !gameState.gameWon && keyCode == midlet.rightKeyCode) {
                stopGame();
            }
            switch (keyCode) {
                case -3:
                case KEY_NUM4:
                    return;
                // Moves the fairy down. diving makes run() add 7 per tick to gameState.fairyY,
                // which paint uses as the fairy's y. falling also switches on the normal fall
                // of 8 per tick, so the fairy drops 15 pixels per tick while the key is held.
                case -2:
                case KEY_NUM8:
                    gameState.diving = true;
                    gameState.falling = true;
                    gameState.climbing = false;
                    return;
                // Fires. doubleJump makes paint call updateFairyStars, which runs one shot over
                // three frames. fairies = 2 holds the fairy on the third cell of its sprite strip
                // until the key is released.
                case -5:
                case KEY_NUM5:
                    gameState.doubleJump = true;
                    gameState.fairies = 2;
                    break;
                // Starts a climb. With climbing set and upReleased false, run() subtracts 5 from
                // the fairy's y each tick while y is above 35, and timeLeft = 0 restarts the
                // four-tick coast used after release. If the fairy was falling, this press clears
                // the fall and returns early, but the climb flags set above still apply.
                case -1:
                case KEY_NUM2:
                    gameState.climbing = true;
                    gameState.timeLeft = 0;
                    gameState.diving = false;
                    upReleased = false;
                    if (gameState.falling) {
                        gameState.falling = false;
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Releasing the climb key only sets upReleased, after which run() coasts and then falls on its
     * own. Releasing the fire key puts the fairy back on sprite cell 0. Releasing the down key
     * stops the extra 7-pixel descent, while the normal fall continues.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -3:
            case KEY_NUM4:
                return;
            case -2:
            case KEY_NUM8:
                gameState.diving = false;
                return;
            case -5:
            case KEY_NUM5:
                gameState.fairies = 0;
                break;
            case -1:
            case KEY_NUM2:
                upReleased = true;
                return;
        }
    }

    /**
     * Holds the inner tick loop the way hideNotify does, without a quit or a save.
     */
    public final void pause() {
        paused = true;
    }

    /**
     * Called when the canvas leaves the screen. It stops the inner tick loop, frees the large
     * level-1 background, and stops every sound id this class plays (1 to 5).
     */
    public final void hideNotify() {
        paused = true;
        level1BgImage = null;
        midlet.stopSound(1);
        midlet.stopSound(2);
        midlet.stopSound(3);
        midlet.stopSound(4);
        midlet.stopSound(5);
    }

    /**
     * Resumes play. earthX goes back to its off-screen start, the level-1 background is reloaded
     * on every level (drawBackground only uses it on level 1), and notify wakes run() if it is
     * waiting. notify must be called while holding this object's monitor or it throws
     * IllegalMonitorStateException, hence the synchronized block.
     */
    public final void showNotify() {
        paused = false;
        earthX = 240;
        try {
            if (level1BgImage == null) {
                level1BgImage = Image.createImage("/level1/level1.jpg");
            }
        } catch (Exception e) {
        }
        try {
            synchronized (this) {
                notify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Game loop. The outer loop ends once gameThread no longer refers to this thread; the inner
     * loop performs one tick per pass while the game is neither quitting nor paused. A tick is
     * either gameplay (no end flag set) or an end-screen countdown. Each pass ends with repaint,
     * so paint, which also moves sprites, runs about once per tick. After the inner loop, a quit
     * raised by this canvas saves the game, returns control to the MIDlet and blocks in wait()
     * until notify.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        while (true) {
            if (current != gameThread) {
                return;
            }
            while (!gameState.paused && !paused) {
                // All three end flags are set in this loop: gameLost when lives run out,
                // levelComplete when a level-1 or level-2 run reaches the earth, and gameWon
                // when level 3 is won. Paint shows an end screen while any of them is set.
                if (!gameState.gameLost && !gameState.levelComplete && !gameState.gameWon) {
                    // firstRun marks the start of a life: it spends one life and clears itself.
                    // With lives 1 the count becomes 0 and play goes on; with lives 0 it becomes
                    // -1, which ends the game here, freeing sprites and loading the end-screen
                    // picture. If lives is already negative, firstRun stays set.
                    if (gameState.firstRun) {
                        if (gameState.lives >= 0) {
                            gameState.firstRun = false;
                            gameState.lives--;
                        }
                        if (gameState.lives < 0) {
                            gameState.gameLost = true;
                            midlet.playSound(1);
                            releaseImages();
                            try {
                                if (themeImage == null) {
                                    themeImage = Image.createImage("/theme.jpg");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Normal gameplay tick, skipped during the retry sequence and while a new life
                    // is being started. flyTimer counts these ticks and drives the level-1 spawn
                    // cadence.
                    if (!gameState.soundEffectsOn && !gameState.firstRun) {
                        gameState.flyTimer++;
                        // Vertical control stops once the dragon is beaten (trailEnabled) and the
                        // fairy is drifting toward the win position.
                        if (!gameState.trailEnabled) {
                            // At y 35 or less after a release, the fairy starts falling on its
                            // own.
                            if (gameState.fairyY <= 35 && !gameState.falling && upReleased) {
                                gameState.falling = true;
                                gameState.climbing = false;
                            }
                            // Falling adds 8 to y each tick while y is below 260. Reaching the
                            // bottom with health bars left starts the death burst
                            // (invertedControls).
                            if (gameState.falling) {
                                if (gameState.fairyY < 260) {
                                    gameState.fairyY += 8;
                                } else if (gameState.bombs > 0 && gameState.fairyY >= 260) {
                                    gameState.invertedControls = true;
                                }
                            }
                        }
                        // Running out of health bars also starts the death burst, whatever the
                        // fairy's height.
                        if (gameState.bombs <= 0 && !gameState.invertedControls) {
                            gameState.invertedControls = true;
                        }
                        // Spawns enemies and pickups. Each has an active flag and a second flag
                        // recording that it already hit the fairy, which is cleared on spawn. New
                        // objects enter at the right edge (getWidth()) at a random height.
                        switch (gameState.level) {
                            case 1:
                                // Level 1 spawns on a timer: a bird every 18 ticks, a star every
                                // 75 and a second bird type every 20, each only if the previous
                                // one is gone. At tick 180, a multiple of both 18 and 20, both
                                // birds spawn. The second then sees the first at x of at least
                                // getWidth(), over 150 on a 240-wide screen, and starts 30 pixels
                                // further right.
                                if (gameState.flyTimer % 18 == 0 && !gameState.nightMode) {
                                    gameState.nightMode = true;
                                    gameState.mapVisible = false;
                                    if (gameState.energy > 150) {
                                        gameState.magnet = getWidth() + 30;
                                    } else {
                                        gameState.magnet = getWidth();
                                    }
                                    gameState.ammo = randomHeight();
                                }
                                if (gameState.flyTimer % 75 == 0 && !gameState.infiniteAmmo) {
                                    gameState.infiniteAmmo = true;
                                    gameState.tipsOn = false;
                                    gameState.tokens = getWidth();
                                    gameState.keys = randomHeight();
                                }
                                if (gameState.flyTimer % 20 == 0 && !gameState.cheatsOn) {
                                    gameState.cheatsOn = true;
                                    gameState.compassOn = false;
                                    if (gameState.magnet > 150) {
                                        gameState.energy = getWidth() + 30;
                                    } else {
                                        gameState.energy = getWidth();
                                    }
                                    gameState.shield = randomHeight();
                                }
                                break;
                            // Level 2 has no timer: each object respawns as soon as the previous
                            // one is cleared. The bird and the strip enemy are pushed further
                            // right when the other one is still far right, and the dark cloud
                            // starts 80 pixels past the edge.
                            case 2:
                                if (!gameState.nightMode) {
                                    gameState.nightMode = true;
                                    gameState.mapVisible = false;
                                    if (gameState.dragostripX > 135) {
                                        gameState.magnet = getWidth() + 40;
                                    } else {
                                        gameState.magnet = getWidth();
                                    }
                                    gameState.ammo = randomHeight();
                                }
                                if (!gameState.shieldOn) {
                                    gameState.shieldOn = true;
                                    gameState.rankedMode = false;
                                    if (gameState.magnet > 135) {
                                        gameState.dragostripX = getWidth() + 50;
                                    } else {
                                        gameState.dragostripX = getWidth();
                                    }
                                    gameState.lastLevel = randomHeight();
                                }
                                if (!gameState.infiniteAmmo) {
                                    gameState.infiniteAmmo = true;
                                    gameState.tipsOn = false;
                                    gameState.tokens = getWidth();
                                    gameState.keys = randomHeight();
                                }
                                if (!gameState.slowMotion) {
                                    gameState.slowMotion = true;
                                    gameState.animations = false;
                                    gameState.checkpoint = getWidth() + 80;
                                    // randomDepth returns 50 to 114, and heights above 60 are
                                    // lowered by 25. So 100 becomes 75 while 55 stays 55, which
                                    // keeps the cloud between 36 and 89.
                                    gameState.starCount = randomDepth();
                                    if (gameState.starCount < 20) {
                                        gameState.starCount += 15;
                                    }
                                    if (gameState.starCount > 60) {
                                        gameState.starCount -= 25;
                                    }
                                }
                                break;
                            // Level 3 spawns like level 2, but only before the dragon appears
                            // (rapidFire clear, stage under 1800), with wider offsets and the
                            // cloud starting 120 pixels past the edge.
                            case 3:
                                if (!gameState.rapidFire && gameState.stage < 1800) {
                                    if (!gameState.nightMode) {
                                        gameState.nightMode = true;
                                        gameState.mapVisible = false;
                                        if (gameState.dragostripX > 125 && gameState.shieldOn) {
                                            gameState.magnet = getWidth() + 60;
                                        } else {
                                            gameState.magnet = getWidth();
                                        }
                                        gameState.ammo = randomHeight();
                                    }
                                    if (!gameState.shieldOn) {
                                        gameState.shieldOn = true;
                                        gameState.rankedMode = false;
                                        if (gameState.magnet > 130 && gameState.nightMode) {
                                            gameState.dragostripX = getWidth() + 55;
                                        } else {
                                            gameState.dragostripX = getWidth();
                                        }
                                        gameState.lastLevel = randomHeight();
                                    }
                                    if (!gameState.infiniteAmmo) {
                                        gameState.infiniteAmmo = true;
                                        gameState.tipsOn = false;
                                        gameState.tokens = getWidth();
                                        gameState.keys = randomHeight();
                                    }
                                    if (!gameState.slowMotion) {
                                        gameState.slowMotion = true;
                                        gameState.animations = false;
                                        gameState.checkpoint = getWidth() + 120;
                                        gameState.starCount = randomDepth();
                                        if (gameState.starCount < 20) {
                                            gameState.starCount += 30;
                                        }
                                    }
                                }
                                break;
                        }
                        // Climb and coast. While the key is held, y drops 5 per tick as long as it
                        // is above 35. After release, y drops 4 per tick for four ticks: from y
                        // 100 the fairy reaches 96, 92, 88 and 84. The next tick sets the fall,
                        // which adds 8 per tick from then on. The coast also ends early once y is
                        // 35 or less.
                        if (gameState.climbing && upReleased) {
                            if (gameState.timeLeft < 4 && gameState.fairyY > 35) {
                                gameState.fairyY -= 4;
                                gameState.timeLeft++;
                            } else {
                                gameState.climbing = false;
                                gameState.falling = true;
                                gameState.timeLeft = 0;
                            }
                        } else if (gameState.climbing && !upReleased && gameState.fairyY > 35) {
                            gameState.fairyY -= 5;
                        }
                        // The down key adds 7 per tick on top of any fall, and passing y 260
                        // starts the death burst.
                        if (gameState.diving) {
                            gameState.fairyY += 7;
                            if (gameState.fairyY > 260 && !gameState.invertedControls) {
                                gameState.invertedControls = true;
                            }
                        }
                        // Level progress. stage grows by 4 per tick, and difficulty, the x of the
                        // progress logo drawn in paint, grows by 2 whenever stage is a multiple of
                        // 16. bestScore is the background scroll offset: it moves 5 left per tick
                        // and snaps to 0 once it passes -238, so from -235 it goes to -240 and
                        // then to 0.
                        switch (gameState.level) {
                            case 1:
                            case 2:
                                if (gameState.stage <= 1850) {
                                    gameState.stage += 4;
                                    if (gameState.stage % 16 == 0) {
                                        gameState.difficulty += 2;
                                    }
                                    switch (gameState.level) {
                                        case 1:
                                            if (gameState.bestScore > -238) {
                                                gameState.bestScore -= 5;
                                            } else {
                                                gameState.bestScore = 0;
                                            }
                                            break;
                                        case 2:
                                            if (gameState.bestScore > -238) {
                                                gameState.bestScore -= 5;
                                            } else {
                                                gameState.bestScore = 0;
                                            }
                                            break;
                                    }
                                } else {
                                    // Past stage 1850, the earth slides in from the right at 10
                                    // pixels per tick until it is fully on screen. Then the level
                                    // is marked complete, repainted and held for 800 ms; sound 5
                                    // plays, and the sprites are swapped for the end-screen
                                    // picture.
                                    if (earthX >= screenWidth - earthImage.getWidth()) {
                                        earthX -= 10;
                                    } else {
                                        earthX = 240;
                                        gameState.levelComplete = true;
                                        if (gameState.levelComplete) {
                                            try {
                                                repaint();
                                                synchronized (this) {
                                                    wait(800);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        midlet.playSound(5);
                                        releaseImages();
                                        themeImage = null;
                                        System.gc();
                                        try {
                                            if (themeImage == null) {
                                                themeImage = Image.createImage("/theme.jpg");
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                break;
                            // Level 3 runs to stage 1800 with no level-complete screen. At exactly
                            // stage 900, one extra-life pickup is launched from the right edge.
                            case 3:
                                if (gameState.stage <= 1800 && !gameState.rapidFire) {
                                    gameState.stage += 4;
                                    if (gameState.stage % 16 == 0) {
                                        gameState.difficulty += 2;
                                    }
                                    if (gameState.bestScore > -238) {
                                        gameState.bestScore -= 5;
                                    } else {
                                        gameState.bestScore = 0;
                                    }
                                    if (gameState.stage == 900 && !gameState.fullscreen) {
                                        gameState.fullscreen = true;
                                        gameState.distance = getWidth();
                                        gameState.altitude = randomHeight();
                                        if (gameState.altitude < 30) {
                                            gameState.altitude += 20;
                                        }
                                    }
                                } else if (!gameState.rapidFire && !gameState.trailEnabled) {
                                    try {
                                        if (dragonImage == null) {
                                            dragonImage = Image.createImage("/level3/dragon1.png");
                                        }
                                        if (fireImage == null) {
                                            fireImage = Image.createImage("/level3/fire.png");
                                        }
                                    } catch (Exception e) {
                                    }
                                    System.gc();
                                    gameState.rapidFire = true;
                                    gameState.dragonX = 240;
                                    gameState.rank = 40;
                                } else if (gameState.trailEnabled) {
                                    if (gameState.fairyX > 75) {
                                        releaseImages();
                                        gameState.gameWon = true;
                                        midlet.playSound(2);
                                        themeImage = null;
                                        System.gc();
                                        try {
                                            if (themeImage == null) {
                                                themeImage = Image.createImage("/theme.jpg");
                                            }
                                        } catch (Exception e) {
                                        }
                                        gameState.levelComplete = false;
                                    } else if (gameState.fairyX <= 75) {
                                        gameState.fairyX += 2;
                                    }
                                }
                                break;
                        }
                        // Tick length is 120 ms, cut short if notify arrives.
                        try {
                            synchronized (this) {
                                wait(120);
                            }
                        } catch (Exception e) {
                        }
                    } else if (gameState.soundEffectsOn) {
                        try {
                            synchronized (this) {
                                wait(80);
                            }
                        } catch (Exception e) {
                        }
                        if (gameState.maxCombo <= 15) {
                            repaint();
                            gameState.maxCombo++;
                        } else {
                            gameState.soundEffectsOn = false;
                            gameState.invertedControls = false;
                            gameState.firstRun = true;
                            gameState.fairyY = 34;
                            gameState.fairyX = 6;
                            if (gameState.lives >= 0) {
                                gameState.bombs = 10;
                            }
                            gameState.maxCombo = 0;
                        }
                    }
                } else if (gameState.levelComplete || gameState.gameLost || gameState.gameWon) {
                    try {
                        synchronized (this) {
                            wait(80);
                        }
                    } catch (Exception e) {
                    }
                    repaint();
                    if (gameState.maxCombo <= 20) {
                        repaint();
                        gameState.maxCombo++;
                    } else {
                        if (gameState.gameLost) {
                            System.out.println("In endGame==============");
                            if (!gameState.paused) {
                                gameState.gameInProgress = false;
                                quitPending = true;
                                gameState.paused = true;
                            }
                            releaseImages();
                        } else if (gameState.gameWon) {
                            gameState.gameInProgress = false;
                            midlet.resumeMidlet();
                        }
                        if (gameState.levelComplete && gameState.level != 3) {
                            gameState.level++;
                            gameState.levelComplete = false;
                            gameState.maxCombo = 0;
                            releaseImages();
                            midlet.display.setCurrent(midlet.infocanvas);
                        }
                        gameState.maxCombo = 0;
                    }
                }
                repaint();
            }
            // Only quits raised by this canvas reach here. gameInProgress is false when the match
            // ended on the win or final-loss screen and true for a mid-game quit; the game is then
            // saved and control returns to the MIDlet. The untimed wait parks the thread until
            // notify, such as the call in showNotify.
            if (quitPending) {
                if (gameState.gameWon || gameState.gameLost) {
                    gameState.gameInProgress = false;
                } else {
                    gameState.gameInProgress = true;
                }
                gameState.save(true);
                midlet.resumeMidlet();
                quitPending = false;
                try {
                    synchronized (this) {
                        wait();
                    }
                } catch (Exception e) {
                }
            }
            repaint();
        }
    }

    /**
     * nextInt() % 205 lies in -204..204, so Math.abs gives 0..204, and values under 50 are moved
     * up by 65. The result is 50 to 204, with 65 to 114 twice as likely: 12 gives 77, and 130
     * stays 130.
     */
    private int randomHeight() {
        int rand = Math.abs(random.nextInt() % 205);
        if(rand < 50)
            return rand + 65;
        return rand;
    }

    /**
     * Same shape over 0..64: values under 50 gain 65, giving 50 to 114, so 3 becomes 68 and 57
     * stays 57. Each value is also printed.
     */
    private int randomDepth() {
        int rand = Math.abs(random.nextInt() % 65);
        System.out.println("Random no===>" + rand);
        if  (rand < 50)
            return rand + 65;
        return rand;
    }

    /**
     * Draws a frame, and also moves every scrolling object, advances animations and resolves
     * pickups, shots and hits, so gameplay speed is tied to how often run() repaints. Layers go
     * bottom to top: background, level objects, HUD line and panel, health bar, progress logo,
     * lives and score, then the fairy, death burst or retry text, the score popup, the blast and
     * the pause icon. The whole body sits in one try, so a null image or other exception silently
     * ends the rest of that frame.
     */
    public final void paint(Graphics g) {
        try {
            LonelyFairy.backLightOn();
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            // Any end flag replaces the whole gameplay frame with the message screen.
            if (gameState.gameLost || gameState.levelComplete || gameState.gameWon) {
                drawEndScreen(g);
                return;
            }
            if (!gameState.gameLost && !gameState.levelComplete && !gameState.gameWon) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                switch (gameState.level) {
                    case 1:
                        drawBackground(g);
                        if (ulkaY < 1000) {
                            drawUlka(g);
                        } else {
                            ulkaX = 135;
                            ulkaY = 0;
                            drawUlka(g);
                        }
                        // The small cloud moves 2 left per frame. Once it is more than 150 pixels
                        // beyond its own width past the left edge, it jumps back to -50.
                        g.drawImage(smallBadalImage, gameState.bestTimes[1], smallBadalY + 5, 0);
                        if (gameState.bestTimes[1] < 0 - smallBadalImage.getWidth() - 150) {
                            gameState.bestTimes[1] = -50;
                        } else {
                            gameState.bestTimes[1] -= 2;
                        }
                        // The large cloud moves only while the small one is at x -5 or less, 1
                        // pixel per frame, and wraps to 500.
                        if (gameState.bestTimes[1] <= -5) {
                            g.drawImage(badalImage, gameState.bestTimes[0], badalY + 5, 0);
                            if (gameState.bestTimes[0] < 0 + smallBadalImage.getWidth() - 100) {
                                gameState.bestTimes[0] = 500;
                            } else {
                                gameState.bestTimes[0]--;
                            }
                        }
                        // Pickups and obstacles are neither moved nor drawn during the retry
                        // sequence.
                        if (!gameState.soundEffectsOn) {
                            if (gameState.infiniteAmmo) {
                                // Pickup life cycle, the same on all three levels. Once the pickup
                                // has scrolled fully off the left edge, it is switched off and
                                // parked at 240. Otherwise it is drawn, moved left and tested
                                // against the fairy.
                                if (gameState.tokens < 0 - starImages[0].getWidth() && gameState.infiniteAmmo) {
                                    gameState.tokens = 240;
                                    gameState.infiniteAmmo = false;
                                    gameState.tipsOn = false;
                                } else if (gameState.infiniteAmmo) {
                                    switch (starFrame) {
                                        case 0:
                                            g.drawImage(starImages[0], gameState.tokens, gameState.keys, 0);
                                            starFrame = 1;
                                            break;
                                        case 1:
                                            g.drawImage(starImages[1], gameState.tokens, gameState.keys, 0);
                                            starFrame = 2;
                                            break;
                                        case 2:
                                            g.drawImage(starImages[2], gameState.tokens, gameState.keys, 0);
                                            starFrame = 3;
                                            break;
                                        case 3:
                                            g.drawImage(starImages[3], gameState.tokens, gameState.keys, 0);
                                            starFrame = 0;
                                            break;
                                    }
                                    gameState.tokens -= scrollSpeed;
                                    // Hit test: the pickup's left or right edge must fall in the
                                    // fairy's 20-pixel band [fairyX, fairyX + 20]. Its top or
                                    // bottom edge must also lie strictly inside the fairy's
                                    // height, starting at y = gameState.fairyY. With fairyX 6, a
                                    // star at x 20 passes the horizontal part because 6 <= 20 <=
                                    // 26. A hit plays sound 3, shows a "20" popup and parks the
                                    // pickup at 140.
                                    if (!gameState.tipsOn && (gameState.tokens <= gameState.fairyX + 20 && gameState.tokens >= gameState.fairyX || gameState.tokens + starImages[0].getWidth() <= gameState.fairyX + 20 && gameState.tokens + starImages[0].getWidth() >= gameState.fairyX) && (gameState.keys > gameState.fairyY && gameState.keys < gameState.fairyY + fairyImage.getHeight() || gameState.keys + starImages[0].getHeight() > gameState.fairyY && gameState.keys + starImages[0].getHeight() < gameState.fairyY + fairyImage.getHeight())) {
                                        midlet.playSound(3);
                                        popupX = gameState.fairyX + 5;
                                        popupY = gameState.fairyY - 10;
                                        popupText = "20";
                                        popupValue = 20;
                                        popupState = 0;
                                        popupVisible = true;
                                        gameState.infiniteAmmo = false;
                                        gameState.tokens = 140;
                                    }
                                }
                            }
                            drawObstacles(g);
                        }
                        // The earth is drawn last in level 1 so it covers the clouds and
                        // obstacles. At its starting x of 240 it is off screen.
                        g.drawImage(earthImage, earthX, earthY, 0);
                        break;
                    case 2:
                        drawBackground(g);
                        if (!gameState.soundEffectsOn) {
                            // Dark cloud obstacle, active from its spawn in run() until it leaves
                            // the screen or is shot.
                            if (gameState.slowMotion) {
                                drawMovingCloud(g);
                            }
                            if (gameState.infiniteAmmo) {
                                if (gameState.tokens < 0 - flowerImage.getWidth() && gameState.infiniteAmmo) {
                                    gameState.tokens = 240;
                                    gameState.infiniteAmmo = false;
                                    gameState.tipsOn = false;
                                } else if (gameState.infiniteAmmo) {
                                    // Same cycle as the level-1 star pickup, but with a single
                                    // image.
                                    g.drawImage(flowerImage, gameState.tokens, gameState.keys, 0);
                                    gameState.tokens -= scrollSpeed;
                                    if (!gameState.tipsOn && (gameState.tokens <= gameState.fairyX + 20 && gameState.tokens >= gameState.fairyX || gameState.tokens + flowerImage.getWidth() <= gameState.fairyX + 20 && gameState.tokens + flowerImage.getWidth() >= gameState.fairyX) && (gameState.keys > gameState.fairyY && gameState.keys < gameState.fairyY + fairyImage.getHeight() || gameState.keys + flowerImage.getHeight() > gameState.fairyY && gameState.keys + flowerImage.getHeight() < gameState.fairyY + fairyImage.getHeight())) {
                                        midlet.playSound(3);
                                        popupX = gameState.fairyX + 5;
                                        popupY = gameState.fairyY - 10;
                                        popupText = "20";
                                        popupValue = 20;
                                        popupState = 0;
                                        popupVisible = true;
                                        gameState.infiniteAmmo = false;
                                        gameState.tokens = 140;
                                    }
                                }
                            }
                            drawObstacles(g);
                        }
                        break;
                    case 3:
                        drawBackground(g);
                        if (!gameState.soundEffectsOn) {
                            // Level objects stop once the dragon is beaten; only the fairy's drift
                            // remains.
                            if (!gameState.trailEnabled) {
                                if (gameState.slowMotion) {
                                    drawMovingCloud(g);
                                }
                                drawObstacles(g);
                                if (gameState.infiniteAmmo) {
                                    if (gameState.tokens < 0 - giftboxImage.getWidth() && gameState.infiniteAmmo) {
                                        gameState.tokens = 240;
                                        gameState.infiniteAmmo = false;
                                        gameState.tipsOn = false;
                                    } else if (gameState.infiniteAmmo) {
                                        g.drawImage(giftboxImage, gameState.tokens, gameState.keys, 0);
                                        gameState.tokens -= scrollSpeed;
                                        // The giftbox uses a 50-pixel horizontal band instead of
                                        // 20, which widens its catch area.
                                        if (!gameState.tipsOn && (gameState.tokens <= gameState.fairyX + 50 && gameState.tokens >= gameState.fairyX || gameState.tokens + giftboxImage.getWidth() <= gameState.fairyX + 50 && gameState.tokens + giftboxImage.getWidth() >= gameState.fairyX) && (gameState.keys > gameState.fairyY && gameState.keys < gameState.fairyY + fairyImage.getHeight() || gameState.keys + giftboxImage.getHeight() > gameState.fairyY && gameState.keys + giftboxImage.getHeight() < gameState.fairyY + fairyImage.getHeight())) {
                                            midlet.playSound(3);
                                            popupX = gameState.fairyX + 5;
                                            popupY = gameState.fairyY - 10;
                                            popupText = "20";
                                            popupValue = 20;
                                            popupState = 0;
                                            popupVisible = true;
                                            gameState.infiniteAmmo = false;
                                            gameState.tokens = 140;
                                        }
                                    }
                                }
                                // Extra-life pickup: two cells alternate, and only its left edge
                                // is tested horizontally. Collecting it adds a life, plays sound 3
                                // and sets menuOpen. menuOpen makes the fairy block below draw two
                                // extra copies, 5 pixels to each side, for one frame.
                                if (gameState.fullscreen && gameState.distance > -lifegainImage.getWidth()) {
                                    drawClipped(g, lifegainImage, lifegainImage.getWidth() / 2, lifegainImage.getHeight(), gameState.distance, gameState.altitude, lifegainFrame);
                                    if (lifegainFrame == 0) {
                                        lifegainFrame = 1;
                                    } else if (lifegainFrame == 1) {
                                        lifegainFrame = 0;
                                    }
                                    gameState.distance -= scrollSpeed;
                                    if (gameState.distance <= gameState.fairyX + 20 && gameState.distance >= gameState.fairyX && (gameState.altitude > gameState.fairyY && gameState.altitude < gameState.fairyY + fairyImage.getHeight() || gameState.altitude + lifegainImage.getHeight() > gameState.fairyY && gameState.altitude + lifegainImage.getHeight() < gameState.fairyY + fairyImage.getHeight())) {
                                        gameState.lives++;
                                        midlet.playSound(3);
                                        gameState.menuOpen = true;
                                        gameState.distance = getWidth();
                                        gameState.fullscreen = false;
                                    }
                                }
                            }
                            // Dragon fight. The dragon enters from x 240 at 5 pixels per frame and
                            // stops once it is under 150, toggling sprite cells 0 and 1.
                            // Meanwhile, a fairy at x 3 to 50 is pushed right 4 pixels per frame.
                            if (gameState.rapidFire && !gameState.trailEnabled) {
                                drawClipped(g, dragonImage, dragonImage.getWidth() / 4, dragonImage.getHeight(), gameState.dragonX, gameState.rank, dragonFrame);
                                if (dragonFrame < 1) {
                                    dragonFrame++;
                                } else {
                                    dragonFrame = 0;
                                }
                                if (gameState.dragonX >= 150 && gameState.rapidFire) {
                                    gameState.dragonX -= 5;
                                }
                                if (gameState.fairyX >= 3 && gameState.fairyX <= 50) {
                                    gameState.fairyX += 4;
                                }
                                // When no fireball is in flight and the dragon's y is within
                                // 35..254, a fireball starts at the dragon's x and 20 below its
                                // top, and cell 2 shows for one frame. gameState.bird1Y holds the
                                // fireball's x and bird1X its y.
                                if (!gameState.cloudFrame && gameState.rank > 35 && gameState.rank < 254) {
                                    dragonFrame = 2;
                                    gameState.bird1Y = gameState.dragonX;
                                    gameState.bird1X = gameState.rank + 20;
                                    gameState.cloudFrame = true;
                                }
                                if (gameState.cloudFrame) {
                                    // The fireball moves 6 left per frame. fireHit ensures one
                                    // fireball costs at most one health bar, and leaving the left
                                    // edge clears it so the next one can launch.
                                    drawClipped(g, fireImage, fireImage.getWidth() / 2, fireImage.getHeight(), gameState.bird1Y, gameState.bird1X, fireFrame);
                                    if (gameState.bird1Y < -fireImage.getWidth() / 2) {
                                        gameState.cloudFrame = false;
                                        fireFrame = 0;
                                        gameState.fireHit = false;
                                    } else {
                                        if (fireFrame < 1) {
                                            fireFrame++;
                                        } else {
                                            fireFrame = 0;
                                        }
                                        gameState.bird1Y -= 6;
                                        if (!gameState.fireHit && gameState.bird1Y <= gameState.fairyX + 20 && gameState.bird1Y >= gameState.fairyX && (gameState.bird1X > gameState.fairyY && gameState.bird1X < gameState.fairyY + fairyImage.getHeight() || gameState.bird1X + fireImage.getHeight() > gameState.fairyY && gameState.bird1X + fireImage.getHeight() < gameState.fairyY + fairyImage.getHeight())) {
                                            gameState.fireHit = true;
                                            gameState.bombs--;
                                            gameState.hardMode = true;
                                        }
                                    }
                                    // While the fireball is still right of x 25, the dragon
                                    // patrols between y 35 and a bottom of 294. Once the fireball
                                    // is past that point, the dragon instead moves 3 pixels per
                                    // frame toward the fairy's height.
                                    if (gameState.bird1Y > 25) {
                                        if (gameState.rank > 35 && dragonMovingDown) {
                                            gameState.rank -= 3;
                                        } else if (gameState.rank <= 35) {
                                            dragonMovingDown = false;
                                        }
                                        if (gameState.rank + dragonImage.getHeight() <= 294 && !dragonMovingDown) {
                                            gameState.rank += 3;
                                        } else if (gameState.rank + dragonImage.getHeight() > 294) {
                                            dragonMovingDown = true;
                                        }
                                    } else if (gameState.fairyY > gameState.rank + 10 && gameState.rank < 294) {
                                        gameState.rank += 3;
                                    } else if (gameState.fairyY < gameState.rank + 20 && gameState.rank > 35) {
                                        gameState.rank -= 3;
                                    }
                                }
                                // gameState.combo is the dragon's health, drawn as the red bar
                                // inside the 60-pixel box. Each shot that hits removes 3, so a
                                // health of 30 takes 10 hits. At zero or below the dragon is
                                // beaten: the fairy stops falling, the dragon is removed and one
                                // blast is drawn 8 pixels into its sprite.
                                if (gameState.combo <= 0) {
                                    gameState.trailEnabled = true;
                                    gameState.falling = false;
                                    gameState.rapidFire = false;
                                    gameState.glowEnabled = true;
                                    if (gameState.trailEnabled) {
                                        effectX = gameState.dragonX + 8;
                                        effectY = gameState.rank + 8;
                                    }
                                }
                                g.setColor(0, 255, 140);
                                g.drawRect(65, 15, 60, 4);
                                g.setColor(255, 0, 0);
                                g.fillRect(66, 16, gameState.combo, 3);
                            }
                        }
                        break;
                }
                // Separator at y 35, the same height above which the fairy cannot climb.
                switch (gameState.level) {
                    case 1:
                    case 2:
                    case 3:
                        g.setColor(255, 102, 255);
                        g.drawLine(0, 35, getWidth(), 35);
                        break;
                }
                g.drawImage(panelImage, 0, 0, 0);
                g.setColor(255, 0, 0);
                // Box sized for ten health bars. One bar is drawn per remaining gameState.bombs,
                // and the retry reset refills it to 10.
                g.drawRect(180, 10, barImage.getWidth() * 10 + 1, barImage.getHeight() + 1);
                for (int i = 0; i < gameState.bombs; i++) {
                    g.drawImage(barImage, 181 + i * barImage.getWidth(), 11, 0);
                }
                // Progress marker whose x is gameState.difficulty, which run() raises as stage
                // advances.
                g.drawImage(logoImage, gameState.difficulty, 38, 0);
                g.setColor(255, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                for (int i = 0; i <= gameState.lives; i++) {
                    StripFont.drawText(g, " " + gameState.lives, 54, 10, Graphics.TOP | Graphics.HCENTER, StripFont.styleNormal);
                }
                // Score text from gameState.speedBoost, which popups increase.
                StripFont.drawText(g, String.valueOf(gameState.speedBoost), 150, 10, Graphics.TOP | Graphics.HCENTER, StripFont.styleNormal);
                // Normal fairy drawing. After a hit (hardMode) the fairy blinks: fairyBlinkFrame
                // runs from 1 to 5, the fairy is drawn only on 1, 3 and 5, and then the blink
                // ends. The sprite cell gameState.fairies alternates between 0 and 1 each frame,
                // or stays at 2 while a shot is running.
                if (!gameState.invertedControls && !gameState.soundEffectsOn && !gameState.firstRun) {
                    if (fairyImage != null && gameState.hardMode) {
                        if (fairyBlinkFrame % 2 != 0) {
                            drawClipped(g, fairyImage, fairyImage.getWidth() / 3, fairyImage.getHeight(), gameState.fairyX, gameState.fairyY, gameState.fairies);
                        }
                        if (fairyBlinkFrame < 5) {
                            fairyBlinkFrame++;
                        } else {
                            fairyBlinkFrame = 1;
                            gameState.hardMode = false;
                        }
                    } else if (fairyImage != null && !gameState.hardMode) {
                        drawClipped(g, fairyImage, fairyImage.getWidth() / 3, fairyImage.getHeight(), gameState.fairyX, gameState.fairyY, gameState.fairies);
                    }
                    if (gameState.menuOpen) {
                        drawClipped(g, fairyImage, fairyImage.getWidth() / 3, fairyImage.getHeight(), gameState.fairyX - 5, gameState.fairyY, gameState.fairies);
                        drawClipped(g, fairyImage, fairyImage.getWidth() / 3, fairyImage.getHeight(), gameState.fairyX + 5, gameState.fairyY, gameState.fairies);
                        gameState.menuOpen = false;
                    }
                    if (gameState.doubleJump) {
                        gameState.fairies = 2;
                        updateFairyStars(g);
                    } else if (!gameState.doubleJump) {
                        if (gameState.fairies < 1) {
                            gameState.fairies++;
                        } else if (gameState.fairies >= 1) {
                            gameState.fairies = 0;
                        }
                    }
                } else if (gameState.invertedControls) {
                    effectPosX = gameState.fairyX + 20;
                    effectPosY = gameState.fairyY + 15;
                    if (gameState.invertedControls) {
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX + 12 * gameState.depth, effectPosY - 12 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX - 12 * gameState.depth, effectPosY - 12 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX, effectPosY - 15 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX - 12 * gameState.depth, effectPosY, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX + 12 * gameState.depth, effectPosY, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX + 10 * gameState.depth, effectPosY - 10 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX - 10 * gameState.depth, effectPosY - 10 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX, effectPosY - 10 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX - 10 * gameState.depth, effectPosY + 10 * gameState.depth, gameState.depth);
                        drawClipped(g, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX + 10 * gameState.depth, effectPosY + 10 * gameState.depth, gameState.depth);
                        if (gameState.depth < 2) {
                            gameState.depth++;
                            effectPosX += 30;
                        } else if (gameState.depth >= 2) {
                            gameState.depth = 0;
                            gameState.invertedControls = false;
                            gameState.soundEffectsOn = true;
                        }
                    }
                } else if (gameState.soundEffectsOn) {
                    drawEndScreen(g);
                }
                // Popup text is drawn 10 pixels right of popupX, and its value is banked on the
                // second frame. With a score of 90 and a "20" popup the score becomes 110, and
                // gameState.score is raised to 110 if it was lower.
                if (popupVisible) {
                    g.setColor(255, 0, 0);
                    g.drawString(popupText, popupX + 10, popupY, 0);
                    switch (popupState) {
                        case 0:
                            popupY -= 10;
                            popupState = 1;
                            break;
                        case 1:
                            popupVisible = false;
                            gameState.speedBoost += popupValue;
                            if (gameState.speedBoost > gameState.score) {
                                gameState.score = gameState.speedBoost;
                            }
                            popupState = 0;
                            break;
                    }
                }
                // The blast is drawn once per trigger: sound 4 plays, one cell is drawn at the
                // stored position, and the flag is cleared.
                if (gameState.glowEnabled) {
                    midlet.playSound(4);
                    drawClipped(g, blastImage, blastImage.getWidth() / 4, blastImage.getHeight(), effectX, effectY + 5 * blastFrame, blastFrame);
                    switch (blastFrame) {
                        case 0:
                            blastFrame = 0;
                            break;
                        case 1:
                            blastFrame = 1;
                            break;
                        case 2:
                            blastFrame = 2;
                            break;
                        case 4:
                            blastFrame = 3;
                            break;
                    }
                    gameState.glowEnabled = false;
                }
                g.setColor(255, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // The icon's bottom-right corner sits midlet.mainMenu.buttonMargin in from the
                // right and 4 pixels above the bottom.
                g.drawImage(pauseImage, screenWidth - midlet.mainMenu.buttonMargin, getHeight() - 4, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collision test used by drawObstacles. a's left or right edge must lie within [bx, bx + 20],
     * and a's top or bottom edge strictly inside (by, by + bh). For a at x 100 with width 30 and b
     * at x 80, 100 lies in 80..100, so they overlap horizontally. a at y 50 with height 20 against
     * b at y 60 with height 40 also matches, since 70 lies in 60..100.
     */
    private static boolean collides(int ax, int ay, int aw, int ah, int bx, int by, int s, int bh) {
        return ((ax >= bx && ax <= bx + 20) || (ax + aw >= bx && ax + aw <= bx + 20)) && ((ay > by && ay < by + bh) || (ay + ah > by && ay + ah < by + bh));
    }

    /**
     * Draws two copies of the background 240 pixels apart, both offset by gameState.bestScore.
     * run() moves that offset from 0 to about -240 and snaps it back, which gives a continuous
     * scroll for 240-wide tiles. Level 1 adds a fixed moon; level 2 keeps a static sky and scrolls
     * only the ocean band at y 77.
     */
    private void drawBackground(Graphics graphics) {
        switch (gameState.level) {
            case 1:
                graphics.drawImage(level1BgImage, gameState.bestScore, 0, 0);
                graphics.drawImage(level1BgImage, gameState.bestScore + 240, 0, 0);
                graphics.drawImage(moonImage, 5, 40, 0);
                return;
            case 2:
                graphics.drawImage(levelBgImage, 0, 0, 0);
                graphics.drawImage(level2OceanImage, gameState.bestScore, 77, 0);
                graphics.drawImage(level2OceanImage, gameState.bestScore + 240, 77, 0);
                return;
            case 3:
                graphics.drawImage(levelBgImage, gameState.bestScore, 0, 0);
                graphics.drawImage(levelBgImage, gameState.bestScore + 240, 0, 0);
                break;
        }
    }

    /**
     * Dark cloud obstacle. Once fully off the left edge, it is switched off and parked at 130.
     * Otherwise one of four cells is drawn, the cloud moves one pixel less than scrollSpeed, and a
     * hit costs one health bar. animations records that this cloud already hit, so it cannot hurt
     * again; the cloud's height is also printed every frame.
     */
    private void drawMovingCloud(Graphics g) {
        if (gameState.checkpoint < 0 - dirtyCloudImage.getWidth() / 4) {
            gameState.checkpoint = 130;
            gameState.slowMotion = false;
            gameState.animations = false;
            return;
        }
        System.out.println("param.blackstary----------" + gameState.starCount);
        drawClipped(g, dirtyCloudImage, dirtyCloudImage.getWidth() / 4, dirtyCloudImage.getHeight(), gameState.checkpoint, gameState.starCount, cloudFrame);
        if (!gameState.animations && (gameState.checkpoint >= gameState.fairyX && gameState.checkpoint <= gameState.fairyX + 20 || gameState.checkpoint + dirtyCloudImage.getWidth() / 4 >= gameState.fairyX && gameState.checkpoint + dirtyCloudImage.getWidth() / 4 <= gameState.fairyX + 20) && (gameState.starCount > gameState.fairyY && gameState.starCount < gameState.fairyY + fairyImage.getHeight() || gameState.starCount + dirtyCloudImage.getHeight() > gameState.fairyY && gameState.starCount + dirtyCloudImage.getHeight() < gameState.fairyY + fairyImage.getHeight())) {
            gameState.bombs--;
            gameState.hardMode = true;
            gameState.animations = true;
        }
        gameState.checkpoint -= scrollSpeed - 1;
        if (cloudFrame < 3) {
            cloudFrame++;
        } else if (cloudFrame >= 3) {
            cloudFrame = 0;
        }
    }

    /**
     * One shot lasts three frames, frame n sitting at (fairyX + 60 + 20n, y + 5n), so a fairy at
     * (6, 100) sends it through (66, 100), (86, 105) and (106, 110). Each frame the shot is a 9x8
     * box tested against every active bird, strip enemy and dark cloud. A hit removes that target,
     * triggers a blast there and shows a "10" popup. On the fourth call the shot ends and
     * gameState.depth returns to 0.
     */
    private void updateFairyStars(Graphics graphics) {
        try {
            if (gameState.depth < 3) {
                effectPosX = gameState.fairyX + 20 + 40 + 20 * gameState.depth;
                effectPosY = gameState.fairyY + 5 * gameState.depth;
                drawClipped(graphics, fairyStarImage, fairyStarImage.getWidth() / 4, fairyStarImage.getHeight(), effectPosX, effectPosY, gameState.depth);
                gameState.depth++;
                if (gameState.nightMode && (effectPosX >= gameState.magnet && effectPosX <= gameState.magnet + birdImage.getWidth() / 3 || effectPosX + 9 >= gameState.magnet && effectPosX + 9 <= gameState.magnet + birdImage.getWidth() / 3) && (effectPosY >= gameState.ammo && effectPosY <= gameState.ammo + birdImage.getHeight() || effectPosY + 8 >= gameState.ammo && effectPosY + 8 <= gameState.ammo + birdImage.getHeight())) {
                    popupX = gameState.magnet + 5;
                    popupY = gameState.ammo - 12;
                    popupText = "10";
                    popupValue = 10;
                    popupState = 0;
                    popupVisible = true;
                    gameState.glowEnabled = true;
                    gameState.nightMode = false;
                    effectX = gameState.magnet;
                    effectY = gameState.ammo - 10;
                    blastFrame = 0;
                }
                if (gameState.shieldOn && (effectPosX >= gameState.dragostripX && effectPosX <= gameState.dragostripX + dragostripImage.getWidth() / 3 || effectPosX + 9 >= gameState.dragostripX && effectPosX + 9 <= gameState.dragostripX + dragostripImage.getWidth() / 3) && (effectPosY >= gameState.lastLevel && effectPosY <= gameState.lastLevel + dragostripImage.getHeight() || effectPosY + 8 >= gameState.lastLevel && effectPosY + 8 <= gameState.lastLevel + dragostripImage.getHeight())) {
                    gameState.glowEnabled = true;
                    gameState.shieldOn = false;
                    effectX = gameState.dragostripX + 5;
                    effectY = gameState.lastLevel - 8;
                    blastFrame = 0;
                    popupX = gameState.dragostripX + 10;
                    popupY = gameState.lastLevel - 10;
                    popupText = "10";
                    popupValue = 10;
                    popupState = 0;
                    popupVisible = true;
                }
                if (gameState.cheatsOn && (effectPosX >= gameState.energy && effectPosX <= gameState.energy + bird1Image.getWidth() / 3 || effectPosX + 9 >= gameState.energy && effectPosX + 9 <= gameState.energy + bird1Image.getWidth() / 3) && (effectPosY >= gameState.shield && effectPosY <= gameState.shield + bird1Image.getHeight() || effectPosY + 8 >= gameState.shield && effectPosY + 8 <= gameState.shield + bird1Image.getHeight())) {
                    gameState.glowEnabled = true;
                    gameState.cheatsOn = false;
                    effectX = gameState.energy - 5;
                    effectY = gameState.shield - 10;
                    blastFrame = 0;
                    popupX = gameState.energy + 5;
                    popupY = gameState.shield - 10;
                    popupText = "10";
                    popupValue = 10;
                    popupState = 0;
                    popupVisible = true;
                }
                if (gameState.slowMotion && (effectPosX + 4 >= gameState.checkpoint && effectPosX + 4 <= gameState.checkpoint + dirtyCloudImage.getWidth() / 4 || effectPosX + 9 >= gameState.checkpoint && effectPosX + 9 <= gameState.checkpoint + dirtyCloudImage.getWidth() / 4) && (effectPosY >= gameState.starCount && effectPosY <= gameState.starCount + dirtyCloudImage.getHeight() || effectPosY + 8 >= gameState.starCount && effectPosY + 8 <= gameState.starCount + dirtyCloudImage.getHeight())) {
                    gameState.glowEnabled = true;
                    gameState.slowMotion = false;
                    effectX = gameState.checkpoint - 5;
                    effectY = gameState.starCount - 10;
                    blastFrame = 0;
                    popupX = gameState.checkpoint + 5;
                    popupY = gameState.starCount - 10;
                    popupText = "10";
                    popupValue = 10;
                    popupState = 0;
                    popupVisible = true;
                }
            } else if (gameState.depth >= 3) {
                // The dragon is tested only here, once per shot, at the shot's last drawn
                // position. A hit takes 3 from its health and shows a "50" popup.
                gameState.depth = 0;
                gameState.doubleJump = false;
                if (gameState.rapidFire) {
                    switch (gameState.level) {
                        case 3:
                            if ((effectPosX >= gameState.dragonX && effectPosX <= gameState.dragonX + dragonImage.getWidth() / 3 || effectPosX + 9 >= gameState.dragonX && effectPosX + 9 <= gameState.dragonX + dragonImage.getWidth() / 3) && (effectPosY >= gameState.rank && effectPosY <= gameState.rank + dragonImage.getHeight() || effectPosY + 8 >= gameState.rank && effectPosY + 8 <= gameState.rank + dragonImage.getHeight())) {
                                gameState.combo -= 3;
                                popupX = gameState.dragonX + 20;
                                popupY = gameState.rank - 10;
                                popupText = "50";
                                popupValue = 50;
                                popupState = 0;
                                popupVisible = true;
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws first, then moves 15 left and 25 down per paint. Starting from (135, 0), it reaches y
     * 1000 after 40 paints, and paint then resets it.
     */
    private void drawUlka(Graphics graphics) {
        graphics.drawImage(ulkaImage, ulkaX, ulkaY, 0);
        ulkaX -= 15;
        ulkaY += 25;
    }

    /**
     * Moves and draws obstacles and applies their damage. Each kind has an active flag and a hit
     * flag filled from collides, so one obstacle costs at most one health bar and sets hardMode
     * for the blink. When an obstacle leaves the left edge, it is parked one full sprite width off
     * screen and switched off, which lets run() spawn the next one.
     */
    private void drawObstacles(Graphics g) {
        switch (gameState.level) {
            case 1:
                if (gameState.energy > 0 - bird1Image.getWidth() / 3 && gameState.cheatsOn) {
                    gameState.energy -= scrollSpeed;
                    drawClipped(g, bird1Image, bird1Image.getWidth() / 3, bird1Image.getHeight(), gameState.energy, gameState.shield, bird1Frame);
                    if (!gameState.compassOn) {
                        gameState.compassOn = collides(gameState.energy, gameState.shield, bird1Image.getWidth() / 3, bird1Image.getHeight(), gameState.fairyX, gameState.fairyY, 20, fairyImage.getHeight());
                        if (gameState.compassOn) {
                            gameState.bombs--;
                            gameState.hardMode = true;
                        }
                    }
                    if (bird1Frame < 2) {
                        bird1Frame++;
                    } else if (bird1Frame >= 2) {
                        bird1Frame = 0;
                    }
                } else if (gameState.cheatsOn) {
                    gameState.energy = -bird1Image.getWidth();
                    gameState.cheatsOn = false;
                    gameState.compassOn = false;
                }
                break;
        }
        if (gameState.magnet > 0 - birdImage.getWidth() / 3 && gameState.nightMode) {
            switch (gameState.level) {
                case 1:
                    // Level-1 birds move 3 pixels per frame faster than the scroll.
                    gameState.magnet -= scrollSpeed + 3;
                    break;
                case 2:
                case 3:
                    gameState.magnet -= scrollSpeed;
                    break;
            }
            drawClipped(g, birdImage, birdImage.getWidth() / 3, birdImage.getHeight(), gameState.magnet, gameState.ammo, birdFrame);
            if (!gameState.mapVisible) {
                gameState.mapVisible = collides(gameState.magnet, gameState.ammo, birdImage.getWidth() / 3, birdImage.getHeight(), gameState.fairyX, gameState.fairyY, 20, fairyImage.getHeight());
                if (gameState.mapVisible) {
                    gameState.bombs--;
                    gameState.hardMode = true;
                }
            }
            if (birdFrame < 2) {
                birdFrame++;
            } else if (birdFrame >= 2) {
                birdFrame = 0;
            }
        } else {
            gameState.magnet = -birdImage.getWidth();
            gameState.nightMode = false;
            gameState.mapVisible = false;
        }
        switch (gameState.level) {
            case 2:
            case 3:
                if (gameState.dragostripX > 0 - dragostripImage.getWidth() / 3 && gameState.shieldOn) {
                    // The strip enemy moves 2 pixels per frame faster than the scroll on levels 2
                    // and 3.
                    gameState.dragostripX -= scrollSpeed + 2;
                    drawClipped(g, dragostripImage, dragostripImage.getWidth() / 3, dragostripImage.getHeight(), gameState.dragostripX, gameState.lastLevel, dragostripFrame);
                    if (!gameState.rankedMode) {
                        gameState.rankedMode = collides(gameState.dragostripX, gameState.lastLevel, dragostripImage.getWidth() / 3, dragostripImage.getHeight(), gameState.fairyX, gameState.fairyY, 20, fairyImage.getHeight());
                        if (gameState.rankedMode) {
                            gameState.bombs--;
                            gameState.hardMode = true;
                        }
                    }
                    if (dragostripFrame < 3) {
                        dragostripFrame++;
                    } else if (dragostripFrame >= 3) {
                        dragostripFrame = 0;
                    }
                } else {
                    gameState.dragostripX = -dragostripImage.getWidth();
                    gameState.shieldOn = false;
                    gameState.rankedMode = false;
                }
                break;
        }
    }

    /**
     * Picks the message by priority: final loss, then level complete, then win, then retry. Level
     * 1 and level 2 each have their own level-complete text, and any other level draws nothing.
     * All but the retry text draw over the full-screen theme picture loaded by run(); the retry
     * text is drawn over the current gameplay frame.
     */
    private void drawEndScreen(Graphics g) {
        g.setColor(255, 255, 255);
        if (gameState.gameLost) {
            try {
                g.drawImage(themeImage, 0, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                StripFont.drawText(g, "Don’t loose hope.", 50, getHeight() / 2 - 20, 0, StripFont.styleRed);
                StripFont.drawText(g, "Keep trying!", 50, getHeight() / 2 - 5, 0, StripFont.styleRed);
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (gameState.levelComplete) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            switch (gameState.level) {
                case 1:
                    try {
                        earthY = 40;
                        g.drawImage(themeImage, 0, 0, 0);
                        StripFont.drawText(g, "“Well done, you ", 60, getHeight() / 2 - 20, 0, StripFont.styleRed);
                        StripFont.drawText(g, "are very close", 60, getHeight() / 2, 0, StripFont.styleRed);
                        StripFont.drawText(g, "to your destination!", 60, getHeight() / 2 + 20, 0, StripFont.styleRed);
                        return;
                    } catch (Exception e) {
                        break;
                    }
                case 2:
                    break;
                default:
                    return;
            }
            g.drawImage(themeImage, 0, 0, 0);
            StripFont.drawText(g, "You have moved one", 45, getHeight() / 2 - 20, 0, StripFont.styleRed);
            StripFont.drawText(g, "step closer in helping", 45, getHeight() / 2, 0, StripFont.styleRed);
            StripFont.drawText(g, "Tara find her true love.", 45, getHeight() / 2 + 20, 0, StripFont.styleRed);
            return;
        }
        if (gameState.gameWon) {
            try {
                g.drawImage(themeImage, 0, 0, 0);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                StripFont.drawText(g, " Congratulations!!", 44, 150, 0, StripFont.styleRed);
                StripFont.drawText(g, " You have won.", 44, 165, 0, StripFont.styleRed);
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (gameState.soundEffectsOn) {
            g.setColor(255, 0, 49);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            StripFont.drawText(g, "Try Again!", 75, 145, 0, StripFont.styleNormal);
        }
    }
}
