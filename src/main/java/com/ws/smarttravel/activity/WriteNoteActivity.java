/*
 * Lets a logged-in user compose and publish a travel note with a title, content text, a required
 * main picture, a city, optional extra pictures and an optional wide image. Choices go out through
 * startActivityForResult with distinct request codes and return through onActivityResult, which
 * fills mainImgPath, scene, the adapter or the temp file. Publishing runs CreateNoteTask, which
 * posts the note and main image and, on success, may message a group and then chain
 * UploadImageTask for the remaining pictures. The loading dialog shown by the first task is
 * dismissed by it on failure or when nothing else is uploaded, otherwise at the end of the second.
 */
package com.ws.smarttravel.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.WriteNoteAdapter;
import com.ws.smarttravel.entity.CreateTravelNoteResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.NoteImage;
import com.ws.smarttravel.entity.SimpleSceneListResult;
import com.ws.smarttravel.fgmnt.AddPictureDialogFgmnt;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.io.File;

public class WriteNoteActivity extends AppActivity implements View.OnClickListener {
	private TextView mCity;
	private ListView mListView;
	private WriteNoteAdapter mAdapter;
	private ImageView mIVEditTitle;
	private ImageView mIVMain;
	private ImageView mIVQuanjing;
	private ImageView mIVDelQuanjing;
	private EditText mETNoteTitle;
	private EditText mETContent;
	
	/**
	 * Set only from the REQUEST_CODE_CITY result; createNote refuses to publish while it is null
	 * and sends its id as a string.
	 */
	private SimpleSceneListResult.SimpleSceneItem scene;
	/**
	 * Filled by either main-picture request code and also passed to sendMessage for the group
	 * message.
	 */
	private String mainImgPath;//主图本地路径
	
	/**
	 * Extra list pictures and the main picture use separate codes for the same gallery and camera
	 * flows, so onActivityResult can tell whether a result goes into the adapter or into
	 * mainImgPath.
	 */
	private static final int SELECT_PIC_FROM_PIC = 2;
	private static final int SELECT_PIC_FROM_CAMERA = 3;
	
	private static final int SELECT_PIC_FROM_PIC4MAIN = 4;
	private static final int SELECT_PIC_FROM_CAMERA4MAIN = 5;
	
