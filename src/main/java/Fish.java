/*
 * Player fish sprite. render dispatches on motionState to slow the fish, move and draw it through
 * moveAndDraw, or play the hit effect. It then draws the power-up overlay, moves the collision
 * boxes and draws or frees bones. Velocity is kept in tenths of a pixel and clamped to ±30, and
 * position is kept within the screen width and the seaTop to mapBottom band. Level sets the static
 * cellWidth and cellHeight and chooses the frame rows and overlay sizes. checkCollision returns a
 * code for the first contact it finds, and may start hit state 8 or remove the shield as it does
 * so. The frame tables are static and are changed in place, so every instance sees the same
 * values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fish extends MovingSprite {

    public int motionState = 0;           // 运动状态（0=停止，1=上移，2=下移，3=左移，4=右移，6=发射，8=受击）
    public int level = 1;                            // 当前等级
    public int extraState = 0;
    public int speed = 2;                        // 移动速度
    /**
     * Static, so every Fish shares one size; applyLevelSize overwrites it and recomputes the swim
     * frame rows from it.
     */
    public static int cellWidth = 0;                          // 鱼的宽度
    public static int cellHeight = 0;                         // 鱼的高度
    public int velocityX = 0;
    public int velocityY = 0;
    /**
     * Leftover tenths of a pixel carried between moveAndDraw calls; state 0 clears them.
     */
    private int subPixelX = 0;
    private int subPixelY = 0;
    public int stage = 0;
    public Box hitbox;// 鱼的碰撞区域
    public Box topBox;
    public Box shockBox;
    public Image frameImage; // 精灵帧图像
    public Image modeImage;
    public boolean active = false;
    public int teethTimer = 0;
    public int shieldFlag = 0;
    public int shockTimer = 0;
    public int statusA = 0;
    public int statusB = 0;
    public int bonesLeft = 0;
    private boolean switchPending = false;
    /**
     * Last motionState below 6, restored when a fire animation or hit ends; states 6 and 8 are
     * never stored here.
     */
    public int lastStableState = 0;
    private boolean redrawFlag = false;

    public int moveStep = 0;// 减速步长
    /**
     * Fixed pool of five shots; a null slot is free, and render nulls a slot once its bone reports
     * finished == 1.
     */
    public Ball[] bones = new Ball[5];// 骨头

    public int phase = 0;
    public boolean dead = false;
    /**
     * Counts render calls spent in state 8; the hit ends on the 15th call.
     */
    private int hitTicks = 0;
    public boolean respawnFlag = false; //重生
    /**
     * Ticks of the current blink; while animating, the fish is drawn only when this is a multiple
     * of 4.
     */
    private int frameCounter = 0;
    public boolean animating = false;
    public boolean dying = false; // 死亡
    public MovingSprite effectSprite = new MovingSprite();// 受击特效精灵
    public String textBuffer = new String();
    public int bonusCounter = 0;

    // 各动画的帧参数
    private static int[][][] swimFrames = {
        {{0, 0, 6}, {0, cellHeight, 8}},
        {{0, cellHeight * 2, 6}, {0, cellHeight * 2, 6}},
        {{0, cellHeight * 3, 6}, {0, cellHeight * 3, 6}},
        {{0, cellHeight * 4, 6}, {0, cellHeight * 4, 6}}
    };
    // 受击特效帧参数
    private static int[][] hitEffectFrames = {{0, 0, 6}, {0, 13, 8}, {0, 26, 8}};
    // 鱼帧动画状态
    public int anim = 0;
    // 模式精灵
    private MovingSprite modeSprite = new MovingSprite();
    /**
     * 0 draws no overlay; renderMode draws teethFrames for 1, shieldFrames for 2 and shockFrames
     * for 3.
     */
    public int mode = 0;// 当前模式
    // 模式宽度/高度
    private int modeWidth = 0;
    /**
     * Set by setMode for the current level; renderMode and updateAnchors use it to place the
     * overlay and shockBox.
     */
    private int modeHeight = 0;
    /**
     * The shock overlay is drawn only when this reaches 4; setMode(3) and givePowerUp(3) restart
     * it.
     */
    private int sprayCounter = 0;

    // 各模式的帧参数
    private static int[][][] teethFrames = {{{27, 7, 1}}, {{17, 11, 1}}, {{0, 16, 1}}};
    /**
     * Like teethFrames and shockFrames, indexed by level - 1 in renderMode, with two frames per
     * level.
     */
    private static int[][][] shieldFrames = {{{73, 0, 8}, {73, 23, 8}}, {{43, 0, 8}, {43, 29, 8}}, {{0, 0, 8}, {0, 43, 8}}};
    private static int[][][] shockFrames = {{{47, 29, 1}}, {{47, 0, 1}}, {{0, 0, 1}}};

    /**
     * 构造方法
     */
    public Fish(int levelParam) {
        this.stage = levelParam;
        // The hitbox is inset by one pixel on each side; topBox covers the right half and reaches
        // one pixel above and below.
        hitbox = new Box(posX + 1, posY + 1, cellWidth - 2, cellHeight - 2);
        topBox = new Box(posX + cellWidth / 2, posY - 1, cellWidth / 2, cellHeight + 2);
        shockBox = new Box(0, 0, 0, 0);
        reset(levelParam);
    }

    /**
     * 重置鱼
     */
    public void reset(int levelParam) {
        this.stage = levelParam;
        respawnFlag = false;
        // Step that render takes off velocity each call; a full-speed 30 falls to 0 in three
        // calls.
        moveStep = 10;

        // Sizes follow the current level field, not the stage argument.
        applyLevelSize();

        phase = 1;
        anim = 0;
        speed = 2;

        // Bone ammunition; spawnBone uses one per shot.
        bonesLeft = 30;
        dead = false;

        hitbox.setBounds(posX + 1, posY + 1, cellWidth - 2, cellHeight - 2);
        topBox.setBounds(posX + cellWidth / 2, posY - 1, cellWidth / 2, cellHeight + 2);
        shockBox.setBounds(0, 0, 0, 0);
    }

    /**
     * 设置等级
     */
    public void setLevel(int levelParam) {
        this.level = levelParam;
        System.out.println("level  " + levelParam);
        // Level must be 1 to 3, since it also indexes the three-entry mode frame tables.
        frameImage = GameCanvas.fishLevelImages[levelParam - 1];
        // Resizes cells and boxes first, so that setMode(mode) then reads overlay sizes for the
        // new level.
        applyLevelSize();
        setMode(mode);
    }

    /**
     * 更新状态
     */
    public void setState(int state) {
        // While dying or dead, every request is ignored, so a second hit cannot restart state 8
        // until render clears dead.
        if (!(dying || dead)) {
            if (motionState != state) {
                motionState = state;
                // Entering the hit state sets dead, which locks further state changes, and
                // switches to swim row 2.
                if (state == 8) {
                    dead = true;
                    anim = 2;
                }
            }
        } else {
            System.out.println("updateState Die" + dead + "bdie" + dying);
        }
    }

    /**
     * 应用等级大小变更
     */
    public void applyLevelSize() {
        // A level outside 1 to 3 keeps the previous sizes.
        switch (this.level) {
            case 1:
                cellWidth = 16;
                cellHeight = 16;
                break;

            case 2:
                cellWidth = 23;
                cellHeight = 20;
                break;

            case 3:
                cellWidth = 26;
                cellHeight = 26;
                break;
        }

        hitbox.setBounds(posX + 1, posY + 1, cellWidth - 2, cellHeight - 2);
        topBox.setBounds(posX + cellWidth / 2, posY - 1, cellWidth / 2, cellHeight + 2);
        // swimFrames is built while cellHeight is still 0; these loops set the frame Y offsets to
        // row multiples of the height. For example, at level 2, row 1 gets Y 40.
        for (int row = 0; row < swimFrames.length; row++) {
            swimFrames[row][1][1] = (row + 1) * cellHeight;
            if (row > 0) {
                swimFrames[row][0][1] = (row + 1) * cellHeight;
            }
        }
    }

    /**
     * 恢复玩家
     */
    public void resetPlayer() {
        // Resetting lastStableState makes any later restore return to idle.
        lastStableState = 0;
        posX = 0;
        dying = false;
        dead = false;
        posY = 0;
        mode = 0;
        // setMode(0) also clears shockBox and marks the HUD and overlay for redraw.
        setMode(0);
        updateAnchors();
        update();
        modeSprite.update();
    }

    /**
     * 设置死亡状态
     */
    public void setDead(boolean dieflag) {
        // Starts the 32-tick blink; when it ends, moveAndDraw respawns the fish if dying is
        // still set.
        dying = dieflag;
        animating = true;
    }

    /**
     * 触发受击
     */
    public void triggerHit() {
        // animating is set even when setState refuses the change, so checkCollision ignores
        // turrets for the length of the blink.
        effectSprite.start();
        setState(8);
        animating = true;
    }

    /**
     * 更新碰撞盒位置
     */
    private void updateAnchors() {
        // Only moves the boxes; their sizes come from applyLevelSize.
        hitbox.setPosition(posX + 1, posY + 1);
        topBox.setPosition(posX + cellWidth / 2, posY - 1);

        // Only mode 3 uses shockBox: it is centred on the fish with a 2-pixel margin. For level 1
        // (19 by 19 on 16 by 16), x is posX - 3 and the width is 23.
        if (mode == 3) {
            shockBox.setBounds(posX - (modeWidth - cellWidth) / 2 - 2, posY - (modeHeight - cellHeight) / 2 - 2,
                    modeWidth + 4, modeHeight + 4);
        }
    }

    /**
     * 发射骨头
     */
    public void spawnBone() {
        // No shot is fired with no ammunition, at posY 0 or above, in modes 1 and 3, or while
        // dying.
        if (bonesLeft <= 0 || posY <= 0 || mode == 3 || mode == 1 || dying
                ) {
            return;
        }

        // 占用第一个空位
        for (int k = 0; k < bones.length; k++) {
            if (bones[k] == null) {
                // The shot starts two thirds across and two fifths down; at level 1 (16 by 16)
                // that is posX + 10, posY + 6.
                bones[k] = new Ball(posX + cellWidth * 2 / 3, posY + cellHeight * 2 / 5);
                bonesLeft--;
                GameCanvas.bottomHudDirty = true;
                // State 6 makes render play the fire row through setSwitch(false).
                setState(6);
                return;
            } else {
                // When all five slots are taken, the loop ends without firing or using ammunition.
                System.out.println("bone   " + k);
            }
        }
    }

    /**
     * 按当前状态移动并绘制
     */
    public int moveAndDraw(Graphics g, int[][] frames) {
        int curX;
        int curY;

        // A sprite that is not running neither moves nor draws.
        if (!running) {
            return 0;
        }

        // 设置移动
        if ((speed > 0) || (motionState == 0) || (motionState == 8)) {
            // State 3 pushes 2 units harder than state 4.
            switch (motionState) {
                case 1:
                    velocityY -= speed;
                    break;
                case 2:
                    velocityY += speed;
                    break;
                case 3:
                    velocityX -= speed + 2;
                    break;
                case 4:
                    velocityX += speed;
                    break;
                case 0:
                    // Idle stops at once and drops any partial pixel.
                    velocityY = 0;
                    velocityX = 0;
                    subPixelX = 0;
                    subPixelY = 0;
                    break;
                case 8:
                    // While hit, the fish sinks by speed + 1 each call.
                    velocityY += speed + 1;
                    break;
                default:
                    break;
            }
        }

        // 速度限幅
        if (velocityX > 30) {
            // 30 tenths caps movement at 3 pixels per call on each axis.
            velocityX = 30;
        }
        if (velocityX < -30) {
            velocityX = -30;
        }
        if (velocityY > 30) {
            velocityY = 30;
        }
        if (velocityY < -30) {
            velocityY = -30;
        }

        // 速度以十分之一像素累积
        subPixelX += velocityX;
        // Java division truncates toward zero and % keeps the sign, so an accumulator of -27 moves
        // 2 pixels left and keeps -7.
        curX = subPixelX / 10;
        subPixelX %= 10;

        subPixelY += velocityY;
        curY = subPixelY / 10;
        subPixelY %= 10;

        // 应用运动
        if (dying) { // 死亡时不移动
            // While dying, velocity still builds up in the accumulators, but the position stays
            // fixed.
            curX = 0;
            curY = 0;
        }
        posX += curX;
        posY += curY;

        // 限制位置
        if (posX <= 0) {
            posX = 0;
        }

        // Unlike the left edge, the right edge also zeroes velocityX.
        if (posX > GameConfig.screenWidth - cellWidth) {
            velocityX = 0;
            posX = GameConfig.screenWidth - cellWidth;
        }

        // Vertical range is seaTop to mapBottom minus the fish height.
        if (posY < GameConfig.seaTop) {
            posY = GameConfig.seaTop;
        }

        if (posY + cellHeight > GameConfig.mapBottom) {
            posY = GameConfig.mapBottom - cellHeight;
        }

        // During the blink the fish is drawn one call in four, and redrawFlag is true only on
        // those calls, so the overlay blinks with it.
        if (animating) {
            frameCounter++;
            redrawFlag = false;
            if (frameCounter % 4 == 0) {
                redrawFlag = true;
                // A result of 1 from drawing is passed up so that render can end a switch
                // animation.
                if (playFrames(g, frameImage, posX + ClipDrawer.drawOffsetX, posY + ClipDrawer.drawOffsetY, frames, cellWidth, cellHeight) == 1) {
                    return 1;
                }
            }

            // The blink lasts 33 calls; redrawFlag makes the overlay draw on the closing call.
            if (frameCounter > 32) {
                redrawFlag = true;
                frameCounter = 0;
                animating = false;
                if (dying) {
                    System.out.println("die");
                    dying = false;
                    resetPlayer();
                    respawnFlag = true;
                }
            }
        } else if (playFrames(g, frameImage, posX + ClipDrawer.drawOffsetX, posY + ClipDrawer.drawOffsetY, frames, cellWidth, cellHeight) == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * 设置切换
     */
    public void setSwitch(boolean v) {
        // true shows the switch frame by moving level row Y in the shared teethFrames to 0. render
        // restores 7, 11 or 16 when drawing reports 1.
        if (v) {
            anim = 1;
            // render restores teethFrames and the previous state only while this is set.
            switchPending = true;
            switch (level) {
                case 1:
                    teethFrames[0][0][0] = 27;
                    teethFrames[0][0][1] = 0;
                    break;
                case 2:
                    teethFrames[1][0][0] = 17;
                    teethFrames[1][0][1] = 0;
                    break;
                case 3:
                    teethFrames[2][0][0] = 0;
                    teethFrames[2][0][1] = 0;
                    break;
            }
        } else {
            // false only selects swim row 3 and leaves teethFrames unchanged.
            anim = 3;
            switchPending = true;
        }
    }

    /**
     * 渲染方法
     */
    public void render(Graphics g) {
        switch (motionState) {
            case -1:
                // The fish is moved toward (30, 110) in steps of 2; once moveToward returns more
                // than 1, the state becomes 0.
                if (moveToward(g, frameImage, swimFrames[anim], cellWidth, cellHeight, 30, 110, 2, 2) > 1) {
                    System.out.println("-1 to 0");
                    setState(0);
                }
                // In state -1, dying resets the fish at once, with no blink.
                if (dying) {
                    System.out.println("die");
                    dying = false;
                    resetPlayer();
                    respawnFlag = true;
                }
                break;
            // Firing selects the fire row and then falls through to the slowing and drawing of
            // states 1 and 2.
            case 6:
                if (motionState == 6) {
                    setSwitch(false);
                } else {
                    setSwitch(true);
                }
                // 继续执行减速与绘制
            case 1:
            case 2:
                // States 6, 1 and 2 slow horizontal motion by moveStep toward zero.
                if (velocityX != 0) {
                    if (velocityX > 0) {
                        velocityX -= moveStep;
                    } else {
                        velocityX += moveStep;
                    }
                }
                // 继续执行减速与绘制
            case 0:
            case 3:
            case 4:
                // Vertical slowing applies only to states 3, 4 and 6; state 0 already zeroes
                // velocity in moveAndDraw.
                if ((motionState > 2) && (velocityY != 0)) {
                    if (velocityY > 0) {
                        velocityY -= moveStep;
                    } else {
                        velocityY += moveStep;
                    }
                }

                // When a switch or fire animation finishes, this restores the teeth frame Y to 7,
                // 11 or 16 for the level and returns to swim row 0 and lastStableState.
                if (moveAndDraw(g, swimFrames[anim]) == 1) {
                    if (switchPending == true) {
                        anim = 0;

                        switch (level) {
                            case 1:
                                teethFrames[0][0][0] = 27;
                                teethFrames[0][0][1] = 7;
                                break;
                            case 2:
                                teethFrames[1][0][0] = 17;
                                teethFrames[1][0][1] = 11;
                                break;
                            case 3:
                                teethFrames[2][0][0] = 0;
                                teethFrames[2][0][1] = 16;
                                break;
                            default:
                                break;
                        }
                        setState(lastStableState);

                        switchPending = false;
                    }
                    break;
                }
                break;
            case 8:
                hitTicks++;
                // The hit effect is drawn 4 pixels above the fish from 18 by 13 cells, then the
                // sinking fish is drawn.
                effectSprite.playFrames(g, GameCanvas.hitEffectImage, posX, posY - 4, hitEffectFrames, 18, 13);
                moveAndDraw(g, swimFrames[anim]);
                animating = true;
                System.out.println("Yunarrow  " + hitTicks + " " + "bWudi " + animating);
                // On the 15th call, dead is cleared first so that the setState below is accepted;
                // the blink continues only if the fish is dying.
                if (hitTicks > 14) {
                    hitTicks = 0;
                    dead = false;
                    if (dying) {
                        animating = true;
                    } else {
                        animating = false;
                    }
                    redrawFlag = true;
                    setState(lastStableState);
                    anim = 0;
                }
                break;
            case 5:
            default:
                break;
        }
        // Since 6 and 8 are not recorded, a restore always returns to a movement or idle state.
        if (motionState < 6) {
            lastStableState = motionState;
        }
        if (redrawFlag) {
            // The overlay is clipped to the play area, rows 20 to 184 on a 208-high screen.
            setClipBounds(0, 20, GameConfig.screenWidth, GameConfig.screenHeight - 44);
            renderMode(g);
        }
        // The boxes move after drawing, so collision checks use this call's position.
        updateAnchors();
        for (int i = 0; i < bones.length; i++) {
            if (bones[i] == null) {
                continue;
            } else if (bones[i].finished == 1) {
                bones[i] = null;
                continue;
            }
            bones[i].drawState(g, GameCanvas.hudImage);
        }
    }

    /**
     * 设置定时器
     */
    public void givePowerUp(int type) {
        // Only starts a timer or sets a flag; the overlay appears once setMode is called.
        switch (type) {
            case 1:
                teethTimer = 1;
                break;
            case 2:
                shieldFlag = 1;
                break;
            case 3:
                sprayCounter = 0;
                shockTimer = 1;
                break;
            default:
                break;
        }
    }

    /**
     * 设置模式
     */
    public void setMode(int modeParam) {
        mode = modeParam;
        // Restarts the overlay animation, and redrawFlag makes sure the overlay is drawn on the
        // next render.
        modeSprite.start();
        GameCanvas.bottomHudDirty = true;
        redrawFlag = true;
        // Cleared for every mode; updateAnchors rebuilds shockBox only while mode is 3.
        shockBox.setBounds(0, 0, 0, 0);

        // Mode 0 keeps the previous image and sizes, and renderMode then draws nothing.
        switch (modeParam) {
            case 1:
                modeImage = GameCanvas.powerUpImages[0];
                switch (level) {
                    case 1:
                        modeWidth = 6;
                        modeHeight = 7;
                        break;
                    case 2:
                        modeWidth = 10;
                        modeHeight = 11;
                        break;
                    case 3:
                        modeWidth = 17;
                        modeHeight = 16;
                        break;
                }
                break;
            case 2:
                modeImage = GameCanvas.powerUpImages[1];
                switch (level) {
                    case 1:
                        modeWidth = 23;
                        modeHeight = 23;
                        break;
                    case 2:
                        modeWidth = 30;
                        modeHeight = 29;
                        break;
                    case 3:
                        modeWidth = 43;
                        modeHeight = 43;
                        break;
                }
                break;
            case 3:
                modeImage = GameCanvas.powerUpImages[2];
                sprayCounter = 0;
                switch (level) {
                    case 1:
                        modeWidth = 19;
                        modeHeight = 19;
                        break;
                    case 2:
                        modeWidth = 30;
                        modeHeight = 29;
                        break;
                    case 3:
                        modeWidth = 47;
                        modeHeight = 39;
                        break;
                }
                break;
        }
    }

    /**
     * 渲染模式
     */
    public void renderMode(Graphics g) {

        switch (mode) {
            case 1:
                // Also sets GameCanvas.bottomHudDirty on every counted tick, so the bottom HUD
                // keeps redrawing while the mode lasts.
                teethTimer++;
                GameCanvas.bottomHudDirty = true;
                // teethTicks (900) counts only calls that reach renderMode, which are calls where
                // redrawFlag is true.
                if (teethTimer > GameConfig.teethTicks) {
                    teethTimer = 0;
                    setMode(0);
                    // weaponType is reset along with the mode, so the weapon ends together with
                    // the overlay.
                    GameCanvas.weaponType = 0;
                    break;
                }
                // The teeth overlay lines up with the fish's right edge and is centred vertically;
                // at level 1 (6 by 7) it is drawn at posX + 11, posY + 4, since -9 / 2 is -4.
                modeSprite.playFrames(g, modeImage, posX + cellWidth - modeWidth + 1, 
                    posY - (modeHeight - cellHeight) / 2, teethFrames[level - 1], modeWidth, modeHeight);
                break;
            case 2:
                // The shield is centred on the fish; at level 1 (23 by 23) it is drawn at posX -
                // 3, posY - 3.
                modeSprite.playFrames(g, modeImage, posX - (modeWidth - cellWidth) / 2, 
                    posY - (modeHeight - cellHeight) / 2, shieldFrames[level - 1], modeWidth, modeHeight);
                break;
            case 3:
                shockTimer++;
                GameCanvas.bottomHudDirty = true;
                // shockTimer counts every call, but the overlay below is drawn only on every
                // fourth one.
                if (shockTimer > GameConfig.shockTicks) {
                    shockTimer = 0;
                    setMode(0);
                    GameCanvas.weaponType = 0;
                    break;
                }

                sprayCounter++;
                if (sprayCounter >= 4) {
                    modeSprite.playFrames(g, modeImage, posX - (modeWidth - cellWidth) / 2, 
                        posY - (modeHeight - cellHeight) / 2, shockFrames[level - 1], modeWidth, modeHeight);
                    sprayCounter = 0;
                }
                break;
        }
    }

    /**
     * 碰撞检测
     */
    public int checkCollision(Box chestBox, Turret[] turrets) {
        // Overlap with the chest returns 2 even during the blink.
        if (Box.intersects(chestBox, hitbox)) {
            return 2;
        }

        // During the blink, turrets and shots cannot hit the fish.
        if (animating) {
            return 0;
        }

        for (int i = 0; i < turrets.length; i++) {
            if (turrets[i].loaded) {
                if (Box.intersects(turrets[i].body, hitbox)) {
                    // Touching a turret body while shielded costs the shield and starts a blink
                    // instead of a hit.
                    if (mode == 2) {
                        shieldFlag = 0;
                        mode = 0;
                        GameCanvas.weaponType = 0;
                        setMode(mode);
                        animating = true;
                        return 0;
                    }
                    // A body hit returns -7 and enters state 8.
                    triggerHit();
                    return -7;
                }

                for (int j = 0; j < turrets[i].boxes.length; j++) {
                    // A zero-width box is an empty shot slot; a hit zeroes the box and moves the
                    // shot to (0, 0), so the same shot is not counted again.
                    if ((turrets[i].boxes[j].width > 0) && (Box.intersects(turrets[i].boxes[j], hitbox))) {
                        // The shield does not absorb kind 2, and kind 2 returns -3 without using
                        // up the shot or hurting the fish.
                        if (mode == 2 && turrets[i].kind != 2) {
                            shieldFlag = 0;
                            mode = 0;
                            GameCanvas.weaponType = 0;
                            setMode(mode);
                            animating = true;
                            return 0;
                        }

                        switch (turrets[i].kind) {
                            case 0:
                                turrets[i].shots[j].update();
                                turrets[i].boxes[j].setBounds(0, 0, 0, 0);
                                turrets[i].shots[j].setPosition(0, 0);
                                triggerHit();
                                return -1;
                            case 1:
                                turrets[i].shots[j].update();
                                turrets[i].boxes[j].setBounds(0, 0, 0, 0);
                                turrets[i].shots[j].setPosition(0, 0);
                                triggerHit();
                                return -2;
                            case 2:
                                return -3;
                            case 3:
                                turrets[i].shots[j].update();
                                turrets[i].boxes[j].setBounds(0, 0, 0, 0);
                                turrets[i].shots[j].setPosition(0, 0);
                                // Kind 3 starts the switch frame instead of a hit and returns -5.
                                setSwitch(true);
                                return -5;
                            case 4:
                                turrets[i].shots[j].update();
                                turrets[i].boxes[j].setBounds(0, 0, 0, 0);
                                turrets[i].shots[j].setPosition(0, 0);
                                triggerHit();
                                return -6;
                        }
                    }
                }
            }
        }

        // Checks run in order: the chest, then each loaded turret's body and then its shots, and
        // the first match decides the result.
        return 0;
    }
}
