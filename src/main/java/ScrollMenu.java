/*
 * Draws a list of strings in two ways. draw shows one page at a time with a scroll bar and arrows,
 * redrawing only when dirty is set, and animate scrolls the whole list upward in steps until it
 * reaches the end. The paging and animation state is static, so every ScrollMenu shares it.
 * setItems has to be called before either drawing method, since it sets items and resets that
 * state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollMenu
{
  public int height = 0;
  public int width = 0;
  public String[] items;
  public static int padding = 0;
  public static int topOffset = 0;
  public static int itemHeight = 18;
  public static int itemGap = 2;
  public static int textColor = 16252698;
  public static boolean dirty = true;
  public static int scrollWidth = 9;
  public static int barColor = 16252698;
  public static int arrowColor = 16739852;
  public static int scrollMargin = 4;
  /**
   * Computed once from the starting itemHeight, giving -18.
   */
  public static int animOffset = 0 - itemHeight;
  public static int page = 0;
  public static int scrollIndex = 0;
  public static int animTime = 0;
  public static boolean atEnd = false;
  /**
   * height is still 0 when this runs, so offsetY starts at 0 until reset sets it to half the
   * height.
   */
  public int offsetY = this.height / 2;
  
  public ScrollMenu(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
  
  private void reset()
  {
    dirty = true;
    page = 0;
    scrollIndex = 0;
    animTime = 0;
    atEnd = false;
    this.offsetY = (this.height / 2);
  }
  
  public void setItems(String[] src)
  {
    reset();
    this.items = src;
  }
  
  /**
   * Page moves have no bounds here; draw clamps page and scrollIndex to the page range.
   */
  public static void nextPage()
  {
    dirty = true;
    page += 1;
    scrollIndex += 1;
  }
  
  public static void prevPage()
  {
    dirty = true;
    page -= 1;
    scrollIndex -= 1;
  }
  
  public void draw(Graphics g)
  {
    if (!dirty) {
      return;
    }
    dirty = false;
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    int rowHeight = itemHeight + itemGap;
    // With height 100, topOffset 0 and rows of 20, five items fit on a page, and 12 items then
    // make 3 pages.
    int perPage = (this.height - topOffset) / rowHeight;
    int pages = 0;
    if (this.items.length % perPage == 0) {
      pages = this.items.length / perPage;
    } else {
      pages = this.items.length / perPage + 1;
    }
    if (page > pages - 1) {
      page = (pages - 1);
    } else if (page < 0) {
      page = 0;
    }
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, this.width, this.height);
    
    g.setColor(255, 0, 0);
    g.fillRect(this.width - scrollWidth - 1, scrollMargin + 4, scrollWidth, this.height - 2 * scrollMargin - 8);
    
    g.setColor(barColor);
    // The thumb is the track length split by the page count: height 100 and 3 pages give 83 / 3 =
    // 27.
    int thumbHeight = (this.height - 2 * scrollMargin - 8 - 1) / pages;
    if (scrollIndex > pages - 1) {
      scrollIndex = (pages - 1);
    } else if (scrollIndex < 0) {
      scrollIndex = 0;
    }
    g.fillRect(this.width - scrollWidth, scrollMargin + 4 + 1 + scrollIndex * thumbHeight, scrollWidth - 2, thumbHeight);
    if (scrollIndex != 0) {
      drawArrow(g, this.width - scrollWidth - 1, 1, 0, arrowColor);
    }
    if (scrollIndex != pages - 1) {
      drawArrow(g, this.width - scrollWidth - 1, this.height - scrollMargin - 1, 1, arrowColor);
    }
    for (int i = 0; (i < perPage) && 
      (page * perPage + i < this.items.length); i++)
    {
      int textW = g.getFont().stringWidth(this.items[(page * perPage + i)]);
      GraphicsUtil.drawCenteredText(g, this.items[(page * perPage + i)], textColor, textX(padding, textW), topOffset + rowHeight * i, textW, itemHeight);
    }
  }
  
  /**
   * Centres text in the width left of the scroll bar, never below 0: width 120, margin 0 and text
   * width 60 give 25.
   */
  public int textX(int margin, int textW)
  {
    int i = (this.width - 2 * margin - textW - scrollWidth - 1) / 2;
    return i >= 0 ? i : 0;
  }
  
  /**
   * Acts only once animTime reaches 200 in dt units, and only until atEnd. Here page is the index
   * of the top item, not a page number. offsetY moves the text up 2 pixels per step, and when it
   * reaches 0 it jumps back one row and the next item becomes the top.
   */
  public void animate(Graphics g, long dt)
  {
    animTime = (int)(animTime + dt);
    if ((animTime < 200) || (atEnd)) {
      return;
    }
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    animTime = 0;
    int rowHeight = itemHeight + itemGap;
    int perPage = (this.height - animOffset) / rowHeight + 2;
    g.setClip(0, 0, this.width, this.height);
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, this.width, this.height);
    // textColor is static, so draw also uses white from here on.
    textColor = 16777215;
    for (int i = 0; i < perPage; i++) {
      if (page + i < this.items.length)
      {
        int textW = g.getFont().stringWidth(this.items[(page + i)]);
        int startX = (this.width - 2 * padding - textW) / 2;
        if (startX < 0) {
          startX = 0;
        }
        GraphicsUtil.drawCenteredText(g, this.items[(page + i)], textColor, startX, animOffset + this.offsetY + rowHeight * i, textW, itemHeight);
      }
    }
    this.offsetY -= 2;
    if (this.offsetY <= 0)
    {
      this.offsetY = rowHeight;
      page += 1;
    }
    // Stops once the top item passes items.length - perPage/2 - 1: height 100 gives perPage 7, so
    // 12 items stop at 8.
    if (page > this.items.length - perPage / 2 - 1)
    {
      page = (this.items.length - perPage / 2 - 1);
      atEnd = true;
    }
  }
  
  /**
   * Draws a triangle 9 pixels wide with scrollMargin + 1 rows inside a 9 by 5 clip: style 0 widens
   * downward and points up, style 1 narrows downward and points down. The clip stays set after the
   * method returns.
   */
  public static void drawArrow(Graphics g, int x, int y, int style, int color)
  {
    g.setColor(color);
    g.setClip(x, y, 9, 5);
    x += 4;
    switch (style)
    {
    case 0: 
      for (int i = 0; i < scrollMargin + 1; i++) {
        g.drawLine(x - i, y + i, x + i, y + i);
      }
      break;
    case 1: 
      for (int i = 0; i < scrollMargin + 1; i++) {
        g.drawLine(x + i - scrollMargin, y + i, x - i + scrollMargin, y + i);
      }
      break;
    }
  }
}
