/*
 * Loads the scenes of a plan's city in the background and shows them in a multi-choice list inside
 * a full-screen dialog. On OK, the checked scenes go to OnAddSceneListener together with the
 * position argument. onCreate reads the "planListItem" and "position" arguments, so they must be
 * set first. onCreateView starts LoadTask only on first creation, and LoadTask switches between
 * loading, loaded and error views through setState. The error state wires the reload button back
 * to startLoad. The root view is kept across view recreation, so the list and its loaded items
 * survive.
 */
package com.ws.smarttravel.fgmnt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.AddViewAdapter;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class AddViewDialogFgmnt extends DialogFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public interface OnAddSceneListener {
		void onAddSceneClick(int day, List<PlanItem> item);

		void onLoadComplete(List<PlanItem> items);

	}

	private AddViewAdapter mAdapter;
	private ListView mLVViews;
	private int position;
	private PlanListItem planListItem;
	private OnAddSceneListener listener;
	private View mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fullscreen);
		// getArguments() must be non-null here, and planListItem must carry a scene city, because
		// startLoad reads its id.
		planListItem = (PlanListItem) getArguments().get("planListItem");
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view and starts loading only once; later calls reuse mRootView without
		// loading again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fgmnt_dialog_add_view, null);
			mRootView.findViewById(R.id.btn_ok).setOnClickListener(this);
			mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
			mRootView.findViewById(R.id.layout_parent).setOnClickListener(this);
			mLVViews = (ListView) mRootView.findViewById(R.id.lv_views);
			mLVViews.setItemsCanFocus(false);
			mLVViews.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mAdapter = new AddViewAdapter(getActivity());
			mLVViews.setAdapter(mAdapter);
			mLVViews.setOnItemClickListener(this);
			startLoad();
		}
		// Detaches the kept view from any old parent so it can be returned again, since a view can
		// have only one parent.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}

		return mRootView;
	}

	private void startLoad() {
		// Runs on the thread pool executor rather than the serial default. The city id is turned
		// into a string and passed with the fixed arguments "100" and "1".
		new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				planListItem.getSceneCity().getId() + "", "100", "1");
	}

	private class LoadTask extends AsyncTask<String, Void, ComResult<PlanItem>> {

		@Override
		protected void onPreExecute() {
			// Cancelling here makes onCancelled run instead of onPostExecute, so the error view
			// set on the next line stays on screen.
			if (ComTool.isNetworkAvailable() == false) {
				cancel(true);
				setState(3);
			} else {
				setState(1);
			}
		}

		@Override
		protected ComResult<PlanItem> doInBackground(String... params) {
			return ComTool.getSceneListByCity(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(ComResult<PlanItem> result) {
			// State 0 means success. The listener sees the list before the adapter gets it. Any
			// other code is turned into a message by ParseTool and shown as a toast.
			if (result.getState() == 0) {
				List<PlanItem> list = result.getList();
				if (listener != null) {
					listener.onLoadComplete(list);
				}
				mAdapter.addAll(list);
				setState(2);
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getState()));
				setState(3);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
		case R.id.layout_parent:
			dismiss();
			break;
		case R.id.btn_ok:
			dismiss();
			// Unchecked rows can stay in the sparse map with false, so only keys whose value is
			// still true are kept. Keys come in ascending order. For example, with rows 0 and 2
			// checked and row 1 unchecked again, the list holds the items of rows 0 and 2 in that
			// order.
			SparseBooleanArray sba = mLVViews.getCheckedItemPositions();
			ArrayList<PlanItem> list = new ArrayList<PlanItem>();
			for (int i = 0; i < sba.size(); i++) {
				if (sba.get(sba.keyAt(i)) == true) {
					list.add(mAdapter.getItem(sba.keyAt(i)));
				}
			}
			// Nothing is reported when no row is checked, even though the dialog has already
			// closed.
			if (list.size() > 0) {
				if (listener != null) {
					listener.onAddSceneClick(position, list);
				}
			}
			break;
		default:
			break;
		}

	}

	public OnAddSceneListener getOnSceneClickListener() {
		return listener;
	}

	public void setOnSceneClickListener(OnAddSceneListener listener) {
		this.listener = listener;
	}

	/**
	 * State 1 shows the progress bar in the included loading layout. State 2 shows the list, or an
	 * empty-result message with reload hidden when the adapter is empty. State 3 shows the error
	 * layout with a reload button. Other values change nothing.
	 */
	private void setState(int state) {
		switch (state) {
		case 1:
			mRootView.findViewById(R.id.layout_main).setVisibility(View.GONE);
			mRootView.findViewById(R.id.layout_pb).setVisibility(View.VISIBLE);
			mRootView.findViewById(R.id.layout_ll).setVisibility(View.GONE);
			mRootView.findViewById(R.id.layout_include).setVisibility(
					View.VISIBLE);
			break;
		case 2:
			if (mAdapter.size() == 0) {
				mRootView.findViewById(R.id.layout_pb).setVisibility(
						View.GONE);
				mRootView.findViewById(R.id.layout_ll).setVisibility(
						View.VISIBLE);
				mRootView.findViewById(R.id.btn_reload).setVisibility(
						View.GONE);
				((TextView) mRootView
						.findViewById(R.id.layout_loading_text))
						.setText("没有可添加的景点");
			} else {
				mRootView.findViewById(R.id.layout_main).setVisibility(
						View.VISIBLE);
				mRootView.findViewById(R.id.layout_include).setVisibility(
						View.GONE);
			}
			break;
		case 3:
			mRootView.findViewById(R.id.layout_include).setVisibility(
					View.VISIBLE);
			mRootView.findViewById(R.id.layout_main).setVisibility(View.GONE);
			mRootView.findViewById(R.id.layout_pb).setVisibility(View.GONE);
			mRootView.findViewById(R.id.layout_ll).setVisibility(View.VISIBLE);
			// A fresh listener is set each time the error state is entered. It restarts the whole
			// load, which goes back through state 1.
			mRootView.findViewById(R.id.btn_reload).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startLoad();
						}
					});
			break;
		default:
			break;
		}
	}
}
