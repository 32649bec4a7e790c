package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's MessageBody: the common type of a message's contents.
 */
public abstract class MessageBody {
}
