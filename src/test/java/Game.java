/*
 * Boots the game once in an emulator host and gives every test class the same running canvas to
 * drive. start launches the MIDlet and caches its canvas. press hands a key pair to the host's
 * event thread and waits until the game has consumed it. waitUntil polls any condition against a
 * deadline and fails the test when time runs out. The reflective get, set and call reach private
 * and static members, and the remaining helpers build on them to read game state, spawn enemies
 * and stage deaths.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

/**
 * Runs GameMIDlet in MicroEmulator's headless host, once per test JVM, and drives its canvas as
 * a player does: key presses, then bounded polls for what the game shows.
 */
public class Game {
    /**
     * Lets a condition throw checked exceptions, so lambdas can use the reflective getters without
     * wrapping them.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Static, so every test class in the same JVM shares one game; it is null until start has run.
     */
    public static GameCanvas canvas;

    public static GameCanvas start() throws Exception {
        if (canvas == null) {
            // Runs only on the first call; the arguments keep the record stores in memory, so
            // saved data lives only as long as this JVM.
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            // The condition also requires GameMIDlet.display, which press and open depend on
            // later.
            waitUntil("the game canvas is shown", 30000,
                () -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) GameMIDlet.display.getCurrent();
        }
        return canvas;
    }

    public static void waitUntil(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the clock, so one that already holds returns at once;
        // otherwise it is polled every 5 ms, and fail throws an AssertionError once the deadline
        // has passed.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            Thread.sleep(5);
        }
    }

    /**
     * Presses and releases a key on the host's event thread, between two paints as the phone
     * delivers keys, then waits until the game has taken it.
     */
    public static void press(int key) throws Exception {
        CountDownLatch delivered = new CountDownLatch(1);
        GameMIDlet.display.callSerially(() -> {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            delivered.countDown();
        });
        // The latch wait is capped at 3 seconds and its result is ignored, so a stalled event
        // thread only slows the test; the pendingKey poll below is what follows the game.
        delivered.await(3, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 3000;
        // pendingKey is static on GameCanvas; the loop waits up to 3 seconds for it to read 999
        // and, unlike waitUntil, does not fail when that time runs out.
        while (((Integer) get(GameCanvas.class, "pendingKey")) != 999 && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        // A further 60 ms gives the game loop time to act on the key before the caller asserts on
        // its effect.
        Thread.sleep(60);
    }

    public static int state() throws Exception {
        return (Integer) get(canvas, "gameState");
    }

    public static int subState() throws Exception {
        return (Integer) get(canvas, "subState");
    }

    public static void awaitState(int state) throws Exception {
        waitUntil("game state " + state, 20000, () -> state() == state);
    }

    public static void awaitPlay() throws Exception {
        waitUntil("play (state 5, sub-state 4)", 20000, () -> state() == 5 && subState() == 4);
    }

    /** Waits until the state's first frame has built its scrolling screen, and returns it. */
    public static ScrollMenu awaitTextScreen(String what) throws Exception {
        // Polling for a non-null textScreen means callers never receive null.
        waitUntil(what + " is built", 10000, () -> get(canvas, "textScreen") != null);
        return (ScrollMenu) get(canvas, "textScreen");
    }

    /** From the main menu: start, title screen, loading, play. */
    public static void newGame() throws Exception {
        // Entry 0 of the main menu is opened with key -5, state 15 is the title screen, and a
        // second -5 leads through loading into play.
        open(0, -5);
        awaitState(15);
        press(-5);
        awaitPlay();
    }

    /**
     * Hands the running level a map whose entries lie 200 pixels apart and spawn nothing, so that
     * it neither ends nor sends fish while a test sets up its own situation.
     */
    public static void quietMap() {
        // 250 entries of three bytes, 750 bytes in all, every entry identical.
        byte[] map = new byte[3 * 250];
        for (int i = 0; i < map.length; i += 3) {
            map[i] = (byte) 199;
            map[i + 1] = 100;
            map[i + 2] = (byte) (2 | 0x80);
        }
        // The canvas must already exist, so start has to have run first.
        canvas.mapStream = new java.io.ByteArrayInputStream(map);
    }

    /** Moves the main menu to an entry and opens it. */
    public static void open(int entry, int key) throws Exception {
        awaitState(3);
        // Steps down with key -2 until the wanted entry is selected; this loop has no deadline, so
        // entry must be one the menu can select, and wrapping from the last entry back to 0 lets
        // any start position reach it.
        while (((OptionPicker) get(canvas, "mainMenu")).selected != entry) {
            press(-2);
        }
        press(key);
    }

    public static Fish player() throws Exception {
        return (Fish) get(GameCanvas.class, "player");
    }

    public static Fighter[] enemies() throws Exception {
        return (Fighter[]) get(GameCanvas.class, "enemies");
    }

    public static DigitCounter counter(String name) throws Exception {
        return (DigitCounter) get(GameCanvas.class, name);
    }

    public static int score() throws Exception {
        return counter("scoreCounter").getValue();
    }

    public static int lives() throws Exception {
        return counter("livesCounter").getValue();
    }

    /** Puts an enemy of the given type into a free slot, as the map does, and returns it. */
    public static Fighter spawn(int type, int y) throws Exception {
        // The slot array is taken before spawning; the search then runs from the last slot down,
        // so if several enemies share the type, the one in the highest slot is returned.
        Fighter[] enemies = enemies();
        call(canvas, "spawnEnemy", type, y);
        for (int i = enemies.length - 1; i >= 0; i--) {
            if (enemies[i].type == type) {
                return enemies[i];
            }
        }
        // fail always throws, so the return below only satisfies the compiler.
        fail("no free enemy slot for type " + type);
        return null;
    }

    /** Waits until the fish has stopped blinking, so that it can be hurt again. */
    public static void awaitFishVulnerable() throws Exception {
        waitUntil("the fish stops blinking", 10000,
            () -> !player().animating && !player().dying && player().motionState < 6);
    }

    /** Keeps an enemy on the fish until the condition holds. */
    public static void pushOntoFish(Fighter enemy, Condition condition) throws Exception {
        waitUntil("the enemy meets the fish", 10000, () -> {
            Fish fish = player();
            // A killed enemy's type becomes -1, so placement stops once it is gone; until then it
            // is put 4 pixels right and 2 down from the fish on every poll, keeping their boxes
            // overlapping.
            if (enemy.type > -1) {
                enemy.posX = fish.posX + 4;
                enemy.posY = fish.posY + 2;
            }
            return condition.holds();
        });
    }

    /** Leaves the fish one point of energy and sends a larger fish into it. */
    public static void killFish() throws Exception {
        awaitFishVulnerable();
        set(GameCanvas.class, "energy", 1);
        pushOntoFish(spawn(31, player().posY), () -> player().dying || subState() != 4);
    }

    public static Graphics graphics() {
        // Returns a Graphics that draws into a new off-screen image sized like the game screen.
        return Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
    }

    public static Object get(Object target, String name) throws Exception {
        // A Class target means a static field, read with a null receiver.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Takes the first declared method whose name and argument count match, searching from the
        // class upward; argument types are not compared, so among overloads with the same count
        // the pick depends on getDeclaredMethods order.
        for (; type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // Boxed arguments, such as the Integers passed to spawnEnemy, are unboxed by
                    // invoke; exceptions the method throws arrive wrapped in
                    // InvocationTargetException.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Walks up to the superclasses so inherited fields are found; setAccessible opens private
        // ones.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
