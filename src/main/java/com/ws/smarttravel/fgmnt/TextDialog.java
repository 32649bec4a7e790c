/*
 * Confirm dialog built in two steps: the nested Builder writes the title, message and listener
 * into one TextDialog instance, and onCreateDialog later turns them into an AlertDialog whose ok
 * and cancel buttons call the listener. The caller shows the fragment that create returns.
 */
package com.ws.smarttravel.fgmnt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ws.smarttravel.activity.R;

/**
 * A confirm dialog with a title, a message and ok/cancel buttons that report to a TextDialogListener.
 */
public class TextDialog extends DialogFragment {
	private String title;
	private String message;
	private TextDialogListener listener;

	public interface TextDialogListener {
		void onOkClick();

		void onCancelClick();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, a button just closes the dialog.
						if (listener != null)
							listener.onOkClick();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onCancelClick();
					}
				}).create();
	}

	public static class Builder {
		/**
		 * One instance per Builder: each setter writes into it and create returns that same
		 * object, so calling create twice gives the same dialog.
		 */
		private final TextDialog dialog = new TextDialog();

		public Builder setTitle(String title) {
			dialog.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			dialog.message = message;
			return this;
		}

		public Builder setListener(TextDialogListener listener) {
			dialog.listener = listener;
			return this;
		}

		public TextDialog create() {
			return dialog;
		}
	}
}
