/*
 * MIDlet entry point: keeps a static reference to itself for GameCanvas, builds a new GameCanvas
 * on each startApp, and exitApp clears the display before destroying the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class XMain extends MIDlet {
	private static XMain instance = null;
	private static GameCanvas gameCanvas = null;
	
	public XMain()	{
		instance = this;
	}

	public static XMain getInstance()	{
		return instance;
	}

	public void startApp() {
		gameCanvas = new GameCanvas();
	}

	public void pauseApp() {
		gameCanvas = null;
	}

	public void destroyApp(boolean unconditional) {
		gameCanvas = null;
		notifyDestroyed();
	}

	public void exitApp()	{
		Display.getDisplay(this).setCurrent(null);
		destroyApp(false);
	}
}
