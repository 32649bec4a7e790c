package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry): the answer of an
 * update check. There is no update server, so it carries nothing.
 */
public class UpdateResponse {
}
