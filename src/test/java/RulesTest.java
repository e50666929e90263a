/*
 * Checks the game's rule classes directly, with no emulator running: box overlap, the name-entry
 * grid, the ranking table, the counting digits, the panel's command queue, and the collision
 * outcomes of enemies and bonus objects. Game.get is used only to read private fields.
 * GridCursor.slots and the HighScores tables are static, so their values carry over between tests
 * in one JVM.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the jobs rest on, tested on the game's own classes without a running game. */
public class RulesTest {

    @Test
    public void boxesHitOnlyWithPositiveOverlap() {
        Box a = new Box(10, 10, 10, 10);
        // a covers 10 to 19 on both axes, so a box starting at 19 shares one pixel, one starting
        // at x 20 only touches, and a zero width or height never hits.
        assertTrue(Box.intersects(a, new Box(19, 19, 5, 5)));
        assertFalse("touching edges", Box.intersects(a, new Box(20, 10, 5, 5)));
        assertFalse("a cleared box", Box.intersects(a, new Box(0, 0, 0, 0)));
        assertFalse("a flat box inside", Box.intersects(a, new Box(12, 12, 4, 0)));
    }

    @Test
    public void gridCursorWrapsAndReplacesTheLastPick() {
        // Rows are seven cells wide, and up from 0 wraps to 21, the start of the row that ends at
        // the end cell 27.
        GridCursor grid = new GridCursor();
        grid.moveLeft();
        assertEquals("rows are seven cells wide", 6, grid.cursor);
        grid.moveRight();
        assertEquals(0, grid.cursor);
        grid.moveUp();
        assertEquals(21, grid.cursor);
        grid.moveDown();
        assertEquals(0, grid.cursor);
        // select returns 0 for each of the four picks; the fourth moves the cursor to the end
        // cell, and a fifth pick overwrites the last slot.
        for (int cell : new int[] {1, 2, 3, 4}) {
            grid.cursor = cell;
            assertEquals(0, grid.select());
        }
        assertEquals("the fourth pick moves to the end cell", 27, grid.cursor);
        grid.cursor = 9;
        grid.select();
        assertArrayEquals(new int[] {1, 2, 3, 9}, GridCursor.slots);
    }

    private static DigitCounter score(int value) {
        DigitCounter counter = new DigitCounter(20, 0, 0, 0, 99999, 0, 0);
        counter.setValue(value);
        return counter;
    }

    @Test
    public void rankingInsertsInOrderAndDropsTheFifth() throws Exception {
        HighScores table = new HighScores();
        // The table already holds the seeded 1000, so after these four it reads 3000, 1000, 800,
        // 800, 500, and the 900 later pushes 500 off.
        for (int value : new int[] {500, 3000, 800, 800}) {
            assertTrue(table.addScore(score(value)));
        }
        for (int cell : new int[] {5, 6, 7, 8}) {
            table.cursor = cell;
            table.select();
        }
        table.addScore(score(900));
        // onFull after the 900 puts the picks 5, 6, 7, 8 into row 2, the 900's row, and empties
        // the slots, so the next pick lands in slot 0.
        table.onFull();
        table.cursor = 3;
        table.select();
        assertArrayEquals("the next entry starts empty", new int[] {3, -1, -1, -1}, GridCursor.slots);
        int[] scores = (int[]) Game.get(HighScores.class, "scores");
        assertArrayEquals(new int[] {3000, 1000, 900, 800, 800}, scores);
        assertArrayEquals(new int[] {5, 6, 7, 8}, ((int[][]) Game.get(HighScores.class, "initials"))[2]);
        assertFalse("a tie with the last stays off the board", table.addScore(score(800)));
        // qualifies is true only above the top score of 3000, and only the first time.
        assertFalse("only above the top score", table.qualifies(score(2999)));
        assertTrue(table.qualifies(score(3001)));
        assertFalse("the notice shows once", table.qualifies(score(5000)));
    }

    @Test
    public void digitCounterClampsAndCountsToItsTarget() {
        DigitCounter counter = new DigitCounter(20, 0, 0, 0, 99, 0, 0);
        // addValue returns true when it clamps: 150 stops at 99, the step to 90 stays in range and
        // returns false, and -100 from 90 stops at 0.
        assertTrue(counter.addValue(150));
        assertEquals(99, counter.getValue());
        assertFalse(counter.addValue(-9));
        assertTrue(counter.addValue(-100));
        assertEquals(0, counter.getValue());

        // From 100 to 130 in steps of 12: 112, 124, then 130 instead of 136; update returns true
        // only on the call after the target is reached.
        counter.setRange(100, 130, 12);
        assertFalse(counter.update(20, 0));
        assertFalse(counter.update(20, 0));
        assertFalse(counter.update(20, 0));
        assertEquals("the last step stops at the target", 130, counter.getValue());
        assertTrue(counter.update(20, 0));

        // A negative step starts at 2 and counts down to 0.
        counter.setRange(0, 2, -1);
        assertEquals(2, counter.getValue());
        counter.update(20, 0);
        counter.update(20, 0);
        assertEquals(0, counter.getValue());
        assertTrue(counter.update(20, 0));
    }

