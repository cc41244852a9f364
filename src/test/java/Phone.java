import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import quest.AppController;
import xplatform.FontRenderer;

/**
 * Runs XMain in MicroEmulator's headless phone, presses keys on its GameCanvas and captures what
 * AppController draws for a frame.
 */
class Phone {
	/** The soft keys, then MicroEmulator's arrow keys and its select key. */
	static final int SELECT = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts XMain, with the properties of a JAD when one is named, and waits for its canvas. */
	static void start(String... jad) throws InterruptedException {
		// "XMain" is the MIDlet class to run, with the JAD's properties when one is given.
		Headless.main(jad.length == 0 ? new String[] { "--usesystemclassloader", "XMain" }
				: new String[] { "--usesystemclassloader", "--propertiesjad", jad[0], "XMain" });
		// Until XMain's display shows the GameCanvas, canvas() would fail its cast.
		while (XMain.getInstance() == null || !(Display.getDisplay(XMain.getInstance()).getCurrent() instanceof GameCanvas)) {
			Thread.sleep(20);
		}
	}

	static void waitForMenu() throws InterruptedException {
		while (!screen().text().startsWith("PLAY")) {
			Thread.sleep(20);
		}
	}

	static GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(XMain.getInstance()).getCurrent();
	}

	/** Presses a key and waits for the game loop to take it. */
	static void press(int... keyCodes) throws InterruptedException {
		for (int keyCode : keyCodes) {
			canvas().keyPressed(keyCode);
			// Each key gets 200 ms so the game loop handles it before the next key or check.
			Thread.sleep(200);
		}
	}

	static Screen screen() {
		Screen screen = new Screen();
		// Every call renders the current state into a fresh Screen, so frames never mix.
		AppController.render(screen);
		return screen;
	}

	/** A frame as drawn: the text cut from the glyph sheets, line by line, and the other images. */
	static class Screen extends Graphics {
		/**
		 * Loaded resource pixels are kept for all frames.
		 */
		private static final Map<String, int[]> resources = new HashMap<String, int[]>();
		/**
		 * Lines are keyed by y and glyphs by x, so sorted order is reading order.
		 */
		private final TreeMap<Integer, TreeMap<Integer, Character>> lines = new TreeMap<Integer, TreeMap<Integer, Character>>();
		private final List<int[]> images = new ArrayList<int[]>();
		private final List<Integer> imageY = new ArrayList<Integer>();
		private int clipX, clipY, clipWidth, clipHeight;
		int color, background = -1, highlightY = -1, highlightHeight;

		public void setClip(int x, int y, int width, int height) {
			clipX = x;
			clipY = y;
			clipWidth = width;
			clipHeight = height;
		}

		public int getClipX() {
			return clipX;
		}

		public int getClipY() {
			return clipY;
		}

		public int getClipWidth() {
			return clipWidth;
		}

		public int getClipHeight() {
			return clipHeight;
		}

		public void setColor(int rgb) {
			color = rgb;
		}

		public void fillRect(int x, int y, int width, int height) {
			// Only the first fill at the origin counts as the background.
			if (background == -1 && x == 0 && y == 0) {
				background = color;
			}
		}

		public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		}

		public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
			// The last rounded rectangle filled is taken as the highlight.
			highlightY = y;
			highlightHeight = height;
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			// A 128x56 sheet holds 16 columns by 7 rows of 8x8 cells.
			if (image.getWidth() == 128 && image.getHeight() == 56) {
				// A glyph: the clip is one 8x8 cell and the sheet is moved so that the cell shows;
				// the outline is drawn one pixel off the cell and is left out.
				if ((clipX - x) % 8 == 0 && (clipY - y) % 8 == 0) {
					TreeMap<Integer, Character> line = lines.get(clipY);
					if (line == null) {
						lines.put(clipY, line = new TreeMap<Integer, Character>());
					}
					// The cell index is row * 16 + column. A clip 16 px right and 8 px below the
					// sheet's origin gives 1 * 16 + 2 = 18.
					line.put(clipX, charset().charAt((clipY - y) / 8 * 16 + (clipX - x) / 8));
				}
			} else {
				images.add(pixels(image));
				imageY.add(y);
			}
		}

		/** The lines of text from top to bottom; a line drawn twice one pixel apart counts once. */
		String text() {
			return textIn(Integer.MIN_VALUE, Integer.MAX_VALUE);
		}

		String textIn(int top, int height) {
			StringBuilder text = new StringBuilder();
			for (Map.Entry<Integer, TreeMap<Integer, Character>> line : lines.entrySet()) {
				// Lines are kept when top <= y < top + height. With text()'s bounds the
				// subtraction overflows to a negative number, which still passes.
				if (line.getKey() < top || line.getKey() - top >= height) {
					continue;
				}
				for (Map.Entry<Integer, Character> glyph : line.getValue().entrySet()) {
					// A glyph equal to the one a pixel to its left is the second stroke of the
					// same letter.
					if (!glyph.getValue().equals(line.getValue().get(glyph.getKey() - 1))) {
						text.append(glyph.getValue());
					}
				}
				text.append('\n');
			}
			return text.toString().trim();
		}

		/** The top of the first image drawn that has the pixels of the resource, or -1. */
		int yOf(String resource) {
			for (int i = 0; i < images.size(); i++) {
				// Width, height and every pixel must all match.
				if (Arrays.equals(images.get(i), resource(resource))) {
					return imageY.get(i);
				}
			}
			return -1;
		}

		boolean drew(String resource) {
			return yOf(resource) != -1;
		}

		private static int[] resource(String name) {
			if (!resources.containsKey(name)) {
				try {
					resources.put(name, pixels(Image.createImage(name)));
				} catch (IOException e) {
					// A missing resource fails the test instead of reading as not drawn.
					throw new AssertionError(e);
				}
			}
			return resources.get(name);
		}

		private static int[] pixels(Image image) {
			// The two leading slots hold width and height, so images with equal pixel counts but
			// other shapes differ.
			int[] rgb = new int[image.getWidth() * image.getHeight() + 2];
			image.getRGB(rgb, 2, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			rgb[0] = image.getWidth();
			rgb[1] = image.getHeight();
			return rgb;
		}

		private static String charset() {
			try {
				// The character order is read from FontRenderer itself, so cell indices map as the
				// renderer draws them.
				Field charset = FontRenderer.class.getDeclaredField("charset");
				charset.setAccessible(true);
				return (String) charset.get(null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}
}
