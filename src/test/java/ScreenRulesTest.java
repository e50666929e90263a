/*
 * Checks game rules that need a started host screen: help paging, credit scrolling, map-entry
 * decoding, energy-driven fish levels and extra lives. The host is started once for the whole
 * class. Tests drive ScrollMenu and GameCanvas through their static fields, and Game reads and
 * writes private members by name. That static state carries over between tests, so each test sets
 * every value it later asserts on.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rules that need the host's screen: paging, the map format, energy and extra lives. */
public class ScreenRulesTest {

    @BeforeClass
    public static void host() throws Exception {
        Game.start();
        // The tests draw with the host's graphics and use its canvas, so they wait until the host
        // reaches this state first.
        Game.awaitState(3);
    }

    @Test
    public void helpPagesClampAndCreditsStopAtTheirEnd() {
        Graphics g = Game.graphics();
        ScrollMenu help = new ScrollMenu(GameConfig.screenWidth, GameConfig.screenHeight);
        help.setItems(GameConfig.infoLines);
        // Going back from the first page must leave the page at 0.
        ScrollMenu.prevPage();
        help.draw(g);
        assertEquals(0, ScrollMenu.page);
        // Eight forward steps overshoot six pages, so the draw must clamp the page to the last
        // one, index 5.
        for (int i = 0; i < 8; i++) {
            ScrollMenu.nextPage();
        }
        help.draw(g);
        assertEquals("60 lines at 10 a page", 5, ScrollMenu.page);
        assertEquals(5, ScrollMenu.scrollIndex);

        ScrollMenu credits = new ScrollMenu(GameConfig.screenWidth, GameConfig.screenHeight);
        credits.setItems(GameConfig.creditLines);
        // The 2000-frame cap keeps a credit roll that never ends from hanging the test.
        for (int i = 0; i < 2000 && !ScrollMenu.atEnd; i++) {
            credits.animate(g, 200);
        }
        assertTrue(ScrollMenu.atEnd);
        // The roll stops when the top line is seven lines short of the end.
        assertEquals(GameConfig.creditLines.length - 7, ScrollMenu.page);
    }

    @Test
    public void mapEntriesMoveToTheNextBlockOnTheHighBit() throws Exception {
        GameCanvas canvas = Game.canvas;
        // The third byte, 31 with the high bit set, must raise the wrap count to 1 and be read as
        // type 31. The next entry (20, 100, 17) keeps that count. The third read finds the stream
        // empty.
        canvas.mapStream = new ByteArrayInputStream(new byte[] {10, 90, (byte) (31 | 0x80), 20, 100, 17});
        Game.set(canvas, "mapWrapCount", 0);
        Game.call(canvas, "readMapEntry");
        assertArrayEquals(new int[] {10, 90, 31, 1}, mapEntry(canvas));
        Game.call(canvas, "readMapEntry");
        assertArrayEquals(new int[] {20, 100, 17, 1}, mapEntry(canvas));
        Game.call(canvas, "readMapEntry");
        assertEquals("the end of the file ends the level", -1, Game.get(canvas, "mapRow"));
    }

    /**
     * Packs offset, row, type and wrap count in that order so one array comparison checks a whole
     * entry.
     */
    private static int[] mapEntry(GameCanvas canvas) throws Exception {
        return new int[] {(Integer) Game.get(canvas, "mapOffset"), (Integer) Game.get(canvas, "mapRow"),
            (Integer) Game.get(canvas, "mapEntryType"), (Integer) Game.get(canvas, "mapWrapCount")};
    }

    @Test
    public void energyGrowsAndShrinksTheFish() throws Exception {
        Graphics g = Game.graphics();
        Fish fish = new Fish(-1);
        fish.setLevel(1);
        Game.set(GameCanvas.class, "player", fish);
        Game.set(GameCanvas.class, "energy", 20);
        // Energy 20 + 5 = 25 lifts level 1 to 2. The next heal, 25 + 30, is capped at 50 and gives
        // level 3. Damage of 9 leaves 41, still level 3. One more leaves 40 and demotes to 2. Then
        // 40 more empties the energy, so the fish is dying.
        GameCanvas.heal(g, 5);
        assertEquals(2, fish.level);
        assertEquals(32, fish.bonesLeft);
        GameCanvas.heal(g, 30);
        assertEquals(3, fish.level);
        assertEquals("energy is capped", 50, Game.get(GameCanvas.class, "energy"));
        GameCanvas.takeDamage(g, 9);
        assertEquals(3, fish.level);
        GameCanvas.takeDamage(g, 1);
        assertEquals("10 below the level's threshold", 2, fish.level);
        GameCanvas.takeDamage(g, 40);
        assertTrue(fish.dying);
    }

    @Test
    public void lastScoreThresholdGivesTheLastExtraLife() throws Exception {
        Fish fish = new Fish(-1);
        fish.setLevel(3);
        Game.set(GameCanvas.class, "player", fish);
        // The index is at the last threshold and the score sits just below it. So the first heal
        // must add a life, and the second must not add another.
        Game.set(GameCanvas.class, "bonusLifeIndex", 7);
        Game.set(GameCanvas.class, "bonusLivesRemain", true);
        Game.counter("scoreCounter").setValue(29490);
        Game.counter("livesCounter").setValue(3);
        GameCanvas.heal(Game.graphics(), 2);
        assertEquals(4, Game.lives());
        GameCanvas.heal(Game.graphics(), 2);
        assertEquals("no extra lives after the last threshold", 4, Game.lives());
    }
}
