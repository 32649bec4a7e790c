/*
 * Menu dialog for a travel note with three items, view, edit and delete, each mapped by list
 * position to one method of NoteEditListener. The root view is inflated once and reused, so the
 * list and its click handler are set up only on the first creation.
 */
package com.ws.smarttravel.fgmnt;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ws.smarttravel.activity.R;

public class MyNoteEditDialogFgmnt extends DialogFragment {
	private NoteEditListener listener;
	private View mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.dialog1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.dialog_fgmnt_my_note_edit,
					null);

			init();
		}
		// A reused view may still sit in an earlier container; removing the old parent's children
		// lets it be returned again.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		return mRootView;
	}

	private void init() {
		ListView list = (ListView) mRootView.findViewById(R.id.lv_menu);
		// The labels come from a fixed array, and their order must match the cases in the switch
		// below.
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.list_item_my_note_edit, new String[] { "查看", "编辑", "删除" }));
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every tap closes the menu first and only then calls the listener, if one is set.
				dismiss();

				if (listener != null) {
					// Positions follow the array order: 0 is view, 1 is edit and 2 is delete; e.g.
					// tapping the third row calls onDeleteClick.
					switch (position) {
					case 0:
						listener.onViewClick();
						break;
					case 1:
						listener.onEditClick();
						break;
					case 2:
						listener.onDeleteClick();
						break;
					default:
						break;
					}
				}
			}
		});
	}

	public NoteEditListener getNoteEditListener() {
		return listener;
	}

	public void setNoteEditListener(NoteEditListener listener) {
		this.listener = listener;
	}

	/**
	 * 游记编辑点击listener。
	 */
	public interface NoteEditListener {
		public void onViewClick();

		public void onEditClick();

		public void onDeleteClick();

	}
}
