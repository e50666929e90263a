/*
 * Steps through a table of {x, y, duration} frames: each call draws the current frame and counts
 * its duration down, advancing and wrapping as durations run out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameAnimation extends ClipDrawer {
    public boolean running = false;
    private int frameLeft = -1;
    private int frameIndex = -1;

    /**
     * Call start before playing: frameIndex is -1 until here, and -1 in frameLeft makes the next
     * call load the first duration.
     */
    public void start() {
        running = true;
        frameIndex = 0;
        frameLeft = -1;
    }

    public void stop() {
        running = false;
        frameLeft = frameIndex = -1;
    }

    // returns 1 when the sequence wraps around
    public int playFrames(Graphics g, Image img, int x, int y, int[][] frames, int w, int h) {
        int finished = 0;
        if (running) {
            if (frameLeft == -1) {
                frameLeft = frames[frameIndex][2];
            }
            if (frameLeft > 0) {
                drawImageClipped(g, img, x, y, frames[frameIndex][0], frames[frameIndex][1], w, h);
            }
            frameLeft--;
            if (frameLeft == 0) {
                frameIndex++;
                // A -1 duration marks an early end. With durations {10, 10, 10}, the 30th call
                // wraps and returns 1.
                if (frameIndex == frames.length || frames[frameIndex][2] == -1) {
                    frameIndex = 0;
                    finished = 1;
                }
                frameLeft = frames[frameIndex][2];
            }
        }
        return finished;
    }
}
