/*
 * Builds four sample travel notes in code and shows them through a NoteAdapter. Tapping a row
 * opens the note detail screen and passes it the tapped note.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.NoteAdapter;
import com.ws.smarttravel.entity.TravelNote;

import java.util.LinkedList;
import java.util.List;

public class TravelRelatedActivity extends AppActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private List<TravelNote> mListContent;
	private NoteAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_related);
		init();
	}
	
	protected void init() {
		mListView = (ListView)findViewById(R.id.lv_content);
		mListContent = new LinkedList<TravelNote>();
		// All four notes share the same author, title and date. Their image URLs alternate between
		// two addresses.
		TravelNote tn = new TravelNote();
		tn.setAuthor("旅行示例用户");
		tn.setTitle("净土西藏的散步之旅");
		tn.setImagePath("http://hiphotos.baidu.com/lvpics/pic/item/730e0cf3d7ca7bcb0b65b38ebe096b63f624a870.jpg");
		tn.setCreateTime("2014-6-6");
		mListContent.add(tn);
		TravelNote tn1 = new TravelNote();
		tn1.setAuthor("旅行示例用户");
		tn1.setTitle("净土西藏的散步之旅");
		tn1.setImagePath("http://youimg1.c-ctrip.com/target/tg/792/431/313/3e2f3f1f07a74284a4cdbdcdc60c24d7_jupiter.jpg");
		tn1.setCreateTime("2014-6-6");
		mListContent.add(tn1);
		TravelNote tn2 = new TravelNote();
		tn2.setAuthor("旅行示例用户");
		tn2.setTitle("净土西藏的散步之旅");
		tn2.setImagePath("http://hiphotos.baidu.com/lvpics/pic/item/730e0cf3d7ca7bcb0b65b38ebe096b63f624a870.jpg");
		tn2.setCreateTime("2014-6-6");
		mListContent.add(tn2);
		TravelNote tn3 = new TravelNote();
		tn3.setAuthor("旅行示例用户");
		tn3.setTitle("净土西藏的散步之旅");
		tn3.setImagePath("http://youimg1.c-ctrip.com/target/tg/792/431/313/3e2f3f1f07a74284a4cdbdcdc60c24d7_jupiter.jpg");
		tn3.setCreateTime("2014-6-6");
		mListContent.add(tn3);
		// The adapter is given this same list, so the position passed to onItemClick indexes the
		// notes in the order the rows show.
		mAdapter = new NoteAdapter(this, mListContent);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, NoteDtlActivity.class);
		// This putExtra call compiles only because TravelNote is Serializable or Parcelable, so
		// the detail screen gets a copy of the note, not the list entry itself.
		intent.putExtra("note", mListContent.get(position));
		startActivity(intent);
	}

}
