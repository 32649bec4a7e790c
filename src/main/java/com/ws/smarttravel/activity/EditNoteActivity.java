/*
 * Shows one travel note in edit mode and lets the user delete its attached images and its panorama
 * picture. The note passed under ARG_NOTE only supplies the id; the full detail is fetched, then
 * setupViews fills the header, text, author, panorama and image list from it. Each delete first
 * asks for confirmation in a TextDialog, then runs a background task with the member session and
 * the item id. On a result of 0 the task removes the image row or hides the panorama block; other
 * results show the mapped error text.
 */
package com.ws.smarttravel.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.NoteDtlAdapter;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

public class EditNoteActivity extends AppActivity {

	public static final String ARG_NOTE = "arg_note";

	/**
	 * Note from the launching intent; only its id is used to request the detail.
	 */
	private TravelNote mArgNote;
	/**
	 * Detail returned by the server; null until that request succeeds, and setupViews does nothing
	 * while it is null.
	 */
	private TravelNote mNoteDtl;

	private ImageView mMainImage;
	private TextView mTVTitle;
	private TextView mTVContent;
	private NoteDtlAdapter mImgAdapter;
	private ListView mListImages;
	private TextView mTVName;
	private TextView mTVTime;
	private ImageView mIVHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_note);
		mArgNote = (TravelNote) getIntent().getSerializableExtra(ARG_NOTE);
		// Without the note there is no id to load, so the activity fails fast instead of showing
		// an empty screen.
		if (mArgNote == null) {
			throw new RuntimeException(
					"EditNoteActivity need argument : TravelNote");
		}
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.tv_top_title)).setText("编辑游记");
		mMainImage = (ImageView) findViewById(R.id.iv_title);
		mIVHead = (ImageView) findViewById(R.id.iv_head);
		mTVName = (TextView) findViewById(R.id.tv_name);
		mTVTime = (TextView) findViewById(R.id.tv_time);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVContent = (TextView) findViewById(R.id.tv_content);
		mListImages = (ListView) findViewById(R.id.lv_imgs);
		mImgAdapter = new NoteDtlAdapter(this);
		mImgAdapter.setMode(NoteDtlAdapter.MODE_EDIT);
		// The position reported by the adapter is captured for both the dialog callback and the
		// delete task.
		mImgAdapter
				.setOnDeleteClickListener(new NoteDtlAdapter.OnDeleteClickListener() {

					@Override
					public void OnDeleteClick(final int position) {
						new TextDialog.Builder()
								.setMessage("确定要删除这张图片吗？")
								.setListener(new SimpleTextDialogListener() {

									@Override
									public void onOkClick() {
										// The image is read again when OK is pressed; if no user
										// is signed in or the row is gone, nothing is sent.
										if (WSAplication.getInstance()
												.getCurrentUser() != null
												&& mImgAdapter
														.getItem(position) != null) {
											// The image id is sent as a string. The image is
											// kept so its row can be removed when the delete
											// succeeds.
											new DeleteImageTask(position)
													.execute(
															WSAplication
																	.getInstance()
																	.getCurrentUser()
																	.getMemberSession(),
															mImgAdapter
																	.getItem(
																			position)
																	.getId()
																	+ "");
										}
									};
								}).create()
								.show(getSupportFragmentManager(), "alert");

					}
				});
		mListImages.setAdapter(mImgAdapter);
		// The detail comes back asynchronously, so all views are filled only in onSuccess; a null
		// result leaves the screen unfilled.
		ComTool.getNoteDtl(mArgNote.getId() + "", REQUEST_TAG,
				new BaseListener<TravelNote>() {

					@Override
					public void onSuccess(TravelNote result) {
						if (result != null) {
							mNoteDtl = result;
							// A blank Member is put in place so the author branch of setupViews
							// still runs instead of being skipped.
							if (mNoteDtl.getMember() == null) {
								mNoteDtl.setMember(new CommentsResult.Member());
							}
							setupViews();
						}
					}

					@Override
					public void onError(WSError e) {
						ToastTool.show(ParseTool.parseResultCode(e.getState()));
					}
				});
	}

	private void setupViews() {
		if (mNoteDtl != null) {
			// Each image path is appended to the host from ComTool.host and the /smartcity/ prefix
			// to form the full URL.
			ImageLoader.getInstance().displayImage(
					"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + mNoteDtl.getImagePath(),
					mMainImage);
			mTVTitle.setText(mNoteDtl.getTitle());
			// Each hyphen in the creation time becomes a dot, so a year-month-day value shows with
			// dots.
			mTVTime.setText(mNoteDtl.getCreateTime().replace('-', '.'));
			mTVContent.setText(mNoteDtl.getContent());
			if (mNoteDtl.getMember() != null) {

				ImageLoader.getInstance().displayImage(
						"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
								+ mNoteDtl.getMember().getPicPath(), mIVHead);
				mTVName.setText(mNoteDtl.getMember().getNickName());
			}
			// The panorama block is made visible, and its delete button wired, only after its
			// image has loaded; if loading fails, the block keeps the visibility the layout gives
			// it.
			if (mNoteDtl.getAboutTravel360OverView() != null) {
				ImageLoader.getInstance().displayImage(
						"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
								+ mNoteDtl.getAboutTravel360OverView()
										.getImagePath(),
						(ImageView) findViewById(R.id.iv_quanjing),
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								findViewById(R.id.ll_quanjing).setVisibility(
										View.VISIBLE);
								findViewById(R.id.iv_delete_quanjing)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														new TextDialog.Builder()
																.setMessage(
																		"确定删除全景图吗?")
																.setListener(
																		new SimpleTextDialogListener() {
																			@Override
																			public void onOkClick() {
																				// Sends nothing unless a user is signed in and the
																				// note still has a panorama.
																				if (WSAplication
																						.getInstance()
																						.getCurrentUser() != null
																						&& mNoteDtl
																								.getAboutTravel360OverView() != null) {
																					// Runs on the shared thread pool with the session
																					// and the panorama id as its two parameters.
																					new DeleteQuanJing()
																							.executeOnExecutor(
																									AsyncTask.THREAD_POOL_EXECUTOR,
																									WSAplication
																											.getInstance()
																											.getCurrentUser()
																											.getMemberSession(),
																									mNoteDtl.getAboutTravel360OverView()
																											.getId());
																				}
																			}
																		})
																.create()
																.show(getSupportFragmentManager(),
																		"alert");
													}
												});
							}
						});
			}
			// An empty or missing image list hides the whole image section instead of showing an
			// empty list.
			if (mNoteDtl.getAboutTravelImages() == null
					|| mNoteDtl.getAboutTravelImages().size() == 0) {
				findViewById(R.id.ll_imgs).setVisibility(View.GONE);
			} else {
				mImgAdapter.addAll(mNoteDtl.getAboutTravelImages());
			}
		}
	}

	/**
	 * Deletes the panorama on the server and hides its block on success.
	 */
	private class DeleteQuanJing extends AsyncTask<String, Void, ModelResult> {

		@Override
		protected ModelResult doInBackground(String... params) {
			// Exactly two parameters are required: session and panorama id.
			if (params.length != 2) {
				throw new RuntimeException(
						"DeleteNoteTask doinbackground need 2 params");
			}
			return ComTool.deleteQuanJing(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ModelResult result) {
			if (result.getResult() == 0) {
				findViewById(R.id.ll_quanjing).setVisibility(View.GONE);
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
		}
	}

	/**
	 * Deletes one note image on the server and removes its row when the server reports success.
	 */
	private class DeleteImageTask extends AsyncTask<String, Void, ModelResult> {

		/**
		 * Image whose row is removed once the server confirms the delete.
		 */
		private TravelNote.RelateImg item;

		public DeleteImageTask(int position) {
			// The item is taken at construction, on the main thread, so the row removed later is
			// the one confirmed in the dialog even if positions shift meanwhile.
			this.item = mImgAdapter.getItem(position);
		}

		@Override
		protected ModelResult doInBackground(String... params) {
			// Takes the session and the image id string, in that order.
			if (params.length != 2) {
				throw new RuntimeException(
						"DeleteNoteImage doinbackground need 2 params");
			}
			return ComTool.deleteNoteImage(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ModelResult result) {
			if (result.getResult() == 0) {
				EditNoteActivity.this.mImgAdapter.remove(item);
			} else {
				ToastTool.show(ParseTool.parseResultCode(result.getResult()));
			}
		}
	}
}
