/*
 * Animates a filled, optionally bordered rectangle that grows out from a home point, replays a
 * queue of draw and pause commands, waits, and then shrinks back to that point. Callers queue
 * commands as fixed-width strings, call runStep once per frame with the elapsed milliseconds, and
 * call paint to draw. runStep advances the five stages tracked in stepDone in order and records
 * the active one in currentStep, which paint reads to choose between drawing the rectangle and
 * replaying commands. One elapsed counter is shared by expand, collapse, waitFor and pauses, and
 * reset restores the start state before a rerun.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//----------------------------------------------------
public class AnimatedPanel extends ClipDrawer
{
	/**
	 * duration is the minimum number of milliseconds between expand and collapse steps; homeX and
	 * homeY are the point the panel grows from and shrinks back to.
	 */
	public int fillColor, homeX, homeY, duration;
	/**
	 * x, y, width and height are the rectangle as currently animated; fullWidth and fullHeight are
	 * the size that expand stops at.
	 */
	public int x,y,width,height,fullWidth,fullHeight;
	/**
	 * Collects interval values across calls and goes back to 0 whenever a threshold is reached, so
	 * any time beyond the threshold is dropped.
	 */
	public int elapsed=0;
	public boolean dirty = true;
	public int borderWidth,borderColor;
	/**
	 * Set whenever the geometry or the played list changes; paint clears it, so each change is
	 * drawn once.
	 */
	public boolean needsRedraw = false;
	/**
	 * One flag per runStep stage, indexes 0 to 4 in the order they run; each stays true until
	 * reset.
	 */
	public boolean stepDone[] = new boolean[5];
	public boolean running = true;
	/**
	 * -1 until the first runStep call, then the index of the stage that call ran.
	 */
	public int currentStep = -1;
	
	/**
	 * Each entry begins with a one-digit type: 1 draws an image region, 2 draws text, 3 pauses.
	 */
	private String commands [] = new String [30];//command buffer
	/**
	 * Draw commands already reached, kept in order so that paint can replay all of them.
	 */
	private String playedCommands [] = new String[commands.length];
	/**
	 * endCommandBuffer is the next free slot in commands, commandIndex is the next command to
	 * process, and playedBufferIndex counts the entries in playedCommands.
	 */
	private int endCommandBuffer = 0, commandIndex = 0,playedBufferIndex;
	
//----------------------------------------------------
	public AnimatedPanel(int animLength, int baseX, int baseY, int panelWidth, int panelHeight, int color)
	{
		duration = animLength;
		homeX = baseX;
		homeY = baseY;
		fillColor = color;
		// width and height are not set here and start at 0, so the panel begins as a point at
		// home.
		x = homeX;
		y = homeY;
		fullWidth = panelWidth;
		fullHeight = panelHeight;
		borderWidth=0;
	}
//----------------------------------------------------
	public void reset()
	{
		// Collapses the panel back to a point at home, as the constructor leaves it.
		width=0;
		height=0;
		x = homeX;
		y = homeY;
		
		// Blanks both buffers so that no command from a previous run is processed or replayed.
		for (int i=0; i < commands.length; i++)
		{
			commands[i] = "";
			playedCommands[i] = "";
		}
		
		for (int i=0; i < stepDone.length; i++)
			stepDone[i]=false;
		
		endCommandBuffer =0;
		commandIndex = 0;
		playedBufferIndex = 0;
		// With running true, stage 2 passes at once unless stop is called before it is reached.
		running = true;
	}
	//----------------------------------------------------
	//----------------------------------------------------
	public void setBorder(int bWidth,int borderColor)
	{
		borderWidth = bWidth;
		this.borderColor = borderColor;
	}
//----------------------------------------------------
	public void queueRect(int newX,int newY, int imageX, int imageY, int imageWidth, int imageHeight)
	{
		// Stores "1" and then six right-aligned three-character fields: destination x and y,
		// source x and y, width and height. For example, (5,40,0,12,100,9) becomes "1  5 40  0
		// 12100  9". runCommand reads fixed three-character slices, so each value must fit in
		// three characters, counting a minus sign.
		commands[endCommandBuffer++] =
			"1" +
			GraphicsUtil.padNumber(newX,3) +
			GraphicsUtil.padNumber(newY,3) +
			
			GraphicsUtil.padNumber(imageX,3) +
			GraphicsUtil.padNumber(imageY,3) +
			
			GraphicsUtil.padNumber(imageWidth,3) +
			GraphicsUtil.padNumber(imageHeight,3);
	}
