package com.ws.smarttravel.entity;

/**
 * Reply to a password change.
 */
public class ChangePwdResult extends ComResult<Void> {
}
