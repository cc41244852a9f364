/*
 * Draws and drives the menu and its text screens through static state. init must run first: it
 * picks three or four option strings, depending on whether AppController has a content URL, and
 * computes spacing and how many list rows fit. setState selects the screen (10 menu, 20 intro, 11
 * rules, 12 about, -1 link, -2 SMS), and render and handleKey dispatch on it. Lists are wrapped
 * once and cached. drawList records the list it drew in visibleItems, which scrollKey uses with
 * scrollOffset to bound scrolling.
 */
package quest;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import xplatform.FontRenderer;
import xplatform.ScreenResources;

class MenuScreen
{
	private static int state;
	/**
	 * String indexes of the options, listed top to bottom; selectedIndex indexes into this array.
	 */
	private static int[] menuOptions;
	private static int selectedIndex = 0;   // Выбранный элемент меню
	private static int maxWidth; // Максимальня ширина текста в меню
	private static final int fontHeight = FontRenderer.getCellHeight(); // Размер шрифта
	private static int itemSpacing;		// Расcтояние между пунктами меню
	private static int rowHeight; 		// Расстояние между строками в списках
	private static int yOffset; 		// Вертикальное смещение прямоугольного контейнера
	//                                     относительно строк текста в пределах пункта меню
	private static int scrollOffset;	// Начальная видимая строка в списке

	private static Vector introItems = null;
	private static Vector rulesItems = null;
	private static Vector aboutItems = null;
	private static Vector linkItems = null;
	private static Vector smsItems = null;

	private static Vector visibleItems = null;
	private static int visibleRows; 	// Кол-во видимых строк в списке
	
	// Инициализация параметров вывода меню на экран
	public static void init()	{
		if (AppController.getContentUrl() == null)	{
    		menuOptions = new int[] 	{ 0, 1, 2 };
		} else	{
    		menuOptions = new int[] 	{ 0, 1, 2, 3 };
		}
		// With a 240 by 320 screen, a 12-pixel font and a 20-pixel image 2: MARGIN is 7, rowHeight
		// is 18, and visibleRows is (320 - 20 - 12 - 7) / 18 = 15.
		int MARGIN = ScreenResources.getScreenWidth() >> 5;
		itemSpacing = ScreenResources.getImageHeight(3) + 2;
		rowHeight = fontHeight + (fontHeight>>1);
		yOffset = (ScreenResources.getImageHeight(3) - FontRenderer.getCellHeight())>>1;
		visibleRows = (ScreenResources.getScreenHeight() - 
				ScreenResources.getImageHeight(2) - fontHeight - (MARGIN)) / rowHeight;

		// Calculate text width
		maxWidth = 0;
		for (int i = 0; i < menuOptions.length; i++) {
			if (FontRenderer.measureIndexedText(menuOptions[i]) > maxWidth) {
				maxWidth = FontRenderer.measureIndexedText(menuOptions[i]);
			}
		}
		maxWidth += (FontRenderer.getCellHeight()<<1);
		setState(10);
	}

	static void setState(int state)	{
		if (state == -2)	{
			 // Rebuilt on every entry to state -2, so it shows the current SMS number, price and
			 // message and whether sending is enabled; scrolling restarts at the top.
			 smsItems = ScreenResources.wrapLines(ScreenResources.getString(8)+ AppController.getSmsNumber() + 
			           ScreenResources.getString(9)+ AppController.getSmsPrice() + 
			           ScreenResources.getString(10)+ AppController.getSmsMessage() + '\n' +
			           (AppController.isSmsEnabled() ? ScreenResources.getString(11) : ""),
					   ScreenResources.getScreenWidth() - 10);
			scrollOffset = 0;
		}
		MenuScreen.state = state;
	}

	static void render(Graphics g)	{
		switch (state)	{
		case 10:
			drawMenu(g);
			break;
		case 20:
			drawList(g, introItems, true);
			break;
		case 11:
			drawList(g, rulesItems, false);
			break;
		case 12:
			drawList(g, aboutItems, false);
			break;
		case -1:
			drawList(g, linkItems, false);
			break;
		case -2:
			drawList(g, smsItems, AppController.isSmsEnabled());
			break;
		}
	}

