/*
 * Draws text from bitmap font sheets, each a grid of 8x8 glyph cells, 16 per row, laid out in the
 * order of charset. A glyph is drawn by clipping to one cell and painting the whole sheet shifted
 * so the wanted cell falls inside the clip. loadFonts must succeed before any drawing, and it also
 * appends the uppercase Cyrillic letters to charset. Every glyph advances 7 pixels, which the
 * measure methods assume.
 */
package xplatform;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FontRenderer {
	private static final String[] fontPaths = {
		"/font1.png",
		"/font2.png",
		"/font3.png"
	};
	private static Image[]	fontImages = new Image[fontPaths.length];
	/**
	 * Five rows of 16 before loadFonts; the 12 'z' characters pad the fifth row so the letters
	 * appended by loadFonts start at index 80, row 5.
	 */
	private static String	charset = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`\u00a9\u00a1\u00bfzzzzzzzzzzzz";

	static int fontSet;
	
	public static boolean loadFonts() {
		
		for( int i=0; i<fontPaths.length; i++ ) {
			try {
				fontImages[i] = Image.createImage( fontPaths[i] );
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Code points 1040 to 1071 are the uppercase Cyrillic letters; drawChars maps lowercase
		// ones onto them.
		for( int i=1040; i<1072; i++) {
			charset += (char)i;
		}
		
		return true;
	}
	
	public static void setFontSet( int fset ) {
		fontSet = fset;
	}

	public static int getCellHeight() {
		return 8;
	}
	
	public static int measureText( String str ) {
		return str.length() * 7;
	}

	public static int measureIndexedText( int iStr ) {
		return ScreenResources.getString( iStr ).length() * 7;
	}

	
	
	static void drawChars( Graphics g, char[] strChars, int x, int y, int anchor, int fset, int sfset ) {
		if ( fset == -1 )
			return;

		int oClipH = g.getClipHeight();
		int oClipW = g.getClipWidth();
		int oClipX = g.getClipX();
		int oClipY = g.getClipY();
		
		// A trailing carriage return is neither drawn nor counted for alignment.
		int l = strChars[strChars.length - 1] == '\r' ? strChars.length - 1 : strChars.length;
		
		// HCENTER centres the text and RIGHT right-aligns it; for 4 characters centring
		// shifts x by 14.
		if ( ( anchor & Graphics.HCENTER) == Graphics.HCENTER ) {
			x -= l * 7 / 2;
		} else if ( (anchor & Graphics.RIGHT) == Graphics.RIGHT ) {
			x -= l * 7;
		}
		
		int xx = x;
		
		for ( int i=0; i<l; i++ ) {
		    
		    // Lowercase Cyrillic is shifted down 32 code points to its uppercase form, changing
		    // the caller's array in place.
		    if ( strChars[i] >= 0x0430 && strChars[i] < 0x0450 )
		        strChars[i] -= 32;
		    
			int iStrChar = charset.indexOf( strChars[i] );
			// Characters missing from charset, and the byte order mark, are skipped without
			// advancing x.
			if ( iStrChar >= 0 && strChars[i] != 0xFEFF ) {
				// Example: 'A' is index 33, so column 1 and row 2, and the sheet is painted at
				// xx-8, y-16.
				int xi = iStrChar % 16;
				int yi = iStrChar / 16;
				
				g.setClip( xx, y, 8, 8 );
				
				int yy = y - yi * 8;
				int zz = xx - xi * 8;

				// A shadow sheet, when given, is painted first at the four diagonal 1-pixel
				// offsets so the main glyph sits on top; the cell clip trims these offsets to the
				// 8x8 box.
				if ( sfset > -1 ) {
					g.drawImage( fontImages[sfset], zz-1, yy-1, Graphics.TOP | Graphics.LEFT );
					g.drawImage( fontImages[sfset], zz-1, yy+1, Graphics.TOP | Graphics.LEFT );
					g.drawImage( fontImages[sfset], zz+1, yy-1, Graphics.TOP | Graphics.LEFT );
					g.drawImage( fontImages[sfset], zz+1, yy+1, Graphics.TOP | Graphics.LEFT );
				}
					
				g.drawImage( fontImages[fset], zz, yy, Graphics.TOP | Graphics.LEFT );

				xx += 7;

			}
		}

		
		// Restores the caller's clip, which the per-glyph setClip calls replaced.
		g.setClip(  oClipX,  oClipY, oClipW, oClipH);
		
	}


	
}
