/*
 * Lets the user pick up to nine images from the device albums or take one with the camera, then
 * sends the chosen paths to WriteNoteActivity2 and finishes. onCreate loads the albums through
 * AlbumHelper and puts a made-up "all pictures" album at index 0 of dataList. initAdapter then
 * fills the grid from one album index, and ImageGridAdapter reports selection changes and
 * camera-cell taps back through its listener. The selectedImgs list is shared across the class: it
 * starts from the incoming extra, sets the complete button's label, grows when a photo is taken
 * and is handed on by complete().
 */
package com.ws.smarttravel.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.adapter.ImageGridAdapter;
import com.ws.smarttravel.album.AlbumHelper;
import com.ws.smarttravel.album.ImageBucket;
import com.ws.smarttravel.album.ImageItem;
import com.ws.smarttravel.fgmnt.FgmntDir;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class SelectPicsActivity extends AppActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key under which a caller passes paths it already chose, so picking again starts
	 * from them.
	 */
	public static final String ARG_SELECTED = "selected_imgs";
	private static final int REQUEST_CODE_CAPTURE = 1;
	private FrameLayout mContainer;
	// 完成按钮
	private Button mComplete;
	
	/**
	 * Paths chosen so far. Its size sets the complete button's label and enforces the nine-image
	 * camera limit.
	 */
	public ArrayList<String> selectedImgs;

	private ImageGridAdapter mAdapter;
	// 展示所有文件夹的fragment
	private FgmntDir mFgmntDir;
	// 展示的文件夹列表
	private List<ImageBucket> dataList;
	/**
	 * Singleton that must get init() with a context before getImagesBucketList is called, as
	 * onCreate does.
	 */
	private AlbumHelper helper;
	private GridView gridView;
	// 文件夹
	private Button mDir;
	//照片文件url
	private Uri photoUri;

	// 当前展示的文件夹在dataList中的位置
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pictures);
		// 图片列表
		selectedImgs = new ArrayList<>();
		// 已选择的的重传图片重新选择时，先将选择过的图片加入列表
		if(getIntent().getStringArrayListExtra(ARG_SELECTED) != null){
			selectedImgs.addAll(getIntent().getStringArrayListExtra(ARG_SELECTED));
		}
		
		// 初始化照片数据
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
        dataList = helper.getImagesBucketList(false);
        // Builds the aggregate album by joining every real album's images, e.g. albums of 5 and 3
        // images give 8.
        ImageBucket bucketAll = new ImageBucket();
        bucketAll.bucketName = "所有图片";
        bucketAll.imageList = new ArrayList<ImageItem>();
        for (ImageBucket bucket : dataList) bucketAll.imageList.addAll(bucket.imageList);
        // Inserting at index 0 moves every real album up by one, which is why initAdapter treats
        // position 0 specially and its loop starts at 1.
        dataList.add(0, bucketAll);
        
        mDir = (Button) findViewById(R.id.btn_dir);
        mDir.setOnClickListener(this);
        mDir.setText(bucketAll.bucketName);
		// mComplete must be found before refreshBtnCompleteState runs, because that method reads
		// it.
		mComplete = (Button) findViewById(R.id.btn_complete);
		// 刷新mComplete状态
		refreshBtnCompleteState();
		gridView = (GridView) findViewById(R.id.gv_album);
		// 获取网格视图的适配器
		mAdapter = new ImageGridAdapter(this);
		// 初始化网格适配器的图片列表
		initAdapter(0);
		// 设置适配器的监听器
		mAdapter.setListener(new ImageGridAdapter.ImageGridAdapterListener() {
			
			@Override
			public void onSelectedSizeChanged(int size) {
				refreshBtnCompleteState();
			}
			
			@Override
			public void onCaptureClick() {
				// Camera use is refused once nine paths are held, matching the "/9" shown on the
				// complete button.
				if(selectedImgs.size()>=9){
					ToastTool.show("最多发布9张");
					return ;
				}
				// 打开照相机
				capture(REQUEST_CODE_CAPTURE);
			}
		});

		gridView.setAdapter(mAdapter);

		findViewById(R.id.btn_complete).setOnClickListener(this);
		findViewById(R.id.ib_back).setOnClickListener(this);
		mContainer = (FrameLayout) this.findViewById(R.id.fl_container);
	}

	/**
	 * 打开照相机
	 * 
	 * @param requestCode
	 *            请求码
	 */
	private void capture(int requestCode) {
		// 如果sd卡已经准备好了
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 初始化意图
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty MediaStore row and keeps its content URI in photoUri; the camera
			// writes the full image there, and onActivityResult reads the same field back.
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// ActivityNotFoundException is caught first so a missing camera app gets its own
			// message before the general catch.
			try {
				startActivityForResult(intent, requestCode);
			} catch (ActivityNotFoundException e) {
				// 没有找到相机应用
				e.printStackTrace();
				ToastTool.show("没有相机应用");
			} catch (Exception e) {
				e.printStackTrace();
				ToastTool.show("未知错误");
			}
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果意图执行成功
		if (resultCode == RESULT_OK) {
			//成功请求时，根据不同的请求码来分别处理。
			switch (requestCode) {
			// Only the camera request is handled; a cancelled capture fails the RESULT_OK check
			// and adds nothing.
			case REQUEST_CODE_CAPTURE:
				// 获取拍摄照片的路径
				String path = OperTool.getPathByUri(SelectPicsActivity.this, photoUri);
			    // If no file path can be resolved, nothing is added and the screen stays open.
			    if(TextUtils.isEmpty(path)){
			    	return ;
			    }
				// Asks the media scanner to index the new file so galleries list it; the callback
				// only logs.
				MediaScannerConnection.scanFile(this, new String[] {path}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Log.i("ExternalStorage", "Scanned " + path + ":");
					Log.i("ExternalStorage", "-> uri=" + uri);
				}
				});
				// Taking a photo ends the selection at once: with 3 images already chosen, 4 paths
				// go on to the note screen.
				selectedImgs.add(OperTool.getPathByUri(SelectPicsActivity.this, photoUri));
				// 完成当前activity，向上一个activity传递数据
				mAdapter.notifyDataSetChanged();
				complete();
			}

		}

	}

	private void refreshBtnCompleteState() {
		// No selection disables the button; otherwise the label shows the count, e.g. 3 gives
		// "完成(3/9)".
		if (selectedImgs.size() == 0) {
			mComplete.setEnabled(false);
			mComplete.setText("完成");
		} else {
			mComplete.setEnabled(true);
			mComplete.setText("完成(" + selectedImgs.size() + "/9)");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			break;
		case R.id.btn_complete:
			complete();
			break;
		case R.id.btn_dir:
			// The fragment is built lazily once, so its listener and the back-stack listener are
			// registered only once.
			if (mFgmntDir == null) {
				initFgmntDir();
			}
			// 如果显示了文件夹列表，点击后取消显示(toggle)
			if (getSupportFragmentManager().findFragmentByTag("FgmntDir") != null) {
				getSupportFragmentManager().popBackStack();
			} else {
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_bottom, R.anim.disappear_from_bottom, R.anim.grow_from_bottom, R.anim.disappear_from_bottom)
						.add(R.id.fl_container, mFgmntDir, "FgmntDir")
						.addToBackStack(null).commit();
			}

			break;
		}
	}

	// 初始化文件夹列表的fragment
	private void initFgmntDir() {
		mFgmntDir = new FgmntDir();
		// 传递数据
		Bundle bundle = new Bundle();
		// dataList is serialized to JSON when the fragment is first built, so the fragment keeps
		// that snapshot.
		bundle.putString("bucket", JSON.toJSONString(dataList));
		mFgmntDir.setArguments(bundle);
		// 文件夹点击监听器
		mFgmntDir.setListener(new FgmntDir.FgmntDirListener() {
			
			@Override
			public void onItemClick(int position) {
				// The index received is a dataList index, since the fragment got dataList in the
				// same order.
				getSupportFragmentManager().popBackStack();
				// 如果不是当前点击文件夹，表这初始化照片列表
				if (SelectPicsActivity.this.position != position) {
					mDir.setText(dataList.get(position).bucketName);
					SelectPicsActivity.this.position = position;
					initAdapter(position);
				}

			}
		});

		// 后退操作时的动画监听器
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						// Fades the container in when the fragment is attached and out when it is
						// gone; the alpha checks stop a fade from restarting when already at its
						// target.
						if (mFgmntDir.isAdded()
								&& mContainer.getAlpha() == 0.0f) {
							ViewPropertyAnimator
									.animate(mContainer).alpha(1.0f)
									.setDuration(300).start();
						} else if (!mFgmntDir.isAdded()
								&& mContainer.getAlpha() == 1.0f) {
							ViewPropertyAnimator
									.animate(mContainer).alpha(0.0f)
									.setDuration(300).start();
						}
					}
				});
	}
	
	private void complete() {
		// 跳转到写攻略界面
		Intent intent = new Intent(this, WriteNoteActivity2.class);
		// CLEAR_TOP clears any activities above an existing WriteNoteActivity2 in the task before
		// it receives the list.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putStringArrayListExtra("arg_images", selectedImgs);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 初始化 GirdView的adapter
	 * @param position 文件夹所在dataList的位置
	 */
	private void initAdapter(int position){
		// Clearing first makes a folder switch replace the grid's images rather than append to
		// them.
		mAdapter.clear();
		if(position == 0){
			//初始化所有图片
			ArrayList<ImageItem> data = new ArrayList<ImageItem>();
			//在adapter中，第一个ItemPos表示摄像头，全为空
			data.add(new ImageItem());
			// Only position 0 gets this placeholder, so single albums show no camera cell.
			data.get(0).imageId = "invalid";
			// Starts at 1 to skip the aggregate album, which would list every image twice.
			for(int i = 1; i < dataList.size(); i++){
				data.addAll(dataList.get(i).imageList);
			}
			mAdapter.addAll(data);
		}else{
			mAdapter.addAll(dataList.get(position).imageList);
		}
	}
}
