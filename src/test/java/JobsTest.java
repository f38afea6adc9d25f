/*
 * Drives the game through the emulator and MIDlet that Game starts and shares, one test per
 * player-facing job, checking screens, menu rows, stored records and game fields. The tests run in
 * name order on that single running MIDlet, so each one starts from whatever screen the previous
 * test left; most begin with Game.mainMenu or Game.newGame to reach a known point, and those that
 * start play end with quitGame so the next finds the main menu. job01 has to run first: only the
 * first Game.midlet call empties the record store, so only then are the first-launch records
 * visible. Extending Game.Keys lets the tests name key codes bare.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.sound.midi.Sequencer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test for each job in ../shared/jobs.md, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Game.Keys {

    @Test
    public void job01FirstLaunchStoresAndLoadsTheDefaults() {
        // This is the first call into Game, so the emulator has just started on an emptied store;
        // the values checked are what the game writes and loads on its first launch.
        Object data = Game.data();
        assertEquals(true, Game.get(data, "paused"));
        assertEquals(false, Game.get(data, "soundOff"));
        assertEquals(false, Game.get(data, "musicOff"));
        // Records 1 and 2 each hold one byte 1 with sound and music on, as the default fields
        // above show.
        assertArrayEquals(new byte[] {1}, Game.record(1));
        assertArrayEquals(new byte[] {1}, Game.record(2));
        assertEquals(170, Game.record(3).length);
    }

    @Test
    public void job02SoundChoiceLeadsToTheMainMenu() {
        // Relies on job01 having left the game on its splash canvas, which later turns into the
        // sound choice by setting isMenu.
        Object sound = Game.get(Game.midlet(), "splashCanvas");
        assertSame(sound, Game.screen());
        Game.until("the splash gives way to the choice", () -> (Boolean) Game.get(sound, "isMenu"), 10000);
        // UP moves the choice to sound off; DOWN, UP then returns to off before FIRE confirms it
        // into the game data.
        Game.keys(UP);
        assertEquals(true, Game.get(sound, "soundOffS"));
        Game.keys(DOWN, UP, FIRE);
        assertEquals(true, Game.get(Game.data(), "soundOff"));
        // After the choice the same canvas stays current, and any key, NUM2 here, moves on to the
        // main menu.
        assertSame("the front screen waits for a key", sound, Game.screen());
        Game.keys(NUM2);
        assertSame(Game.menu(), Game.screen());
        assertArrayEquals(new String[] {"New Game", "Info", "Sound-Off"}, Game.items());
    }

    @Test
    public void job03MainMenuWrapsAndSelects() {
        // From row 0, UP wraps to row 2 of the three rows; DOWN twice then goes 2 to 0 to 1, so
        // the cursor wraps at both ends.
        Game.mainMenu();
        Game.keys(UP);
        Game.intEquals(2, Game.menu(), "selectedIndex");
        Game.keys(DOWN, DOWN);
        Game.intEquals(1, Game.menu(), "selectedIndex");
        Game.keys(FIRE);
        assertEquals(12, Game.state());
        assertEquals("High Score", Game.items()[0]);
        // RIGHT_SOFT leaves Info for the main menu, DOWN moves onto the Info row and LEFT_SOFT
        // selects it, so the state is 12 again.
        Game.keys(RIGHT_SOFT, DOWN, LEFT_SOFT);
        assertEquals("the left soft key selects Info too", 12, Game.state());
        Game.keys(RIGHT_SOFT);
        assertEquals(1, Game.state());
    }

    @Test
    public void job04NewGameGoesThroughStoryAndHintsToLevelOne() {
        // FIRE on the main menu opens the Story text page, which must be painted before scrolling
        // has visible lines to move over.
        Game.mainMenu();
        Game.keys(FIRE);
        Object form = Game.form();
        assertSame(form, Game.screen());
        assertEquals("Story", Game.get(form, "title"));
        Game.until("the story is painted", () -> (Integer) Game.get(form, "lastVisibleLine") > 0, 5000);
        Game.keys(DOWN);
        Game.intEquals(1, form, "firstLine");
        Game.keys(UP);
        Game.intEquals(0, form, "firstLine");
        // LEFT_SOFT skips the story; on the hint pages DOWN and NUM2 step hintIndex forward and
        // back, then NUM8 and LEFT_SOFT start level 1.
        Game.keys(LEFT_SOFT);
        Object hints = Game.get(Game.midlet(), "infocanvas");
        assertSame(hints, Game.screen());
        Game.keys(DOWN);
        Game.intEquals(1, hints, "hintIndex");
        Game.keys(NUM2);
        Game.intEquals(0, hints, "hintIndex");
        Game.keys(NUM8, LEFT_SOFT);
        assertSame(Game.game(), Game.screen());
        Game.intEquals(1, Game.data(), "level");
        Game.until("level 1 runs", () -> (Integer) Game.get(Game.data(), "flyTimer") > 3, 5000);
        Game.intEquals(5, Game.data(), "lives");
    }

    @Test
    public void job05KeysClimbDiveAndShoot() {
        // holdFairy puts the fairy at y 150 with no climb, fall or dive under way, so each move
        // starts alike: holding UP must lift it at least 20 pixels, holding NUM8 must lower it at
        // least 30.
        Game.newGame();
        Object data = Game.data();
        Game.holdFairy(150);
        Game.press(UP);
        Game.until("the fairy climbs", () -> (Integer) Game.get(data, "fairyY") <= 130, 3000);
        Game.release(UP);
        Game.holdFairy(150);
        Game.press(NUM8);
        Game.until("the fairy dives", () -> (Integer) Game.get(data, "fairyY") >= 180, 3000);
        Game.release(NUM8);

        Game.holdFairy(150);
        int x = (Integer) Game.get(data, "fairyX");
        int score = (Integer) Game.get(data, "speedBoost");
        // The bird comes 66 pixels ahead, 5 above the fairy, marked as having hit already so it
        // cannot hurt the fairy before the NUM5 shot reaches it; the counter the test reads,
        // speedBoost, must rise by exactly 10.
        Game.placeBird(x + 66, 145, true);
        Game.keys(NUM5);
        Game.until("the shot bird scores 10", () -> (Integer) Game.get(data, "speedBoost") == score + 10, 3000);
        Game.quitGame();
    }

    @Test
    public void job06LevelsEndInTheDragonFightAndTheWin() {
        Game.newGame();
        Object data = Game.data();
        Object hints = Game.get(Game.midlet(), "infocanvas");
        // For levels 1 and 2, setting stage to 1848 must end the level; the test then waits for
        // the next level's hint pages, and LEFT_SOFT goes back to play.
        for (int level = 1; level <= 2; level++) {
            int next = level + 1;
            Game.holdFairy(150);
            Game.set(data, "stage", 1848);
            Game.until("level " + level + " ends in its screen", () -> (Boolean) Game.get(data, "levelComplete"), 5000);
            Game.until("the hints of level " + next + " show",
                    () -> Game.screen() == hints && (Integer) Game.get(data, "level") == next, 8000);
            Game.keys(LEFT_SOFT);
            assertSame(Game.game(), Game.screen());
        }
        Game.holdFairy(150);
        // On level 3 stage 1796 must bring the dragon; the test takes rapidFire set, dragonX under
        // 150 and fairyX over 50 as the dragon having come in and stopped.
        Game.set(data, "stage", 1796);
        Game.until("the dragon comes and stops", () -> (Boolean) Game.get(data, "rapidFire")
                && (Integer) Game.get(data, "dragonX") < 150 && (Integer) Game.get(data, "fairyX") > 50, 8000);
        int score = (Integer) Game.get(data, "speedBoost");
        // Ten bars keep the fairy alive through the fight; holdFairy at rank plus 10 is the height
        // from which the test's shots reach the dragon.
        Game.set(data, "bombs", 10);
        Game.holdFairy((Integer) Game.get(data, "rank") + 10);
        Game.keys(NUM5);
        Game.until("a dragon hit scores 50", () -> (Integer) Game.get(data, "speedBoost") == score + 50, 3000);
        Game.intEquals(56, data, "combo");
        // With combo set to 3, the test expects the next dragon hit to win the game.
        Game.set(data, "combo", 3);
        Game.holdFairy((Integer) Game.get(data, "rank") + 10);
        Game.keys(NUM5);
        Game.until("the won game shows its screen", () -> (Boolean) Game.get(data, "gameWon"), 8000);
        Game.until("the main menu follows", Game::inMainMenu, 8000);
        // A won game leaves nothing to resume, so row 0 is New Game; score must have grown by at
        // least 100 over the counter read before the first dragon hit.
        assertEquals("New Game", Game.items()[0]);
        assertTrue((Integer) Game.get(data, "score") >= score + 100);
    }

    @Test
    public void job07QuitAndResumeAlsoAfterARestart() {
        Game.newGame();
        Object data = Game.data();
        Object hints = Game.get(Game.midlet(), "infocanvas");
        // Reaches level 2, quits with stage at 400, and FIRE on Resume must go on with the same
        // game object, its stage passing 404.
        Game.holdFairy(150);
        Game.set(data, "stage", 1848);
        Game.until("the hints of level 2 show",
                () -> Game.screen() == hints && (Integer) Game.get(data, "level") == 2, 8000);
        Game.keys(LEFT_SOFT);
        Game.holdFairy(150);
        Game.set(data, "stage", 400);
        Game.quitGame();
        Game.keys(FIRE);
        assertSame(Game.game(), Game.screen());
        Game.until("the same game goes on", () -> (Integer) Game.get(data, "stage") > 404, 3000);
        Game.quitGame();
        int stage = (Integer) Game.get(data, "stage");

        // restart destroys the MIDlet and starts a new one, so the game must come back from the
        // stored records; loaded and nextHints are read from the new MIDlet for that reason.
        Game.restart();
        Game.mainMenu();
        assertEquals("Resume", Game.items()[0]);
        Game.keys(FIRE);
        assertSame(Game.game(), Game.screen());
        Object loaded = Game.data();
        Game.until("the saved game goes on", () -> (Integer) Game.get(loaded, "stage") > stage, 3000);
        Game.intEquals(2, loaded, "level");
        Game.holdFairy(150);
        Game.set(loaded, "stage", 1848);
        Game.until("level 2 ends in its screen", () -> (Boolean) Game.get(loaded, "levelComplete"), 5000);
        Object nextHints = Game.get(Game.midlet(), "infocanvas");
        Game.until("the hints of level 3 show",
                () -> Game.screen() == nextHints && (Integer) Game.get(loaded, "level") == 3, 8000);
        // The loaded game's thread must still be running after it carries level 2 into level 3.
        assertTrue(((Thread) Game.get(Game.game(), "gameThread")).isAlive());
        Game.keys(LEFT_SOFT);
        Game.quitGame();
    }

    @Test
    public void job08HostPauseStopsAndSavesTheGame() {
        Game.newGame();
        // pauseApp is called as the host would call it; the game must then save and show the main
        // menu with Resume.
        Game.call(Game.midlet(), "pauseApp");
        Game.until("the main menu offers Resume", () -> Game.inMainMenu() && Game.items()[0].equals("Resume"), 5000);
        // The test reads byte 4 of record 3 and expects 1, which its message names gameInProgress.
        assertEquals("record 3 holds gameInProgress true", 1, Game.record(3)[4]);
    }

    @Test
    public void job09HighScoreShowsTheStoredBest() {
        Game.mainMenu();
        // Selecting Info first puts the High Score row on screen; the page then shows the score
        // field as set just before it opens, 130 and then 0.
        Game.select("Info");
        Game.set(Game.data(), "score", 130);
        Game.select("High Score");
        assertEquals("High Score", Game.get(Game.form(), "title"));
        assertEquals("130", Game.pageText());
        Game.keys(LEFT_SOFT);
        Game.set(Game.data(), "score", 0);
        Game.select("High Score");
        assertEquals("0", Game.pageText());
        Game.keys(LEFT_SOFT);
        // LEFT_SOFT from the High Score page returns to Info, state 12.
        assertEquals(12, Game.state());
    }

    @Test
    public void job10InfoPagesAndTheirWayBack() throws Exception {
        String texts;
        try (InputStream in = getClass().getResourceAsStream("/Game.txt")) {
            // Newlines are removed and a # appended so that the final entry of Game.txt also ends
            // in # as the search pattern below expects.
            texts = new String(in.readAllBytes(), "US-ASCII").replace("\n", "") + "#";
        }
        Game.mainMenu();
        Game.select("Info");
        String[][] pages = {{"Strategy", "Press Up or 2"}, {"Scoring", "10 points"}, {"About Us", "Lonely Fairy is"},
            {"Disclaimer", "By running this application"}};
        for (String[] page : pages) {
            Game.select(page[0]);
            assertSame(Game.form(), Game.screen());
            assertEquals(page[0], Game.get(Game.form(), "title"));
            assertTrue(page[0], Game.pageText().startsWith(page[1]));
            // Strategy and About Us must match their Game.txt entry exactly; Scoring and
            // Disclaimer are checked only by their opening words.
            if (!page[0].startsWith("Sc") && !page[0].startsWith("Di")) {
                assertTrue(page[0] + " comes from /Game.txt", texts.contains("#" + page[0] + ": " + Game.pageText() + "#"));
            }
            Game.keys(LEFT_SOFT);
            assertEquals(12, Game.state());
            assertSame(Game.menu(), Game.screen());
        }
        Game.keys(RIGHT_SOFT);
        assertEquals(1, Game.state());
        // After RIGHT_SOFT the main menu may start with Resume, in which case New Game is row 1.
        assertEquals("New Game", Game.items()[0].equals("Resume") ? Game.items()[1] : Game.items()[0]);
    }

    @Test
    public void job11SoundItemTogglesAndSaves() {
        Game.mainMenu();
        boolean off = (Boolean) Game.get(Game.data(), "soundOff");
        // The Sound row is always the last row, so its index holds with or without Resume.
        int row = Game.items().length - 1;
        Game.select(off ? "Sound-Off" : "Sound-On");
        assertEquals(!off, Game.get(Game.data(), "soundOff"));
        assertEquals(off ? "Sound-On" : "Sound-Off", Game.items()[row]);
        Game.intEquals(row, Game.menu(), "selectedIndex");
        // Record 1 holds 1 when sound is on after the toggle and 0 when it is off, matching the
        // first-launch default of 1 with sound on.
        assertArrayEquals(new byte[] {(byte) (off ? 1 : 0)}, Game.record(1));
    }

    @Test
    public void job12TunesPlayOneAtATimeWhileSoundIsOn() {
        Object midlet = Game.midlet();
        // Sound is switched on first because job11 may have left it either way.
        Game.set(Game.data(), "soundOff", false);
        Game.call(midlet, "playSound", 3);
        Object pick = Game.get(midlet, "pickMusic");
        Game.until("the pick tune plays", () -> ((Sequencer) Game.get(pick, "sequencer")).isRunning(), 3000);
        // Starting tune 0 must drop and close the pick player before the start tune plays, so only
        // one tune plays at a time.
        Game.call(midlet, "playSound", 0);
        assertNull("the pick player is let go", Game.get(midlet, "pickMusic"));
        assertFalse("and closed", ((Sequencer) Game.get(pick, "sequencer")).isOpen());
        Object start = Game.get(midlet, "startMusic");
        Game.until("the start tune plays", () -> ((Sequencer) Game.get(start, "sequencer")).isRunning(), 3000);
        Game.call(midlet, "stopSound", 0);
        assertNull(Game.get(midlet, "startMusic"));
        Game.set(Game.data(), "soundOff", true);
        // With sound off, playSound must create no player at all.
        Game.call(midlet, "playSound", 3);
        assertNull("no player while sound is off", Game.get(midlet, "pickMusic"));
    }

    @Test
    public void job13ExitDialogClosesOrEnds() {
        Game.mainMenu();
        Object midlet = Game.midlet();
        // The first RIGHT_SOFT opens the exit dialog and the second closes it, leaving the same
        // MIDlet running.
        Game.keys(RIGHT_SOFT);
        assertEquals(true, Game.get(Game.menu(), "exitDialogOpen"));
        Game.keys(RIGHT_SOFT);
        assertEquals(false, Game.get(Game.menu(), "exitDialogOpen"));
        assertSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        Game.set(Game.data(), "score", 77);
        // RIGHT_SOFT then LEFT_SOFT confirms the exit; the MIDlet ends and the score 77 must be
        // the first int of record 3. The next Game.midlet call sees another current MIDlet and
        // starts the game again.
        Game.keys(RIGHT_SOFT, LEFT_SOFT);
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        assertEquals("saved on the way out", 77, java.nio.ByteBuffer.wrap(Game.record(3)).getInt());
    }

    @Test
    public void job14AlertShowsTheMessageWithOk() {
        Game.mainMenu();
        // alertShow reuses the text page form, with the message as its text and an Ok command.
        Game.call(Game.midlet(), "alertShow", "Game saved");
        assertSame(Game.form(), Game.screen());
        assertEquals("Game saved", Game.pageText());
        assertEquals("Ok", ((javax.microedition.lcdui.Command) Game.get(Game.form(), "okButton")).getLabel());
    }

    @Test
    public void job15BundledResourcesAreRead() throws Exception {
        byte[] expected;
        try (InputStream in = getClass().getResourceAsStream("/Game.txt")) {
            expected = in.readAllBytes();
        }
        Object midlet = Game.midlet();
        // Both methods must match the bytes the test reads from its own class path; a missing
        // resource gives length 0 and an empty array rather than an exception.
        assertArrayEquals(expected, (byte[]) Game.call(midlet, "readFromFile", "/Game.txt"));
        assertEquals(expected.length, Game.call(midlet, "getLength", "/Game.txt"));
        assertEquals(0, Game.call(midlet, "getLength", "/missing.txt"));
        assertEquals(0, ((byte[]) Game.call(midlet, "readFromFile", "/missing.txt")).length);
    }
}
