/*
 * Walks the front end of one running game in name order: the start-up screens, main menu movement,
 * the sound setting, the ranking, the help pages and exit. Every test ends back on the main menu
 * except the last, which ends the game thread and then reads back what was written to the record
 * stores.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 1 to 6: start, main menu, settings, ranking, help and exit, in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void job01StartShowsLogoThenCopyrightThenMenu() throws Exception {
        Game.start();
        // Each state is recorded once when it changes, polling every 2 ms for up to 20 seconds;
        // the final state is added after the loop, so a timeout shows up in the list compared
        // below.
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 20000;
        while (Game.state() != 3 && System.currentTimeMillis() < end) {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != Game.state()) {
                seen.add(Game.state());
            }
            Thread.sleep(2);
        }
        seen.add(Game.state());
        assertEquals(Arrays.asList(0, 1, 3), seen);
        assertEquals("/copyright.png", Game.get(ClipDrawer.class, "lastMapName"));
        assertNotNull("the logo screens load", Game.get(ClipDrawer.class, "map"));
        Object music = Game.get(MusicPlayer.class, "instance");
        assertEquals("the logo jingle was started", "/logo.mid", ((MusicPlayer) music).fileName);
    }

    @Test
    public void job02MainMenuMovesWrapsAndOpens() throws Exception {
        OptionPicker menu = (OptionPicker) Game.get(Game.canvas, "mainMenu");
        assertEquals(0, menu.selected);
        // Keys -2 and 56 both move down, from 0 to 2; -1 and 50 both move up.
        Game.press(-2);
        Game.press(56);
        assertEquals(2, menu.selected);
        Game.press(-1);
        Game.press(50);
        // The third step up passes entry 0 and wraps to entry 4, the last.
        Game.press(-1);
        assertEquals("up from start wraps to exit", 4, menu.selected);
        Game.press(-2);
        assertEquals("down from exit wraps to start", 0, menu.selected);
        Game.press(-2);
        // 53 opens entry 1, the settings in state 6, and -5 there returns to the menu.
        Game.press(53);
        Game.awaitState(6);
        Game.press(-5);
        Game.awaitState(3);
    }

    @Test
    public void job03SettingsSwitchSound() throws Exception {
        Game.open(1, -6);
        Game.awaitState(6);
        assertEquals(0, OptionsScreen.optionIndex[0]);
        // Keys -4, 52 and 54 each flip the sound option between 0 and 1, leaving it at 1 for the
        // save that job06 checks.
        Game.press(-4);
        assertEquals(1, OptionsScreen.optionIndex[0]);
        Game.press(52);
        assertEquals(0, OptionsScreen.optionIndex[0]);
        Game.press(54);
        assertEquals(1, OptionsScreen.optionIndex[0]);
        Game.press(-7);
        Game.awaitState(3);
    }

    @Test
    public void job04RankingShowsSeededEntry() throws Exception {
        Game.open(2, -5);
        Game.awaitState(7);
        int[] scores = (int[]) Game.get(HighScores.class, "scores");
        int[][] initials = (int[][]) Game.get(HighScores.class, "initials");
        // The table starts with one seeded row of 1000 points; empty rows score 0 and hold -1 for
        // every initial.
        assertArrayEquals(new int[] {1000, 0, 0, 0, 0}, scores);
        assertArrayEquals(new int[] {4, 17, 3, 14}, initials[0]);
        assertArrayEquals(new int[] {-1, -1, -1, -1}, initials[1]);
        Game.press(53);
        Game.awaitState(3);
    }

    @Test
    public void job05HelpPages() throws Exception {
        Game.open(3, -5);
        Game.awaitState(8);
        Game.awaitTextScreen("the help screen");
        assertEquals(0, ScrollMenu.page);
        // -2 and 56 each turn a page forward, 50 turns back, and -1 at page 0 does not wrap.
        Game.press(-2);
        Game.press(56);
        assertEquals(2, ScrollMenu.page);
        Game.press(50);
        assertEquals(1, ScrollMenu.page);
        Game.press(-1);
        Game.press(-1);
        Thread.sleep(100);
        assertEquals("the page stops at the first", 0, ScrollMenu.page);
        Game.press(-6);
        Game.awaitState(3);
    }

    @Test
    public void job06ExitSavesAndEnds() throws Exception {
        Game.open(4, -5);
        Game.waitUntil("the game thread ends", 10000, () -> Game.canvas.gameThread == null);

        // Record 1 of the options store starts with the sound option that job03 set.
        RecordStore options = RecordStore.openRecordStore(GameConfig.optionsStoreName, false);
        byte[] saved = options.getRecord(1);
        options.closeRecordStore();
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(saved)).readInt());

        RecordStore ranking = RecordStore.openRecordStore(GameConfig.rankingStoreName, false);
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(ranking.getRecord(1)));
        ranking.closeRecordStore();
        int[] first = {table.readInt(), table.readInt(), table.readInt(), table.readInt(), table.readInt()};
        // The seeded row is stored as four initials followed by its score.
        assertArrayEquals(new int[] {4, 17, 3, 14, 1000}, first);

        // Zeroing the static first means the 1 seen afterwards can only come from the store the
        // constructor reads.
        OptionsScreen.optionIndex[0] = 0;
        new OptionsScreen();
        assertEquals("the setting is read back at the next start", 1, OptionsScreen.optionIndex[0]);
    }
}
