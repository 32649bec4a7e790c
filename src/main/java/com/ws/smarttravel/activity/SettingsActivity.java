/*
 * Settings screen for the logged-in user. It shows nickname, sex and avatar from WSAplication's
 * current user and refreshes them on every resume. Every click is refused with a toast when no
 * user is logged in. Changing the avatar chains activity results: gallery or camera, then a square
 * crop that returns a bitmap, which is encoded and sent through setInfo. Changing sex goes from a
 * single-choice dialog to setInfo as well. setInfo posts the change through ComTool.setting and,
 * on success, updates and stores the user and redraws the views.
 */
package com.ws.smarttravel.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.entity.SettingResult;
import com.ws.smarttravel.entity.User;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.io.File;

public class SettingsActivity extends AppActivity implements View.OnClickListener {
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 3;
	/**
	 * Separate code for document-picker results, whose URI is turned into a file path before
	 * cropping.
	 */
	private static final int IMAGE_REQUEST_CODE_KITKAT = 6;
	private static final int CAMERA_REQUEST_CODE = 4;
	/**
	 * Request code for the crop step, whose result carries the cropped bitmap.
	 */
	private static final int RESULT_REQUEST_CODE = 5;
	/**
	 * Order matters: getHeadPhoto's switch treats index 0 as gallery and 1 as camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };

	private TextView mNickName;
	private TextView mSex;

	private ImageView mHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		init();
	}

	protected void init() {
		TextView tv = (TextView) findViewById(R.id.tv_top_title);
		tv.setText("设置");
		findViewById(R.id.rl_nick_name).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		findViewById(R.id.rl_change_pwd).setOnClickListener(this);
		findViewById(R.id.rl_head).setOnClickListener(this);
		findViewById(R.id.rl_chat_setting).setOnClickListener(this);
		findViewById(R.id.rl_check_update).setOnClickListener(this);
		findViewById(R.id.rl_clear_cache).setOnClickListener(this);
		mNickName = (TextView) findViewById(R.id.tv_nickname);
		mSex = (TextView) findViewById(R.id.tv_sex);
		mHead = (ImageView) findViewById(R.id.iv_photo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing in onResume shows edits made in screens such as NickNameActivity once the
		// user returns.
		refreshViews();
	}

	private void refreshViews() {
		if (WSAplication.getInstance().getCurrentUser() != null) {
			mNickName.setText(WSAplication.getInstance().getCurrentUser()
					.getNickName());
			// Sex is stored as "1" for male and "0" for female; any other value leaves the label
			// unchanged.
			if ("1".equals(WSAplication.getInstance().getCurrentUser().getSex())) {
				mSex.setText("男");
			} else if ("0".equals(WSAplication.getInstance().getCurrentUser()
					.getSex())) {
				mSex.setText("女");
			}
			// The avatar URL is the server base followed by the user's picPath.
			ImageLoader.getInstance().displayImage("http://" + ComTool.host("203.0.113.1:9080") + "/smartcity/"
					+ WSAplication.getInstance().getCurrentUser().getPicPath(),mHead);
		}
	}

	@Override
	public void onClick(View v) {
		// One login check guards every click handled below.
		if (WSAplication.getInstance().getCurrentUser() == null) {
			ToastTool.show("还未登录，请先登录");
			return;
		}
		switch (v.getId()) {
		case R.id.rl_head:
			getHeadPhoto();
			break;
		case R.id.rl_nick_name:
			startActivity(new Intent(this, NickNameActivity.class));
			break;
		case R.id.rl_sex:
			setSex();
			break;
		case R.id.rl_change_pwd:
			// Password change is allowed only for login type 0; any other type gets the
			// third-party message.
			if(WSAplication.getInstance().getCurrentUser().getLoginType() == 0){
				startActivity(new Intent(this, ChangePwdActivity.class));
			}else{
				ToastTool.show("使用第三方登录不能修改密码");
			}
			break;
		case R.id.rl_chat_setting:
			startActivity(new Intent(this, ChatSettingActivity.class));
			break;
		case R.id.rl_clear_cache:
			new TextDialog.Builder().setMessage("清空缓存将删除缓存的图片，确定清空吗？")
					.setListener(new SimpleTextDialogListener(){
						@Override
						public void onOkClick() {
							ImageLoader.getInstance().clearDiskCache();
							ToastTool.show("清空成功");
						}
					}).create().show(getSupportFragmentManager(), "logout");
			
			break;
		case R.id.rl_check_update:
			// Turning off the automatic popup leaves the listener below to decide what each status
			// shows.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SettingsActivity.this,updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(SettingsActivity.this, "没有更新",Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(SettingsActivity.this, "当前不在wifi环境下",Toast.LENGTH_SHORT).show();
						UmengUpdateAgent.showUpdateDialog(SettingsActivity.this,updateInfo);
						break;
					case 3: // time out
						Toast.makeText(SettingsActivity.this, "检查更新超时",Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.btn_logout:
			new TextDialog.Builder().setMessage("确定退出登陆吗？").setTitle("退出提示").setListener(new SimpleTextDialogListener(){
				@Override
				public void onOkClick() {
					WSAplication.getInstance().logout();
					Intent intent = new Intent(SettingsActivity.this,LoginActivity.class);
					// NEW_TASK with CLEAR_TASK makes the login screen the only activity left after
					// logout.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}).create().show(getSupportFragmentManager(), "logout");
			
			break;
		}
	}

	/**
	 * 性别选择器的点击监听器
	 */
	DialogInterface.OnClickListener mSexListener = new DialogInterface.OnClickListener() {
		// Keeps the list index between item taps and the OK press; it is reset to 0 so it matches
		// the dialog's preselected first item.
		private int selectedSex;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// List item indices are 0 or more, while dialog button constants are negative. The
			// neutral button (cancel) only resets the choice, as the dialog preselects item 0 again.
			if (which >= 0) {
				// 选择某个性别时
				selectedSex = which;
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				// List index maps to the stored code: index 0 sends "1" and index 1 sends "0", so
				// picking the second item saves "0".
				switch (selectedSex) {
				case 0:
					// 选择了男性
					if (WSAplication.getInstance().getCurrentUser() != null) {
						setInfo(null, "1");
					}
					break;
				case 1:
					// 选择了女性
					if (WSAplication.getInstance().getCurrentUser() != null) {
						setInfo(null, "0");
					}
					break;
				}
				// 重置选择
				selectedSex = 0;

			} else {
				selectedSex = 0;
			}

		}
	};

	private void setSex() {
		// All three callbacks share mSexListener, which tells list items from buttons by the sign
		// of which.
		AlertDialog dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择性别")
				.setSingleChoiceItems(getResources().getStringArray(R.array.sex), 0, mSexListener)
				.setNeutralButton(getResources().getString(R.string.cancel), mSexListener)
				.setPositiveButton(getResources().getString(R.string.ok), mSexListener)
				.create();
		dialog.show();
	}

	private void getHeadPhoto() {
		/* 选择调用相机还是从图库获取 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// 本地选取
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					// On KitKat and later the document picker is used, with a distinct request
					// code so its URI is handled differently.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						intentFromGallery.setAction(Intent.ACTION_OPEN_DOCUMENT); // 4.4使用这个方法
					} else {
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT); // 4.4以前版本使用这个方法
					}
					intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE_KITKAT);
					} else {
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);
					}
					break;
				case 1:
					// 拍照
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可用，存储照片文件
					if (OperTool.hasSdcard()) {
						// The camera writes to a fixed file at the storage root, so each capture
						// overwrites the previous one.
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
					}
					// Checking that some activity resolves the intent avoids launching a camera
					// that does not exist.
					if (getPackageManager().resolveActivity(intentFromCapture,
							0) == null) {
						ToastTool.show(SettingsActivity.this, "没有相机应用！");
					} else
						startActivityForResult(intentFromCapture,
								CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result except a cancel is processed; super is still called afterwards.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Pre-KitKat picker URIs go straight to the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (OperTool.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					// Reads back the fixed file the camera was told to write.
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					setImageToView(data);
				}
				break;
			case IMAGE_REQUEST_CODE_KITKAT:
				// Document URIs are resolved to a path and rebuilt as a file URI before cropping.
				startPhotoZoom(Uri.fromFile(new File(OperTool.getPathByUri(this, data.getData()))));
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Crop output comes back under RESULT_REQUEST_CODE, which leads on to setImageToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// With return-data true, the 1:1, 320x320 result comes back as a bitmap under "data" in
		// the extras.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Reads the bitmap under the "data" key set up by return-data in startPhotoZoom.
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			if (WSAplication.getInstance().getCurrentUser() != null) {
				// The bitmap is encoded as a string and sent with sex null, so only the avatar
				// changes.
				setInfo(OperTool.bitmap2String(photo), null);
			}
		}
	}

	/**
	 * 设置信息的方法
	 * 
	 * @param imgStr
	 * @param sex
	 */
	private void setInfo(String imgStr, final String sex) {
		// The user object is kept final so the success callback updates this same instance.
		final User user = WSAplication.getInstance().getCurrentUser();
		if (user == null) {
			return;
		}
		// Callers send one field each: avatar changes pass sex null, sex changes pass imgStr null.
		ComTool.setting(user.getMemberSession(), null, imgStr, sex, REQUEST_TAG,
				new BaseListener<SettingResult>() {
					@Override
					public void onSuccess(SettingResult result) {
						ToastTool.show("修改成功");
						// picPath is replaced with the server's value when it sends one. Sex is stored
						// locally only when it was sent.
						if (result.getPicPath() != null) {
							user.setPicPath(result.getPicPath());
						}
						if(sex != null){
							user.setSex(sex);
						}
						// Stores the changed user before refreshViews, which reads it back from
						// WSAplication.
						WSAplication.getInstance().setUser(user);
						refreshViews();
					}

					@Override
					public void onError(WSError e) {
						// Turns the server's error state into a readable message.
						ToastTool.show(ParseTool.parseResultCode(e.getState()));
					}
				});
	}
}
