/*
 * Runs the game's device lifecycle: the constructor loads saved settings and builds the game
 * canvas, startApp shows that canvas, pauseApp only flags it as paused, and destroyApp writes
 * settings out before dropping both references.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class TheLostAstra
extends MIDlet
{
    private GameScreen	gameCanvas;
	public  SaveData	settings;


    public TheLostAstra()
	{	
		// If loading throws, settings stays null and only a console message is printed.
		try {
			settings = SaveData.getInstance(this);
		} catch (Exception e) {
			System.out.println("Exception in prefs");
		}
        gameCanvas		= new GameScreen(this);
		Display.getDisplay(this);
    }


    public void startApp()
	{
        Display.getDisplay(this).setCurrent(gameCanvas);
    }


    public void pauseApp()
    {
        gameCanvas.paused = true;
    }


    public void destroyApp( boolean unconditional )
    {
        try
		{
            settings.save();
			// Both references are cleared only after save succeeds.
			settings	= null;
			gameCanvas	= null;
        }
        catch( RecordStoreException e )
		{
            e.printStackTrace();
        }
        catch( IOException e )
		{
            e.printStackTrace();
        }
    }
}
