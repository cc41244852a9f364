/*
 * Runs a picture quiz through static state. start resets the score and calls loadQuestion, which
 * advances level while a numbered image exists, wraps the question and three answer strings, and
 * works out how many answers fit. When no image is left, the quiz ends in the score screen or the
 * SMS menu. mode selects what paint shows: 0 asks, 1 shows the picture after a right answer, 2 a
 * hint after a wrong one, 3 the score. handleKey changes answer, mode and level, and hands control
 * back to the menu through AppController.
 */
package quest;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import xplatform.FontRenderer;
import xplatform.ScreenResources;

class QuizScreen {
    private static int mode;
    /**
     * Selected answer, 0 to 2; reset to 0 for each question.
     */
    private static int answer;
    /**
     * Index of the question on screen, -1 until the first question loads; it picks both the image
     * file and the string rows.
     */
    private static int level;

    private static Vector questionLines = null;
    private static Vector hintLines = null;
    private static Vector resultLines = null;
    private static Vector[] AnswersArray = new Vector[3];
    private static int correctAnswers = 0;
    /**
     * Set once the score is shown; the footer then stops drawing image 9.
     */
    private static boolean bScoreShown = false;
    private static int buttonHeight;
    private static Image qImg;
    /**
     * Height of the question and the answers that fit. It is compared with contentLimit to centre
     * the text or show the scrollbar, and showResult reuses it for the result lines.
     */
    private static int contentHeight = 0;
    private static int contentLimit = 0;
    private static int iScreenAnswers = 0;	// Количество ответов, которое одновремнно рисуется на экране

    public static final Random iRandom = new Random(System.currentTimeMillis());

    static boolean start()	{
        // level starts at -1 so that the first loadQuestion opens image 1 as question 0.
        buttonHeight = ScreenResources.getImageHeight(2);
        level = -1;
        correctAnswers = 0;

        loadQuestion();
        bScoreShown = false;
        return true;
    }

    private static boolean loadImage(int num)	{
        Image img;
        try	{
            // Question n uses resource /n+1.png, or /n+1.jpg when the PNG is missing. A false
            // return, with qImg unchanged, tells loadQuestion there are no more questions.
            img = Image.createImage("/" + (num + 1) + ".png");
        } catch (Exception ex) {
            try	{
                img = Image.createImage("/" + (num + 1) + ".jpg");
            } catch (Exception ex1)	{
                return false;
            }
        }
        qImg = img;
        return true;
    }

