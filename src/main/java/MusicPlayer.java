/*
 * Plays one MIDI resource at a time through a private singleton. playOnce and playLooped set the
 * loop count and call play, which releases the current player and stream before opening the named
 * resource and starting a new player. stopMusic releases everything. pendingMusic holds the name
 * of the last looped track and is cleared by stopMusic.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//----------------------------------------------------
public class MusicPlayer
{
	public String fileName = null;
	private String pendingMusic = "";
	public int loopCount;
	public Player player = null;
	public InputStream is = null;	
	private static MusicPlayer instance = new MusicPlayer();
//--------------------------------------------------------------------------
	private MusicPlayer()
	{
	}
//--------------------------------------------------------------------------
	public static void playOnce(String fileName)
	{
		instance.loopCount = 1;
		instance.play(fileName);
	}
//--------------------------------------------------------------------------
	public static void playLooped(String fileName)
	{
		// Loops 99 times instead of without end.
		instance.loopCount = 99;
		instance.play(fileName);
		instance.pendingMusic=fileName;
	}
	//--------------------------------------------------------------------------
	public static void stopMusic()
	{
		instance.release();
		instance.pendingMusic="";
	}
//--------------------------------------------------------------------------
	public synchronized void play(String fileName)
	{
		// release also clears fileName, so the new name must be set after it.
		release();
		this.fileName = fileName;
		startPlayer();
	}
//---------------------------------------------------------
	public void release()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (Exception e)
			{
			}
			is = null;
		}
		fileName = null;
	}
//--------------------------------------------------------------------------
	public void startPlayer()
	{		
		// Starts out null so that player stays null when loading fails.
		player = null;
		if (fileName != null)
		{
			try
			{
				is = getClass().getResourceAsStream(fileName);
				player = Manager.createPlayer(is, "audio/midi");
				// The player is realized before its VolumeControl is looked up. Level 100 is the
				// top of that control's 0 to 100 scale.
				player.realize();
				VolumeControl volume = (VolumeControl)((Controllable)player).getControl("VolumeControl");
				if (volume != null)
					volume.setLevel(100);
				player.setLoopCount(loopCount);
				player.start();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			catch (MediaException me)
			{
				me.printStackTrace();
			}
		}
	}
//--------------------------------------------------------------------------
}
