/*
 * Adds a pixel position to FrameAnimation: setPosition places the sprite and starts it, update
 * calls stop, and moveToward steps it toward a target on each call while drawing it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovingSprite
  extends FrameAnimation
{
  public int posX = -1;
  public int posY = -1;
  private int result = 0;
  
  public void setPosition(int x, int y)
  {
    placeAt(x, y);
    start();
  }
  
  public void update()
  {
    stop();
  }
  
  /**
   * Returns 2 when x reaches targetX and y reaches targetY on the same call, plus 1 when
   * playFrames returns 1. The y test looks one step ahead: with dy 2 and targetY 110, a posY of
   * 108 after the step snaps to 110.
   */
  public int moveToward(Graphics g, Image image, int[][] frames, int spriteW, int spriteH, int targetX, int targetY, int dx, int dy)
  {
    if (this.running)
    {
      int r = 0;
      this.posX += dx;
      this.posY += dy;
      if (dx < 0)
      {
        if (this.posX <= targetX)
        {
          this.posX = targetX;
          r = 2;
        }
      }
      else if (this.posX >= targetX)
      {
        this.posX = targetX;
        r = 2;
      }
      if (dy < 0)
      {
        if (this.posY + dy <= targetY)
        {
          this.posY = targetY;
          this.result = r;
        }
      }
      else if (this.posY + dy >= targetY)
      {
        this.posY = targetY;
        this.result = r;
      }
      if (playFrames(g, image, this.posX + ClipDrawer.drawOffsetX, this.posY + ClipDrawer.drawOffsetY, frames, spriteW, spriteH) == 1) {
        this.result += 1;
      }
      int ret = this.result;
      this.result = 0;
      return ret;
    }
    return 0;
  }
  
  private void placeAt(int x, int y)
  {
    this.posX = x;
    this.posY = y;
  }
}
