/*
 * Runs the application's display and main loop. Construction loads the text and image resources,
 * starts AppController and makes the canvas current. showNotify then launches a thread that runs
 * run. Each pass hands the last key to AppController.handleInput, repaints and sleeps out the rest
 * of a 40 ms frame; paint draws AppController's output into an off-screen image and copies it to
 * the screen. keyPressed, called on the UI thread, turns raw codes into numeric key codes in the
 * static pendingKey, which the loop reads and clears.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import quest.AppController;
import quest.ImagePaths;

import xplatform.ScreenResources;

public class GameCanvas extends Canvas implements Runnable	{
	private Thread thread = null;
	private boolean running;
	private boolean initialized;
	/**
	 * Written by keyPressed on the event thread and read and reset by run on the loop thread; it
	 * holds one key, so a second press before the next frame replaces the first.
	 */
	private static int pendingKey;
	private Image frameImage;
	private Graphics frameGraphics = null;

	public GameCanvas()	{
		if (!initialized) {
			loadResources();
			AppController.start(XMain.getInstance());
		}
		Display.getDisplay(XMain.getInstance()).setCurrent(this);
		showNotify();

		ScreenResources.setScreenSize(getWidth(), getHeight());
		initialized = true;
	}

	private boolean loadResources() {
		return ScreenResources.load(getClass().getResourceAsStream("/txt"), 54, ImagePaths.paths);
	}

	protected void paint(Graphics g)	{
		// The first paint only sets full-screen mode and creates the off-screen buffer at the
		// current size; drawing starts with the next paint once running and initialized are set.
		if (frameImage == null)	{
			setFullScreenMode(true);
			ScreenResources.setScreenSize(getWidth(), getHeight());
			frameImage = Image.createImage(getWidth(), getHeight());
			frameGraphics = frameImage.getGraphics();
		} else if (running && initialized) {
			AppController.render(frameGraphics);
			g.drawImage(frameImage, 0, 0, 0);
		}
	}

	public void run() {
		long lStartFrameTime;
		long lDelta;
		
		sleepFrame(0);
		while (running) {
			try {
				ScreenResources.setScreenSize(getWidth(), getHeight());
				lStartFrameTime = System.currentTimeMillis();
				// A false return from handleInput ends the loop and exits the application;
				// pendingKey is then reset to KEY_NUM0, which the screens treat as "no key".
				if (AppController.handleInput(pendingKey))	{
					pendingKey = Canvas.KEY_NUM0;
					repaint();
					serviceRepaints();
					lDelta = System.currentTimeMillis() - lStartFrameTime;
					// Pads each frame to 40 ms: a 15 ms frame sleeps 25 ms. A frame of 40 ms or
					// more skips the sleep, which also keeps the argument to Thread.sleep
					// positive.
					if (lDelta < 40)	{
						sleepFrame(lDelta);
					}
				} else {
					break;
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		hideNotify();
		XMain.getInstance().exitApp();
	}

	private void sleepFrame(long lDelta)	{
		try	{
			Thread.sleep(40 - lDelta);
		} catch (InterruptedException ex)	{
		}
	}

	protected void keyPressed(int keyCode)	{
		int nGameAction = getGameAction(keyCode);

        // Soft keys -6 and -7 are mapped to KEY_STAR and KEY_POUND, which the screens use as select
        // and back.
        if (keyCode==-6)	{
        	pendingKey = Canvas.KEY_STAR;
        	return;
        }
        if (keyCode == -7) {
        	pendingKey = Canvas.KEY_POUND;
        	return;
        }
    	// Directional game actions become the numeric keys 2, 8, 4, 6 and 5 that the screens read;
    	// other codes pass through unchanged.
    	switch (nGameAction) {
		case Canvas.UP:
			pendingKey = Canvas.KEY_NUM2;
			break;
		case Canvas.DOWN:
			pendingKey = Canvas.KEY_NUM8;
			break;
		case Canvas.LEFT:
			pendingKey = Canvas.KEY_NUM4;
			break;
		case Canvas.RIGHT:
			pendingKey = Canvas.KEY_NUM6;
			break;
		case Canvas.FIRE:
			pendingKey = Canvas.KEY_NUM5;
			break;
		default:
			pendingKey = keyCode;
		}
    	// These keys are ignored
    	switch (keyCode) {
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM9:
		case Canvas.KEY_NUM0:
			pendingKey = Canvas.KEY_NUM0;
		}
	}

	protected void pointerPressed(int x, int y)	{
		// Any touch counts as FIRE, which is the 5 key.
		keyPressed(Canvas.KEY_NUM5);
	}

	protected void hideNotify()	{
		running = false;
		thread = null;
	}

	protected void showNotify()	{
		setFullScreenMode(true);
		running = true;
		if (thread == null)	{
			thread = new Thread(this);
			thread.start();
		}
	}
}