    private static void drawQuestion(Graphics g)	{
        g.drawImage(qImg, ScreenResources.getScreenWidth()>>1, ScreenResources.getScreenHeight()>>1, Graphics.HCENTER | Graphics.VCENTER);
        // After a correct answer only the picture is shown, plus the footer that paint adds.
        if (mode == 1) {
            return;
        }
        drawFrame(g, 0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
        drawAnswers(g);
    }

    private static void drawAnswers(Graphics g)	{
        int p = ScreenResources.getImageHeight(18);
        // Centres the block vertically when it fits: a 40-pixel block in a 200-pixel space starts
        // 80 pixels lower.
        if (contentHeight < contentLimit) {
            p += (contentLimit - contentHeight) >>1;
        }

        FontRenderer.setFontSet(0);
        for (int i = 0; i < questionLines.size(); i++) {
            ScreenResources.drawText(g, (String) questionLines.elementAt(i),
                    ScreenResources.getScreenWidth()>>1, p, Graphics.HCENTER, 1);
            // Each question line is drawn twice, one pixel apart horizontally, which thickens the
            // text.
            ScreenResources.drawText(g, (String) questionLines.elementAt(i),
                    (ScreenResources.getScreenWidth()>>1) + 1, p, Graphics.HCENTER, 1);
            p += FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1);
        }
        p += FontRenderer.getCellHeight();
        // Starts at 0 until the selected answer goes past the number shown, then ends the shown
        // answers at it. With 3 shown and answer 2 this is 0; with 2 shown and answer 2 it is 1.
        int nStartIndex = ( answer < iScreenAnswers ? 0 : answer - iScreenAnswers + 1 );
        System.out.println("answer = " + answer);
        System.out.println("visibleAnswers = " + iScreenAnswers);
        System.out.println("firstQuestion = " + nStartIndex);
        // Draws iScreenAnswers answers from nStartIndex. The selected one gets a red rounded box
        // as tall as its wrapped lines plus half a cell, and uses font set 0 and style 1 instead
        // of -1 and 0.
        for (int i = nStartIndex; i < nStartIndex + iScreenAnswers; i++) {
            if (answer == i)	{
                g.setColor(0xEE0000);
                g.fillRoundRect(ScreenResources.getImageWidth(18),
                        p - (FontRenderer.getCellHeight()>>1),
                        ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(18) - ScreenResources.getImageWidth(14),
                        AnswersArray[i].size() * (FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1)) +
                                (FontRenderer.getCellHeight()>>1),
                        FontRenderer.getCellHeight(), FontRenderer.getCellHeight());
                g.setColor(0xFF000000);
                g.drawRoundRect(ScreenResources.getImageWidth(18),
                        p - (FontRenderer.getCellHeight()>>1),
                        ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(18) - ScreenResources.getImageWidth(14),
                        AnswersArray[i].size() * (FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1)) +
                                (FontRenderer.getCellHeight()>>1),
                        FontRenderer.getCellHeight(), FontRenderer.getCellHeight());
                FontRenderer.setFontSet(0);
            } else	{
                FontRenderer.setFontSet(-1);
            }
            for (int j=0; j<AnswersArray[i].size(); j++)	{
                ScreenResources.drawText(g, (String) AnswersArray[i].elementAt(j),
                        ScreenResources.getScreenWidth()>>1, p, Graphics.HCENTER,
                        i == answer ? 1 : 0);
                p += FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1);
            }
            p += FontRenderer.getCellHeight()>>1;
        }
        FontRenderer.setFontSet(0);
    }

    private static void layoutAnswers()	{
        // Counts the question lines at 1.5 cells each plus one cell of gap, then adds whole
        // answers in order while the total stays below the space left after images 12, 16 and 9,
        // stopping at the first that does not fit. With a 10-pixel cell, a 2-line question takes
        // 40 and each 1-line answer 25, so in 100 pixels two answers fit (90) and the third does
        // not.
        contentHeight = questionLines.size() * (FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1)) + FontRenderer.getCellHeight();
        contentLimit = ScreenResources.getScreenHeight()
                - ScreenResources.getImageHeight(12) - ScreenResources.getImageHeight(16)
                - ScreenResources.getImageHeight(9);
        iScreenAnswers = 0;

        for (int i=0; i < 3; i++)	{
            int h = AnswersArray[i].size() * (FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1)) + FontRenderer.getCellHeight();
            if (contentHeight + h < contentLimit)	{
                iScreenAnswers = i + 1;
                contentHeight += h;
            } else
            {
                break;
            }
        }
    }

    /**
     * Draws a bordered white panel over the rectangle: corner images 11, 13, 15 and 17, a white
     * interior, then tiled edges.
     */
    private static void drawFrame(Graphics g, int x, int y, int width, int height)	{
        // corners
        ScreenResources.drawImage(g, 11, x, y, 0);
        ScreenResources.drawImage(g, 13, width + x - ScreenResources.getImageWidth(13), y, 0);
        ScreenResources.drawImage(g, 15, width + x - ScreenResources.getImageWidth(15),
                height + y - ScreenResources.getImageHeight(15), 0);
        ScreenResources.drawImage(g, 17, x, height + y - ScreenResources.getImageHeight(17), 0);

        // fill central part
        g.setColor(0xFFFFFF);
        g.fillRect(x + ScreenResources.getImageWidth(17),
                y + ScreenResources.getImageHeight(17),
                width - ScreenResources.getImageWidth(17) - ScreenResources.getImageWidth(15),
                height - ScreenResources.getImageHeight(17) - ScreenResources.getImageHeight(15));

        // left and right borders
        g.setClip(x, y, width, height-ScreenResources.getImageHeight(16));
        // Side tiles step by image 12's height from below the top edge. The clip set just before
        // stops the last tile from covering the bottom edge, and the next clip does the same for
        // the right edge.
        for (int i=y+ScreenResources.getImageHeight(12); i<height+y-ScreenResources.getImageHeight(16); i+=ScreenResources.getImageHeight(12))	{
            ScreenResources.drawImage(g, 18, x, i, 0);
            ScreenResources.drawImage(g, 14,
                    width+x-ScreenResources.getImageWidth(14),
                    i, 0);
        }
        // top and bottom borders
        g.setClip(x, y, width-ScreenResources.getImageWidth(14), height);
        for (int i=x+ScreenResources.getImageWidth(18); i<width+x-ScreenResources.getImageWidth(14); i+=ScreenResources.getImageHeight(12))	{
            ScreenResources.drawImage(g, 12, i, y, 0);
            ScreenResources.drawImage(g, 16, i, height+y-ScreenResources.getImageHeight(16), 0);
        }

        // Restores the full-screen clip for whatever is drawn next.
        g.setClip(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
    }

    static void paint(Graphics g)	{
        try	{
            // The footer is drawn in every mode, after the content; any exception is printed here
            // rather than passed to the caller.
            if (mode == 1 || mode == 0)	{
                drawQuestion(g);
            } else if (mode == 2)	{
                drawHints(g);
            } else if (mode == 3)	{
                drawResult(g);
            }

            drawFooter(g);
        } catch (Exception ex)	{
            ex.printStackTrace();
        }
    }

    private static void drawResult(Graphics g)	{
        g.setColor(0);
        g.fillRect(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
        drawFrame(g, 0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());
        int h = ScreenResources.getImageHeight(18);
        // contentHeight here is the height showResult gave the result lines, so the text is
        // centred the same way as the answers.
        if (contentHeight < contentLimit) {
            h += (contentLimit - contentHeight) >>1;
        }

        FontRenderer.setFontSet(-1);
        for (int i = 0; i < resultLines.size(); i++) {
            ScreenResources.drawText(g, (String) resultLines.elementAt(i),
                    ScreenResources.getScreenWidth()>>1, h, Graphics.HCENTER, 0);
            h += FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1);
        }
    }


    private static void drawHints(Graphics g)	{
        g.setColor(0);
        g.fillRect(0, 0, ScreenResources.getScreenWidth(), ScreenResources.getScreenHeight());

        ScreenResources.drawImage(g, 19, 
                ScreenResources.getScreenWidth()>>1, 0, Graphics.TOP|Graphics.HCENTER);
        int nHintlinesNumber = hintLines.size();
        // The hint starts at image 19's height, or higher when its lines would otherwise run into
        // image 9. With a 320-pixel screen, three 15-pixel lines and a 20-pixel image 9, the start
        // is 255, capped to 150 if image 19 is 150 high.
        int beginPos = ScreenResources.getScreenHeight()
                - nHintlinesNumber*(FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1))
                - ScreenResources.getImageHeight(9);
        if (beginPos > ScreenResources.getImageHeight(19))	{
            beginPos = ScreenResources.getImageHeight(19);
        }
        // The frame drawn next is shifted left by the left border's width and widened by both
        // border widths, so its side borders fall off screen; its top edge sits just above the
        // first hint line.
        FontRenderer.setFontSet(-1);
        // Draw frame
        drawFrame(g, -ScreenResources.getImageWidth(18),
                beginPos - ScreenResources.getImageHeight(12),
                ScreenResources.getScreenWidth() + ScreenResources.getImageWidth(18) +
                        ScreenResources.getImageWidth(14),
                ScreenResources.getScreenHeight());
        for (int i=0; i<nHintlinesNumber; i++)	{
            ScreenResources.drawText(g, (String) hintLines.elementAt(i),
                    ScreenResources.getScreenWidth()>>1, beginPos, Graphics.HCENTER, 2);
            beginPos += FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1);
        }
    }

    private static void drawFooter(Graphics g)	{
        // Modes 1 and 2 draw no frame, so their buttons sit at the screen corners; in modes 0 and
        // 3 the buttons move in by the border image sizes. The scrollbar appears only in modes 0
        // and 3, when the content exceeds the space.
        boolean bIntro = (mode != 0 && mode != 3);
        // Draw scrollbar
        if (contentHeight > contentLimit && !bIntro) {
            ScreenResources.drawImage(g, 10, (ScreenResources.getScreenWidth())>>1,
                    ScreenResources.getScreenHeight() - ScreenResources.getImageHeight(10),
                    Graphics.TOP | Graphics.LEFT);
        }

        // Draw buttons
        if (!bScoreShown) {
            ScreenResources.drawImage(g, 9, (bIntro ? 0 : ScreenResources.getImageWidth(18)),
                    ScreenResources.getScreenHeight() - buttonHeight - (bIntro ? 0 : ScreenResources.getImageHeight(16)),
                    Graphics.TOP | Graphics.LEFT);
        }
        ScreenResources.drawImage(g, 2, ScreenResources.getScreenWidth() - (bIntro ? 0 : ScreenResources.getImageWidth(14)),
                ScreenResources.getScreenHeight() - buttonHeight - (bIntro ? 0 : ScreenResources.getImageHeight(16)),
                Graphics.TOP | Graphics.RIGHT);
    }

    static void handleKey(int key)	{
        // In modes 1 and 2, select moves to the next question, or ends the quiz when no image
        // remains; back returns to the main menu.
        if (mode == 1 || mode == 2)	{
            switch (key)	{
                case Canvas.KEY_STAR:
                case Canvas.KEY_NUM5:
                    loadQuestion();
                    break;
                case Canvas.KEY_POUND:
                    AppController.setState(10);
                    AppController.setMenuState(10);
                    break;
            }
            return;
        }
        if (mode != 0) {
            // In the result mode any real key returns to the menu; KEY_NUM0 means no key.
            if (key != Canvas.KEY_NUM0) {
                AppController.setState(10);
                AppController.setMenuState(10);
            }
            return;
        }
        switch (key)	{
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                // The answer moves between 0 and 2 without wrapping; 2 and 4 move up, 6 and 8 move
                // down.
                if (answer > 0)	{
                    answer--;
                }
                break;
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                if (answer < 2)	{
                    answer++;
                }
                break;
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM5: {
                int rightAnswer = findCorrectAnswer();

                if (answer == rightAnswer) {
                    correctAnswers++;
                    setMode(1);
                } else {
                    // A wrong answer shows one of strings 19, 20 or 21, picked at random and
                    // wrapped to the frame's inner width.
                    hintLines = ScreenResources.buildLines(
                            new int[]{19 + randomInt(3)},
                            ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(18) - ScreenResources.getImageWidth(14));
                    setMode(2);
                }
                break;
            }
            case Canvas.KEY_POUND:
                AppController.setState(10);
                AppController.setMenuState(10);
                break;
        }
    }

    private static int randomInt(int numb) {
        // The remainder of a random int can be negative, so abs maps it into 0 to numb - 1.
        return Math.abs(iRandom.nextInt() % numb);
    }

    // The correct answer's text starts with '~'
    private static int findCorrectAnswer() {
        // Returns the 0-based position of the first of the three answer strings marked that way,
        // or 0 when none is.
        int result = 0;
        for(int i = 1; i <=3; i++)
        {
            if(ScreenResources.getString(rowOffsetWithIndex(level, i)).charAt(0) == '~')
            {
                result = i-1;
                break;
            }
        }
        return result;
    }

    private static void loadQuestion() {
        // Tries the next question's image first; the level only advances when the image loads, so
        // the number of image files ends the quiz.
        if (loadImage(level + 1))	{
            level++;
            // Strings for level n come in blocks of four: question 22 + 4n followed by its three
            // answers, so level 1 uses 26 to 29.
            questionLines = ScreenResources.buildLines(new int[]{rowOffset(level)},
                    ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(18) - ScreenResources.getImageWidth(14));
            for (int i = 1; i <= 3; i++)	{
                AnswersArray[i-1] = ScreenResources.buildLines(new int[]{rowOffsetWithIndex(level, i)},
                        ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(18) - ScreenResources.getImageWidth(14));
            }
            answer = 0;	// Reset answer
            setMode(0);
            // Must follow the wrapping above, since it measures questionLines and AnswersArray.
            layoutAnswers();
        } else {
            // Without an SMS number the score is shown; otherwise the menu shows the SMS list
            // (menu state -2).
            if (AppController.getSmsNumber() == null)	{
                showResult();
            } else	{
                AppController.setMenuState(-2);
                AppController.setState(10);
            }
        }
    }

    private static void showResult() {
        // With SMS enabled the menu switches to the SMS screen, but the score text and mode 3 are
        // still prepared below.
        if (AppController.isSmsEnabled())	{
            MenuScreen.setState(-2);
            AppController.setState(10);
        }
        // Show score

        int score = correctAnswers * 100 / 8;

        // The score is a percentage of 8 questions in integer arithmetic. 3 right gives 37 and
        // string 17; 5 right gives 62 and string 15 followed by 5, string 16 and 8; 8 right gives
        // 100 and string 18.
        int text;
        if (score < 50)	{
            text = 17;
        } else if (score < 100)
        {
            text = 15;
        } else
        {
            text = 18;
        }
        String buf = ScreenResources.getString(text);
        if (score >= 50 && score < 100)
        {
            buf = buf + ' ' + correctAnswers + ' ' + ScreenResources.getString(16) + ' ' + 8;
        }

        resultLines = ScreenResources.wrapLines(buf, ScreenResources.getScreenWidth() - ScreenResources.getImageWidth(18) - ScreenResources.getImageWidth(14));
        // Recomputed for the result lines so drawResult centres them and drawFooter decides on the
        // scrollbar.
        contentHeight = (FontRenderer.getCellHeight() + (FontRenderer.getCellHeight()>>1)) *	resultLines.size();

        bScoreShown = true;
        setMode(3);
    }

    private static int rowOffset(int index) {
        return 22 + index * 4;
    }

    private static int rowOffsetWithIndex(int index, int delta) {
        return 22 + index * 4 + delta;
    }

    public static void setMode(int i) {
        mode = i;
    }
}
