package com.ws.smarttravel.entity;

/**
 * Reply to a registration.
 */
public class RegistResult extends ModelResult {
}
