/*
 * Shows the current user's travel notes in pages of ten and lets the user view, edit, delete or
 * write one. loadData requests the page held in page, appends the returned rows, advances page and
 * records total. The scroll listener calls it when the last row comes into view and fewer than
 * total rows are loaded, and isLoading blocks overlapping requests. A reload sets page back to 1
 * and clears the adapter first. One runs after a delete while pages remain, and another whenever
 * the write-note flow returns. Tapping a row opens an action dialog that opens the detail or edit
 * screen, or confirms and deletes the note.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.NoteAdapter;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.entity.TravelNoteListResult;
import com.ws.smarttravel.fgmnt.MyNoteEditDialogFgmnt;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

/**
 * 我的游记
 */
public class MyNoteActivity extends AppActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final int REQUEST_CODE_WRITE_NOTE = 1;

	private ListView mListView;
	private NoteAdapter mAdapter;

	/**
	 * Count of all the user's notes as reported by the server; compared with the adapter count to
	 * tell whether more pages exist.
	 */
	private int total;
	/**
	 * The next page to request, counted from 1; it advances only after a successful load.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * True while a request is in flight; cleared on both success and error so that scrolling can
	 * start the next page.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_note);
		init();
	}

	protected void init() {
		mListView = (ListView) findViewById(R.id.lv_note);
		mAdapter = new NoteAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True once the last row is visible: with 10 rows loaded, first visible 5 and 5
				// visible gives 10 >= 10, so page 2 loads if total is above 10.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (!isLoading && mAdapter.getCount() < total
							&& WSAplication.getInstance().getCurrentUser() != null)
						loadData(false);
				}
			}
		});
		// Loads page 1 at start; loadData does nothing when no user is logged in.
		loadData(false);
	}

	/**
	 * 加载数据
	 * 
	 * @param reload
	 *            重新加载
	 */
	private void loadData(final boolean reload) {
		if (WSAplication.getInstance().getCurrentUser() != null) {
			// The reset happens before the request, so the response fills an empty list as page 1.
			if (reload) {
				page = 1;
				mAdapter.clear();
			}
			isLoading = true;
			ComTool.getTravelNoteList(WSAplication.getInstance().getCurrentUser().getMemberSession(), rows,
					page, false, MyNoteActivity.class.getName(),
					new BaseListener<TravelNoteListResult.TravelNoteListContent>() {
						@Override
						public void onSuccess(TravelNoteListResult.TravelNoteListContent result) {
							// total is refreshed from every response, so server-side changes
							// update the paging limit.
							total = result.getTotal();
							// A null row list adds nothing, but page still advances below.
							if (result.getRows() != null)
								mAdapter.addAll(result.getRows());
							page++;
							isLoading = false;
						}

						@Override
						public void onError(WSError e) {
							ToastTool.show(ParseTool.parseResultCode(e.getState()));
							isLoading = false;
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		MyNoteEditDialogFgmnt dialog = new MyNoteEditDialogFgmnt();
		dialog.setNoteEditListener(new MyNoteEditDialogFgmnt.NoteEditListener() {
			@Override
			public void onViewClick() {
				Intent intent = new Intent(MyNoteActivity.this, NoteDtlActivity.class);
				intent.putExtra("note", mAdapter.getItem(position));
				startActivity(intent);
			}

			@Override
			public void onEditClick() {
				Intent intent = new Intent(MyNoteActivity.this, EditNoteActivity.class);
				intent.putExtra("arg_note", mAdapter.getItem(position));
				startActivity(intent);
			}

			@Override
			public void onDeleteClick() {
				new TextDialog.Builder().setMessage("确定删除这篇游记吗？")
						.setListener(new SimpleTextDialogListener() {
							@Override
							public void onOkClick() {
								// Uses the position captured when the row was tapped; the id is
								// sent as a string.
								ComTool.deleteTravelNote(WSAplication.getInstance().getCurrentUser()
										.getMemberSession(), mAdapter.getItem(position).getId() + "",
										MyNoteActivity.class.getName(), new BaseListener<Void>() {
											@Override
											public void onSuccess(Void result) {
												mAdapter.remove(position);
												// Example: with 20 of 20 loaded, a delete leaves 19
												// of 19 and no reload; with 10 of 20 loaded it
												// leaves 9 of 19 and the list reloads.
												total--;
												// The server's later rows moved up by one, so with
												// pages still to load the list reloads from page 1.
												if (mAdapter.getCount() < total)
													loadData(true);
											}

											@Override
											public void onError(WSError e) {
												// The error is shown as an alert inside the
												// fl_container view rather than as a toast.
												ToastTool.showAlert(MyNoteActivity.this,
														ParseTool.parseResultCode(e.getState()),
														R.id.fl_container);
											}
										});
							}
						}).create().show(getSupportFragmentManager(), "alert");
			}
		});
		dialog.show(getSupportFragmentManager(), "MyNoteEditDialogFgmnt");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_write_note:
			// Writing a note needs a logged-in user; otherwise the login screen opens instead.
			if (WSAplication.getInstance().getCurrentUser() != null) {
				startActivityForResult(new Intent(this, SelectPicsActivity.class),
						REQUEST_CODE_WRITE_NOTE);
			} else
				startActivity(new Intent(this, LoginActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_WRITE_NOTE) {
			// resultCode is not checked, so any return from the write flow, cancelled or not,
			// reloads from page 1.
			loadData(true);
		}
	}

}
