/*
 * Lets a signed-in user compose a travel note from picked image paths, a title, body text, a
 * chosen place and an optional panorama. The image paths come from the launching intent and back a
 * grid adapter that also offers an add tile. A panorama picked from the gallery is decoded,
 * rotated, fitted onto a 2048x1024 canvas on a worker thread, saved to external storage and
 * previewed. On commit the inputs are checked in order, then CreateNoteTask sends the first image
 * with the text, and on success UploadImageTask sends the panorama and the remaining images before
 * handleResult may open a group chat and the activity finishes. The images list, the panorama file
 * name and one progress dialog are shared between the UI thread and these background tasks.
 */
package com.ws.smarttravel.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.AppAdapter;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.entity.CreateTravelNoteResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.SimpleSceneListResult;
import com.ws.smarttravel.entity.SimpleSceneListResult.SimpleSceneItem;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编写游记
 */
public class WriteNoteActivity2 extends AppActivity implements OnClickListener {
    /**
     * Intent extra key for the ArrayList of local image file paths; processExtraData reads it on
     * create and on each new intent.
     */
    public static final String ARG_IMAGES = "arg_images";

    /**
     * File name of the last generated panorama, set on the worker thread as a millisecond
     * timestamp plus a suffix; joined with tempImgDirPath to read it back for preview, viewing and
     * upload.
     */
    private String tempImgName;

    /**
     * Directory under external storage where panoramas are saved; assigned in init.
     */
    private String tempImgDirPath;

    private TextView mTVQuanJing;
    private ImageView mIVDelQuanjing;
    private ImageView mIVQuanjing;

    private TextView mTVLoction;

    /**
     * True only while a generated panorama is shown. The delete button clears it, and
     * CreateNoteTask and UploadImageTask read it to decide whether a panorama upload is needed.
     */
    private boolean hasQuanjing;

    private EditText mETTitle;
    private EditText mETContent;

    /**
     * Request codes that onActivityResult switches on: gallery pick for the panorama, and place
     * choice.
     */
    private static final int REQUEST_CODE_QUANJING = 1;
    private static final int REQUEST_CODE_CITY = 2;

    /**
     * One dialog is reused for panorama generation and for note creation and upload; init makes it
     * non-cancelable so it stays up until code dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Place returned by ChoseDestActivity; its id is sent as goodsId, and createNote refuses to
     * submit while it is null.
     */
    private SimpleSceneListResult.SimpleSceneItem scene;

    private GridView mGridView;
    /**
     * Backing list for the grid adapter, refilled in place. Index 0 is sent as the note's main
     * image and the rest are uploaded afterwards.
     */
    private ArrayList<String> images;
    private SelectedImageAdapter mAdapter;

    /**
     * Created on the main thread in init, so runnables posted from the panorama worker thread
     * touch views on the main thread.
     */
    private Handler mHandler;