	private static final int REQUEST_CODE_QUANJING = 6;//选择全景图
	private static final int REQUEST_CODE_CITY = 7;//选择城市
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked before setContentView because init reads the current user's picture path and
		// nick name; returning here keeps init from running with no user.
		if(WSAplication.getInstance().getCurrentUser()==null){
			finish();
			ToastTool.show("请先登录");
			return;
		}
		setContentView(R.layout.avtivity_write_note);
		init();
	}
	
	protected void init(){
		// Created on the main thread during onCreate, so runnables posted from the background
		// image thread run on the UI thread.
		mHandler = new Handler();
		try {
			// Directory where the generated wide image is saved as tempImgName; the preview click,
			// the thumbnail update and UploadImageTask all read that same file.
			tempImgDirPath = Environment.getExternalStorageDirectory() + File.separator +"xiangqu";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((TextView)findViewById(R.id.tv_top_title)).setText("写游记");
		
		mIVQuanjing = (ImageView)findViewById(R.id.iv_quanjing);
		mIVQuanjing.setOnClickListener(this);
		mIVDelQuanjing = (ImageView)findViewById(R.id.btn_del_quanjing);
		mIVDelQuanjing.setOnClickListener(this);
		mIVMain = (ImageView)findViewById(R.id.iv_top_main);
		ImageLoader.getInstance().displayImage("http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"+WSAplication.getInstance().getCurrentUser().getPicPath(), 
				(ImageView)findViewById(R.id.iv_head));
		((TextView)findViewById(R.id.tv_name)).setText(WSAplication.getInstance().getCurrentUser().getNickName());
		mIVEditTitle = (ImageView)findViewById(R.id.iv_edit_title);
		mIVEditTitle.setOnClickListener(this);
		mCity = (TextView)findViewById(R.id.tv_city);
		mCity.setOnClickListener(this);
		
		mETNoteTitle = (EditText)findViewById(R.id.et_note_title);
		mETContent = (EditText)findViewById(R.id.et_content);
		// The content field starts disabled and is toggled by the ib_edit_content case in onClick.
		mETContent.setEnabled(false);
		
		mListView = (ListView)findViewById(R.id.lv_imgs);
		mAdapter = new WriteNoteAdapter(this);
		// The footer row acts as the add button: tapping it opens the picture dialog, whose three
		// choices map to list gallery, list camera and the wide image.
		View v = getLayoutInflater().inflate(R.layout.write_note_list_footer, null);
		mListView.addFooterView(v);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnDeleteClickListener(new WriteNoteAdapter.OnDeleteClickListener() {
			@Override
			public void onDeleteClick(int position) {
				// Deleting only drops the entry from the adapter, so UploadImageTask never sees
				// it.
				mAdapter.remove(position);
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddPictureDialogFgmnt df = new AddPictureDialogFgmnt();
				df.show(getSupportFragmentManager(), "AddPictureDialogFgmnt");
				df.setOnAddPictureListener(new AddPictureDialogFgmnt.OnAddPictureListener() {
					
					@Override
					public void onAddFromGalleryClick() {
						addFromGallery(SELECT_PIC_FROM_PIC);
					}
					
					@Override
					public void onAddFromCameraClick() {
						addFromCamera(SELECT_PIC_FROM_CAMERA);
					}
					
					@Override
					public void onAddQuanJingClick() {
						addQuanjing();
					}
				});
			}
		});
	}
	
	/**
	 * Set by addFromCamera before the camera starts and read back in onActivityResult, because the
	 * camera writes into this Uri rather than returning the picture in the result Intent.
	 */
	private Uri photoUri;
	
	private void addFromCamera(int requestCode){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// Inserts an empty MediaStore row to get a target Uri for the full-size photo.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			try {
				startActivityForResult(intent, requestCode);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				ToastTool.show("没有相机应用");
			} catch(Exception e){
				e.printStackTrace();
				ToastTool.show("未知错误");
			}
		}else{
			// Without mounted external storage no camera intent is started and photoUri keeps its
			// previous value.
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void addFromGallery(int requestCode){
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
        	startActivityForResult(intent, requestCode);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
			ToastTool.show("没有图片应用");
		}catch(Exception e){
			e.printStackTrace();
			ToastTool.show("未知错误");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_quanjing:
			try {
				Intent intent = new Intent(this,PanoramaActivity.class);
				intent.putExtra("arg_img_path", "file://"+tempImgDirPath + File.separator +tempImgName);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_commit:
			createNote();
			break;
		case R.id.iv_top_main:
			AddPictureDialogFgmnt df = new AddPictureDialogFgmnt();
			// The main-picture dialog hides the wide-image choice, so its callback is left empty.
			df.setQuanJingVisiable(false);
			df.setOnAddPictureListener(new AddPictureDialogFgmnt.OnAddPictureListener() {
				
				@Override
				public void onAddFromGalleryClick() {
					addFromGallery(SELECT_PIC_FROM_PIC4MAIN);
				}
				
				@Override
				public void onAddFromCameraClick() {
					addFromCamera(SELECT_PIC_FROM_CAMERA4MAIN);
				}
				
				@Override
				public void onAddQuanJingClick() {
				}
			});
			df.show(getSupportFragmentManager(), "AddPictureDialogFgmnt");
			break;
		case R.id.iv_edit_title:
			// The icon's selected state tracks whether the title field is editable; enabling also
			// focuses it and opens the keyboard.
			if(mIVEditTitle.isSelected()){
				mIVEditTitle.setSelected(false);
				mETNoteTitle.setEnabled(false);
			}else{
				mIVEditTitle.setSelected(true);
				mETNoteTitle.setEnabled(true);
				
				mETNoteTitle.requestFocus();
				InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(mETNoteTitle, 0);
				
			}
			break;
		case R.id.tv_city:
			startActivityForResult(new Intent(this,ChoseDestActivity.class), REQUEST_CODE_CITY);
			break;
		case R.id.ib_edit_content:
			// Flips the enabled state; the keyboard is shown only when the field has just become
			// editable.
			mETContent.setEnabled(mETContent.isEnabled() ? false : true);
			mETContent.requestFocus();
			if(mETContent.isEnabled()){
				InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.showSoftInput(mETContent, 0);
			}
			break;
		case R.id.btn_del_quanjing:
			mIVQuanjing.setImageDrawable(null);
			mIVDelQuanjing.setVisibility(View.GONE);
			// Clearing the flag keeps CreateNoteTask from starting an upload for the wide image
			// alone and makes UploadImageTask skip it.
			hasQuanjing = false;
			break;
		}
	}
	
	/**
	 * Validation runs in this order and stops at the first failure with a toast: logged-in user,
	 * non-empty title, non-empty content, main picture, then city.
	 */
	private void createNote(){
		String title = mETNoteTitle.getText().toString();
		String content = mETContent.getText().toString();
		if(WSAplication.getInstance().getCurrentUser()==null){
			ToastTool.show("请先登录");
			startActivity(new Intent(this,LoginActivity.class));
			return;
		}
		if(TextUtils.isEmpty(title)){
			ToastTool.show("标题不能为空");
			return;
		}
		if(TextUtils.isEmpty(content)){
			ToastTool.show("游记前言不能为空");
			return;
		}
		if(mainImgPath==null){
			ToastTool.show("请添加一张主图片");
			return;
		}
		if(scene==null){
			ToastTool.show("请选择景点城市");
			return;
		}
		// Argument positions matter: CreateNoteTask reads session at 0, title 1, nick name 2,
		// content 3, main image path 4 and scene id 5.
		new CreateNoteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
				WSAplication.getInstance().getCurrentUser().getMemberSession(),
				title,WSAplication.getInstance().getCurrentUser().getNickName(),
				content,mainImgPath,scene.getId() + "");
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is handled by doAddImage before the switch; results whose code is not
		// RESULT_OK are ignored entirely.
		if(requestCode == 1 && resultCode == RESULT_OK){
			doAddImage(data);
		}
		if(resultCode == RESULT_OK){
			NoteImage item = null;
			switch (requestCode) {
			case SELECT_PIC_FROM_PIC:
				item = new NoteImage();
				item.setUri(OperTool.getPathByUri(this, data.getData()));
				mAdapter.add(item);
				break;
			case SELECT_PIC_FROM_CAMERA:
				item = new NoteImage();
				// The path comes from photoUri, not from data, since the camera saved into the Uri
				// supplied as EXTRA_OUTPUT.
				item.setUri(OperTool.getPathByUri(this, photoUri));
				mAdapter.add(item);
				// Asks the media scanner to index the new photo; the callback only logs.
				MediaScannerConnection.scanFile(this, new String[] { item.getUri() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								Log.i("ExternalStorage", "Scanned " + path + ":");
								Log.i("ExternalStorage", "-> uri=" + uri);
							}
						});
				break;
			case SELECT_PIC_FROM_PIC4MAIN:
				mainImgPath = OperTool.getPathByUri(this, data.getData());
				ImageLoader.getInstance().displayImage("file://"+mainImgPath, mIVMain);
				break;
			case SELECT_PIC_FROM_CAMERA4MAIN:
				mainImgPath = OperTool.getPathByUri(this, photoUri);
				ImageLoader.getInstance().displayImage("file://"+mainImgPath, mIVMain);
				break;
			case REQUEST_CODE_QUANJING://选择了全景图，截取成全景图
				// Loads the chosen picture asynchronously, then composes and saves it on a new
				// thread so the drawing and file writing stay off the UI thread.
				ImageLoader.getInstance().loadImage("file://"+OperTool.getPathByUri(this,data.getData()) , new SimpleImageLoadingListener(){
											
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ToastTool.show("读取图片路径失败");
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,final Bitmap b) {
						new Thread(){public void run() {
							try {
								// The path is resolved again from data to read the stored rotation
								// in degrees.
								int degree = OperTool.readPictureDegree(OperTool.getPathByUri(WriteNoteActivity.this,data.getData()));
								Matrix matrix = new Matrix();  
								//根据旋转角度，生成旋转矩阵
								if(degree!=0)
									matrix.setRotate(degree, b.getWidth()/2f, b.getHeight()/2f); 
								int screenWidth = 2048;
								int screenHeight = 1024;
								// degree/90%2 is 0 for 0 or 180 and 1 for 90 or 270, which decides
								// whether the picture's visible width comes from its width or its
								// height.
								switch (degree/90%2) {
								case 0:
									// Scales so the width fills 2048 and centres vertically: a
									// 4000x3000 picture gets scale 0.512, height 1536, shift 512 -
									// 768 = -256, so 256 pixels are cut at top and bottom.
									float scale = screenWidth / (float)b.getWidth();
									matrix.postScale(scale, scale);
									matrix.postTranslate(0, screenHeight/2 - (b.getHeight() * scale)/2);
									break;
								case 1:
									// After a quarter turn the visible width is the original
									// height: a 4000x3000 picture turned 90 gets scale 2048/3000,
									// about 0.683.
									scale = screenWidth / (float)b.getHeight();
									matrix.postScale(scale, scale);
									// Turned about its centre, the picture keeps that centre;
									// the shift moves it to the canvas centre.
									matrix.postTranslate(screenWidth/2 - (b.getWidth() * scale)/2,screenHeight/2 - (b.getHeight() * scale)/2);
									break;
								}
								// Areas the scaled picture does not cover stay white.
								Bitmap dst = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas( dst);
								canvas.drawColor(Color.WHITE); 
								canvas.drawBitmap(b, matrix, null);
								canvas.save( );
								canvas.restore( ); 
								
								// The UI update and the hasQuanjing change are posted through
								// mHandler because this runs on the worker thread; the thumbnail
								// is decoded back from the saved file.
								if(OperTool.saveBitmap2file(dst,tempImgDirPath,tempImgName)){
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											((ImageView)findViewById(R.id.iv_quanjing)).setImageBitmap(
													BitmapFactory.decodeFile(tempImgDirPath + File.separator + tempImgName));
											hasQuanjing = true;
											mIVDelQuanjing.setVisibility(View.VISIBLE);
										}
									});
								}else
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastTool.show("生成全景图失败");
										}
									});
								try {
									b.recycle();
									dst.recycle();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}catch(Exception e){
								e.printStackTrace();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastTool.show("生成全景图失败");
									}
								});
							}
						};
						}.start();
					}
				});
				break;
			case REQUEST_CODE_CITY:
				// The chosen item comes back under cityItem; the label is updated only when one
				// was returned.
				scene = (SimpleSceneListResult.SimpleSceneItem)data.getSerializableExtra("cityItem");
				if(scene!=null)
					mCity.setText(scene.getName());
				break;
			}
		}
	}
	
	/**
	 * Builds an 80 by 80 dp thumbnail with a 10 dp right margin and loads the picked image into
	 * it; reached only for request code 1.
	 */
	private void doAddImage(Intent data){
		ImageView v = new ImageView(this);
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(OperTool.dip2px(getApplicationContext(), 80),OperTool.dip2px(getApplicationContext(), 80));
		params.rightMargin = OperTool.dip2px(getApplicationContext(), 10);
		v.setLayoutParams(params);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(WriteNoteActivity.this)
				.setMessage("移除图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNeutralButton("取消", null)
				.create().show();
			}
		});
		String img_path = OperTool.getPathByUri(this, data.getData());
		ImageLoader.getInstance().displayImage("file://"+img_path, v);
	}
	
	private Handler mHandler;

	private boolean hasQuanjing;
	
	/**
	 * Uses its own request code so the result goes through the wide-image composition path in
	 * onActivityResult.
	 */
	public void addQuanjing(){//选择全景图
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);  
		startActivityForResult(intentFromGallery, REQUEST_CODE_QUANJING);
	}
	
	
	private String tempImgDirPath;
	private String tempImgName = "temp.png";
	/**
	 * Takes its arguments as Object values and casts them by position; see createNote for the
	 * order.
	 */
	private class CreateNoteTask extends AsyncTask<Object, Void, CreateTravelNoteResult> {

		@Override
		protected void onPreExecute() {
			// Cancelling here stops doInBackground and onPostExecute from running, and the loading
			// dialog is not shown.
			if(!ComTool.isNetworkAvailable())
				cancel(true);
			else
				WSAplication.mLoad.show(getSupportFragmentManager(),"ldf");
		}

		@Override
		protected CreateTravelNoteResult doInBackground(Object... params) {
			// The main image is loaded from its path and encoded to a string by
			// OperTool.bitmap2String before the request.
			Bitmap b = ImageLoader.getInstance().loadImageSync("file://"+params[4]);
			return ComTool.createTravelNote((String)params[0],(String)params[1],
					(String)params[2],(String)params[3],OperTool.bitmap2String(b),(String)params[5]);
		}

		@Override
		protected void onPostExecute(CreateTravelNoteResult result) {
			// A result code of 0 is treated as success; any other code is turned into a message by
			// ParseTool and the dialog is dismissed.
			if(result.getResult()==0){
				ToastTool.show("发表成功");
				if(result.isInGroup())
					sendMessage(result.getAboutTravel());
				// When there is something left to upload the dialog stays up and UploadImageTask
				// dismisses it and finishes; otherwise this task does both now.
				if(mAdapter.size()>0 || hasQuanjing)
					new UploadImageTask().executeOnExecutor(THREAD_POOL_EXECUTOR, result.getAboutTravel().getId());
				else{
					WSAplication.mLoad.dismiss();;
					finish();
				}
			}else{
				WSAplication.mLoad.dismiss();;
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
			
		}
		
	}
	
	private class UploadImageTask extends AsyncTask<Integer, String, Void> {

		@Override
		protected Void doInBackground(Integer... ids) {
			try {
				// The wide image is sent first, then each list picture in adapter order with its
				// description; each result is reported through publishProgress as it completes.
				int id = ids[0];
				if(hasQuanjing){
					ModelResult r = ComTool.addQuanJingImage(WSAplication.getInstance().getCurrentUser().getMemberSession(), id+"", 
							OperTool.bitmap2String(ImageLoader.getInstance().loadImageSync("file://"+tempImgDirPath + File.separator +tempImgName)));
					if(r.getResult() == 0)
						publishProgress("上传全景图成功");
					else
						publishProgress("上传全景图失败");
				}
				for (int i = 0; i < mAdapter.size(); i++) {
					ModelResult result = ComTool.addNoteImage(WSAplication.getInstance().getCurrentUser().getMemberSession(),
							id+"", OperTool.bitmap2String(ImageLoader.getInstance().loadImageSync("file://"+mAdapter.getItem(i).getUri())), mAdapter.getItem(i).getDescription());
					if(result.getResult() == 0)
						publishProgress("上传成功  "+(i+1)+"/"+mAdapter.size());
					else
						publishProgress("第"+(i+1)+"张上传失败");
				}
			} catch (Exception e) {
				// Any exception ends the whole upload, so pictures after the failing one are not
				// sent, but onPostExecute still runs.
				e.printStackTrace();
				publishProgress("上传过程中发生错误");
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// Runs on the UI thread, turning each progress string into a toast.
			ToastTool.show(values[0]);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Reached after every upload outcome, closing the dialog opened by CreateNoteTask.
			WSAplication.mLoad.dismiss();;
			finish();
		}

	}
	
	/**
	 * 将消息发布到群聊
	 * 
	 * @param aboutTravel
	 */
	public void sendMessage(CreateTravelNoteResult.NoteId aboutTravel) {
		// Nothing is sent unless the result carries goods with a non-empty group id; the message
		// includes the local main image path and the note id.
		if(aboutTravel.getGoods()==null || TextUtils.isEmpty(aboutTravel.getGoods().getGroupId()))
				return;
		WSAplication.getInstance().sendWriteNoteMsg(aboutTravel.getGoods().getGroupId(),
				mainImgPath, aboutTravel.getId(),"我写了一篇游记，一起来看看吧！");
	}
}
