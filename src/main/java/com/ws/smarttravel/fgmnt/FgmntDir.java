/*
 * Fragment that shows picture folders in a ListView. onCreateView reads the "bucket" argument as a
 * JSON array of ImageBucket, fills a DirAdapter with it and passes each tap's position to the
 * listener set through setListener, so the position matches the order of the array. DirAdapter
 * shows each folder's name and uses its first picture as the cover.
 */
package com.ws.smarttravel.fgmnt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.AppAdapter;
import com.ws.smarttravel.album.ImageBucket;

/**
 * Lists the picture folders passed as a JSON string in the "bucket" argument; a tap reports the
 * folder's position.
 */
public class FgmntDir extends Fgmnt {
	private FgmntDirListener listener;

	public interface FgmntDirListener {
		void onItemClick(int position);
	}

	public void setListener(FgmntDirListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lv = (ListView) inflater.inflate(R.layout.fgmnt_dir, container, false);
		DirAdapter adapter = new DirAdapter(getActivity());
		// The fragment must be given arguments holding a "bucket" string; without arguments,
		// getArguments() returns null and this line throws.
		adapter.addElements(JSON.parseArray(getArguments().getString("bucket"), ImageBucket.class));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap made before setListener is called does nothing.
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return lv;
	}

	private static class DirAdapter extends AppAdapter<ImageBucket> {
		DirAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_dir, parent, false);
			}
			ImageBucket bucket = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(bucket.bucketName);
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv);
			// Resets the cover before loading, since a recycled row would otherwise keep the
			// previous folder's picture while the new one loads, or keep it for good when this
			// folder is empty.
			cover.setImageResource(R.drawable.no_pic);
			if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
				ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath, cover);
			}
			return convertView;
		}
	}
}
