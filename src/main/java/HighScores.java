/*
 * Keeps a five-rank table of scores and four-glyph initials in static arrays and stores it as a
 * single RecordStore record. The constructor loads the table. addScore inserts a score and
 * remembers its rank in lastRank, and onFull then copies the four GridCursor.slots entries into
 * that rank's initials, so addScore must come first. saveRecords writes the table back. paintTable
 * draws the list with the new rank highlighted, and paintResult draws the score and the
 * initials-entry grid with its cursor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//----------------------------------------------------
public class HighScores extends GridCursor
{
	/**
	 * Holds the rank 0 score from load time, updated when addScore places a new top score.
	 */
	private int topScore = 0;
	/**
	 * -1 until addScore places a score; onFull writes into this rank, and paintTable highlights
	 * it.
	 */
	private static int lastRank = -1;
	private int previousCursor=-1;
	private static int scores[] = new int[5];
	/**
	 * Holds four glyph indexes per rank, where -1 means no initials have been entered.
	 */
	private static int initials[][] = new int[5][4];
	private boolean qualified = false;
//----------------------------------------------------
	public HighScores()
	{
		loadRecords();//loads RMS data into memory
	}
//----------------------------------------------------
	public boolean qualifies(DigitCounter scoreCounter)
	{
		// Returns true at most once per instance, and only for a score strictly above topScore.
		if (qualified == false)
		{

			if (scoreCounter.getValue() <= topScore)
				return false;
			else
			{
				qualified = true;
				return true;
			}
		}
		
		return false;
	}
//----------------------------------------------------
	public boolean addScore(DigitCounter scoreCounter)
	{
		//ranking swap
		int eachRank = 0;
		// Finds the first rank whose score is strictly lower, so a tie goes below the existing
		// entry. For example, 600 against 900, 700, 500, 300 and 100 gets rank 2.
		while (eachRank < 5)
		{
			if (scoreCounter.getValue() > scores[eachRank])
				break;
				
			eachRank ++;
		}
	
		if (eachRank < 5)//does the player make the board?
		{
			// Shifts ranks below the new one down by one, from the bottom up, which drops the old
			// rank 4 entry.
			for (int eachOlderRank = 5-1; eachOlderRank > eachRank; eachOlderRank--)
			{
				scores[eachOlderRank]= scores[eachOlderRank-1];				
				for (int initialIndex=0; initialIndex < 4; initialIndex++)
					initials[eachOlderRank][initialIndex] = initials[eachOlderRank-1][initialIndex];
			}
			lastRank = eachRank;
			
			scores[lastRank] = scoreCounter.getValue();
			if (lastRank ==0)
				topScore = scores[0];
			return true;
		}
		return false;//is a loser, plain and simple
	}			
//----------------------------------------------------
	public void onFull()
	{
		// lastRank must already have been set by addScore, since -1 is not a valid index here.
		for (int initialIndex = 0; initialIndex < 4; initialIndex++)//assign last rank the users initial
		{
			initials[lastRank][initialIndex] = GridCursor.slots[initialIndex];		
			// The grid empties for the next entry.
			GridCursor.slots[initialIndex] = -1;
		}		
		// slotCount comes from GridCursor; setting it to 0 readies the slots for the next entry.
		slotCount = 0;
	}
//----------------------------------------------------
	public void paintTable(Graphics g,Image digitPics,Image scorePics)
	{
		// Clears the whole screen to black before drawing the labels and rows.
		g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		g.setColor(0,0,0);//BLACK
		g.fillRect(0,0,GameConfig.screenWidth,GameConfig.screenHeight);		
		
		//display labels
		ClipDrawer.drawImageRegion(g,scorePics,78,34,0,0,30,13);
		ClipDrawer.drawImageRegion(g,scorePics,34,54,0,28,110,12);
		
		ClipDrawer.drawImageRegion(g,scorePics,43,72,122,0,8,62);
		for (int index = 0; index < 5; index++)//for each rank on highscore list
		{
			// Rows are 12 pixels apart starting at 74, so index 2 is drawn at y 98.
			int yOffset = 74+index*12;
			if (index == lastRank)//did the player just get a score on list
			{
				// A red band behind the newly placed rank marks it out, and the rank number is
				// drawn on top of the band.
				g.setClip(0,yOffset-1,208,12);
				g.setColor(0xcc0000);
				g.fillRect(0,yOffset-1,208,12);
				//draw rank number
				GraphicsUtil.drawNumber(g,digitPics,43,yOffset,0,39,index+1,7,10);
			}
			GraphicsUtil.drawNumber(g,digitPics,114,yOffset,0,39,scores[index],7,10);//number
			// Ranks without initials show the same placeholder glyph in all four cells.
			if (initials[index][0]==-1)//user has not entered initials yet
			{
				for (int eachInitial=0; eachInitial < 4; eachInitial++)
					ClipDrawer.drawImageRegion(g,digitPics,69+eachInitial*10,yOffset,63,30,9,9);					
			}
			else 
				GraphicsUtil.drawCells(g,digitPics,57,yOffset,0,0,initials[index]);
		}
	}
