/*
 * Stand-in for the phone's messaging device: MicroEmulator's Connector opens this class for
 * "sms://" URLs; it stands before the jsr-120 jar on the class path, whose class of this name opens
 * nothing. It makes text messages and, on send, prints the address and text it was given. It
 * reaches no network, answers nothing and charges nothing.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages are made here: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	/**
	 * This is always 1 here, whatever the text's length; a real MessageConnection counts the
	 * segments the message needs.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("No message ever arrives here");
	}

	public void send(Message message) throws IOException {
		System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