    @Test
    public void panelCommandsAndSteps() throws Exception {
        AnimatedPanel panel = new AnimatedPanel(20, 88, 108, 6, 6, 0);
        panel.reset();
        // Each command becomes a string: a type digit, numbers right-aligned in three characters,
        // a colour written out in full and text last; this rect becomes 1 followed by "  5", "
        // -7", "100", "  0", " 57", " 16".
        panel.queueRect(5, -7, 100, 0, 57, 16);
        panel.queueText(104, 88, "30", 16777215);
        panel.queuePause(40);
        String[] commands = (String[]) Game.get(panel, "commands");
        assertEquals("1  5 -7100  0 57 16", commands[0]);
        assertEquals("2104 8816777215" + "30", commands[1]);
        assertEquals("340", commands[2]);
        panel.stop();

        // While stopped, the panel grows in one step and then runs its queue to step 2, where it
        // holds and leaves dirty false.
        assertFalse(panel.runStep(20, 3, 3));
        assertEquals("grown in one step", 0, panel.currentStep);
        for (int i = 0; i < 10; i++) {
            panel.runStep(20, 3, 3);
        }
        assertEquals("held while stopped", 2, panel.currentStep);
        assertFalse(panel.dirty);
        panel.start();
        int steps = 1;
        // steps counts the call that returns true: 2 steps, 100 steps of 20 for the two seconds,
        // and one shrink step, 103 calls in all.
        while (!panel.runStep(20, 3, 3)) {
            steps++;
        }
        assertEquals("two seconds of wait, then one shrink step", 2 + 100 + 1, steps);
    }

    private static Fish fish(int level) {
        // The fish sits at 50, 100 in every case, so the enemies, bones and shot boxes below are
        // placed just over or beside that point.
        Fish fish = new Fish(-1);
        fish.setPosition(50, 100);
        fish.setLevel(level);
        return fish;
    }

    private static Fighter enemy(int type, int x, int y) {
        Fighter enemy = new Fighter(-1, 0);
        enemy.setPosition(x, y);
        enemy.setType(type, 0);
        return enemy;
    }

    @Test
    public void enemyCollisionOutcomes() {
        Turret[] none = {new Turret(0), new Turret(0)};
        assertEquals("a larger fish crushes it from above", 2, enemy(31, 55, 100).collideWith(fish(2), none));
        assertEquals("a mine hurts", 7, enemy(45, 52, 102).collideWith(fish(3), none));

        Fish fish = fish(1);
        Fighter target = enemy(1, 120, 100);
        // The bone at 121, 102 lies inside the enemy at 120, 100; the kill returns 8 and sets the
        // enemy's type to -1.
        fish.bones[0] = new Ball(121, 102);
        assertEquals("a bone kills a small fish", 8, target.collideWith(fish, none));
        assertEquals(-1, target.type);

        Fighter boss = enemy(36, 120, 100);
        // With two points of health, the first bone returns 1 and the second 6, and the boss keeps
        // type 36.
        boss.health = 2;
        fish.bones[1] = new Ball(125, 105);
        assertEquals(1, boss.collideWith(fish, none));
        fish.bones[2] = new Ball(125, 105);
        assertEquals("a boss out of health is not reset", 6, boss.collideWith(fish, none));
        assertEquals(36, boss.type);

        Fighter shooter = enemy(0, 120, 100);
        // The enemy's own bone at 52, 103 overlaps the fish and returns 4; against the shield it
        // returns 0 and mode falls to 0.
        shooter.bones[3] = new Ball(52, 103);
        assertEquals("its shot hurts the fish", 4, shooter.collideWith(fish(1), none));
        Fish shielded = fish(1);
        shielded.setMode(2);
        shooter.bones[4] = new Ball(52, 103);
        assertEquals(0, shooter.collideWith(shielded, none));
        assertEquals("the shield is used up", 0, shielded.mode);
    }

    @Test
    public void bonusObjectCollisionOutcomes() {
        Turret ship = new Turret(0);
        ship.setType(100, 0, 120, 0);
        ship.boxes[0].setBounds(52, 102, 7, 7);
        Turret hook = new Turret(0);
        hook.setType(102, 0, 0, 0);
        hook.boxes[0].setBounds(52, 102, 7, 7);
        Turret[] ships = {ship, new Turret(0)};

        Fish fish = fish(1);
        // The zero-size box passed in meets nothing, so the result comes from the ship's shot: -1
        // with motionState 8, and the shot's width zeroed so Box.intersects never matches it
        // again.
        assertEquals(-1, fish.checkCollision(new Box(0, 0, 0, 0), ships));
        assertEquals("the shot is used up", 0, ship.boxes[0].width);
        assertEquals(8, fish.motionState);

        Fish shielded = fish(1);
        shielded.setMode(2);
        Turret[] hooks = {hook, new Turret(0)};
        // A hook returns -3 on both calls, shield or not, because nothing is used up.
        assertEquals("the shield does not stop a hook", -3, shielded.checkCollision(new Box(0, 0, 0, 0), hooks));
        assertEquals(-3, shielded.checkCollision(new Box(0, 0, 0, 0), hooks));
        // The 45, 95, 31, 28 box covers the fish at 50, 100, giving 2.
        assertEquals("a chest", 2, fish(1).checkCollision(new Box(45, 95, 31, 28), hooks));

        Fighter enemy = enemy(1, 50, 100);
        Turret bomb = new Turret(0);
        bomb.setType(104, 0, 100, 0);
        // The bomb's second box over the enemy at 50, 100 returns -6 and is cleared to width 0.
        bomb.boxes[1].setBounds(52, 102, 13, 5);
        assertEquals("a bomb shot knocks out an enemy", -6, enemy.collideWith(fish(1), new Turret[] {bomb}));
        assertEquals(0, bomb.boxes[1].width);
    }
}
