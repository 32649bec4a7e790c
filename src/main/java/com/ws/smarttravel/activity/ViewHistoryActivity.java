/*
 * Shows history rows from the DataBaseHelper table through a HistoryAdapter, loading the cursor in
 * a background AsyncTask. The first load adds three sample rows if the table is empty. Loads after
 * a delete put the new cursor into the existing adapter. The edit button switches the adapter
 * between mode 1 and mode 2.
 */
package com.ws.smarttravel.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.HistoryAdapter;
import com.ws.smarttravel.dbhelper.DataBaseHelper;
import com.ws.smarttravel.entity.MyCollection;

public class ViewHistoryActivity extends AppActivity implements
		HistoryAdapter.DeleteClickListener, View.OnClickListener {
	private ListView mLVHistory;
	private boolean isEditMode;
	private Button mBtnEdit;
	private DataBaseHelper dbHelper;
	private HistoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		init();
	}

	protected void init() {
		mBtnEdit = (Button) findViewById(R.id.btn_edit);
		mLVHistory = (ListView) findViewById(R.id.lv_content);
		dbHelper = new DataBaseHelper(this);
		// The adapter is created in onPostExecute, so it stays null until the first load finishes.
		new LoadTask().execute();
	}

	@Override
	protected void onDestroy() {
		// The adapter's last cursor and the helper close with the screen.
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onDeleteClick(Cursor cur) {
		// A cursor that is already closed, for example one replaced by a reload, is ignored.
		// Otherwise column 0 is passed to delete and the list reloads.
		if (!cur.isClosed()) {
			dbHelper.delete(cur.getInt(0));
			new LoadTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			refreshState();
			break;
		}
	}

	private void refreshState() {
		// The flag, the button label and the adapter mode change together. Edit mode pairs with
		// mode 1 and the cancel label, normal mode with mode 2 and the edit label.
		if (isEditMode) {
			isEditMode = false;
			mBtnEdit.setText("编辑");
			mAdapter.setMode(2);
		} else {
			isEditMode = true;
			mBtnEdit.setText("取消");
			mAdapter.setMode(1);
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			// Three sample rows, on the first load while the history is empty: a later visit keeps
			// the rows as they are.
			if (mAdapter == null && DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(),
					DataBaseHelper.TABLE_NAME) == 0) {
				// The sample rows are numbered "0", "1" and "2" and have an empty picture path.
				for (int i = 0; i < 3; i++) {
					MyCollection col = new MyCollection();
					col.setNo(i + "");
					col.setPrice("199元/人");
					col.setPic("");
					col.setDescription("东方明珠广播电视塔坐落于黄浦江畔浦东陆家嘴嘴尖上，与外滩的万国建筑博览群隔江相望。");
					dbHelper.insert(col);
				}
			}
			// The query runs on the background thread. Android then hands the cursor to
			// onPostExecute on the main thread.
			return dbHelper.query();
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The first result builds the adapter and registers this activity for delete clicks.
			// Later results only replace the cursor and refresh the list.
			if (mAdapter == null) {
				mAdapter = new HistoryAdapter(ViewHistoryActivity.this, result,
						true);
				mAdapter.setDeleteClickListener(ViewHistoryActivity.this);
				mLVHistory.setAdapter(mAdapter);
			} else {
				mAdapter.changeCursor(result);
				mAdapter.notifyDataSetChanged();
			}
		}

	}
}
