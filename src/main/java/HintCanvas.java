/*
 * Shows help pages before a level, picked by owner.gameData.level (levels 1 to 3) and by
 * hintIndex within that level. showNotify resets to the first page, sets hintCount to the last
 * page index and loads the background, arrow strip and skip button; hideNotify frees them. Keys
 * move between pages. Key -6 resets the shared game state on owner.game, reloads its level images
 * and makes it the current display. Page images are loaded inside paint, and old ones are dropped
 * before each load.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class HintCanvas extends Canvas {
	private LonelyFairy owner;
	private int screenHeight = 320;
	private Font font;
	private Image background = null;
	private Image arrowImage = null;
	private Image hintImage = null;
	private Image hintImage2 = null;
	private Image skipImage = null;
	/**
	 * hintIndex is the page shown, from 0 up to hintCount; hintCount is the last valid index, not
	 * the number of pages.
	 */
	private byte hintIndex;
	public byte hintCount;

	public HintCanvas(LonelyFairy game) {
		this.setFullScreenMode(true);
		this.owner = game;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.hintIndex = 0;
	}

	public final void paint(Graphics g) {
		g.setFont(font);
		g.setColor(0, 19, 165);
		// If a page image fails to load, or hideNotify frees an image between its check or load
		// and its draw, the exception is caught after this block and the rest of that page is
		// skipped, but the arrows and skip button are still drawn.
		try {
			if (background != null) {
				g.drawImage(background, 0, 0, 0);
			}
			// The outer switch picks the level and the inner one picks the page; a
			// level or page with no case draws only the arrows and skip button.
			switch (owner.gameData.level) {
			case 1:
				switch (this.hintIndex) {

				case 0:
					// References are nulled and the collector is run before each load, so only one
					// or two hint images are alive at a time.
					hintImage = null;
					System.gc();
					hintImage = Image.createImage("/star/1.png");
					g.drawImage(hintImage, 25, 125, 0);
					StripFont.drawText(g, "Collect Stars to ", 57, 125, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "gain 20 points.", 57, 140, 0,
							StripFont.styleRed);

					hintImage = null;
					hintImage2 = null;
					System.gc();
					hintImage2 = Image.createImage("/level2/bird1.png");
					// Frame 0 of the bird strip, 23 by 22 pixels, is cut out by drawClippedImage.
					this.drawClippedImage(g, hintImage2, 23, 22, 20, 170, 0);
					StripFont.drawText(g, "Key 5: to hit", 57, 170, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "birds.", 57, 185, 0,
							StripFont.styleRed);

					StripFont.drawText(g, "Keys", 26, 210, 0,
							StripFont.styleRed);

					StripFont.drawText(g, "To control the fairy: ", 69, 210, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "UP/DOWN or 2/8. ", 70, 225, 0,
							StripFont.styleRed);

					break;
				case 1:
					StripFont.drawText(g, "NOTE", 35, 110, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "Avoid hurdles to", 35, 125, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "save energy.", 35, 140, 0,
							StripFont.styleRed);

					break;

				}
				break;
			case 2:
				switch (this.hintIndex) {

				case 0:

					hintImage = null;
					hintImage2 = null;
					System.gc();

					hintImage = Image.createImage("/level2/flower.png");
					g.drawImage(hintImage, 25, 125, 0);
					StripFont.drawText(g, "Collect flowers to ", 57, 125, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "gain 20 points.", 57, 140, 0,
							StripFont.styleRed);
					hintImage = Image.createImage("/level2/dirtycloud.png");
					hintImage2 = Image.createImage("/dragostrip.png");
					// Both strips show only frame 0: a 23 by 17 cloud above a 30 by 35 demon.
					this.drawClippedImage(g, hintImage, 23, 17, 25, 180, 0);
					this.drawClippedImage(g, hintImage2, 30, 35, 26, 195, 0);
					StripFont.drawText(g, "Key 5 to hit ", 57, 180, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "clouds & demons.", 57, 195, 0,
							StripFont.styleRed);
					break;

				}
				break;
			case 3:
				System.out.println("hintcount=======3  level=======" + this.hintIndex);
				switch (this.hintIndex) {
				case 0:

					hintImage = null;
					System.gc();

					hintImage = Image.createImage("/level3/giftbox.png");
					g.drawImage(hintImage, 25, 125, 0);
					StripFont.drawText(g, "collect giftbox to ", 57, 125, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "gain 20 points.", 57, 140, 0,
							StripFont.styleRed);

					hintImage = Image.createImage("/level3/lifegain.png");
					this.drawClippedImage(g, hintImage, 16, 16, 25, 171, 0);
					StripFont.drawText(g, "Touch super natural ", 53, 170, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "vital forces to gain ", 53, 185, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "one lifeline.", 53, 200, 0,
							StripFont.styleRed);

					break;
				case 1:
					System.out.println("in case one of hintcount ");
					hintImage = Image.createImage("/level3/dragon1.png");
					this.drawClippedImage(g, hintImage, 35, 49, 25, 120, 0);

					StripFont
							.drawText(g, "O TARA you must", 70, 125, 0,
									StripFont.styleRed);
					StripFont.drawText(g, "fight this dangerous", 70, 140, 0,
							StripFont.styleRed);
					StripFont.drawText(g, "dragon off.", 70, 155, 0,
							StripFont.styleRed);

					break;

				}
				break;

			}
		} catch (Exception ex) {
		}

		// The arrow strip is cut into 14-pixel frames. Frame 3 at y 112 shows that a previous page
		// exists, and frame 1 at y 245 shows that a next page exists. A paint that comes before
		// showNotify has loaded them, or after hideNotify has freed them, draws neither.
		try {
			if (this.hintIndex > 0) {
				this.drawClippedImage(g, arrowImage, 14, arrowImage.getHeight(),
						203, 112, 3);
			}
			if (this.hintIndex < this.hintCount) {
				this.drawClippedImage(g, arrowImage, 14, arrowImage.getHeight(),
						203, 245, 1);
			}
			// The skip button's bottom-left corner sits 2 pixels above the screen bottom.
			g.drawImage(this.skipImage, 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		} catch (Exception ex) {
		}
	}

	// Draws one frame of a horizontal image strip.
	private static void drawClippedImage(Graphics g, Image image,
			int clipWidth, int clipHeight, int x, int y, int frameX) {
		// The clip is the frame box plus 2 pixels of height. The image is shifted left by frameX *
		// clipWidth so only that frame shows, and then the clip is reset to 240 by 320.
		g.setClip(x, y, clipWidth, clipHeight + 2);
		g.drawImage(image, x - frameX * clipWidth, y, 0);
		g.setClip(0, 0, 240, 320);
	}

	public final void showNotify() {
		// Every showing starts at page 0. Levels 1 and 3 have pages 0 and 1, and level 2 has only
		// page 0; for any other level, hintCount keeps its previous value.
		this.hintIndex = 0;
		switch (owner.gameData.level) {
		case 1:
			this.hintCount = 1;
			break;
		case 2:
			this.hintCount = 0;
			break;

		case 3:
			this.hintCount = 1;
			break;

		}
		// Load failures are swallowed, and the field stays null.
		try {
			background = Image.createImage("/theme.jpg");
			arrowImage = Image.createImage("/arrows.png");
			this.skipImage = Image.createImage("/skip.png");
		} catch (Exception ex) {
		}
	}

	public final void hideNotify() {
		this.releaseImages();
	}

	/**
	 * Dropping the references before System.gc lets the hint images be reclaimed while the game
	 * runs.
	 */
	private void releaseImages() {
		this.skipImage = null;
		hintImage2 = null;
		background = null;
		arrowImage = null;
		hintImage = null;
		System.gc();
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		// Key -6 leaves the hints and starts the level. For level 1 the game state is fully reset,
		// animation frames and flags included, and the game thread is started if none exists.
		// Other levels release this canvas's images first, reset a smaller set of fields, and also
		// set jumpHeight and checkpoint.
		case -6:
			if (owner.gameData.level == 1) {
				FairyCanvas fc = owner.game;
				fc.gameState.gameInProgress = true;
				fc.gameState.paused = false;
				fc.gameState.speedBoost = 0;
				fc.gameState.maxCombo = 0;
				fc.gameState.lives = 6;
				fc.gameState.fairyY = 34;
				fc.gameState.magnet = fc.getWidth();
				fc.gameState.fairies = 1;
				fc.gameState.stage = 0;
				fc.gameState.fullscreen = false;
				fc.popupVisible = false;
				fc.gameState.firstRun = true;
				fc.gameState.level = 1;
				fc.gameState.fairyX = 3;
				fc.gameState.flyTimer = 0;
				fc.gameState.tokens = 140;
				fc.gameState.bestTimes[0] = 220;
				fc.gameState.bestTimes[1] = 220;
				fc.gameState.gameLost = false;
				fc.upReleased = true;
				fc.gameState.autoFire = false;
				fc.gameState.invertedControls = false;
				fc.gameState.levelComplete = false;
				fc.gameState.falling = false;
				fc.gameState.gameWon = false;
				fc.gameState.rapidFire = false;
				fc.gameState.godMode = false;
				fc.gameState.trailEnabled = false;
				fc.gameState.doubleJump = false;
				fc.gameState.hardMode = false;
				fc.gameState.menuOpen = false;
				fc.gameState.soundEffectsOn = false;
				fc.gameState.glowEnabled = false;
				fc.gameState.slowMotion = false;
				fc.gameState.rankedMode = false;
				fc.gameState.shieldOn = false;
				fc.gameState.combo = 59;
				fc.gameState.bombs = 10;
				fc.gameState.bestScore = 0;
				fc.gameState.difficulty = 1;
				fc.scrollSpeed = 3;
				fc.dragonFrame = 0;
				fc.fireFrame = 0;
				fc.birdFrame = 0;
				fc.bird1Frame = 0;
				fc.dragostripFrame = 0;
				fc.cloudFrame = 0;
				fc.lifegainFrame = 0;
				fc.gameState.depth = 0;
				fc.blastFrame = 0;
				fc.starFrame = 0;
				fc.fairyBlinkFrame = 1;
				fc.gameState.timeLeft = 0;
				// The old level images are released before loading so both sets are not held at
				// once.
				fc.releaseImages();
				fc.loadLevelImages();

				// A thread is created only when none is recorded, so a running game loop is not
				// doubled.
				if (fc.gameThread == null) {
					fc.gameThread = new Thread(fc);
					fc.gameThread.start();
				}
			} else {
				releaseImages();
				FairyCanvas fc = owner.game;
				fc.gameState.maxCombo = 0;
				fc.popupVisible = false;
				fc.gameState.lives = 6;
				fc.gameState.fairyY = 34;
				fc.gameState.tokens = 140;
				fc.gameState.bestScore = 0;
				fc.gameState.fairies = 1;
				fc.gameState.stage = 0;
				fc.gameState.flyTimer = 0;
				fc.scrollSpeed = 3;
				fc.gameState.difficulty = 1;
				fc.gameState.depth = 0;
				fc.fairyBlinkFrame = 1;
				fc.gameState.bestTimes[0] = 220;
				fc.gameState.bestTimes[1] = 220;
				fc.gameState.jumpHeight = 55;
				fc.gameState.checkpoint = 130;
				fc.gameState.combo = 59;
				fc.gameState.rankedMode = false;
				fc.gameState.shieldOn = false;
				fc.upReleased = true;
				fc.gameState.fullscreen = false;
				fc.gameState.rapidFire = false;
				fc.gameState.godMode = false;
				fc.gameState.trailEnabled = false;
				fc.gameState.cheatsOn = false;
				fc.gameState.nightMode = false;
				fc.gameState.slowMotion = false;
				fc.gameState.infiniteAmmo = false;
				fc.gameState.autoFire = false;
				fc.gameState.gameLost = false;
				fc.gameState.levelComplete = false;
				fc.gameState.gameWon = false;
				fc.gameState.soundEffectsOn = false;
				fc.releaseImages();
				fc.loadLevelImages();
			}
			// Switching the display calls this canvas's hideNotify, which frees the hint images.
			owner.display.setCurrent(owner.game);
			break;
		case -2:
		case KEY_NUM8:
			// Paging stops at the ends instead of wrapping: next only below hintCount, previous
			// only above 0.
			if (this.hintIndex < this.hintCount) {
				this.hintIndex++;
			}
			break;
		case -1:
		case KEY_NUM2:
			if (this.hintIndex > 0) {
				this.hintIndex--;
			}
			break;
		}

		// Every key press repaints, including unhandled keys.
		repaint();
	}
}
