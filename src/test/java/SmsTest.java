/*
 * Runs the MIDlet with quiz.jad's properties, captures System.out to see what the SMS connection
 * prints on send, and collects MicroEmulator's UI messages to see the URL handed to the phone.
 * Both tests share one MIDlet in name order, and job7 leaves it on the menu that job8 reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The MIDlet with the settings of quiz.jad; the SMS goes to the stand-in in stubs/. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
	/**
	 * Filled from the emulator's message callback, which may run on another thread; the texts are
	 * joined with no separator, so job8 checks only the end.
	 */
	private static final StringBuffer messages = new StringBuffer();

	@BeforeClass
	public static void startThePhone() throws InterruptedException {
		Phone.start("quiz.jad");
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.append(text);
			}
		});
		Phone.waitForMenu();
	}

	@Test
	public void job7SmsListSendsTheMessageOnOkAndNotOnBack() throws InterruptedException {
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once, so the checks that follow can see
		// it.
		System.setOut(new PrintStream(sent, true));
		try {
			GameTest.playQuiz(8);
			Phone.Screen list = Phone.screen();
			String text = list.text().replace('\n', ' ');
			assertTrue(text.contains(" 5550100. PRICE: 1 EUR. TEXT: QUIZ ANSWERS PRESS OK TO SEND IT."));
			assertTrue(list.drew("/button_ok.png"));
			// BACK leaves the list and sends nothing.
			Phone.press(Phone.BACK);
			assertTrue(Phone.screen().text().startsWith("PLAY"));
			assertFalse(sent.toString().contains("SMS to"));

			// With no right answers the same list appears, and FIRE sends the message and returns
			// to the menu.
			GameTest.playQuiz(0);
			Phone.press(Phone.FIRE);
			assertTrue(Phone.screen().text().startsWith("PLAY"));
			assertTrue(sent.toString().contains("SMS to 5550100: QUIZ ANSWERS\n"));
		} finally {
			// Restores the real output even when an assertion fails, so later tests print
			// normally.
			System.setOut(out);
		}
	}

	@Test
	public void job8LinkOptionHandsTheUrlToThePhone() throws InterruptedException {
		assertEquals("PLAY\nRULES\nABOUT\nWEBSITE", Phone.screen().text());
		// UP from PLAY wraps to the fourth option.
		Phone.press(Phone.UP);
		assertEquals("WEBSITE", GameTest.selectedOption());
		Phone.press(Phone.FIRE);
		// Gives the emulator time to report the URL.
		Thread.sleep(200);
		assertTrue(messages.toString().endsWith(": http://localhost:8080/quiz"));
	}
}
