/*
 * Shows three rows from a circular list of labels: the one before the selection, the selection
 * highlighted, and the one after, wrapping at both ends. Every row has the same size, measured
 * once in the constructor from the widest label and the small system font height on a 1x1
 * off-screen image. values runs parallel to labels, and selectedValue returns the entry for the
 * current selection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//----------------------------------------------------
public class OptionPicker
{
	/**
	 * gap is the vertical space between rows; selected starts at 0, the first label.
	 */
	public int x, y,gap=5,padding=3,selected,itemWidth,itemHeight;
	public String[] labels;
	public byte[] values;
	/**
	 * 0xFFFFFF is white and 0xFFFF99 is pale yellow.
	 */
	public int highlightColor = 0x00FFFFFF;
	public int normalColor = 0x00ffff99;
//----------------------------------------------------
	public OptionPicker(int initX, int initY,String[] initLabels, byte[] initValues)
	{
		itemWidth=0;
		itemHeight=0;		
		x = initX;
		y = initY;
		labels = initLabels;
		values = initValues;
		// Font metrics need a Graphics object, and a 1x1 mutable image supplies one without
		// drawing anything on screen.
		Graphics offScreenGraphics = Image.createImage(1,1).getGraphics();
		measure(offScreenGraphics);
	}
//----------------------------------------------------
	public void paint(Graphics g)
	{
		int xPos = x;
		int yPos = y;
		int previousIndexFromSelected = selected-1;
		
		// For example, with 4 labels and selected at 0, the row above shows label 3.
		if (previousIndexFromSelected < 0)
			previousIndexFromSelected = labels.length-1;

//previous option in the list
		drawItem(g,xPos,yPos,normalColor,labels[previousIndexFromSelected]);

//currently selected option in the list
		yPos+=itemHeight+gap;
		drawItem(g,xPos,yPos,highlightColor,labels[selected]);

//next option in the list
		yPos+=itemHeight+gap;
		int nextIndexFromSelected = selected+1;
		if (nextIndexFromSelected > labels.length-1)
			nextIndexFromSelected = 0;
		drawItem(g,xPos,yPos,normalColor,labels[nextIndexFromSelected]);
	}
//----------------------------------------------------
	private void drawItem(Graphics g, int xPos, int yPos, int itemColor,String label)
	{
		// Clips to the row, fills it with the row colour, then draws the label in black from the
		// top left.
		g.setClip(xPos,yPos,itemWidth,itemHeight);
		g.setColor(itemColor);
		g.fillRect(xPos,yPos,itemWidth,itemHeight);
		g.setColor(0x00000000);//black
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.drawString(label,xPos,yPos,0);
	}
//----------------------------------------------------
	public void previous()
	{
		if (selected == 0)
			selected = labels.length-1;
		else
			selected--;
	}
//----------------------------------------------------
	public void next()
	{
		if (selected == labels.length-1)
			selected = 0;
		else
			selected++;
	}
//----------------------------------------------------
	public int selectedValue()
	{
		// values must have an entry for every label index. The byte is sign-extended when it is
		// returned as an int.
		return values[selected];
	}
//----------------------------------------------------
	public void measure(Graphics offScreenGraphics)
	{
		int width,height;
		height = 0;
		width = 0;
		offScreenGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		for (int i=0; i < labels.length; i++)
		{
			int itemLength = offScreenGraphics.getFont().stringWidth(labels[i]);
			// itemWidth and itemHeight are only ever raised here, so calling measure again keeps
			// the largest size seen.
			if (itemWidth < itemLength)
				itemWidth  = itemLength;
				
			int itemHeightVal = offScreenGraphics.getFont().getHeight();
			if (itemHeight < itemHeightVal)
				itemHeight = itemHeightVal;
		}
	}
//----------------------------------------------------
}
