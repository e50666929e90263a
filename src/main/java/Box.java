/**
 * A rectangle used for collision tests.
 */
public class Box {
    public int x;
    public int y;
    public int width;
    public int height;

    public Box(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * True when the two boxes overlap with a positive area, so a cleared 0,0,0,0 box never hits.
     */
    public static boolean intersects(Box a, Box b) {
        return a.width > 0 && a.height > 0 && b.width > 0 && b.height > 0
            && a.x < b.x + b.width && b.x < a.x + a.width
            && a.y < b.y + b.height && b.y < a.y + a.height;
    }
}