	private static void drawList(Graphics g, Vector items, boolean showOkButton)	{
		int MARGIN = ScreenResources.getScreenWidth() >> 5;
		if (items == null)
			return;
		visibleItems = items;
		FontRenderer.setFontSet(-1);

		int start = fontHeight >> 1;
		// A list shorter than the visible rows is centred vertically: 4 rows of 18 on a 320-pixel
		// screen start at (320 - 72) / 2 = 124. Longer lists start half a font height from the
		// top.
		if (items.size() < visibleRows) {
			start = (ScreenResources.getScreenHeight() - items.size() * rowHeight) >>1;
		}

		// Draw background
		g.setColor(0);
		g.fillRect(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
		// Walks all visibleRows slots from scrollOffset. For slots past the end, elementAt throws
		// and the empty catch skips them, so short lists need no bound check.
		for (int i = 0; i < visibleRows; i++) {
			try {
				String s = (String) items.elementAt(i + scrollOffset);
				if (s != null)	{
					ScreenResources.drawText(g, 
							s, 
							ScreenResources.getScreenWidth() >> 1,
							start, 
							Graphics.HCENTER, 1);
					start += rowHeight;
				}
			} catch (Exception e) {
			}
		}
		// Draw back button
		ScreenResources.drawImage(g, 2, 
				ScreenResources.getScreenWidth() - MARGIN - ScreenResources.getImageWidth(2), 
				ScreenResources.getScreenHeight() - MARGIN - ScreenResources.getImageHeight(2), 
				Graphics.TOP|Graphics.LEFT);
		if (showOkButton) {
			ScreenResources.drawImage(g, 9, 
				MARGIN, 
				ScreenResources.getScreenHeight() - MARGIN - ScreenResources.getImageHeight(2), 
				Graphics.TOP|Graphics.LEFT);
		}

		// Draw scrollbar
		if (items.size() > visibleRows) {
			// At the top of the list the clip leaves only the lower half of image 10 visible, and
			// at the bottom only the upper half; in between the whole image shows. The clip is
			// reset afterwards so later drawing is not cut off.
			if (scrollOffset == 0)
			{
				g.setClip(0, ScreenResources.getScreenHeight() - MARGIN -
						(ScreenResources.getImageHeight(10)>>1),
						ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
			} else
			if (scrollOffset + visibleRows == items.size())
			{
				g.setClip(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight() - MARGIN -
						(ScreenResources.getImageHeight(10)>>1));
			}
			ScreenResources.drawImage(g, 10, 
					(ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(10)) >> 1, 
					ScreenResources.getScreenHeight() - MARGIN - ScreenResources.getImageHeight(10), 
					Graphics.TOP|Graphics.LEFT);

			g.setClip(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
		}
	}

	/**
	 * Wraps the strings only when the cached list is null, and returns the list. The scroll
	 * position is reset on every call, so a reopened list starts at the top.
	 */
	private static Vector buildList(Vector items, int[] indexes)	{
		if (items == null) {
			items = ScreenResources.buildLines(indexes, 
					ScreenResources.getScreenWidth() - 10);
		}
		scrollOffset = 0;
		return items;
	}

	private static void drawMenu(Graphics g)	{
		// Draw background
		g.setColor(0xffffff);
		g.fillRect(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());

		ScreenResources.drawBackground(g, 1);

		// Options are stacked up from the bottom. The first starts one itemSpacing per option,
		// plus half of image 2's height, above the screen bottom, and each later option moves down
		// by itemSpacing.
		int startPos = ScreenResources.getScreenHeight()-(itemSpacing * menuOptions.length)-
				(ScreenResources.getImageHeight(2)>>1);
		
		// Draw options
		int itemWidth;
		
		int nMaxWordWidth = 0;
		int nOptionWidth;
		for (int i = 0; i < menuOptions.length; i++)	{
			nOptionWidth = ScreenResources.getStringLength(menuOptions[i]);
			if (nOptionWidth > nMaxWordWidth)	{
				nMaxWordWidth = nOptionWidth;
			}
		}
		itemWidth = nMaxWordWidth*FontRenderer.getCellHeight();
		
		int baseXPos = ScreenResources.getScreenWidth()>>1;
		for (int i = 0; i < menuOptions.length; i++) {
			if (i == selectedIndex) {
				// selected
				g.setColor(0xffffff);
				int h;
				// Builds the bar by stamping the middle image at every pixel offset from the
				// centre out to half the width on each side, then puts the end images at the final
				// offset h. Images 6 to 8 form the selected bar and 3 to 5 the others.
				for (h = 0; h < itemWidth>>1; h++) {
					ScreenResources.drawImage(g, 6, baseXPos - h, startPos-yOffset,
							Graphics.TOP | Graphics.HCENTER);
					ScreenResources.drawImage(g, 6, baseXPos + h, startPos-yOffset,
							Graphics.TOP | Graphics.HCENTER);
				}
				ScreenResources.drawImage(g, 7, baseXPos - h, startPos-yOffset,
	            		Graphics.TOP | Graphics.HCENTER);
				ScreenResources.drawImage(g, 8, baseXPos + h, startPos-yOffset, 
					            Graphics.TOP | Graphics.HCENTER);
			} else {
				// not selected
				int h;
				for (h = 0; h < itemWidth>>1; h++) {
					ScreenResources.drawImage(g, 3, baseXPos - h, startPos-yOffset,
							Graphics.TOP | Graphics.HCENTER);
					ScreenResources.drawImage(g, 3, baseXPos + h, startPos-yOffset,
							Graphics.TOP | Graphics.HCENTER);
				}
				ScreenResources.drawImage(g, 4, baseXPos - h, startPos-yOffset, 
    				Graphics.TOP | Graphics.HCENTER);
				ScreenResources.drawImage(g, 5, baseXPos + h, startPos-yOffset, 
					Graphics.TOP | Graphics.HCENTER);
			}
			// Text goes on after the bar. The bar starts yOffset above the text row, half the
			// height difference, so the text sits centred in it.
			FontRenderer.setFontSet(0);
			ScreenResources.drawStringAt(g, menuOptions[i], 
					baseXPos, 
					startPos, Graphics.HCENTER, 1);
			startPos += itemSpacing;
		}
		// draw buttons
		int MARGIN = ScreenResources.getScreenWidth() >> 5;
		ScreenResources.drawImage(g, 9, MARGIN, ScreenResources.getScreenHeight() - MARGIN,
				Graphics.BOTTOM | Graphics.LEFT);
		ScreenResources.drawImage(g, 2, ScreenResources.getScreenWidth() - MARGIN,
				ScreenResources.getScreenHeight() - MARGIN, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Dispatches on the current screen; the exception thrown for back on the main menu propagates
	 * to the caller.
	 */
	static void handleKey(int key) throws Exception	{
		switch (state)	{
		case 10:
			selectKey(key);
			break;
		case 20:
			// Select on the intro list starts the quiz; return skips the fall-through cases below.
			if (key == Canvas.KEY_STAR || key == Canvas.KEY_NUM5)	{
				startQuiz();
				return;
			}
		// After sending, the state returns to the menu and the fall-through reaches scrollKey with
		// the select key, which it ignores. Other keys fall through to scrolling and back.
		case -2:
			if (key == Canvas.KEY_STAR || key == Canvas.KEY_NUM5)	{
				AppController.sendSms();
				setState(10);
			}
		case 12:
		case 11:
		case -1:
			scrollKey(key);
			break;
		}
	}

	private static void scrollKey(int key) {
		switch (key)	{
		case Canvas.KEY_NUM2:
			if (scrollOffset > 0)
				scrollOffset--;
			break;
		case Canvas.KEY_NUM8:
			// Stops once the last row is shown: with 20 items and 15 visible rows the offset goes
			// no higher than 5.
			if (scrollOffset + visibleRows < visibleItems.size())
				scrollOffset++;
			break;
		case Canvas.KEY_POUND:
			setState(10);
			break;
		}
	}

	private static void selectKey(int key) throws Exception	{
		switch (key)	{
		case Canvas.KEY_POUND:
			// Leaves the application
			throw new Exception();
		case Canvas.KEY_STAR:
		case Canvas.KEY_NUM5:
			if (selectedIndex == 0)	{
				introItems = buildList(introItems, new int[]{14});
				setState(20);
			} else if (selectedIndex == 1) {
				rulesItems = buildList(rulesItems, new int[]{5});
				setState(11);
			} else if (selectedIndex == 2) {
				aboutItems = buildList(aboutItems, new int[]{6, 7});
				setState(12);
			} else if (selectedIndex == 3) {
				// The text screen holding the URL, built once, is used only when openContentUrl
				// returns false.
				if (!AppController.openContentUrl())	{
					if (linkItems == null)	{
						linkItems = ScreenResources.wrapLines(ScreenResources.getString(12) + 
													AppController.getContentUrl() +
													ScreenResources.getString(13),
													ScreenResources.getScreenWidth() - 10);
					}
					setState(-1);
				}
			}
			break;
		// Up and down wrap around: up from the first option selects the last, and down from the
		// last selects the first.
		case Canvas.KEY_NUM2:
			if (selectedIndex > 0)
				selectedIndex--;
			else
				selectedIndex = menuOptions.length - 1;
			break;
		case Canvas.KEY_NUM8:
			if (selectedIndex < menuOptions.length - 1)
				selectedIndex++;
			else
				selectedIndex = 0;
			break;
		}
	}

	/**
	 * Switches AppController to state 20 before starting the quiz; a failure in QuizScreen.start
	 * is printed and leaves that state set.
	 */
	private static void startQuiz() {
		AppController.setState(20);
		try {
			QuizScreen.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
