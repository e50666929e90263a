/*
 * Plays map 0 of one game in name order, each test starting from the level the previous one left:
 * movement and bones, eating and being hurt, chests and prizes, power-ups, the bonus objects, the
 * pause menu with backgrounding, and turning sound off before returning to the main menu. job07
 * swaps in Game.quietMap once the level scrolls, so the map sends nothing and the tests stage each
 * encounter with Game.spawn and direct position writes.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Jobs 7, 8, 9, 11, 12, 13, 19 and 20, in one game on map 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    private static Object music() throws Exception {
        return Game.get(MusicPlayer.class, "instance");
    }

    @Test
    public void job07NewGameLoadsImagesAndMap0() throws Exception {
        Game.start();
        Game.waitUntil("the logo", 10000, () -> Game.state() == 0);
        // On the logo, -5 goes straight to the menu; press's own wait is enough before the check.
        Game.press(-5);
        assertEquals("any key skips to the menu", 3, Game.state());
        // -5 opens a new game on the title screen, state 15, and 53 goes on through the intro in
        // sub-state 2 into play.
        Game.press(-5);
        Game.awaitState(15);
        Game.press(53);
        Game.waitUntil("the level intro", 10000, () -> Game.state() == 5 && Game.subState() == 2);
        Game.awaitPlay();
        assertNotNull(GameCanvas.turret101Image);
        assertNotNull(GameCanvas.powerUpImages[2]);
        assertEquals(0, Game.get(GameCanvas.class, "mapId"));
        assertNotNull(Game.canvas.mapStream);
        // scrollPos falling below -20 shows the map has moved before quietMap replaces it.
        Game.waitUntil("the map scrolls", 5000, () -> GameCanvas.scrollPos < -20);
        Game.quietMap();
    }

    @Test
    public void job08ArrowsMoveAndOkThrowsBone() throws Exception {
        Game.awaitFishVulnerable();
        Fish fish = Game.player();
        int x = fish.posX;
        // keyPressed is called directly, not through press, so the key stays down until the fish
        // has moved more than 10 pixels.
        Game.canvas.keyPressed(-4);
        Game.waitUntil("the fish moves right", 5000, () -> fish.posX > x + 10);
        Game.canvas.keyReleased(-4);
        int bones = fish.bonesLeft;
        Game.press(-5);
        Game.waitUntil("a bone is thrown", 3000, () -> fish.bonesLeft == bones - 1);
        assertEquals("level on the HUD", 1, Game.counter("levelCounter").getValue());
        assertEquals("lives on the HUD", 3, Game.lives());
        // The second value of each of the first two swim frames in set 0: 0, then 16.
        int[][] swim = ((int[][][]) Game.get(Fish.class, "swimFrames"))[0];
        assertArrayEquals("the swim frames, top row first", new int[] {0, 16}, new int[] {swim[0][1], swim[1][1]});
    }

    @Test
    public void job09EatSmallerFishAndGetHurtByLarger() throws Exception {
        Game.awaitFishVulnerable();
        int kills = (Integer) Game.get(GameCanvas.class, "kills");
        int score = Game.score();
        Fighter small = Game.spawn(1, Game.player().posY);
        // Eating a small type 1 fish raises kills and adds at least 20 points.
        Game.pushOntoFish(small, () -> (Integer) Game.get(GameCanvas.class, "kills") > kills);
        assertTrue("eating scores", Game.score() >= score + 20);

        Game.awaitFishVulnerable();
        Game.set(GameCanvas.class, "energy", 20);
        Fighter large = Game.spawn(31, Game.player().posY);
        Game.pushOntoFish(large, () -> (Integer) Game.get(GameCanvas.class, "energy") < 20);
        // From 20 energy the larger fish's hit leaves 15, so one hit costs 5.
        assertEquals(15, Game.get(GameCanvas.class, "energy"));
    }

    @Test
    public void job11ChestReleasesPrize() throws Exception {
        Fish fish = Game.player();
        // All three power-up timers are cleared, so any non-zero one afterwards came from the
        // prize.
        fish.teethTimer = fish.shieldFlag = fish.shockTimer = 0;
        int score = Game.score();
        MovingSprite chest = (MovingSprite) Game.get(Game.canvas, "chestSprite");
        MovingSprite prize = (MovingSprite) Game.get(Game.canvas, "prizeSprite");
        Game.call(Game.canvas, "spawnChest");
        Game.waitUntil("the chest opens", 10000, () -> {
            fish.posX = chest.posX;
            fish.posY = chest.posY;
            return (Integer) Game.get(Game.canvas, "prizeType") > 0;
        });
        // prizeType is 1 to 4 once the chest opens: 1 to 3 select teethTimer, shieldFlag and
        // shockTimer, and 4 means 500 points; phase 2, for example, must leave shieldFlag at 1.
        int phase = (Integer) Game.get(Game.canvas, "prizeType");
        Game.waitUntil("the prize is taken", 10000, () -> {
            fish.posX = prize.posX;
            fish.posY = prize.posY;
            return fish.teethTimer + fish.shieldFlag + fish.shockTimer > 0 || Game.score() >= score + 500;
        });
        if (phase == 4) {
            assertTrue(Game.score() >= score + 500);
        } else {
            assertEquals(1, new int[] {fish.teethTimer, fish.shieldFlag, fish.shockTimer}[phase - 1]);
        }
    }

    @Test
    public void job12PowerUpsSwitchRunOutAndShield() throws Exception {
        Fish fish = Game.player();
        // With all three power-ups held, 49 selects mode 1, 51 sets weaponType 3, 52 returns to
        // mode 0, and 51 again selects shock before its timer is set two short of
        // GameConfig.shockTicks.
        fish.teethTimer = fish.shieldFlag = fish.shockTimer = 1;
        Game.press(49);
        assertEquals(1, fish.mode);
        Game.press(51);
        assertEquals(3, GameCanvas.weaponType);
        Game.press(52);
        assertEquals(0, fish.mode);
        Game.press(51);
        fish.shockTimer = GameConfig.shockTicks - 2;
        Game.waitUntil("shock runs out", 5000, () -> fish.mode == 0 && GameCanvas.weaponType == 0);

        Game.awaitFishVulnerable();
        // 50 raises the shield, mode 2; the larger fish's hit then drops mode to 0 and spends the
        // shield instead of energy.
        Game.press(50);
        assertEquals(2, fish.mode);
        Game.set(GameCanvas.class, "energy", 20);
        Fighter large = Game.spawn(31, fish.posY);
        Game.pushOntoFish(large, () -> fish.mode == 0);
        assertEquals("the shield is used up", 0, fish.shieldFlag);
        assertEquals("the shield absorbed the hit", 20, Game.get(GameCanvas.class, "energy"));
    }

    @Test
    public void job13BonusObjectCrossesAndDropsShots() throws Exception {
        Game.call(Game.canvas, "spawnBonus", 104);
        // spawnBonus fills one of the two bonus slots, so the test takes whichever slot holds type
        // 104.
        Turret bomb = Game.canvas.bonuses[0].type == 104 ? Game.canvas.bonuses[0] : Game.canvas.bonuses[1];
        assertTrue(bomb.loaded);
        int x = bomb.posX;
        // A dropped shot is boxes[0] with a positive width, and the bomb must have moved right
        // from its start.
        Game.waitUntil("it drops a shot", 10000, () -> bomb.boxes[0].width > 0 && bomb.posX > x);
        Game.awaitFishVulnerable();
        Game.set(GameCanvas.class, "energy", 30);
        Game.waitUntil("the shot hurts the fish", 10000, () -> {
            Fish fish = Game.player();
            // The fish is moved onto the shot's box on every poll until energy falls below 30.
            fish.posX = bomb.boxes[0].x;
            fish.posY = bomb.boxes[0].y;
            return (Integer) Game.get(GameCanvas.class, "energy") < 30;
        });

        Game.call(Game.canvas, "spawnBonus", 102);
        Turret ship = Game.canvas.bonuses[0].type == 102 ? Game.canvas.bonuses[0] : Game.canvas.bonuses[1];
        Game.waitUntil("it lowers its shot", 10000, () -> {
            // posX is held at 44 or less until the object fires; state 3 then means its shot has
            // come back, leaving shots[0].posX at 0.
            ship.posX = Math.min(ship.posX, 44);
            return ship.fired;
        });
        Game.waitUntil("the shot comes back", 15000, () -> ship.state == 3);
        assertEquals("the shot is idle again", 0, ship.shots[0].posX);
        Game.waitUntil("it leaves and frees its slot", 10000, () -> {
            // Pushing posX to -79 or less on every poll sends it away until loaded turns false and
            // its slot is free.
            ship.posX = Math.min(ship.posX, -79);
            return !ship.loaded;
        });
    }

    @Test
    public void job19PauseMenuAndBackground() throws Exception {
        // -6 opens the pause menu; entry 1 opens state 11 and -5 comes back, then 50 moves up to
        // entry 0 and -5 resumes.
        Game.press(-6);
        Game.awaitState(10);
        MenuPanel menu = (MenuPanel) Game.get(Game.canvas, "optionMenu");
        Game.press(-2);
        Game.press(-5);
        Game.awaitState(11);
        Game.press(-5);
        Game.awaitState(10);
        Game.press(50);
        assertEquals(0, menu.selected);
        Game.press(-5);
        Game.awaitPlay();

        // hideNotify must land the game in the pause menu with soundDirty cleared and the music
        // stopped; resuming then restarts /bmusic.mid.
        Game.canvas.hideNotify();
        Game.waitUntil("the pause menu is drawn", 3000, () -> Game.state() == 10
            && !(Boolean) Game.get(GameCanvas.class, "soundDirty"));
        Game.waitUntil("the music stops", 3000, () -> ((MusicPlayer) music()).fileName == null);
        Game.press(-5);
        Game.awaitPlay();
        Game.waitUntil("the music restarts", 3000, () -> "/bmusic.mid".equals(((MusicPlayer) music()).fileName));
    }

    @Test
    public void job20SoundOffStartsNoMusic() throws Exception {
        // -7 also opens the pause menu; entry 2 toggles sound, setting option 1 and changing that
        // entry's label.
        Game.press(-7);
        Game.awaitState(10);
        MenuPanel menu = (MenuPanel) Game.get(Game.canvas, "optionMenu");
        Game.press(-2);
        Game.press(56);
        assertEquals(2, menu.selected);
        Game.press(-5);
        assertEquals(1, OptionsScreen.optionIndex[0]);
        assertEquals("\u58f0\u97f3:\u5173\u95ed", menu.labels[2]);
        // Two steps up reach entry 0, which resumes; 300 ms later no music may have started.
        Game.press(-1);
        Game.press(-1);
        Game.press(-5);
        Game.awaitPlay();
        Thread.sleep(300);
        assertNull("no music with sound off", ((MusicPlayer) music()).fileName);

        // Three steps down reach entry 3, which leaves the game for the main menu.
        Game.press(-7);
        Game.awaitState(10);
        Game.press(-2);
        Game.press(-2);
        Game.press(-2);
        Game.press(-5);
        Game.awaitState(3);
    }
}
