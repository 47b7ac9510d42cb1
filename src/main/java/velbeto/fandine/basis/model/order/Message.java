/*
 * Pairs a message text with a flag marking it as the user's own. The no-argument constructor
 * leaves the text null and the flag false.
 */
package velbeto.fandine.basis.model.order;

public class Message {

	private String text;
	private boolean usersMessage;

	public Message() {}
	public Message(String text, boolean usersMessage) {
		this.text = text;
		this.usersMessage = usersMessage;
	}


	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isUsersMessage() {
		return usersMessage;
	}

	public void setUsersMessage(boolean usersMessage) {
		this.usersMessage = usersMessage;
	}
}
