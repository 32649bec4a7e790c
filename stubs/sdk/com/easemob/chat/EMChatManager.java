package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Easemob chat SDK's EMChatManager, run in process: login answers on another
 * thread, and every message sent or saved is kept in the conversation of its group or user.
 * EMChat.init starts a fresh manager.
 */
public class EMChatManager {
	/** Error of a disconnect because the account logged in on another device. */
	public static final int ERROR_CONFLICT = -1014;
	private static EMChatManager instance = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> listeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<ConnectionListener> textListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	static void reset() {
		instance = new EMChatManager();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		listeners.add(listener);
	}

	public void addConnectionListener(ConnectionListener listener) {
		textListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		textListeners.remove(listener);
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "com.easemob.chat.INCOMING_VOICE_CALL";
	}

	/**
	 * Answers on a new thread: an empty user name or password fails, any other account logs in.
	 */
	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
					callback.onError(-1, "empty user or password");
				} else {
					currentUser = user;
					callback.onSuccess();
				}
			}
		}).start();
	}

	public void logout() {
		currentUser = null;
	}

	String getCurrentUser() {
		return currentUser;
	}

	public void sendGroupMessage(EMMessage message, EMCallBack callback) {
		saveMessage(message);
		callback.onSuccess();
	}

	/** A single or group message, kept like sendGroupMessage keeps it (the chat screen sends here). */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		sendGroupMessage(message, callback);
	}

	/**
	 * Keeps the message once in its conversation: the group for a group chat, the other user for a
	 * single chat.
	 */
	public void saveMessage(EMMessage message) {
		String id = message.getChatType() == EMMessage.ChatType.GroupChat
				|| TextUtils.equals(message.getFrom(), currentUser) ? message.getTo() : message.getFrom();
		List<EMMessage> messages = getConversation(id).messages;
		synchronized (this) {
			if (!messages.contains(message)) {
				messages.add(message);
			}
		}
	}

	public synchronized EMConversation getConversation(String id) {
		EMConversation conversation = conversations.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(id, conversation);
		}
		return conversation;
	}

	/** A copy of every conversation by user or group id (the conversation list reads it). */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversations);
	}

	public synchronized boolean clearConversation(String id) {
		return conversations.remove(id) != null;
	}

	/**
	 * Stand-in hook for the chat server dropping the connection (a test calls it): tells every
	 * connection listener, on the caller's thread. ERROR_CONFLICT reaches the text listeners as
	 * "conflict".
	 */
	public void disconnect(int error) {
		for (EMConnectionListener listener : listeners) {
			listener.onDisconnected(error);
		}
		for (ConnectionListener listener : textListeners) {
			listener.onDisConnected(error == ERROR_CONFLICT ? "conflict" : "error " + error);
		}
	}
}
