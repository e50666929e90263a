/*
 * Moves a small sprite sideways in tenths of a pixel with a per-call acceleration, then in state 2
 * plays a three-frame clip held above mapBottom. drawState is the per-frame entry: it chooses fall
 * or the clip by state, sets finished when the sprite leaves the screen or the clip wraps, and
 * then moves box to the sprite's position plus one pixel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball extends MovingSprite {
    private int width = 11;
    private int height = 7;
    public boolean done = false;
    private int velocityX = 25;
    private int state = 0;
    private int gravity = 1;
    private int subX = 0;
    private int pad = 0;

    public Box box;
    public Image image;

    public static int marginX = 8;
    /**
     * One {x, y, duration} entry lasting a single tick; reset rewrites its x and y in place.
     */
    private int[][] frames = new int[][] {
            {51, 2, 1}
    };
    public static int[][] frameTable = new int[][] {
            {95, 0, 4},
            {78, 17, 4},
            {77, 0, 4}
    };
    public static int hitWidth = 18;
    public static int hitHeight = 17;

    public int finished = 0;
    public boolean launched = false;

    public Ball(int x, int y) {
        setPosition(x, y);
        // The box starts one pixel above the sprite until the first drawState moves it to posY +
        // 1.
        box = new Box(x, y - 1, width, height);
        setState(1);
    }

    public void reset() {
        // -25 with no gravity moves 2 then 3 px left in turn: subX -25 gives dx -2 and carries -5,
        // then -30 gives -3 and carries 0, since Java division truncates toward zero.
        velocityX = -25;
        gravity = 0;
        frames[0][0] = 64;
        frames[0][1] = 2;
        done = true;
    }

    /**
     * velocityX and subX move posX here, in tenths of a pixel with the remainder carried: 25
     * moves 2 px and carries 5. Gravity adds 1 per call. Leaving either side snaps posX to the
     * right edge and returns -1.
     */
    public int fall(Graphics g) {
        if (super.running) {
            velocityX += gravity;
            subX += velocityX;
            int dx = subX / 10;
            subX %= 10;
            posX += dx;
            if (posX > GameConfig.screenWidth - width || posX <= 0) {
                posX = GameConfig.screenWidth - width;
                return -1;
            }
            // Unlike the state 2 clip, this draw adds the ClipDrawer draw offsets.
            if (playFrames(g, image, posX + ClipDrawer.drawOffsetX, posY + ClipDrawer.drawOffsetY, frames, width, height) == 1) {
                return 1;
            }
        }
        return 0;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (state == 2) {
                launched = true;
            }
        }
    }

    public void drawState(Graphics g, Image img) {
        this.image = img;
        switch (state) {
            case 1:
                if (fall(g) == -1) {
                    finished = 1;
                }
                break;
            case 2:
                if (posY + hitHeight > GameConfig.mapBottom) {
                    posY = GameConfig.mapBottom - hitHeight;
                }
                if (playFrames(g, image, posX, posY, frameTable, hitWidth, hitHeight) == 1) {
                    finished = 1;
                }
                break;
        }
        box.setPosition(posX + 1, posY + 1);
    }
}
