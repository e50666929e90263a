/*
 * Provides static drawing helpers for text, arrows, glyph cells and digit strings, along with
 * padNumber for fixed-width formatting. Each drawing helper sets the clip to its own box before
 * drawing and leaves it there, so callers must set the clip again afterwards. drawCells and
 * drawNumber cut glyphs out of a source image through ClipDrawer.drawImageRegion.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//----------------------------------------------------
public class GraphicsUtil
{
//----------------------------------------------------
	public static String padNumber(int number,int padding)
	{
		// Left-pads with spaces, so padNumber(7,3) gives "  7". A number already at least padding
		// characters long, including its minus sign, comes back unchanged.
		String numberString = number + "";
		while (numberString.length() < padding)
			numberString = " "+numberString;		
		return numberString;
	}
//----------------------------------------------------
	public static void drawText(Graphics g,String text, int xPos, int yPos)
	{
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.setClip(xPos,yPos, g.getFont().stringWidth(text), g.getFont().getHeight());
        g.drawString(text, xPos, yPos, 0);
    }
//----------------------------------------------------
	public static void drawCenteredText(Graphics g, String text, int textColor, int xPos, int yPos,int width,int height)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		int textWidth = g.getFont().stringWidth(text);
		int textHeight = g.getFont().getHeight();
		// For example, a box 100 wide holding text 40 wide starts the text 30 pixels in.
		int xPosAdjusted = xPos+(width-textWidth)/2;	//center text horizontally within width
		int yPosAdjusted = yPos+(height-textHeight)/2;	//center text vertically within height
		g.setClip(xPos,yPos,width,height);
		g.setColor(textColor);
		g.drawString(text,xPosAdjusted,yPosAdjusted,0);//anchor of 0 means TOP LEFT
	}
//----------------------------------------------------
	public static void drawTextWithBackground(Graphics g,String text, int xPos, int yPos,int textColor,int backgroundColor)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		int width=g.getFont().stringWidth(text);
		int height=g.getFont().getHeight();
		g.setClip(xPos,yPos,width,height);
		g.setColor(backgroundColor);
		g.fillRect(xPos,yPos,width,height);
		g.setColor(textColor);
		g.drawString(text,xPos,yPos,0);//anchor of 0 means TOP LEFT
	}
//----------------------------------------------------
	public static void drawArrow(Graphics g ,int x,int y, int orientation, int arrowColor)
	{
		g.setColor(arrowColor);
		g.setClip(x,y,9,9);
		// Each case draws five lines, one pixel apart, that grow longer to form a triangle in a
		// 9x9 box. Orientations other than 0 to 3 draw nothing.
		switch (orientation)
		{
		case 0://point left	
			// Column i runs from y+4-i to y+4+i, so the tip is at the left and the base is at x+4.
			for (int eachRow=0; eachRow < 5; eachRow++)
				g.drawLine(x+eachRow,y+4-eachRow,x+eachRow, y+4+eachRow);
		break;
		case 1://point right
			// Column i runs from y+i to y+8-i, so the base is at the left and the tip is at
			// (x+4,y+4).
			for (int eachRow=0; eachRow<5;eachRow++)
				g.drawLine(x+eachRow,y+eachRow,x+eachRow, y+(8-eachRow));
			break;
		case 2://point up
			for (int eachRow=0; eachRow<5;eachRow++)
				g.drawLine(x+(4-eachRow),y+eachRow,x+(4+eachRow),y+eachRow);
			g.setColor(0);//black;
			g.drawLine(x+4,y,x,y+4);
			g.drawLine(x+4,y,x+8,y+4);
			g.drawLine(x,y+4,x+8,y+4);
			break;				
		case 3://point down
			for (int eachRow=0; eachRow < 5; eachRow++)
				g.drawLine(x+eachRow,y+eachRow,x+(8-eachRow),y+eachRow);
			g.setColor(0xff6600);//orange;
			g.drawLine(x,y,x+4,y+4);
			g.drawLine(x+8,y,x+4,y+4);
			g.drawLine(x,y,x+8,y);
			break;	
		}
	}
//----------------------------------------------------
	public static void drawCells(Graphics g, Image sourceImage, int originX, int originY, int sourceX, int sourceY,int[] glyphArray)
	{
		// The glyph sheet has 7 cells per row, 9 wide and 10 tall. For example, glyph 17 is in row
		// 2, column 3, at source offset (27,20).
		int columnWidth=9,rowHeight=10;
		for (int letter=0; letter<glyphArray.length; letter++)
		{
			// A negative entry is skipped without moving originX, so it takes no space.
			if (glyphArray[letter]>=0)//if it is not a blank
			{
				int chosenGlyph = glyphArray[letter];
				int row = (chosenGlyph / 7);
				int column = (chosenGlyph % 7);
				int chosenX = sourceX+column*columnWidth;
				int chosenY = sourceY+row*rowHeight;					
				// originX moves by 10 before each draw, so the first glyph lands at originX+10.
				originX+=(columnWidth+1);
				ClipDrawer.drawImageRegion(g,sourceImage,originX,originY,chosenX,chosenY,9,9);
			}
		}
	}
//----------------------------------------------------
	public static void drawNumber(Graphics g, Image border, int destXPosition, int destYPosition, int srcXPosition, int srcYPosition,int number, int destWidth, int destHeight)
	{		
		for (int eachCharacter=0; eachCharacter<Integer.toString(number).length(); eachCharacter++)
		{
			// Digit d comes from srcXPosition+d*destWidth, and each digit sits destWidth to the
			// right of the last. For example, 305 with a width of 7 takes 3 from offset 21.
			ClipDrawer.drawImageRegion(g,border,destXPosition+eachCharacter*(destWidth),destYPosition,srcXPosition+(Character.digit(Integer.toString(number).charAt(eachCharacter),10)*destWidth),srcYPosition,destWidth,destHeight);
		}
	}
//----------------------------------------------------
}
