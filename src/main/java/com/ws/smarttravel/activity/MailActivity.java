/*
 * Shows a list of mail items. The adapter is bound to an initially empty list, and a background
 * task builds the items. The task then appends them on the UI thread and refreshes the adapter.
 */
package com.ws.smarttravel.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ws.smarttravel.adapter.MailAdapter;
import com.ws.smarttravel.entity.Mail;

import java.util.ArrayList;
import java.util.List;

public class MailActivity extends Activity implements View.OnClickListener {
	
	/**
	 * The same list the adapter reads; onPostExecute adds to it in place, so it must stay the same
	 * object.
	 */
	private List<Mail> mMailList = new ArrayList<Mail>();
	private ListView mMailLV;
	private MailAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail);
		
		init();
	}

	private void init() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		mMailLV = (ListView) findViewById(R.id.lv_mail);
		mAdapter = new MailAdapter(this, mMailList);
		mMailLV.setAdapter(mAdapter);
		
		// Started after the adapter is set, so notifyDataSetChanged has a view to refresh.
		new MailTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class MailTask extends AsyncTask<Void, Void, List<Mail>> {

		/**
		 * Builds a fixed list of sample mails; the params are not used.
		 */
		@Override
		protected List<Mail> doInBackground(Void... params) {
			List<Mail> mails = new ArrayList<Mail>();
			Mail m = new Mail();
			m.setImgUrl("http://img4.imgtn.bdimg.com/it/u=2556273612,186109144&fm=23&gp=0.jpg");
			m.setIntroduction("谢师宴、同窗聚首、亲朋聚餐，团购五折起。");
			m.setTitle("食神推荐");
			m.setTime("昨天17:25");
			mails.add(m);
			
			Mail m1 = new Mail();
			m1.setImgUrl("http://img4.imgtn.bdimg.com/it/u=2556273612,186109144&fm=23&gp=0.jpg");
			m1.setIntroduction("谢师宴、同窗聚首、亲朋聚餐，团购五折起。");
			m1.setTitle("食神推荐");
			m1.setTime("昨天17:25");
			mails.add(m1);
			
			m1.setImgUrl("http://img4.imgtn.bdimg.com/it/u=2556273612,186109144&fm=23&gp=0.jpg");
			m1.setIntroduction("谢师宴、同窗聚首、亲朋聚餐，团购五折起。");
			m1.setTitle("食神推荐");
			m1.setTime("昨天17:25");
			mails.add(m1);
			return mails;
		}
		@Override
		protected void onPostExecute(List<Mail> result) {
			// Runs on the UI thread, where touching the adapter's list and notifying it is
			// allowed.
			mMailList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}
}
