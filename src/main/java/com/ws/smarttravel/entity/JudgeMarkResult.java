package com.ws.smarttravel.entity;

/**
 * Reply to whether a member is followed.
 */
public class JudgeMarkResult extends ModelResult {
}
