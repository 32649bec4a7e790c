/*
 * Three states of a load: succeeded, failed, or still in progress.
 */
package com.ws.smarttravel.entity;

public enum LoadState {
	SUCCESS, FAILED, LOADING;
}
