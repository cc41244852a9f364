/*
 * Drives the application as a small state machine kept in static fields. start stores the MIDlet,
 * reads the descriptor properties and enters state 0; render and handleInput then dispatch on the
 * current state. States 0 and 1 show two full-screen splash images, 10 passes work to MenuScreen
 * and 20 to QuizScreen. A splash state advances only inside handleInput, once more than two
 * seconds have passed since the stored timestamp, so input calls must keep arriving for the splash
 * to end. The same properties supply a content link opened through the platform and an SMS that
 * sendSms posts.
 */
package quest;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import xplatform.ScreenResources;

public class AppController {
	/**
	 * Current screen: 0 and 1 are splash stages, 10 the menu, 20 the quiz; any other value renders
	 * and handles nothing.
	 */
	private static int 		state;
	/**
	 * Time the current splash stage began; handleInput compares against it.
	 */
	private static long 	startTime = 0;
	private static String 	contentUrl = null;
	private static MIDlet	midlet;
	private static String 	smsNumber;
	private static String 	smsMessage;
	private static String 	smsPrice;
	private static String 	smsPort;
	private static boolean 	smsEnabled;

	static void setState( int newState ) {
		state = newState;
	}
 	
 	public static void setMenuState( int menuState ) {
 		MenuScreen.setState( menuState );
 	}
 	
	static String getContentUrl() {
		return contentUrl;
	}

	/**
	 * Must run before any other method here, since loadAppProperties and the link and SMS methods
	 * all use midlet.
	 */
	public static void start(MIDlet m) {
		midlet = m;
		
		loadAppProperties();
		state = 0;
		startTime = System.currentTimeMillis();
	}

	private static void loadAppProperties() {
	    
        try {
            contentUrl = midlet.getAppProperty("Content-URL");
            // A missing or empty property throws in charAt and is caught below; only values
            // starting with 'h' are kept, and anything else disables the link.
            if (contentUrl.charAt(0) != 'h')
                contentUrl = null;
        } catch (Throwable t) {
            contentUrl = null;
        }
 	    
        try {
            // Set first and cleared below if any required property is absent; SMS-Port falls back
            // to "0" and is not required.
            smsEnabled = true;
            smsNumber = midlet.getAppProperty("SMS-Number");
            smsMessage = midlet.getAppProperty("SMS-Message");
            smsPrice = midlet.getAppProperty("SMS-Price");
            smsPort = midlet.getAppProperty("SMS-Port");
            if (smsPort == null)
                smsPort = "0";
        } catch (Throwable t) {
            t.printStackTrace();
            smsEnabled = false;
        }

        System.out.println("SMSEnabled = " + smsEnabled);
        
        if (smsNumber == null || smsMessage == null || smsPrice == null) {
            smsEnabled = false;
        }
        
        System.out.println("SMSEnabled = " + smsEnabled);
        
    }
	
    static boolean openContentUrl() {
        try {
            if (contentUrl != null) {
                // platformRequest hands the URL to the device; true only means the request was
                // issued.
                midlet.platformRequest(contentUrl);
                return true;
            }
        } catch (ConnectionNotFoundException t) {
            t.printStackTrace();
        }
        return false;
    }


	public static void render(Graphics g) {

		switch( state ) {
			case 0:
			case 1:
				renderLoading( g );
				break;
				
			case 10:
				MenuScreen.render( g );
				break;
				
			case 20:
				QuizScreen.paint(g);
		}
	}

	private static void renderLoading(Graphics g) {
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight() );
		
		// State 0 shows image 0 and state 1 shows image 1, centred over the white fill.
		ScreenResources.drawBackground( g, state == 0 ? 0 : 1 );
	}
	
	public static boolean handleInput(int keyCode) {
		switch( state ) {
		case 0:
			// Example: a key arriving 2500 ms after start moves to state 1, frees splash image 0
			// (no longer drawn) and restarts the timer; keys before 2000 ms change nothing.
			if ( System.currentTimeMillis() - startTime > 2000 ) {
				setState( 1 );
				ScreenResources.releaseImage(0);
				startTime = System.currentTimeMillis();
			}
			break;
			
		case 1:
			if ( System.currentTimeMillis() - startTime > 2000) {
				setState( 10 );
				MenuScreen.init();
			}
			break;

		case 10:
			try {
				MenuScreen.handleKey( keyCode );
			} catch (Exception e) {
				// An exception from the menu is reported as false instead of propagating; every
				// other path returns true.
				return false;
			}
			break;
			
		case 20:
			QuizScreen.handleKey( keyCode );
			break;
			
		}
		return true;
	}

    static String getSmsNumber() {
        return smsNumber;
    }

    static String getSmsMessage() {
        return smsMessage;
    }

    public static String getSmsPrice() {
        return smsPrice;
    }

    public static boolean isSmsEnabled() {
        return smsEnabled;
    }

    static void sendSms() {
        String dest = getSmsNumber();
        MessageConnection smsconn = null;
        try {
            
            // Any failure while opening or sending is swallowed, so callers learn nothing about
            // delivery; the connection is still closed below if it was opened.
            smsconn = (MessageConnection)Connector.open("sms://" + dest);
            
            TextMessage tmsg = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
            tmsg.setAddress(dest);
            tmsg.setPayloadText(getSmsMessage());
            smsconn.send(tmsg);
            
        } catch(Throwable t) {
            // do nothing
        }
        if (smsconn != null) {
            try {
                smsconn.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

}
