/*
 * Checks the rules the jobs rest on: record 3 round-tripping through save and a restart, the
 * menu's visible window and item removal, glyph drawing and text widths of StripFont, main-menu
 * routing with and without Resume, word wrapping and scroll limits, case-blind resource lookup,
 * pickup and hit boxes, and spent lives. It runs in name order on the same MIDlet Game shares,
 * most tests first reaching the main menu or a new game; those that start play end in quitGame or
 * game over, so the next test finds the main menu. Game classes are loaded through the MIDlet's
 * class loader by classOf.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules that the jobs rest on, run in the same emulator after JobsTest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest extends Game.Keys {

    /** Record 3 as GameSettingsStore.serialize writes it: these ints, bestTimes, then the flags. */
    private static final String[] INTS = {"score", "level", "lives", "fairyY", "fairies", "stage", "flyTimer",
        "fairyX", "bestScore", "jumpHeight", "energy", "shield", "magnet", "ammo", "unlockedLevel", "lastLevel",
        "difficulty", "bombs", "speedBoost", "combo", "tokens", "keys", "checkpoint", "starCount", "xpPoints",
        "rank", "trophies", "medals", "timeLeft", "distance", "altitude", "depth", "maxCombo"};
    /**
     * The flags in the order they follow bestTimes in record 3; each is set to flag(i) before the
     * save and expected back after the restart.
     */
    private static final String[] FLAGS = {"gameInProgress", "paused", "firstRun", "fullscreen", "soundEffectsOn",
        "falling", "doubleJump", "autoFire", "invertedControls", "cheatsOn", "nightMode", "shieldOn",
        "infiniteAmmo", "slowMotion", "godMode", "rapidFire", "trailEnabled", "glowEnabled", "compassOn",
        "mapVisible", "rankedMode", "tipsOn", "animations", "autoSave", "hardMode", "menuOpen", "vibrateOn",
        "gameWon", "gameLost", "levelComplete"};

    /** True for every third flag and for paused; false for the two that destroyApp would reset. */
    private static boolean flag(int i) {
        // && binds tighter than ||: index 0, gameInProgress, is true; index 1, paused, true by
        // name; index 2 false; index 27, gameWon, is a multiple of 3 but stays false.
        return FLAGS[i].equals("paused") || i % 3 == 0 && !FLAGS[i].equals("gameWon");
    }

    @Test
    public void record3WrittenBySaveReadsBackIntoTheSameFields() throws Exception {
        // Deleting the store before save(false) shows that a settings-only first save writes
        // records 1 and 2.
        Game.mainMenu();
        Object data = Game.data();
        RecordStore.deleteRecordStore("LonelyFairy");
        Game.call(data, "save", false);
        assertArrayEquals("a settings-only first save writes records 1 and 2", new byte[] {1}, Game.record(2));
        for (int i = 0; i < INTS.length; i++) {
            // Each int gets its own value, 1000 for score, 1001 for level and so on, so a shifted
            // or swapped field fails its check.
            Game.set(data, INTS[i], 1000 + i);
        }
        Game.set(data, "bestTimes", new int[] {2001, 2002});
        for (int i = 0; i < FLAGS.length; i++) {
            Game.set(data, FLAGS[i], flag(i));
        }
        Game.set(data, "soundOff", true);
        Game.set(data, "musicOff", true);
        Game.call(data, "save", true);
        assertEquals(170, Game.record(3).length);

        // restart makes a new MIDlet load record 3, so loaded is that MIDlet's data, not the
        // object written above.
        Object loaded = Game.get(Game.restart(), "gameData");
        for (int i = 0; i < INTS.length; i++) {
            Game.intEquals(1000 + i, loaded, INTS[i]);
        }
        assertArrayEquals(new int[] {2001, 2002}, (int[]) Game.get(loaded, "bestTimes"));
        for (int i = 0; i < FLAGS.length; i++) {
            assertEquals(FLAGS[i], flag(i), Game.get(loaded, FLAGS[i]));
        }
        assertEquals("record 1", true, Game.get(loaded, "soundOff"));
        assertEquals("record 2", true, Game.get(loaded, "musicOff"));
    }

    @Test
    public void menuWindowStaysOnScreenAndRemovesTheGivenItem() {
        Game.mainMenu();
        Object menu = Game.menu();
        // Adds rows named by their index, "Row 3" onwards, until there are ten, more than the
        // window shows.
        while (Game.items().length < 10) {
            Game.call(menu, "addItem", "Row " + Game.items().length);
        }
        int rows = (Integer) Game.get(menu, "lastVisible") - (Integer) Game.get(menu, "firstVisible");
        int rowHeight = (Integer) Game.get(menu, "lineHeight") + (Integer) Game.get(menu, "lineGap");
        // The window's row count times the row height, plus one more row, must stay within 320
        // when laid out from the test's top of 108.
        assertTrue("the last row of the window is on screen", 108 + rows * rowHeight + rowHeight <= 320);
        String[] before = Game.items();
        // Removing row 1 must keep row 0 and move every later row up by one.
        Game.call(menu, "removeItem", 1);
        assertEquals(before[0], Game.items()[0]);
        assertEquals(before[2], Game.items()[1]);
        // resumeMidlet shows the main menu anew for the tests that follow.
        Game.call(Game.midlet(), "resumeMidlet");
    }

    @Test
    public void stripFontDrawsEachGlyphAtTheFullLineHeight() {
        Class<?> font = classOf("StripFont");
        Image image = Image.createImage(20, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 20, 20);
        // The glyph is drawn at the top-left of a black 20 by 20 image; pixel (1, 15) near its
        // foot must come out white, so the glyph's whole height is copied from the strip.
        Game.call(font, "drawText", g, "!", 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 1, 15, 1, 1);
        assertEquals("the plain strip's colour at the glyph's foot", 0xFFFFFF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void mainMenuRoutesByRowWithAndWithoutResume() {
        Game.mainMenu();
        Object data = Game.data();
        // With no game in progress the rows are New Game, Info and Sound; resumeMidlet rebuilds
        // the menu from the flag just set.
        Game.set(data, "gameInProgress", false);
        Game.call(Game.midlet(), "resumeMidlet");
        boolean off = (Boolean) Game.get(data, "soundOff");
        assertArrayEquals(new String[] {"New Game", "Info", off ? "Sound-Off" : "Sound-On"}, Game.items());
        Game.set(Game.menu(), "selectedIndex", 2);
        Game.keys(FIRE);
        assertEquals("row 2 is Sound", !off, Game.get(data, "soundOff"));
        Game.intEquals(2, Game.menu(), "selectedIndex");
        Game.set(Game.menu(), "selectedIndex", 1);
        Game.keys(FIRE);
        assertEquals("row 1 is Info", 12, Game.state());
        Game.keys(RIGHT_SOFT);

        // With a game in progress Resume becomes row 0 and the other rows move down one; toggling
        // sound here returns soundOff to its starting value.
        Game.set(data, "gameInProgress", true);
        Game.call(Game.midlet(), "resumeMidlet");
        assertEquals("Resume", Game.items()[0]);
        Game.set(Game.menu(), "selectedIndex", 3);
        Game.keys(FIRE);
        assertEquals("row 3 is Sound", off, Game.get(data, "soundOff"));
        Game.intEquals(3, Game.menu(), "selectedIndex");
        Game.set(Game.menu(), "selectedIndex", 2);
        Game.keys(FIRE);
        assertEquals("row 2 is Info", 12, Game.state());
        Game.keys(RIGHT_SOFT);
        Game.set(Game.menu(), "selectedIndex", 1);
        // Row 1 is New Game only when Resume is shown, and it leads to state 11 with the Story
        // page.
        Game.keys(FIRE);
        assertEquals("row 1 is New Game", 11, Game.state());
        assertEquals("Story", Game.get(Game.form(), "title"));
    }

    @Test
    public void textPageWrapsWordsAndStopsScrollingAtBothEnds() {
        Game.mainMenu();
        // A newline ends the first sentence, the repeats fill many lines, and a final word longer
        // than a line must be cut.
        StringBuilder text = new StringBuilder("Tara flies far.\nThe dragon waits");
        for (int i = 0; i < 12; i++) {
            text.append(" over the ocean");
        }
        text.append(" Supercalifragilisticexpialidociousnessly");
        Game.call(Game.midlet(), "alertShow", text.toString());
        Object form = Game.form();
        String[] lines = Game.lines();
        assertEquals("a newline ends the line", "Tara flies far.", lines[0].trim());
        Class<?> font = classOf("StripFont");
        for (String line : lines) {
            assertTrue(line, (Integer) Game.call(font, "textWidth", line) <= 180);
        }
        // Joining the lines must give back the text minus its newlines, so wrapping and cutting
        // drop no characters.
        assertEquals("nothing is lost, the long word is cut", text.toString().replace("\n", ""),
                String.join("", lines).replace("\n", "").trim());

        Game.keys(UP);
        Game.intEquals(0, form, "firstLine");
        for (int i = 0; i < lines.length + 3; i++) {
            Game.keys(DOWN);
        }
        Game.intEquals(lines.length - 5, form, "firstLine");
        Game.intEquals(lines.length, form, "lastVisibleLine");
    }

    @Test
    public void resourceStringsFindKeysWhateverTheirCase() {
        Object txt = Game.get(Game.midlet(), "txt");
        // lookup ignores case, so the three spellings give one value; a key with no entry,
        // Credits, gives null.
        Object story = Game.call(txt, "lookup", "Story");
        assertNotNull(story);
        assertEquals(story, Game.call(txt, "lookup", "STORY"));
        assertEquals(story, Game.call(txt, "lookup", "story"));
        assertTrue(((String) Game.call(txt, "lookup", "about us")).startsWith("Lonely Fairy"));
        assertNull(Game.call(txt, "lookup", "Credits"));
    }

    @Test
    public void pickupsAndHitsCountInsideTheFairysBoxOnly() {
        Game.newGame();
        Object data = Game.data();
        // These fields are set before any object is placed; the fairy is held at y 150 for every
        // check below.
        Game.set(data, "cheatsOn", true);
        Game.set(data, "compassOn", true);
        Game.set(data, "energy", 400);
        Game.holdFairy(150);
        int x = (Integer) Game.get(data, "fairyX");
        int score = (Integer) Game.get(data, "speedBoost");

        // A star 20 pixels above the fairy passes without scoring over ten ticks, about 1.3
        // seconds.
        Game.placeStar(x + 5, 130);
        Game.ticks(10);
        assertEquals("a star above the fairy passes", score, Game.get(data, "speedBoost"));

        // A star at 155, inside the fairy's box, scores exactly 20 and also raises score by at
        // least 20.
        Game.placeStar(x + 5, 155);
        Game.until("a star in the fairy's box scores 20", () -> (Integer) Game.get(data, "speedBoost") == score + 20, 3000);
        assertTrue((Integer) Game.get(data, "score") >= score + 20);

        Game.set(data, "bombs", 10);
        // A bird not yet marked as a hit costs one bar, 10 to 9, and five ticks later still 9, so
        // one bird hits only once.
        Game.placeBird(x + 12, 155, false);
        Game.until("a bird in the fairy's box costs a bar", () -> (Integer) Game.get(data, "bombs") == 9, 3000);
        Game.ticks(5);
        Game.intEquals(9, data, "bombs");
        Game.quitGame();
    }

    @Test
    public void spentLifeRetriesAndTheLastOneEndsTheGame() {
        Game.newGame();
        Object data = Game.data();
        Game.holdFairy(150);
        int lives = (Integer) Game.get(data, "lives");
        // With no bars and lives left, the test waits for soundEffectsOn, which its label calls
        // Try Again!, then for it and firstRun to clear.
        Game.set(data, "bombs", 0);
        Game.until("Try Again! shows", () -> (Boolean) Game.get(data, "soundEffectsOn"), 3000);
        Game.until("the fairy comes back", () -> !(Boolean) Game.get(data, "soundEffectsOn")
                && !(Boolean) Game.get(data, "firstRun"), 5000);
        // A retry costs one life, refills the bars to 10 and puts the fairy back at x 6.
        Game.intEquals(lives - 1, data, "lives");
        Game.intEquals(10, data, "bombs");
        Game.intEquals(6, data, "fairyX");

        Game.holdFairy(150);
        // With no lives and no bars the game is lost, the main menu follows and nothing remains to
        // resume.
        Game.set(data, "lives", 0);
        Game.set(data, "bombs", 0);
        Game.until("the game-over screen shows", () -> (Boolean) Game.get(data, "gameLost"), 5000);
        Game.until("the main menu follows", Game::inMainMenu, 8000);
        assertEquals("no game to resume", "New Game", Game.items()[0]);
        assertEquals(false, Game.get(data, "gameInProgress"));
    }

    /**
     * The running game's classes were defined by the MIDlet's own class loader, so they are looked
     * up through it; true runs their static setup.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name, true, Game.midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