//----------------------------------------------------
	public void paintResult(Graphics g,Image digitPics,Image scorePics,DigitCounter scoreCounter)
	{	
		g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);		
		g.setColor(0,0,0);//BLACK
		g.fillRect(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		
		scoreCounter.setGlyphSource(0,39,7,10);
		scoreCounter.setPosition(76, 34);
		// The counter's background colour is set to black only while drawing here, then restored.
		int colorSwap = scoreCounter.backgroundColor;
		scoreCounter.backgroundColor = 0;
		scoreCounter.drawDigits(g,digitPics);
		scoreCounter.backgroundColor = colorSwap;
		
		ClipDrawer.drawImageRegion(g,scorePics,43,49,31,0,90,28);
		// Shows the initials entered so far; slots that are still -1 are skipped by drawCells.
		GraphicsUtil.drawCells(g,digitPics,59,82,0,0,GridCursor.slots);
		g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		// previousCursor is the previous frame's cursor, and its box is redrawn in black to erase
		// it. The grid has 7 columns of 9x10 cells, so cell 9 is column 2, row 1, at (74,103).
		if ((previousCursor>=0) &&(previousCursor!=cursor))
		{
			g.setColor(0,0,0);
			g.drawRect(56+(previousCursor%7)*9,93+10*(previousCursor/7),9,10);
		}
		g.setColor(0xff0000);//RED
		// The red box outlines the cell under the current cursor, using the same geometry as the
		// erase above.
		g.drawRect(56+(cursor%7)*9,93+10*(cursor/7),9,10);
		previousCursor = cursor;	
		ClipDrawer.drawImageRegion(g,digitPics,57,94,0,0,62,39);
	}
//----------------------------------------------------
	public void saveRecords()
	{
		// Each rank is written as four initials and then its score, all as ints, so the record is
		// 5 x 5 x 4 = 100 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
	
		try 
		{
			for (int eachRank=0; eachRank < 5; eachRank++)
			{
				for (int index=0; index < 4; index++)
					dos.writeInt(initials[eachRank][index]);
				dos.writeInt(scores[eachRank]);
			}
		} 
		catch (Exception ex) 
		{
			System.out.println("save record error:  "+ex.getMessage());
		}
		try 
		{
			RecordStore rs = RecordStore.openRecordStore(GameConfig.rankingStoreName, true);
			try
			{
				// The table lives in a single record. The first save adds it, which in MIDP gets
				// ID 1, and later saves overwrite record 1.
				if (rs.getNumRecords() < 1)
					rs.addRecord(baos.toByteArray(),0, baos.size());
				else
					rs.setRecord(1,baos.toByteArray(), 0, baos.size());
			}
			finally
			{
				// Closing in finally releases the store even when the write throws.
				rs.closeRecordStore();
			}
		} 
		catch (Exception ex) 
		{
			System.out.println("write record file error:   "+ex.getMessage());
		}
	}
//---------------------------------------------------
    private void loadRecords()	
    {
		// Blanking every rank first means that ranks the record does not fill show as having no
		// initials.
		for (int initIndex = 0; initIndex < initials.length; initIndex++)
		{
			for (int initLetterIndex = 0; initLetterIndex < initials[0].length; initLetterIndex++)
				initials[initIndex][initLetterIndex] = -1;
		}
	
		byte[] refReadBuffer = null;
		int refReadBufferSize = -1;
		int highestScore = 0;
		try 
		{
			RecordStore rs = RecordStore.openRecordStore(GameConfig.rankingStoreName, true);
			if (rs.getNumRecords() > 0) 
			{
				refReadBufferSize = rs.getRecordSize(1); // get first rec
				refReadBuffer = new byte[refReadBufferSize];
				rs.getRecord(1, refReadBuffer, 0);
			}
			rs.closeRecordStore();
		} 
		catch (Exception ex)
		{
			System.out.println("read record file error:  "+ex.getMessage());
		}
	
		if (refReadBufferSize > 0) 
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(refReadBuffer);
			DataInputStream dis = new DataInputStream(bais);
			// A read failure is printed for each entry, and that entry's remaining fields keep
			// their previous values.
			for (int entry=0; entry < 5; entry++)
			{
				try 
				{
					for (int initialIndex= 0; initialIndex < 4; initialIndex++)
					{
						initials[entry][initialIndex]=dis.readInt();
					}
					scores[entry]=dis.readInt();
					if (scores[entry] > highestScore)
						highestScore = scores[entry];
				} 
				catch (Exception ex) 
				{
					System.out.println("load record error:   "+ex.getMessage());
				}
			}
		}
		// When no stored score is above 0, rank 0 is seeded with a default score of 1000 and fixed
		// glyph indexes.
		if (highestScore == 0)//if there are no previous scores
		{
			initials[0][0] = 4;
			initials[0][1] = 17;
			initials[0][2] = 3;
			initials[0][3] = 14;
			scores[0] = 1000;
			
		}
		this.topScore = scores[0];		
	}
//------------------------------------------------------------------------------
}
