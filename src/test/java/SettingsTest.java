/*
 * Starts the MIDlet with the properties of no-price.jad and checks the screen after all eight
 * answers are right: the number is shown, but there is no send prompt and no OK button.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIDlet with a Content-URL that does not start with 'h' and with no SMS-Price. */
public class SettingsTest {
	@BeforeClass
	public static void startThePhone() throws InterruptedException {
		Phone.start("src/test/resources/no-price.jad");
		Phone.waitForMenu();
	}

	@Test
	public void linkNotStartingWithHIsLeftOutAndNoPriceDisablesTheSms() throws InterruptedException {
		// No fourth menu option appears.
		assertEquals("PLAY\nRULES\nABOUT", Phone.screen().text());
		GameTest.playQuiz(8);
		Phone.Screen list = Phone.screen();
		assertTrue(list.text().contains("5550100"));
		assertFalse(list.text().contains("PRESS OK"));
		assertFalse(list.drew("/button_ok.png"));
	}
}
