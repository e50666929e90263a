/*
 * Follows one game through its lives: the pause-menu code toggling endless lives, deaths with and
 * without it, an extra life at 2500 points, then the last death, name entry and the ranking row
 * saved at exit. The tests run in name order on the shared canvas, so job16 and job17 depend on
 * the game job10 left running.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 10, 16 and 17: lives, game over and name entry, in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifeTest {

    /**
     * Opens the pause menu with -6, types key codes 51, 55, 51, 54 and resumes; each call flips
     * cheatMode, so the first call turns it on and the second turns it off.
     */
    private static void pauseCode() throws Exception {
        Game.press(-6);
        Game.awaitState(10);
        for (int key : new int[] {51, 55, 51, 54}) {
            Game.press(key);
        }
        Game.press(-5);
        Game.awaitPlay();
    }

    private static void awaitRespawn() throws Exception {
        // The fish is back once energy reads 10 again and it is no longer dying.
        Game.waitUntil("the fish comes back", 10000,
            () -> (Integer) Game.get(GameCanvas.class, "energy") == 10 && !Game.player().dying);
    }

    @Test
    public void job10LivesExtraLifeRecordAndCheat() throws Exception {
        Game.start();
        Game.newGame();
        Game.quietMap();
        assertEquals(3, Game.lives());

        pauseCode();
        assertTrue("3-7-3-6 turns endless lives on", GameCanvas.cheatMode);
        Game.killFish();
        awaitRespawn();
        // With cheatMode on, a death leaves the count at 3.
        assertEquals(3, Game.lives());

        pauseCode();
        assertFalse(GameCanvas.cheatMode);
        Game.killFish();
        awaitRespawn();
        assertEquals("a death costs a life", 2, Game.lives());

        Object ranking = Game.get(GameCanvas.class, "highScores");
        assertEquals(false, Game.get(ranking, "qualified"));
        // 2490 plus a small fish, worth at least 20 points, crosses 2500 and raises lives from 2
        // back to 3.
        Game.counter("scoreCounter").setValue(2490);
        Game.awaitFishVulnerable();
        Game.pushOntoFish(Game.spawn(1, Game.player().posY), () -> Game.score() >= 2500);
        Game.waitUntil("an extra life at 2500", 3000, () -> Game.lives() == 3);
        assertEquals("passing the top score shows the new-record notice", true, Game.get(ranking, "qualified"));
    }

    @Test
    public void job16GameOverLeadsToNameEntry() throws Exception {
        // With one life left this death empties the counter, and the game-over animation in
        // sub-state 7 leads to name entry in state 12.
        Game.counter("livesCounter").setValue(1);
        Game.killFish();
        Game.waitUntil("the game-over animation", 10000, () -> Game.subState() == 7);
        Game.awaitState(12);
        assertEquals(0, Game.lives());
    }

    @Test
    public void job17NameEntryPicksDeletesAndFinishes() throws Exception {
        HighScores grid = (HighScores) Game.get(GameCanvas.class, "highScores");
        assertEquals(0, grid.cursor);
        // -5 picks cell 0, 53 adds a second pick, then the cursor moves to cell 26; -5 there
        // removes the last pick, leaving only 0 in the slots.
        for (int key : new int[] {-5, 53, -1, -3, -3}) {
            Game.press(key);
        }
        assertEquals(26, grid.cursor);
        Game.press(-5);
        assertArrayEquals("cell 26 deletes the last", new int[] {0, -1, -1, -1}, GridCursor.slots);
        // Left from 26 to 25, pick it, then right twice to the end cell 27; -5 there ends entry
        // with initials 0 and 25 and opens the ranking on row 0.
        for (int key : new int[] {-3, -5, -4, -4}) {
            Game.press(key);
        }
        assertEquals(27, grid.cursor);
        Game.press(-5);
        Game.awaitState(7);
        assertEquals(0, Game.get(HighScores.class, "lastRank"));
        assertArrayEquals(new int[] {0, 25, -1, -1}, ((int[][]) Game.get(HighScores.class, "initials"))[0]);
        int score = Game.score();
        assertEquals(score, ((int[]) Game.get(HighScores.class, "scores"))[0]);

        Game.press(-5);
        // Exit from main menu entry 4 writes the ranking; record 1 starts with the first row, its
        // four initials and then its score, each as an int.
        Game.open(4, -5);
        Game.waitUntil("the game ends", 10000, () -> Game.canvas.gameThread == null);
        RecordStore store = RecordStore.openRecordStore(GameConfig.rankingStoreName, false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        int[] first = {saved.readInt(), saved.readInt(), saved.readInt(), saved.readInt(), saved.readInt()};
        assertArrayEquals("the new row is saved at exit", new int[] {0, 25, -1, -1, score}, first);
    }
}
