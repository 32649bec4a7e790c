package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's EMMessage: a chat message with one body, its sender,
 * recipient (user or group id) and extra attributes.
 */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, FILE, VIDEO
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private final Type type;
	private final String from;
	private ChatType chatType = ChatType.Chat;
	private String to;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, String from) {
		this.type = type;
		this.from = from;
	}

	/**
	 * The sender is the user logged in to the chat service at this time.
	 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, EMChatManager.getInstance().getCurrentUser());
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * Sets the recipient: a user id for a single chat, a group id for a group chat.
	 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	/** The attribute as text, or defaultValue when it is absent or not text (the chat screens read it). */
	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value instanceof String ? (String) value : defaultValue;
	}
}