//----------------------------------------------------
	public void queueText(int newX, int newY, String text,int color)
	{
		// The decimal colour is padded to eight characters, so the text begins at character 14 of
		// the parameters; 0xFFFFFF is 16777215, which is exactly eight digits.
		String colorString = color+"";
		while (colorString.length() < 8)
			colorString = " "+colorString;
		commands[endCommandBuffer++] = 
			"2" +
			GraphicsUtil.padNumber(newX,3) +
			GraphicsUtil.padNumber(newY,3) +
			colorString +
			text;
	}
//----------------------------------------------------
	public void queuePause(int length)
	{
		// The pause length in milliseconds is stored unpadded, so it takes up the rest of the
		// string.
		commands[endCommandBuffer++] = "3" + length;//3 means pause
	}
//----------------------------------------------------
	public void stop()
	{
		// With running false, runStep stays at stage 2 until start is called.
		running = false;
		dirty = true;
	}
//----------------------------------------------------
	public void start()
	{
		running = true;
		dirty = true;
	}
//----------------------------------------------------
	public boolean processCommands(long interval)
	{
		String command,parameters;
		// Processes at most one command per call, and returns true only when it is called after
		// every queued command has been consumed.
		if (commandIndex < endCommandBuffer)
		{
			command = commands[commandIndex];
			int type = Integer.parseInt(command.substring(0,1));
			parameters = command.substring(1);
			
			switch (type)
			{
				case 1:						
				case 2:
					// Draw commands take effect at the next paint through the played list. A pause
					// keeps commandIndex in place until waitFor reports that the pause has run its
					// length.
					playedCommands[playedBufferIndex++] = command;
					needsRedraw = true;
					commandIndex++;
					break;
				case 3:
					int length = Integer.parseInt(parameters);
					
					if (waitFor(interval,length))
						commandIndex++;
					break;
			}
			
			// This returns false even when it has just consumed the last command; true comes only
			// on the following call.
			return false;
		}
		else 
			return true;			
	}
//----------------------------------------------------
	public boolean runStep(long interval,int widthIncrement, int heightIncrement)
	{
		// Each call works on at most one stage and returns false; true comes only after all five
		// stages are done.
		if (!stepDone[0])//expand from center out
		{
			stepDone[0] = expand(interval,widthIncrement,heightIncrement);
			currentStep = 0;
			return false;
		}
		if (!stepDone[1])//run command buffer
		{
			stepDone[1] = processCommands(interval);
			currentStep =1;
			return false;
		}
		if (!stepDone[2])//wait until the panel is running
		{
			// While waiting here, dirty follows running.
			if (running)		
				dirty = true;
			else
				dirty = false;
				
			stepDone[2]=running;
			currentStep = 2;
			return false;
		}
		if (!stepDone[3])//wait for 2 seconds
		{
			// The fixed hold between the end of the commands and the collapse is 2000 ms.
			stepDone[3] = waitFor(interval,2000);
			currentStep=3;
			return false;
		}		
		if (!stepDone[4])//contract from edges back to center
		{
			stepDone[4] = collapse(interval,widthIncrement,heightIncrement);				
			currentStep = 4;
			return false;
		}
		return true;
	}
//----------------------------------------------------
	public boolean waitFor(long interval, int duration)
	{
		// For example, with an interval of 50 and a duration of 120, the third call brings elapsed
		// to 150, which returns true and sets elapsed back to 0.
		elapsed+= interval;
	
		if (elapsed >= duration)
		{
			elapsed = 0;
			return true;
		}
		return false;
	}
//----------------------------------------------------
	public boolean collapse(long interval, int widthIncrement, int heightIncrement)
	{
	
		// Changes the geometry only once per duration. Each step moves the corner inward by the
		// increments and shrinks each side by twice that amount, clamped so the size stops at 0
		// and the corner stops at home.
		elapsed += interval;
		int centerX,centerY;
		if (elapsed >= duration)
		{
			elapsed = 0;
		
			needsRedraw = true;
		
			centerX = homeX -width/2;
			centerY = homeY -fullHeight/2;

			x += widthIncrement;	 
			y += heightIncrement;

			width -= widthIncrement*2;
			height -= heightIncrement*2;

			if (width < 0) width = 0;
			if (height < 0) height = 0;
		
			if (x > homeX) x = homeX;
			if (y > homeY) y = homeY;
		
			// Returns true only once the rectangle is again a zero-size point at home.
			if ((x==homeX)&&((y==homeY)&&((width == 0)&&(height==0))))
			{
				return true;
			}
		}
		
		return false;		
	}
