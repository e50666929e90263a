/*
 * Runs one horizontally moving enemy whose image, size, frames and firing pattern are picked by a
 * type code from 100 to 104, plus a pool of four shots with matching hit boxes. setType configures
 * and places it. draw is the per-frame entry: it moves or holds the turret by state, moves body to
 * match, spawns and advances shots in drawShots, and clears loaded once a parked turret has no
 * shot in flight. A shot at (0, 0) marks a free pool slot, and most spawn and move steps test posX
 * == 0 for that.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Turret extends MovingSprite {
    public int state = 0;
    public boolean loaded = false;
    public boolean fired = false;

    public int velocityX = 0;
    public int velocityY = 0;

    private int subX = 0;
    private int subY = 0;
    public int type = 0;

    public Box body;
    /**
     * boxes[i] is the hit box of shots[i]; both arrays share indexes.
     */
    public Box[] boxes = new Box[4];

    public int level = 0;
    public MovingSprite[] shots = new MovingSprite[4];

    private int width = 0;
    private int height = 0;
    private int baseY = 0;
    private int shootFlag = 0;
    private int shotWidth = 0;
    private int shotHeight = 0;
    private int phase = 0;
    private int shotTargetY = 0;
    private int shotDirection = 0;

    /**
     * Launch x of each shot; vertical shots pass it to moveToward as their target x so they stay
     * in one column.
     */
    public int[] shotX = new int[4];

    public Image image;

    // animation frames as {x, y, duration}
    private static final int[][][] frameTable = new int[][][] {
        new int[][] {{0, 0, 10}, {0, 30, 10}, {0, 60, 10}},
        new int[][] {{0, 0, 10}, {0, 70, 10}},
        new int[][] {{0, 56, 6}, {0, 78, 6}, {0, 100, 6}, {0, 122, 6}},
        new int[][] {{0, -9, 8}, {0, 36, 8}, {0, 81, 8}},
        new int[][] {{0, 0, 6}, {0, 14, 6}, {0, 28, 6}}
    };

    /**
     * Shot animations, one table per kind; kind and index both equal type - 100 for every handled
     * type.
     */
    private static final int[][][] shotFrames = new int[][][] {
        new int[][] {{35, 0, 6}},
        new int[][] {{70, 0, 10}, {70, 12, 10}},
        new int[][] {{0, 28, 8}, {0, 42, 8}, {0, 0, 15}, {0, 14, 15}, {0, 0, 8}, {0, 42, 8}, {0, 28, 8}},
        new int[][] {{0, 125, 6}},
        new int[][] {{18, 42, 6}}
    };

    public int kind = 0;
    public int index;

    public Turret(int type) {
        this.type = type;
        // width and height are still 0 here, so this box starts with negative size until setType
        // sets its bounds.
        body = new Box(posX + 1, posY + 1, width - 2, height - 2);
        for (int i = 0; i < shots.length; i++) {
            shots[i] = new MovingSprite();
            shots[i].setPosition(0, 0);
            boxes[i] = new Box(0, 0, 0, 0);
        }
        posX = -40;
        posY = -40;
        // setType marks the turret loaded; the next line undoes that for a freshly built turret.
        setType(type, -40, -40, 0);
        loaded = false;
    }

    public void setType(int type, int x, int y, int level) {
        System.out.println("Init JUnjian");
        loaded = true;
        this.level = level;
        try {
            this.type = type;
            baseY = y;
            switch (type) {
                case 100:
                    image = GameCanvas.turret100Image;
                    width = 35;
                    height = 30;
                    index = 0;
                    shotWidth = 7;
                    shotHeight = 19;
                    kind = 0;
                    // Types 100 and 104 keep the caller's y, clamped so the body stays above
                    // mapBottom; types 101 to 103 use fixed rows 14, 52 and 30.
                    if (baseY + height > GameConfig.mapBottom) {
                        baseY = GameConfig.mapBottom - height;
                    }
                    // Types 100 to 103 enter at the right edge in state 3 and drift left; 104
                    // enters left of the screen in state 4 and drifts right.
                    this.setPosition(GameConfig.screenWidth, baseY);
                    setState(3);
                    break;
                case 101:
                    image = GameCanvas.turret101Image;
                    width = 70;
                    height = 70;
                    index = 1;
                    shotWidth = 17;
                    shotHeight = 12;
                    kind = 1;
                    baseY = 14;
                    setState(3);
                    this.setPosition(GameConfig.screenWidth, baseY);
                    break;
                case 102:
                    image = GameCanvas.turret102Image;
                    width = 35;
                    height = 22;
                    index = 2;
                    shotWidth = 25;
                    shotHeight = 14;
                    kind = 2;
                    baseY = 52;
                    setState(3);
                    this.setPosition(GameConfig.screenWidth, baseY);
                    break;
                case 103:
                    image = GameCanvas.turret103Image;
                    width = 64;
                    height = 44;
                    index = 3;
                    shotWidth = 11;
                    shotHeight = 12;
                    kind = 3;
                    baseY = 30;
                    setState(3);
                    this.setPosition(GameConfig.screenWidth, baseY);
                    break;
                case 104:
                    image = GameCanvas.turret104Image;
                    width = 31;
                    height = 14;
                    index = 4;
                    shotWidth = 13;
                    shotHeight = 5;
                    kind = 4;
                    shootFlag = 1;
                    if (baseY + height > GameConfig.mapBottom) {
                        baseY = GameConfig.mapBottom - height;
                    }
                    // This runs after the bottom clamp, so the sea top wins when both bounds
                    // conflict.
                    if (baseY < GameConfig.seaTop) {
                        baseY = GameConfig.seaTop;
                    }
                    this.setPosition(0 - width, baseY);
                    setState(4);
                    break;
            }
            // Parks body at -10, -10 with the new size; syncBoxes moves it onto the turret on the
            // next draw. An unrecognized type skips the switch and keeps the previous image, size
            // and indexes.
            body.setBounds(-10, -10, width, height);
        } catch (Exception e) {
            System.out.println("junjian" + e);
        }
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
    }

    private void syncBoxes() {
        body.setPosition(posX + 1, posY + 1);
        for (int i = 0; i < shots.length; i++) {
            // Idle shots sit at x 0, so their boxes stay where drawShots last put them, which is
            // zeroed on release.
            if (shots[i].posX > 0) {
                boxes[i].setPosition(shots[i].posX, shots[i].posY);
            }
        }
    }

    /**
     * Called by draw in states 3 and 4. Returns 1 when the frame sequence wraps, else 0, and 0
     * when not running.
     */
    public int moveAndAnimate(Graphics g, int[][] frames) {
        if (super.running) {
            switch (this.state) {
                case 3:
                    // -10 tenths gives exactly 1 px per call, left in state 3 and right in state
                    // 4; other states keep the previous velocityX.
                    velocityX = -10;
                    break;
                case 4:
                    velocityX = 10;
                    break;
            }
            if (velocityX > 30) {
                velocityX = 30;
            }
            if (velocityX < -20) {
                velocityX = -20;
            }
            if (velocityY > 30) {
                velocityY = 30;
            }
            if (velocityY < -30) {
                velocityY = -30;
            }
            // velocities are in tenths of a pixel
            subX += velocityX;
            int dx = subX / 10;
            subX %= 10;
            posX += dx;
            subY += velocityY;
            int dy = subY / 10;
            subY %= 10;
            posY += dy;
            // -80 and 200 are parking positions; draw tests for exactly these two values before
            // updating loaded.
            if (posX <= -80) {
                posX = -80;
            }
            if (posX >= GameConfig.screenWidth + width) {
                posX = 200;
            }
            // The clip rectangle passed here starts at row 21, below the top 21 rows of the
            // screen.
            this.setClipBounds(0, 21, GameConfig.screenWidth, GameConfig.screenHeight - 21);
            if (playFrames(g, image, posX + ClipDrawer.drawOffsetX, posY + ClipDrawer.drawOffsetY, frames, width, height) == 1) {
                return 1;
            }
        }
        return 0;
    }

    public void draw(Graphics g) {
        switch (state) {
            case 0:
                // State 0 draws the frames at the current spot without moving; type 102 uses it
                // while its shot is out.
                playFrames(g, image, posX, posY, frameTable[index], width, height);
                break;
            case 3:
                moveAndAnimate(g, frameTable[index]);
                break;
            case 4:
                moveAndAnimate(g, frameTable[index]);
                break;
        }
        syncBoxes();
        // A parked turret that has fired stays loaded while any of its four shots is still out;
        // once all are free, loaded turns false.
        if ((posX == -80 || posX == 200) && fired) {
            if (shots[0].posX == 0 && shots[1].posX == 0 && shots[2].posX == 0 && shots[3].posX == 0) {
                loaded = false;
            } else {
                loaded = true;
            }
        }
        drawShots(g);
    }

    private void drawShots(Graphics g) {
        switch (type) {
            case 100:
                // Spawns when the right edge passes a multiple of the period plus 8. 5 * level / 2
                // is (5 * level) / 2, so level 3 gives period 55 - 7 = 48; moving 1 px per call,
                // that is one shot every 48 calls, into the first free slot, or none if all four
                // are busy. A negative edge never matches, since Java's % keeps the sign.
                if ((posX + width) % (55 - 5 * level / 2) == 8) {
                    for (int i = 0; i < shots.length; i++) {
                        if (shots[i].posX == 0) {
                            shotX[i] = posX + width;
                            fired = true;
                            // Shots start at the right edge, halfway down the base row.
                            shots[i].setPosition(shotX[i], baseY + height / 2);
                            boxes[i].setBounds(shotX[i], baseY + height / 2, shotWidth, shotHeight);
                            break;
                        }
                    }
                }
                for (int i = 0; i < shots.length; i++) {
                    if (shots[i].posX != 0) {
                        // Type 100 shots rise (direction -1) toward the sea top.
                        shots[i].moveToward(g, image, shotFrames[kind], shotWidth, shotHeight, shotX[i], GameConfig.seaTop, 0, -1);
                        boxes[i].setPosition(shots[i].posX, shots[i].posY);
                    }
                    // Reaching seaTop frees the slot: update runs, the shot goes back to (0, 0)
                    // and its box shrinks to zero.
                    if (shots[i].posY <= GameConfig.seaTop) {
                        shots[i].update();
                        shots[i].setPosition(0, 0);
                        boxes[i].setBounds(0, 0, 0, 0);
                    }
                }
                break;
            case 101:
                // Same pattern with period 60 - 5 * level / 2: 60 at level 0, 55 at level 2.
                if ((posX + width) % (60 - 5 * level / 2) == 8) {
                    for (int i = 0; i < shots.length; i++) {
                        if (shots[i].posX == 0) {
                            shotX[i] = posX + width;
                            fired = true;
                            shots[i].setPosition(shotX[i], baseY + height / 2);
                            boxes[i].setBounds(shotX[i], baseY + height / 2, shotWidth, shotHeight);
                            break;
                        }
                    }
                }
                for (int i = 0; i < shots.length; i++) {
                    // Movement here is gated on posY rather than posX; a free slot has both at 0.
                    if (shots[i].posY != 0) {
                        // Type 101 shots fall toward mapBottom - shotHeight and are freed once
                        // they sit there.
                        shots[i].moveToward(g, image, shotFrames[kind], shotWidth, shotHeight, shotX[i], GameConfig.mapBottom - shotHeight, 0, 1);
                        boxes[i].setPosition(shots[i].posX, shots[i].posY);
                    }
                    if (shots[i].posY == GameConfig.mapBottom - shotHeight) {
                        shots[i].update();
                        shots[i].setPosition(0, 0);
                        boxes[i].setBounds(0, 0, 0, 0);
                    }
                }
                break;
            case 102:
                // Fires once per pass: the right edge hits 78 - 5 * level / 2 (73 at level 2, posX
                // 38 with width 35) only once while moving left, and the state != 0 test stops a
                // repeat while the turret holds still in state 0 at that x.
                if (posX + width == 78 - 5 * level / 2 && state != 0) {
                    shotX[0] = posX + width + 8;
                    // The shot starts 8 px right of the turret at row 81, heading down with
                    // direction 2 toward row 140.
                    shots[0].setPosition(shotX[0], 81);
                    fired = true;
                    shotTargetY = 140;
                    shotDirection = 2;
                    boxes[0].setBounds(shotX[0], 81, shotWidth, shotHeight);
                    setState(0);
                }
                if (shots[0].posX != 0) {
                    // Going down (direction 2), the shot is clamped at 130 and turned back up
                    // toward the sea top.
                    if (shots[0].posY > 130) {
                        shotTargetY = GameConfig.seaTop;
                        shotDirection = -1;
                        shots[0].posY = 130;
                    }
                    shots[0].moveToward(g, image, shotFrames[kind], shotWidth, shotHeight, shotX[0], shotTargetY, 0, shotDirection);
                    // The hit box scales with depth: at posY 65, with shotWidth 25 and shotHeight
                    // 14, it is 12 by 7.
                    boxes[0].setBounds(shots[0].posX, shots[0].posY, shotWidth * shots[0].posY / 130, shotHeight * shots[0].posY / 130);
                    // Back at row 82, the shot returns to the idle origin, the box is cleared and
                    // the turret resumes moving left.
                    if (shots[0].posY == 82) {
                        boxes[0].setBounds(0, 0, 0, 0);
                        shots[0].update();
                        shots[0].setPosition(0, 0);
                        // Resuming state 3 moves the edge off the trigger x, so the shot is not
                        // relaunched.
                        setState(3);
                    } else {
                        // Draws a 2 px thick line inside a 20 px wide clip, from 8 px left of the
                        // launch x at the turret's bottom edge to the shot, so the line follows
                        // the shot each call.
                        g.setClip(shotX[0] - 8, posY + height, 20, GameConfig.screenHeight);
                        g.setColor(0x93773E);
                        g.drawLine(shotX[0] - 8, posY + height, shots[0].posX, shots[0].posY);
                        g.drawLine(shotX[0] - 8, posY + height + 1, shots[0].posX, shots[0].posY + 1);
                    }
                }
                break;
            case 103:
                // Type 103's period grows with level instead: 48 + 2 * level, so 54 at level 3.
                if ((posX + width) % (48 + 2 * level) == 8) {
                    for (int i = 0; i < shots.length; i++) {
                        if (shots[i].posX == 0) {
                            shotX[i] = posX + width;
                            fired = true;
                            shots[i].setPosition(shotX[i], baseY + height / 2);
                            boxes[i].setBounds(shotX[i], baseY + height / 2, shotWidth, shotHeight);
                            break;
                        }
                    }
                }
                for (int i = 0; i < shots.length; i++) {
                    if (shots[i].posX != 0) {
                        // Falls straight down in the launch column to mapBottom - shotHeight, like
                        // type 101.
                        shots[i].moveToward(g, image, shotFrames[kind], shotWidth, shotHeight, shotX[i], GameConfig.mapBottom - shotHeight, 0, 1);
                        boxes[i].setPosition(shots[i].posX, shots[i].posY);
                    }
                    if (shots[i].posY == GameConfig.mapBottom - shotHeight) {
                        shots[i].update();
                        shots[i].setPosition(0, 0);
                        boxes[i].setBounds(0, 0, 0, 0);
                    }
                }
                break;
            case 104:
                // The turret moves right here, so its edge climbs through the same kind of check;
                // level 2 gives period 45.
                if ((posX + width) % (50 - 5 * level / 2) == 8) {
                    for (int i = 0; i < shots.length; i++) {
                        if (shots[i].posX == 0) {
                            shotX[i] = posX + width;
                            fired = true;
                            shots[i].setPosition(shotX[i], baseY + height / 2);
                            // The box starts at baseY + height while the shot sits at baseY +
                            // height / 2; the movement loop below moves the box to the shot in
                            // this same call.
                            boxes[i].setBounds(shotX[i], baseY + height, shotWidth, shotHeight);
                            break;
                        }
                    }
                }
                for (int i = 0; i < shots.length; i++) {
                    if (shots[i].posX != 0) {
                        // Type 104 shots move right 2 px per call along a fixed row until they
                        // pass screenWidth + shotWidth.
                        shots[i].moveToward(g, image, shotFrames[kind], shotWidth, shotHeight, GameConfig.screenWidth + shotWidth, baseY + height / 2, 2, 0);
                        boxes[i].setPosition(shots[i].posX, shots[i].posY);
                    }
                    if (shots[i].posX >= GameConfig.screenWidth + shotWidth) {
                        shots[i].update();
                        shots[i].setPosition(0, 0);
                        boxes[i].setBounds(0, 0, 0, 0);
                    }
                }
                break;
        }
    }
}