    /**
     * Kept from a successful create so handleResult can still decide on opening the group chat
     * after the follow-up uploads end.
     */
    private CreateTravelNoteResult createTravelNoteResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current user the activity finishes right away and the layout, extras and init
        // are all skipped.
        if (WSAplication.getInstance().getCurrentUser() == null) {
            finish();
            ToastTool.show("请先登录");
        } else {
            setContentView(R.layout.avtivity_write_note2);
            // Must run before init, because init hands the images list to the adapter.
            processExtraData();
            resetBackBehavior();
            init();
        }
    }

    /**
     * Routes the layout's back button through the same confirm dialog as the hardware back key.
     */
    private void resetBackBehavior() {
        findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes processExtraData read the new extras instead of the
        // first intent's; the adapter shares the refilled list and redraws in onResume.
        setIntent(intent);
        processExtraData();
    }

    private void processExtraData() {
        // The same list object is kept and cleared rather than replaced, since the adapter holds a
        // reference to it.
        if (images == null) {
            images = new ArrayList<String>();
        }
        images.clear();
        images.addAll(getIntent().getStringArrayListExtra(ARG_IMAGES));
    }

    @TargetApi(14)
    protected void init() {
        mHandler = new Handler();

        try {
            // Building the path is guarded; if it throws, the error is only logged and
            // tempImgDirPath keeps its previous value.
            tempImgDirPath = Environment.getExternalStorageDirectory() + File.separator + "xiangqu";
        } catch (Exception e) {
            e.printStackTrace();
        }

        mGridView = (GridView) findViewById(R.id.gv_album);
        mAdapter = new SelectedImageAdapter(this, images);
        mGridView.setAdapter(mAdapter);

        mTVQuanJing = (TextView) findViewById(R.id.tv_quanjing1);
        mTVQuanJing.setOnClickListener(this);

        mIVDelQuanjing = (ImageView) findViewById(R.id.btn_del_quanjing);
        mIVDelQuanjing.setOnClickListener(this);

        mIVQuanjing = (ImageView) findViewById(R.id.iv_quanjing);
        mIVQuanjing.setOnClickListener(this);

        mTVLoction = (TextView) findViewById(R.id.tv_location);
        mTVLoction.setOnClickListener(this);

        findViewById(R.id.btn_commit).setOnClickListener(this);

        mETTitle = (EditText) findViewById(R.id.et_title);
        mETContent = (EditText) findViewById(R.id.et_content);

        // Built once; on API 14 and above it uses the app's dialog style.
        if (mProgressDialog == null) {
            if (Build.VERSION.SDK_INT >= 14) {
                mProgressDialog = new ProgressDialog(this, R.style.dialog);
            } else {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid on return, so changes to the shared list, for example from a new intent
        // or a delete, are shown.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the preview and the flag are cleared; the saved panorama file stays on disk and
            // is simply no longer uploaded.
            case R.id.btn_del_quanjing:
                mIVQuanjing.setImageDrawable(null);
                mIVDelQuanjing.setVisibility(View.GONE);
                mTVQuanJing.setVisibility(View.VISIBLE);
                hasQuanjing = false;
                break;
            case R.id.tv_quanjing1:
                addQuanjing();
                break;
            case R.id.tv_location:
                startActivityForResult(new Intent(this, ChoseDestActivity.class), REQUEST_CODE_CITY);
                break;
            case R.id.btn_commit:
                createNote();
                break;
            // Opens the saved panorama in the viewer, using the same directory and name the worker
            // thread saved it under.
            case R.id.iv_quanjing:
                try {
                    Intent intent = new Intent(this, PanoramaActivity.class);
                    intent.putExtra("arg_img_path", "file://" + tempImgDirPath + File.separator
                            + tempImgName);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    private void onBackPress() {
        // The activity finishes only when the user confirms; otherwise editing continues
        // unchanged.
        new TextDialog.Builder().setMessage("确定退出此次编辑吗？").setListener(new SimpleTextDialogListener() {
            @Override
            public void onOkClick() {
                finish();
            }
        }).create().show(getSupportFragmentManager(), "alert");
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: login, title,
     * body, at least one image, then a place. Only the first image goes with the create request.
     */
    private void createNote() {
        String title = mETTitle.getText().toString();
        String content = mETContent.getText().toString();
        if (WSAplication.getInstance().getCurrentUser() == null) {
            ToastTool.show("请先登录");
            startActivity(new Intent(this, LoginActivity.class));
        } else if (TextUtils.isEmpty(title)) {
            ToastTool.show("为你的游记起个标题吧");
        } else if (TextUtils.isEmpty(content)) {
            ToastTool.show("写点内容吧");
        } else if (images == null || images.size() == 0) {
            ToastTool.show("至少上传一张图片吧");
        } else if (scene == null) {
            ToastTool.show("选择一个关联地点吧");
        } else {
            // 把封面作为游记的主图
            new CreateNoteTask(WSAplication.getInstance().getCurrentUser().getMemberSession(), title,
                    WSAplication.getInstance().getCurrentUser().getNickName(), content, images.get(0),
                    scene.getId() + "").execute();
        }
    }

    /**
     * Any app that answers ACTION_GET_CONTENT for images can supply the picture; its content URI
     * comes back under REQUEST_CODE_QUANJING.
     */
    public void addQuanjing() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, REQUEST_CODE_QUANJING);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CITY:
                    // The key must match what ChoseDestActivity puts in its result; a null item
                    // still clears scene, but leaves the label showing the old name.
                    scene = (SimpleSceneItem) data.getSerializableExtra("cityItem");
                    if (scene != null) {
                        mTVLoction.setText(scene.getName());
                    }
                    break;
                case REQUEST_CODE_QUANJING:
                    mProgressDialog.setMessage("正在生成全景图，请稍后...");
                    mProgressDialog.show();

                    // First pass decodes bounds only: with inJustDecodeBounds set, no pixels are
                    // loaded and only outWidth and outHeight are filled in, which are -1 when the
                    // file can't be decoded.
                    String path = OperTool.getPathByUri(this, data.getData());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options); // 此时返回bm为空
                    options.inPreferredConfig = Config.ARGB_8888;
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    Log.d(TAG, options.outWidth + ":" + options.outHeight);
                    if (options.outHeight != -1 && options.outWidth != -1) {
                        // 计算缩放比
                        options.inSampleSize = Math.max(options.outWidth, options.outHeight) / 2048;
                    }

                    // The memory cache is off so this large bitmap isn't kept after use; the
                    // options from the bounds pass drive the decode.
                    DisplayImageOptions diOptions = new DisplayImageOptions.Builder().decodingOptions(options)
                            .cacheInMemory(false).build();
                    ImageLoader.getInstance().loadImage("file://" + OperTool.getPathByUri(this, data.getData()),
                            diOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    ToastTool.show("读取图片路径失败");
                                    mProgressDialog.dismiss();
                                }

                                @TargetApi(12)
                                @Override
                                public void onLoadingComplete(final String imageUri, View view,
                                        final Bitmap imageFromUri) {
                                    Log.d(TAG, imageFromUri.getWidth() + "::" + imageFromUri.getHeight() + "::"
                                            + imageFromUri.getByteCount() + "::" + imageUri);

                                    // Drawing and saving run off the main thread; each UI change
                                    // below goes through mHandler.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Reads the rotation recorded in the file; rotating
                                                // about the image's own centre keeps it in place
                                                // before scaling.
                                                int degree = OperTool.readPictureDegree(OperTool.getPathByUri(
                                                        WriteNoteActivity2.this, data.getData()));
                                                Matrix m = new Matrix();
                                                if (degree != 0) {
                                                    m.setRotate(degree, imageFromUri.getWidth() / 2f,
                                                            imageFromUri.getHeight() / 2f);
                                                }
                                                float ratio;
                                                // 缩放到2048宽并在2048x1024画布上垂直居中
                                                switch ((degree / 90) % 2) {
                                                case 0:
                                                    // Example: 4000x3000 gives ratio 0.512, scaled
                                                    // height 1536, so the shift is (1024 - 1536) / 2 =
                                                    // -256 and the top and bottom are cropped; 2048x512
                                                    // gives ratio 1 and a 256 shift, leaving white
                                                    // bands.
                                                    ratio = 2048 / (float) imageFromUri.getWidth();
                                                    m.postScale(ratio, ratio);
                                                    m.postTranslate(0, (1024 - imageFromUri.getHeight()
                                                            * ratio) / 2);
                                                    break;
                                                // After a quarter turn about its centre the image's
                                                // original height has become its width, so that
                                                // height sets the ratio, and the shift moves the
                                                // image's centre to the canvas centre.
                                                case 1:
                                                    ratio = 2048 / (float) imageFromUri.getHeight();
                                                    m.postScale(ratio, ratio);
                                                    // Example: a 3000x4000 file turned a quarter gives
                                                    // ratio 2048/4000 = 0.512, x shift (2048 - 1536) / 2
                                                    // = 256 and y shift (1024 - 2048) / 2 = -512.
                                                    m.postTranslate((2048 - imageFromUri.getWidth() * ratio) / 2,
                                                            (1024 - imageFromUri.getHeight() * ratio) / 2);
                                                    break;
                                                default:
                                                    break;
                                                }
                                                Bitmap newBitmap = Bitmap.createBitmap(2048,
                                                        1024, Config.RGB_565);
                                                Canvas canvas = new Canvas(newBitmap);
                                                canvas.drawColor(Color.WHITE);
                                                canvas.drawBitmap(imageFromUri, m, null);
                                                canvas.save();
                                                canvas.restore();

                                                // Set on this worker thread and read later by the
                                                // posted runnable, the viewer and the upload task.
                                                tempImgName = System.currentTimeMillis() + "_qj.png";

                                                Log.d(TAG,
                                                        newBitmap.getWidth() + ":a:" + newBitmap.getHeight() + ":a:"
                                                                + newBitmap.getByteCount());

                                                // The preview is read back from the saved file, so
                                                // it doesn't depend on newBitmap, which is recycled
                                                // below once the post returns.
                                                if (OperTool.saveBitmap2file(newBitmap, tempImgDirPath, tempImgName)) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mIVQuanjing.setImageBitmap(OperTool.getBitmapFromFile(
                                                                    tempImgDirPath + File.separator + tempImgName,
                                                                    Bitmap.Config.RGB_565));
                                                            hasQuanjing = true;
                                                            mIVDelQuanjing.setVisibility(View.VISIBLE);
                                                            mTVQuanJing.setVisibility(View.GONE);
                                                            mProgressDialog.dismiss();
                                                        }
                                                    });
                                                } else {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastTool.show("生成全景图失败");
                                                            mProgressDialog.dismiss();
                                                        }
                                                    });
                                                }
                                                // Both bitmaps are recycled after use to free their
                                                // memory; a failure here is only logged and doesn't
                                                // change the outcome already posted.
                                                try {
                                                    imageFromUri.recycle();
                                                    newBitmap.recycle();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                // Any failure in the transform or save is logged,
                                                // then a failure toast is shown and the dialog
                                                // dismissed on the main thread.
                                                e.printStackTrace();
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastTool.show("生成全景图失败");
                                                        mProgressDialog.dismiss();
                                                    }
                                                });
                                            }
                                        }
                                    }.start();
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries the values captured on the UI thread into the worker thread, so later edits to the
     * form don't change what is sent.
     */
    protected class CreateNoteTask extends AsyncTask<Void, Void, CreateTravelNoteResult> {
        private String memberSession;
        private String title;
        private String content;
        private String imagePath;
        private String goodsId;
        private String author;

        public CreateNoteTask(String memberSession, String title, String author, String content, String imagePath,
                String goodsId) {
            this.memberSession = memberSession;
            this.title = title;
            this.author = author;
            this.content = content;
            this.imagePath = imagePath;
            this.goodsId = goodsId;
        }

        @Override
        protected void onPreExecute() {
            if (!ComTool.isNetworkAvailable()) {
                // With no network the task is cancelled before it starts, so onPostExecute isn't
                // called and the dialog is never shown.
                cancel(true);
            } else {
                mProgressDialog.setMessage("开始创建游记");
                mProgressDialog.show();
            }
        }

        @Override
        protected CreateTravelNoteResult doInBackground(Void... params) {
            // Loads the main image synchronously on the worker thread and encodes it to a string
            // for the request.
            return ComTool.createTravelNote(memberSession, title, author, content,
                    OperTool.bitmap2String(ImageLoader.getInstance().loadImageSync("file://" + imagePath)), goodsId);
        }

        @Override
        protected void onPostExecute(final CreateTravelNoteResult result) {
            // A result code of 0 means the note was created; any other code is turned into a
            // message by ParseTool.
            if (result.getResult() == 0) {
                mProgressDialog.setMessage("游记创建成功");
                createTravelNoteResult = result;

                // 发送一条消息到圈子里面
                if (result.isInGroup()) {
                    // The group message is sent before the follow-up uploads and refers to the
                    // main image path.
                    sendMessage(result.getAboutTravel(), imagePath);
                }

                // 除了上传首图，还有其他图片
                if (images.size() > 1 || hasQuanjing) {
                    new UploadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result.getAboutTravel()
                            .getId());
                } else {
                    mProgressDialog.dismiss();
                    handleResult();
                    finish();
                }
            } else {
                mProgressDialog.dismiss();
                ToastTool.show(ParseTool.parseResultCode(result.getResult()));
            }
        }
    }

    /**
     * Receives the new note's id as its single parameter and reports each step as a dialog
     * message.
     */
    private class UploadImageTask extends AsyncTask<Integer, String, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                int id = params[0];
                // The panorama goes first, read back from the saved file; its result is only
                // reported and doesn't stop the image loop.
                if (hasQuanjing) {
                    ModelResult result = ComTool.addQuanJingImage(WSAplication.getInstance().getCurrentUser()
                            .getMemberSession(), id + "", OperTool.bitmap2String(OperTool.getBitmapFromFile(
                            tempImgDirPath + File.separator + tempImgName, Bitmap.Config.RGB_565)));
                    if (result.getResult() == 0) {
                        publishProgress("上传全景图成功");
                    } else {
                        publishProgress("上传全景图失败");
                    }
                }
                // Starts at 1 because index 0 was already sent as the main image. With 3 images,
                // indices 1 and 2 report 2/3 and 3/3.
                for (int i = 1; i < images.size(); i++) {
                    ModelResult result = ComTool.addNoteImage(WSAplication.getInstance().getCurrentUser()
                                    .getMemberSession(), id + "",
                            OperTool.bitmap2String(ImageLoader.getInstance().loadImageSync(
                                    "file://" + mAdapter.getItem(i))), "");
                    if (result.getResult() == 0) {
                        publishProgress("上传成功  " + (i + 1) + "/" + images.size());
                    } else {
                        publishProgress("第" + (i + 1) + "张上传失败");
                        // The first failed image stops the loop, so the images after it are not
                        // sent.
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception ends the uploads with an error message; onPostExecute still runs
                // afterwards.
                e.printStackTrace();
                publishProgress("上传过程中发生错误");
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            mProgressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs whatever the upload outcome: closes the dialog, may open the group chat, then
            // leaves the editor.
            mProgressDialog.dismiss();
            handleResult();
            finish();
        }
    }

    /**
     * Sends the group message only when the returned note has goods with a non-empty group id.
     */
    public void sendMessage(CreateTravelNoteResult.NoteId aboutTravel, String imagePath) {
        if (aboutTravel != null && aboutTravel.getGoods() != null
                && !TextUtils.isEmpty(aboutTravel.getGoods().getGroupId())) {
            WSAplication.getInstance().sendWriteNoteMsg(aboutTravel.getGoods().getGroupId(), imagePath,
                    aboutTravel.getId(), "我写了一篇游记，一起来看看吧！");
        }
    }

    /**
     * Opens the group chat only when the create result says the user is in the group and a
     * non-empty group id is present; called just before finish.
     */
    public void handleResult() {
        // 跳转到群聊界面
        if ( createTravelNoteResult != null) {
            if (createTravelNoteResult.isInGroup() && createTravelNoteResult.getAboutTravel() != null
                    && createTravelNoteResult.getAboutTravel().getGoods() != null
                    && !TextUtils.isEmpty(createTravelNoteResult.getAboutTravel().getGoods().getGroupId())) {
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                intent.putExtra("groupId", createTravelNoteResult.getAboutTravel().getGoods().getGroupId());
                startActivity(intent);
            }
        }
    }

    /**
     * Grid adapter over the shared images list, showing at most 9 image cells plus a trailing add
     * tile while there is room.
     */
    private class SelectedImageAdapter extends AppAdapter<String> {
        private DisplayImageOptions options;

        public SelectedImageAdapter(Context context, List<String> list) {
            super(context, list);

            final BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 4;
            op.inInputShareable = true;
            op.inPurgeable = true;
            op.inPreferredConfig = Config.RGB_565;

            options = new DisplayImageOptions.Builder().decodingOptions(op).build();
        }

        @Override
        public int getCount() {
            // Fewer than 9 images adds one cell for the add tile: 3 images give 4 cells, with
            // position 3 as the tile; 9 or more give no tile.
            return super.getCount() < 9 ? super.getCount() + 1 : super.getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A recycled view keeps its holder in the tag, so the child lookups run only when
                // a cell is first inflated.
                convertView = inflater.inflate(R.layout.grid_item_album2, null);

                holder.image = (ImageView) convertView.findViewById(R.id.iv);
                holder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position equal to the list size is the add tile, which exists only while fewer
            // than 9 images are listed.
            if (position == size()) {
                holder.delete.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.add_pic);

                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launched with startActivity rather than for a result, so
                        // onActivityResult never sees the picker's outcome.
                        Intent intent = new Intent(inflater.getContext(), SelectPicsActivity.class);
                        intent.putStringArrayListExtra("selected_imgs", images);
                        startActivity(intent);
                    }
                });
            } else {
                // Thumbnails decode at a quarter of each side with inSampleSize 4 and in RGB_565,
                // which keeps grid memory low.
                ImageLoader.getInstance().displayImage("file://" + getItem(position), holder.image, options);
                // Recycled cells may still carry the add tile's listener, so it is cleared for
                // image cells.
                holder.image.setOnClickListener(null);

                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured when the cell was bound; notifyDataSetChanged
                        // rebinds the visible cells so later deletes see fresh positions.
                        images.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds a cell's image and delete views between rebinds.
         */
        private class ViewHolder {
            ImageView image;
            ImageView delete;
        }
    }
}