//----------------------------------------------------
	public boolean expand(long interval, int widthIncrement, int heightIncrement)
	{
		// For example, with home (100,80), a full size of 60x40 and increments of 10 and 5, the
		// target corner is (70,60). Width reaches 60 after three steps but height reaches 40 only
		// after four, so the fourth step returns true, with width and x clamped.
		elapsed += interval;
		int centerX,centerY;
		if (elapsed >= duration)
		{
			elapsed = 0;
		
			needsRedraw = true;
			
			centerX = homeX -fullWidth/2;
			centerY = homeY -fullHeight/2;
			
			x = x-widthIncrement;	 
			y = y-heightIncrement;
		
			width += widthIncrement*2;
			height +=heightIncrement*2;
		
			if (width > fullWidth) width = fullWidth;
			if (height >= fullHeight) height = fullHeight;
		
			if (x < centerX) x = centerX;
			if (y < centerY) y = centerY;
			
			if ((x==centerX)&&((y==centerY)&&((width == fullWidth)&&(height==fullHeight))))
			{
				return true;
			}
		}
			
		return false;
	}
//----------------------------------------------------
	private int parseSigned(String signedDigit)
	{
		// Strips a leading minus sign and negates the digits that follow it.
		if (signedDigit.charAt(0)=='-')
			return (-1)*Integer.parseInt(signedDigit.substring(1));
		else			
			return Integer.parseInt(signedDigit);
	}
//----------------------------------------------------
	public void runCommand(Graphics g, Image panelImage, String command)
	{
		// Decodes one stored command and draws it through the clipped drawing methods this class
		// inherits.
		String args;
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		int commandValue = Integer.parseInt(command.substring(0,1));
		args = command.substring(1);
		switch (commandValue)
		{
		case 1:
			// A type 1 command has six values in three-character slices, which fill this array in
			// queueRect's order.
			int command1Args [] = new int [3*2];//3 couplets, 6 total slots
			int chunkIndex =0;
			for (int i=0; i < args.length(); i+=3)
				command1Args[chunkIndex++] = parseSigned(args.substring(i,i+3).trim());					
			drawImageClipped(g,panelImage,command1Args[0],command1Args[1],command1Args[2],command1Args[3],command1Args[4],command1Args[5]);
			break;
		case 2:
			int newX = parseSigned(args.substring(0,3).trim());
			int newY = parseSigned(args.substring(3,6).trim());				
			// Characters 6 to 13 hold the space-padded colour, and the text runs from character 14
			// to the end.
			int color = Integer.parseInt(args.substring(6,14).trim());				
			drawLabel(g,args.substring(14),color,newX,newY);
			break;
		}
	}
//----------------------------------------------------
	public void paint(Graphics g,Image panelImage)
	{
		// Draws nothing unless a change has been recorded since the last paint.
		if (needsRedraw)
		{
			needsRedraw = false;
			int centerX,centerY;
			if ((currentStep==0) || (currentStep == 4))//panel either expanding or contracting
			{
				g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
				centerX = homeX -fullWidth/2;
				centerY = homeY -fullHeight/2;
				// In stages 0 and 4, the border colour fills the whole rectangle and the fill
				// colour then covers it inset by borderWidth on each side, which leaves a frame of
				// that width.
				g.setClip(x,y,width,height);
				if (borderWidth > 0)
				{
					g.setColor(borderColor);
					g.fillRect(x,y,width,height);
				}
				g.setColor(fillColor);
				g.fillRect(x+(borderWidth),y+(borderWidth),width-(borderWidth*2),height-(borderWidth*2));
			}
			if (currentStep == 1)//replay the commands played so far
			{
				// In stage 1, every played command is redrawn from the first one, clipped to the
				// full panel area.
				setClipBounds(x,y,fullWidth,fullHeight);
				for (int eachCommand=0; eachCommand < playedBufferIndex; eachCommand++)
					runCommand(g,panelImage,playedCommands[eachCommand]);	
			}
		}
	}
//----------------------------------------------------
}
