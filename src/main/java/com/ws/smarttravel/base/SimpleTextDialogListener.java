/*
 * No-op TextDialogListener, so callers override only the callback they need.
 */
package com.ws.smarttravel.base;

import com.ws.smarttravel.fgmnt.TextDialog;

public class SimpleTextDialogListener implements TextDialog.TextDialogListener {

	@Override
	public void onOkClick() {
	}

	@Override
	public void onCancelClick() {
	}

}
