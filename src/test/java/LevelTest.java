/*
 * Plays one game through a boss, a level end and the credits, then starts a second game that ends
 * on no score. The tests run in name order on the canvas Game.start boots, so each begins where
 * the previous one stopped: job15 waits on the level job14 fought in, job18 forces that level to
 * end as the last, and the final test leaves job18's ranking screen for the main menu.
 */
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 14, 15 and 18: boss, level end and credits, in one game; then a game over on 0 points. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    private static boolean paused() throws Exception {
        return (Boolean) Game.get(Game.canvas, "paused");
    }

    @Test
    public void job14BossStopsScrollingUntilKilled() throws Exception {
        Game.start();
        Game.newGame();
        // A one-entry map whose last byte is 36, the type the test then looks for as the boss.
        Game.canvas.mapStream = new ByteArrayInputStream(new byte[] {0, 100, 36});
        Game.waitUntil("the boss arrives", 10000,
            () -> paused() && Arrays.stream(Game.enemies()).anyMatch(enemy -> enemy.type == 36));
        Fighter boss = null;
        for (Fighter enemy : Game.enemies()) {
            if (enemy.type == 36) {
                boss = enemy;
            } else {
                // Clearing the other slots means any type 1 or 31 fish found below must have been
                // sent while the boss is present.
                enemy.reset();
            }
        }
        assertNotNull(boss);
        assertEquals(true, Game.get(Game.canvas, "bossMode"));
        MusicPlayer music = (MusicPlayer) Game.get(MusicPlayer.class, "instance");
        Game.waitUntil("the boss music", 3000, () -> "/boss.mid".equals(music.fileName));
        // The scroll position is taken once the boss has arrived, and it must be unchanged after a
        // small fish has come, so enemies keep spawning while the map stands still.
        int scroll = GameCanvas.scrollPos;
        Game.waitUntil("small fish keep coming", 10000, () -> {
            for (Fighter enemy : Game.enemies()) {
                if (enemy.type == 1 || enemy.type == 31) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("scrolling stops", scroll, GameCanvas.scrollPos);

        Fighter target = boss;
        // With health 1, one bone finishes the boss; a bone is put 10 pixels inside it on every
        // poll until the canvas reports hasLockTarget.
        target.health = 1;
        Game.waitUntil("a bone kills the boss", 10000, () -> {
            Game.player().bones[0] = new Ball(target.posX + 10, target.posY + 10);
            return (Boolean) Game.get(Game.canvas, "hasLockTarget");
        });
        Game.waitUntil("the explosion ends and scrolling resumes", 10000, () -> !paused());
        assertEquals(5, Game.get(Game.canvas, "lockCount"));
    }

    @Test
    public void job15LevelEndTalliesAndLoadsNextMap() throws Exception {
        Game.waitUntil("the level ends", 10000, () -> Game.subState() == 5);
        AnimatedPanel panel = (AnimatedPanel) Game.get(Game.canvas, "tallyPanel");
        Game.waitUntil("the tally panel opens", 5000, () -> panel.currentStep >= 0);
        // The bonus is 12 points per bone left and per kill: 3 bones and 2 kills give (3 + 2) * 12
        // = 60, which must equal the counter's distance from start to target.
        int bonus = (Game.player().bonesLeft + (Integer) Game.get(GameCanvas.class, "kills")) * 12;
        DigitCounter tally = (DigitCounter) Game.get(Game.canvas, "scoreTally");
        assertEquals(bonus, tally.targetValue - tally.startValue);
        Game.awaitPlay();
        assertEquals(1, Game.get(GameCanvas.class, "mapId"));
        // After the next map loads, the score equals the tally's target, so the counting had
        // finished.
        assertEquals(tally.targetValue, Game.score());
    }

    @Test
    public void job18CreditsAfterLastMapThenNameEntry() throws Exception {
        // mapId 7 and mapRow -1 make the running level end as the last one, which leads to the
        // credits in state 13 instead of another map.
        Game.set(GameCanvas.class, "mapId", 7);
        Game.set(Game.canvas, "mapRow", -1);
        Game.awaitState(13);
        ScrollMenu credits = Game.awaitTextScreen("the credits screen");
        int first = credits.offsetY;
        Game.waitUntil("the credits roll", 10000, () -> credits.offsetY < first);
        // A key during the roll ends the credits and sets ScrollMenu.atEnd; name entry in state 12
        // follows, and -7 there finishes it and opens the ranking.
        Game.press(-5);
        assertTrue(ScrollMenu.atEnd);
        Game.awaitState(12);
        int score = Game.score();
        Game.press(-7);
        Game.awaitState(7);
        int rank = (Integer) Game.get(HighScores.class, "lastRank");
        // lastRank is the row the new score went into, so that row must hold the score the game
        // showed.
        assertEquals(score, ((int[]) Game.get(HighScores.class, "scores"))[rank]);
    }

    @Test
    public void lastGameOverWithoutRankingScoreGoesToMenu() throws Exception {
        // -5 leaves the ranking; open inside newGame then waits for the main menu.
        Game.press(-5);
        Game.newGame();
        Game.quietMap();
        // With 0 points the game over skips name entry and returns straight to the main menu in
        // state 3.
        assertEquals(0, Game.score());
        Game.counter("livesCounter").setValue(1);
        Game.killFish();
        Game.waitUntil("the game-over animation", 10000, () -> Game.subState() == 7);
        Game.awaitState(3);
    }
}
