/*
 * Tests the contact form against a local GreenMail SMTP server, which system properties make Mail
 * send to. A full form must arrive as one message to the station's address with the sender,
 * subject and body as typed, and the form must clear. An empty field must get the focus and a
 * toast, and nothing is sent. A server that refuses the mailer's login must show the unsent title
 * and keep the text.
 */
package com.calriro.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactFormTest extends MpaTestCase {
	private GreenMail smtp;

	@Before
	public void startSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		// Mail reads these properties at each send, so they take effect for every message the form
		// sends.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		main = launch();
		// Clicking the email tab opens the form before each test.
		main.findViewById(R.id.email).performClick();
	}

	@After
	public void stopSmtp() {
		smtp.stop();
	}

	private void fill(String name, String email, String message) {
		((EditText) main.findViewById(R.id.contact_name)).setText(name);
		((EditText) main.findViewById(R.id.contact_email)).setText(email);
		((EditText) main.findViewById(R.id.contact_message)).setText(message);
		main.findViewById(R.id.contact_button).performClick();
	}

	@Test
	public void aFullFormIsMailedToTheStation() throws Exception {
		// GreenMail then accepts only this login, the mailer account the app authenticates with.
		smtp.setUser(Mpa.getAppMailerAddress(), Mpa.getAppMailerPassword());
		fill("Ann", "ann@example.org", "Play more jazz");
		waitFor(() -> text(main, R.id.contact_title).equals(main.getString(R.string.message_sent)));
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals(Mpa.getAppEmail(), received[0].getAllRecipients()[0].toString());
		assertEquals("ann@example.org", received[0].getFrom()[0].toString());
		// The subject is built from the typed name.
		assertEquals("Message from Ann (Mpa Android App)", received[0].getSubject());
		assertEquals("Play more jazz", GreenMailUtil.getBody(received[0]));
		assertEquals("", text(main, R.id.contact_name) + text(main, R.id.contact_email) + text(main, R.id.contact_message));
	}

	@Test
	public void anEmptyFieldGetsFocusAndAToastAndNothingIsSent() throws Exception {
		String[][] forms = { { "", "ann@example.org", "Hi" }, { "Ann", "", "Hi" }, { "Ann", "ann@example.org", "" } };
		int[] fields = { R.id.contact_name, R.id.contact_email, R.id.contact_message };
		int[] toasts = { R.string.your_name, R.string.your_email, R.string.your_message };
		// Each form leaves one field empty, in field order, so its toast and focus are the ones
		// expected at the same index.
		for (int i = 0; i < forms.length; i++) {
			fill(forms[i][0], forms[i][1], forms[i][2]);
			assertEquals(main.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(main.findViewById(fields[i]).isFocused());
		}
		// The sleep gives any send that had started time to reach the server before the count is
		// checked.
		Thread.sleep(300);
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void aServerThatRefusesTheMailerGivesMessageUnsent() throws Exception {
		// A wrong password makes the login fail, so the send throws.
		smtp.setUser(Mpa.getAppMailerAddress(), "another-password");
		fill("Ann", "ann@example.org", "Play more jazz");
		waitFor(() -> text(main, R.id.contact_title).equals(main.getString(R.string.message_unsent)));
		assertEquals(0, smtp.getReceivedMessages().length);
		// On failure the form is not cleared.
		assertEquals("Play more jazz", text(main, R.id.contact_message));
	}
}
