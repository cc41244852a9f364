/*
 * Holds shared screen resources: a string table read from a stream, an array of images addressed
 * by index, and the screen size, plus drawing helpers that route text through FontRenderer. load
 * reads strings, then images, then fonts, and stops at the first failure. It must succeed before
 * any get or draw method indexes the arrays. wrapLines breaks text into lines that fit a pixel
 * width, using FontRenderer's fixed advance, with '|' as a forced break.
 */
package xplatform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenResources {

    private static String[]	strings;
	private static Image[]	images;
	private static int 		screenWidth, screenHeight;


	/**
	 * Must be set before drawBackground, which centres on half these values.
	 */
	public static void setScreenSize( int w, int h ) {
		screenWidth = w;
		screenHeight = h;
	}

	public static boolean load( InputStream stringStream, int stringCount, final String[] imgPaths ) {
		return
			loadStrings( stringStream, stringCount ) &&
			loadImages( imgPaths ) &&
			FontRenderer.loadFonts();
	}
	
	public static int getImageHeight( int iImage ) {
		return images[iImage].getHeight();
	}

	public static int getImageWidth( int iImage ) {
		return images[iImage].getWidth();
	}

	private static boolean loadImages( final String[] imgPaths ) {
		images = new Image[imgPaths.length];
		
		for( int i=0; i<images.length; i++ ) {
			try{
				images[i] = Image.createImage( imgPaths[i] );
			} catch (Exception e) {
				try {
					// If the listed image fails, the same name with a .jpg extension is tried,
					// e.g. /title.png becomes /title.jpg; a path without a dot makes substring
					// throw, which is caught and fails the load.
					images[i] = Image.createImage( imgPaths[i].substring(0, imgPaths[i].indexOf('.') ) + ".jpg" );
				} catch (Exception e2) {
					return false;
				}
			}
		}

		return true;
	}

	private static boolean loadStrings( InputStream is, int nStrings ) {
		strings = new String[nStrings];
		int i = 0;
		
		
		DataInputStream dis = new DataInputStream( is );

		try {
		    for( i=0; i<nStrings; i++ ) {
		    	// Each entry is read as readUTF expects it, with a length prefix; a short stream
		    	// fails the load and leaves later entries null.
		    	strings[i] = dis.readUTF();
		    }
			dis.close();
		} catch ( IOException ioe ) {
			try {
				dis.close();
			} catch ( IOException e ) {
			}
			return false;
		}
	
		return true;
	}

	public static void drawBackground( Graphics g, int iImage ) {
		g.drawImage( images[iImage], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
	}

	public static void drawImage( Graphics g, int iImage, int x, int y, int a ) {
		try{
			g.drawImage(images[iImage], x, y, a );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void drawText( Graphics g, String s, int x, int y, int anchor, int fset ) {
		// Text is uppercased before drawing; fset picks the glyph sheet and the current fontSet
		// picks the shadow sheet, which is sheet 0 unless setFontSet changed it, with -1 disabling
		// the shadow.
		FontRenderer.drawChars( g, s.toUpperCase().toCharArray(), x, y, anchor, fset, FontRenderer.fontSet );
	}

	public static void drawStringAt( Graphics g, int iStr, int x, int y, int anchor, int fset ) {
		drawText( g, strings[iStr], x, y, anchor, fset );
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void releaseImage(int iImg) {
		// Drops the reference so the image can be collected; that index must not be drawn
		// afterwards.
		images[iImg] = null;
	}

	public static int getStringLength(int iString) {
		return strings[iString].length();
	}

	public static String getString( int iStr ) {
		return strings[iStr];
	}
	
	public static Vector buildLines( int[] stringIds, int maxPixels ) {
		return buildLines( stringIds, maxPixels, true );
	}

	public static Vector buildLines( int[] stringIds, int maxPixels, boolean newLines ) {
		String texts = "";
		
		for( int i=0; i<stringIds.length; i++ ) {
			
			texts += strings[stringIds[i]];
			
			// With newLines, strings are joined by '\n', which wrapLines treats only as
			// whitespace, not as a line break; only '|' forces one.
			if ( newLines && (i != stringIds.length -1 ))
				texts += '\n';
			
		}
		
		return wrapLines( texts, maxPixels );
		
	}
	
	public static Vector wrapLines(String text, int maxPixels) {
		
		// Sixteen characters at 7 pixels each, shifted right by 4, give a cell width of 7.
		final int cellWidth = FontRenderer.measureText( "ABCWMabcwm.'0123" ) >> 4;
		
		//
		// we'll need a margin since symbols in some fonts can
		// be bigger than the nominal size, so we'll release
		// few symbols a line to avoid clipping
		//
		maxPixels += 1;
		// Widths below two cells are raised to 14 pixels.
		if ( maxPixels < cellWidth * 2 )
			maxPixels = cellWidth * 2;
		
		// How many characters a line may reach before its width is measured at all, which saves
		// substring calls; e.g. maxPixels 100 becomes 101, 101/7 = 14, and 14*3>>2 = 10.
		final int dryMeasure = (maxPixels / cellWidth) * 3 >> 2;
		
		Vector strvec = new Vector();
		
		int len = text.length();
		
		for (int i=0; i<len; ++i) {
		
			int lineStart = i;
			int scan = i;
			
			int lineWidth = 0;
			
			int wrap = -1;
		
			// Scans forward until the text ends, a '|' is reached or the measured width passes the
			// limit; wrap records the last whitespace or '|' seen.
			while ( scan < len ) {
				if ( scan >= len || lineWidth > maxPixels )
					break;
				
				//
				// forcible wrap at |
				//
				if ( text.charAt( scan ) == '|' ) {
					
					wrap = scan;
					scan += 1;
					break;
					
				} else if ( isWhitespace( text.charAt( scan ) ) ) {
					scan += 1;
					wrap = scan - 1;
					continue;
				} else {
					scan += 1;
				}

				//
				// measure the current text width
				//
				if ( dryMeasure < (scan - lineStart) )
					lineWidth = FontRenderer.measureText( text.substring(lineStart, scan) );
			}
			
			
			//
			// if we didn't find a wrapping position, it's too 
			// bad, and we have to forcible wrap the last measured char :(
			//
			int lineEnd = 0;
			// Too wide: cut at the last whitespace or, if there was none, just before the
			// character that overflowed.
			if ( lineWidth >= maxPixels ) {
				
				if ( wrap == -1 )
					lineEnd = scan - 1;
				else
					lineEnd = wrap;
				
			} else {
				
				// Fits: end at a forced '|' break, or wherever scanning stopped.
				if ( wrap != -1 && text.charAt(wrap) == '|' )
					lineEnd = wrap;
				else
					lineEnd = scan;
			}
			
			// Non-breaking spaces count as letters while wrapping and become plain spaces only in
			// the output.
			strvec.addElement( text.substring(i, lineEnd).replace('\u00A0', ' ') );
			// After a mid-word cut, i resumes at lineEnd so no character is lost; otherwise the
			// loop's ++i skips the whitespace or '|' at lineEnd.
			if ( lineWidth >= maxPixels && wrap == -1)
				i = lineEnd - 1;
			else
				i = lineEnd;
			
		}

		strvec.trimToSize();
		return strvec;
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\n' || c == '\r' || c=='\t';
	}

}
