/*
 * Draws image regions, text labels and map images by setting the Graphics clip, so only a chosen
 * window of the source shows at a destination point. Instance methods also intersect each draw
 * with a per-instance clip box set by setClipBounds, where a negative clipX turns that extra
 * clipping off; the static methods take the box as arguments or do without it. drawMap keeps one
 * loaded map image and its resource name in static fields that every caller shares, and it loads
 * again only when the name changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//----------------------------------------------------
public class ClipDrawer
{
	public static int drawOffsetX=0;
	public static int drawOffsetY=0;	
	/**
	 * All four are -1 until setClipBounds is called, which leaves the extra clipping off.
	 */
	private int clipX=-1,clipY=-1,clipWidth=-1,clipHeight=-1;
	private static String lastMapName = "";
	private static Image tileLibrary[] = new Image[8];
	private static Image map;
//----------------------------------------------------
	public ClipDrawer()
	{
	}
//----------------------------------------------------
	public void drawImageClipped(Graphics g,Image image,
	int newX, int newY, int srcX, int srcY, int srcWidth, int srcHeight)
	{
		applyClip(g,newX,newY,srcWidth,srcHeight,clipX,clipY,clipWidth,clipHeight);
		
		// Drawing the whole image at newX-srcX puts source pixel srcX at newX. For example, with
		// newX 50 and srcX 20 the image is drawn at 30, and the clip shows only its srcWidth-wide
		// window.
		g.drawImage(image,newX-srcX,newY-srcY,0);
	}
//------------------------------------------------------------------------------
	public void drawLabel(Graphics g, String text, int color, int newX, int newY)
	{
		// The label's box is its string width by the font height, so the current font must be set
		// before this call.
		applyClip(g,newX,newY,g.getFont().stringWidth(text),g.getFont().getHeight(),clipX,clipY,clipWidth,clipHeight);
		g.setColor(color);
		g.drawString(text, newX, newY, 0);
	}
//----------------------------------------------------		
	public void setClipBounds(int newClipX,int newClipY,int newClipWidth,int newClipHeight)
	{
		clipX = newClipX;
		clipY = newClipY;
		clipWidth = newClipWidth;
		clipHeight = newClipHeight;
	}
//----------------------------------------------------
	private static void applyClip(Graphics g,int newX,int newY,int srcWidth,int srcHeight,
	int clipX, int clipY, int clipWidth,int clipHeight)
	{
		// First clips to the destination box, then moves each of its edges in to the clip box. For
		// example, a box from 10 to 40 with a clip starting at 20 and 100 wide ends up spanning 20
		// to 40.
		g.setClip(newX,newY,srcWidth,srcHeight);
		if (clipX>=0)//clipping enabled
		{
			int leftBorder=newX,topBorder=newY,rightBorder=newX+srcWidth,bottomBorder=newY+srcHeight;
			if (clipX>leftBorder)//trim left border
				leftBorder = clipX;
			
			if (clipY>topBorder)
				topBorder = clipY;
			
			if (clipX+clipWidth < rightBorder)//trim right border
				rightBorder = clipX+clipWidth;
				
			if (clipY+clipHeight <bottomBorder)//trim bottom border
				bottomBorder=clipY+clipHeight;
		
			g.setClip(leftBorder,topBorder,rightBorder-leftBorder,bottomBorder-topBorder);
		
		}	
	}
//----------------------------------------------------
	public static void drawMapClipped(Graphics g,String map,int newX, int newY, int srcX, int srcY, int srcWidth, int srcHeight)
	{
		// Uses the same offset as drawImageClipped, so map pixel (srcX,srcY) lands at (newX,newY).
		g.setClip(newX,newY,srcWidth,srcHeight);
		drawMap(g,map,newX-srcX,newY-srcY);
	}
//----------------------------------------------------
	public static void drawImageRegion(Graphics g,Image image,
	int newX, int newY, int srcX, int srcY, int srcWidth, int srcHeight)
	{
		g.setClip(newX,newY,srcWidth,srcHeight);
		
		g.drawImage(image,newX-srcX,newY-srcY,0);
	}
//----------------------------------------------------
	public static void drawImageRegionClipped(Graphics g,Image image,
	int newX, int newY, int srcX, int srcY, int srcWidth, int srcHeight,
	int clipX, int clipY, int clipWidth,int clipHeight)
	{
		applyClip(g,newX,newY,srcWidth,srcHeight,clipX,clipY,clipWidth,clipHeight);

		g.drawImage(image,newX-srcX,newY-srcY,0);
	}	
//----------------------------------------------------
	public static void drawMap(Graphics g, String map, int newX, int newY)
	{
		// A one-character name is read as a digit that indexes tileLibrary.
		if (map.length() == 1)//if this is a single tile reference instead of a map
		{
			int chosenTile = Integer.parseInt(map);
			g.drawImage(tileLibrary[chosenTile],newX,newY,0);
		}
		else
		{
			try
			{
				if (!map.equals(lastMapName))
				{
					// Nulling the field before createImage lets the previous image be collected
					// before the new one is allocated.
					ClipDrawer.map = null;//to free up previous map memory
					lastMapName = map;
					ClipDrawer.map = Image.createImage(map);
				}
				g.drawImage(ClipDrawer.map,newX,newY,0);
			}
			catch (Exception e)
			{
				// A failed load is printed and nothing is drawn for that call; the next call loads
				// the image again.
				System.out.println("drawMap:"+e+"  map ="+map);
				lastMapName = "";
			}
		}
	}
//----------------------------------------------------
}
