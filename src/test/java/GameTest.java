/*
 * Drives the quiz MIDlet through its splash, menu, rules, about, intro, question, hint, picture
 * and score screens by pressing keys through Phone and reading back the text and images of a
 * rendered frame. All tests share one MIDlet started once, so the name order fixed by
 * NAME_ASCENDING matters: each test leaves the menu with PLAY selected for the next, and job9 runs
 * last because it closes the MIDlet. The startup method records when each opening screen is first
 * seen, and job1 checks those times. playQuiz and selectedOption are also used by SettingsTest and
 * SmsTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The MIDlet with no settings, started once; every test begins and ends on the menu with Play
 * selected, and the last one leaves the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/** The index of the right answer to each question in /txt. */
	static final int[] RIGHT = { 0, 1, 2, 0, 1, 1, 0, 2 };
	/**
	 * Times in milliseconds from System.currentTimeMillis; zero means the screen has not been seen
	 * yet, and a nonzero menuSeen ends the polling loop.
	 */
	private static long splashSeen, menuImageSeen, menuSeen;
	/**
	 * Only the first frame captured after start counts, so a splash drawn later would leave this
	 * false.
	 */
	private static boolean splashFirst;

	@BeforeClass
	public static void startThePhone() throws InterruptedException {
		// Phone.start returns once the GameCanvas is current, so the frame captured next is the
		// earliest one the test can see.
		Phone.start();
		splashFirst = Phone.screen().drew("/splash.png");
		splashSeen = System.currentTimeMillis();
		// Polls every 20 ms and never times out if PLAY never appears; menuImageSeen keeps the
		// time of the first frame that drew the menu image, not of later ones.
		while (menuSeen == 0) {
			Phone.Screen screen = Phone.screen();
			if (menuImageSeen == 0 && screen.drew("/menu.png")) {
				menuImageSeen = System.currentTimeMillis();
			}
			if (screen.text().startsWith("PLAY")) {
				menuSeen = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** Answers the eight questions, the first `right` of them rightly, and moves past each. */
	static void playQuiz(int right) throws InterruptedException {
		// From the menu with PLAY selected, the first FIRE opens the intro and the second starts
		// the quiz, as job4 checks.
		Phone.press(Phone.FIRE, Phone.FIRE);
		for (int question = 0; question < 8; question++) {
			// A wrong answer is the next index mod 3, which assumes three answers per question;
			// for example, with right = 1, question 2 has RIGHT[2] = 2 and the answer becomes (2 +
			// 1) % 3 = 0, so no DOWN is pressed.
			int answer = question < right ? RIGHT[question] : (RIGHT[question] + 1) % 3;
			for (int i = 0; i < answer; i++) {
				Phone.press(Phone.DOWN);
			}
			// The first FIRE answers the question and the second leaves the hint or picture that
			// follows.
			Phone.press(Phone.FIRE, Phone.FIRE);
		}
	}

	static String selectedOption() {
		Phone.Screen screen = Phone.screen();
		// Reads the 16 pixel rows below the top of the drawn selection image; if that image was
		// not drawn, yOf gives -1 and the rows from -1 down are read instead.
		return screen.textIn(screen.yOf("/center_selected.png"), 16);
	}

	@Test
	public void job1StartShowsTheSplashThenTheMenuImageThenTheMenu() {
		assertTrue(splashFirst);
		// Each screen is first seen a little after it starts, so a little under 2 s is allowed.
		assertTrue(menuImageSeen - splashSeen >= 1900);
		assertTrue(menuSeen - menuImageSeen >= 1900);
	}

	@Test
	public void job2MenuWrapsAndDrawsTheSelection() throws InterruptedException {
		// Three options appear because this run has no settings; SmsTest's run adds a fourth.
		assertEquals("PLAY\nRULES\nABOUT", Phone.screen().text());
		assertEquals("PLAY", selectedOption());
		assertTrue(Phone.screen().drew("/center_nonselected.png"));
		// UP on the first option wraps to the last, and DOWN on the last wraps back to the first.
		Phone.press(Phone.UP);
		assertEquals("ABOUT", selectedOption());
		Phone.press(Phone.DOWN);
		assertEquals("PLAY", selectedOption());
		Phone.press(Phone.DOWN);
		assertEquals("RULES", selectedOption());
		Phone.press(Phone.UP);
		assertEquals("PLAY", selectedOption());
	}

	@Test
	public void job3RulesScrollAndAboutShowsBothStrings() throws InterruptedException {
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.Screen rules = Phone.screen();
		// The first fill at (0, 0) sets background, so 0 means that fill used colour 0.
		assertEquals(0, rules.background);
		assertTrue(rules.drew("/button_scroll.png"));
		assertTrue(rules.text().startsWith("EIGHT PICTURES HIDE\n"));
		// UP at the top of the rules changes nothing on the screen.
		Phone.press(Phone.UP);
		assertEquals(rules.text(), Phone.screen().text());
		Phone.press(Phone.DOWN);
		assertTrue(Phone.screen().text().startsWith("BEHIND EIGHT QUESTIONS.\n"));
		// Twenty presses are enough to reach the end; the final text shows that the extra presses
		// stop at the bottom.
		for (int i = 0; i < 20; i++) {
			Phone.press(Phone.DOWN);
		}
		assertTrue(Phone.screen().text().endsWith("\nUP AND DOWN."));
		// BACK returns to the menu and keeps the option that was opened selected.
		Phone.press(Phone.BACK);
		assertEquals("RULES", selectedOption());

		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.Screen about = Phone.screen();
		assertEquals(0, about.background);
		// About draws no scroll button, unlike Rules.
		assertFalse(about.drew("/button_scroll.png"));
		assertTrue(about.text().startsWith("PICTURE QUIZ\nVERSION 1.0\nA QUIZ OF COLOURS"));
		assertTrue(about.text().endsWith("\nGOOD LUCK!"));
		// BACK returns to ABOUT, then two UP presses step through RULES back to PLAY.
		Phone.press(Phone.BACK, Phone.UP, Phone.UP);
		assertEquals("PLAY", selectedOption());
	}

	@Test
	public void job4PlayShowsTheIntroAndOkStartsTheQuiz() throws InterruptedException {
		Phone.press(Phone.FIRE);
		Phone.Screen intro = Phone.screen();
		assertTrue(intro.text().startsWith("EIGHT QUESTIONS ARE"));
		assertTrue(intro.drew("/button_ok.png"));
		Phone.press(Phone.FIRE);
		Phone.Screen question = Phone.screen();
		assertTrue(question.drew("/1.png"));
		assertTrue(question.text().startsWith("WHAT COLOUR IS A RIPE"));
		// BACK from a question goes straight to the menu and ends the quiz.
		Phone.press(Phone.BACK);
		assertEquals("PLAY", selectedOption());
	}

	@Test
	public void job5QuizMovesWithoutWrapAndShowsThePictureOrAHint() throws InterruptedException {
		Phone.press(Phone.FIRE, Phone.FIRE);
		// The first answer starts highlighted. UP on it does not wrap, RIGHT acts like DOWN, and
		// LEFT acts like UP; the extra DOWN and LEFT presses stop at GREY and RED.
		assertEquals("RED", highlighted());
		Phone.press(Phone.UP);
		assertEquals("RED", highlighted());
		Phone.press(Phone.RIGHT);
		assertEquals("BLUE", highlighted());
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals("GREY", highlighted());
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals("RED", highlighted());

		// BLUE is index 1, a wrong answer to question 1 since RIGHT[0] is 0, so a bad-answer image
		// and one of three hint texts are shown.
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.Screen hint = Phone.screen();
		assertTrue(hint.drew("/bad_answer.png"));
		assertTrue(Arrays.asList("WRONG. THINK OF WHAT YOU SEE EVERY DAY.", "NOT THIS ONE. TRY THE NEXT QUESTION.",
				"WRONG ANSWER. THE PICTURE STAYS HIDDEN.").contains(hint.text().replace('\n', ' ')));

		// FIRE leaves the hint, and DOWN picks index 1 = RIGHT[1], so question 2's picture is
		// shown with no text at all.
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
		Phone.Screen picture = Phone.screen();
		assertTrue(picture.drew("/2.png"));
		assertFalse(picture.drew("/corner-1.png"));
		assertEquals("", picture.text());

		// Question 5 is taller than the screen: two answers show, and the third scrolls in.
		Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// Five FIRE presses: leave the picture, answer question 3 wrongly with index 0, leave the
		// hint, answer question 4 rightly with index 0, and leave the picture, which reaches
		// question 5.
		assertTrue(Phone.screen().text().contains("\nGREY, LIKE THE CLOUDS"));
		assertFalse(Phone.screen().text().contains("\nBLUE, LIKE THE SHADOWS"));
		// Moving to the third answer scrolls the first one off the screen.
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertTrue(highlighted().startsWith("BLUE, LIKE THE SHADOWS"));
		assertFalse(Phone.screen().text().contains("\nGREY, LIKE THE CLOUDS"));
		assertTrue(Phone.screen().drew("/button_ok.png"));
		Phone.press(Phone.BACK);
		assertEquals("PLAY", selectedOption());
	}

	private static String highlighted() {
		Phone.Screen screen = Phone.screen();
		// The highlight bar is the last round rectangle filled, so this reads the text inside it
		// and joins the wrapped lines with spaces.
		return screen.textIn(screen.highlightY, screen.highlightHeight).replace('\n', ' ');
	}

	@Test
	public void job6ScoreCountsTheRightAnswers() throws InterruptedException {
		// The first four answers are right, so the score screen reports 4 of 8.
		playQuiz(4);
		assertEquals("YOU ANSWERED 4 OF 8", Phone.screen().text());
		// Both DOWN here and FIRE below leave the score screen for the menu.
		Phone.press(Phone.DOWN);
		assertEquals("PLAY", selectedOption());
	}

	@Test
	public void job6ScoreBelowFourAndAllEightHaveTheirOwnText() throws InterruptedException {
		// A score of 3, below half, and a score of 8 each get their own text instead of the count.
		playQuiz(3);
		assertEquals("FEWER THAN HALF RIGHT.\nTRY AGAIN!", Phone.screen().text());
		Phone.press(Phone.FIRE);
		playQuiz(8);
		assertEquals("ALL EIGHT RIGHT. WELL\nDONE!", Phone.screen().text());
		Phone.press(Phone.FIRE);
		assertEquals("PLAY", selectedOption());
	}

	@Test
	public void job9KeysAndTouchAndBackLeavesTheMidlet() throws InterruptedException {
		// Number keys act as arrows and fire: '8' moves down, '2' moves up, and '5' opens the
		// option; the other keys in this list leave the selection where it was.
		Phone.press('8');
		assertEquals("RULES", selectedOption());
		Phone.press('2', '*', '#', '0', '1', '3', '7', '9');
		assertEquals("PLAY", selectedOption());
		Phone.press('5');
		assertTrue(Phone.screen().text().startsWith("EIGHT QUESTIONS ARE"));
		// BACK returns to the menu, and the left soft key opens PLAY again.
		Phone.press(Phone.BACK, Phone.SELECT);
		assertTrue(Phone.screen().text().startsWith("EIGHT QUESTIONS ARE"));
		Phone.press(Phone.BACK);
		// A touch does not go through press, so the test waits here for the game loop.
		Phone.canvas().pointerPressed(10, 10);
		Thread.sleep(200);
		assertTrue(Phone.screen().text().startsWith("EIGHT QUESTIONS ARE"));
		Phone.press(Phone.BACK);
		assertEquals("PLAY", selectedOption());
		Phone.press(Phone.BACK);
		// BACK on the menu leaves the MIDlet, so it no longer has a context.
		assertNull(MIDletBridge.getMIDletContext(XMain.getInstance()));
	}
}
