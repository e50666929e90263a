/*
 * Serves as the MIDlet entry point. It builds the GameCanvas once, and on the first startApp gets
 * the Display and starts the canvas thread. Later startApp calls, such as after a pause, only show
 * the canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//----------------------------------------------------
public class GameMIDlet extends MIDlet
{
	private GameCanvas screen;
	public static Display display;
//----------------------------------------------------
	public GameMIDlet()
	{
		screen = new GameCanvas(this);
	}
//----------------------------------------------------
	public void startApp()
	{
		if (display==null)
		{
			display = Display.getDisplay(this);
			screen.startThread();
		}
		display.setCurrent(screen);
	}
//----------------------------------------------------
	public void pauseApp()
	{
	}
//----------------------------------------------------
	public void destroyApp(boolean unconditional)
	{
		screen.stopThread();
	}
//----------------------------------------------------
	public void exit()
	{
		screen.stopThread();
		// Stops the canvas thread, then tells the platform the MIDlet is finished.
		destroyApp(true);
		notifyDestroyed();
	}
//----------------------------------------------------
}
