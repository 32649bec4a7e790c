/*
 * Shows one travel note in detail: a header with the author, counts, title image and an optional
 * panorama, a list of the note's images, and a footer with a preview of its comments. onCreate
 * reads the note from the intent, and startLoad then sends two separate ComTool requests. The
 * detail request drives the loading, success and error state, and the comments request only fills
 * the footer and the comment count. Both callbacks write into views looked up once in init, so
 * init must finish before any load starts. Praise and follow taps call the server first, update
 * the local UserDataManager records only on success, and onResume rereads those records to restore
 * the selected states.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.NoteDtlAdapter;
import com.ws.smarttravel.adapter.SceneDtlCommentAdapter;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.StringTool;
import com.ws.smarttravel.tools.ToastTool;

import java.io.File;
import java.util.ArrayList;

import net.frakbot.jumpingbeans.JumpingBeans;

public class NoteDtlActivity extends AppActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the TravelNote passed in; only its id and member are read here, and
	 * everything else shown comes from the detail request.
	 */
	public static final String ARG_NOTE = "note";
	private static final String LOG_TAG = SceneDtlActivity.class
			.getSimpleName();
	/**
	 * Tag passed with every ComTool request this screen sends.
	 */
	private static final String REQUEST_TAG = SceneDtlActivity.class.getName();
	/**
	 * Request code for NoteCommentsActivity; onActivityResult reloads the comment preview only
	 * when this code comes back together with RESULT_CODE_REFRESH_COMMENTS.
	 */
	public static final int REQUEST_CODE_COMMENTS = 0x01;
	public static final int RESULT_CODE_REFRESH_COMMENTS = 0x01;

	/**
	 * Set once in onCreate; if it is null the activity finishes before any view is set up, which
	 * is why onResume and refreshMarkBtn check it.
	 */
	private TravelNote mArgNote;// 传入游记
	/**
	 * Null until the detail request succeeds; the share, comments, praise, follow and image-view
	 * handlers all depend on it.
	 */
	private TravelNote mNoteDtl;// 游记详情

	private NoteDtlAdapter mImgAdapter;

	private ListView mListView;

	private Button mBtnMark; // 关注
	private SceneDtlCommentAdapter mAdapter;
	// 评论参数
	private int page = 1;
	private int rows = 5;

	private ListView mListImages;

	// list_head
	private TextView mTVView;
	private TextView mTVComment;
	private TextView mTVPrise;
	private ImageView mIVHead;
	private TextView mTVName;
	private TextView mTVTime;
	private ImageView mIVPrise;
	private TextView mTVContent;
	private ImageView mIVTitle;
	private TextView mTVTitle;
	private LinearLayout mLLQuanJing;
	private ImageView mIVQuanJing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArgNote = (TravelNote) getIntent().getSerializableExtra(ARG_NOTE);
		if (mArgNote == null) {
			finish();
		} else {
			// The layout is only set when a note was passed, so every view field below is assigned
			// only on this branch.
			setContentView(R.layout.activity_note_dtl);
			init();
		}
	}

	private Animation mPraiseAnim;
	private View head, foot;

	private void init() {
		mListImages = (ListView) findViewById(R.id.lv_imgs);
		head = getLayoutInflater().inflate(R.layout.list_head_note_dtl,
				null);
		foot = getLayoutInflater().inflate(R.layout.list_foot_note_dtl,
				null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListImages.addHeaderView(head);
		mListImages.addFooterView(foot);
		mImgAdapter = new NoteDtlAdapter(this);
		mListImages.setAdapter(mImgAdapter);
		mImgAdapter.setOnImageClickListener(new NoteDtlAdapter.OnImageClickListener() {

			@Override
			public void OnImageClick(int position) {
				// The position comes from the image adapter and is passed to viewImage as an index
				// into the full-size URL list.
				viewImage(position);
			}
		});

		mTVView = (TextView) head.findViewById(R.id.tv_view_count);
		mTVComment = (TextView) head.findViewById(R.id.tv_comment_count);
		mTVPrise = (TextView) head.findViewById(R.id.tv_prise_count);
		mIVPrise = (ImageView) head.findViewById(R.id.iv_praise);
		mIVHead = (ImageView) head.findViewById(R.id.iv_head);
		mTVName = (TextView) head.findViewById(R.id.tv_name);
		mTVTime = (TextView) head.findViewById(R.id.tv_time);
		mTVContent = (TextView) head.findViewById(R.id.tv_content);
		mIVTitle = (ImageView) head.findViewById(R.id.iv_title);
		mTVTitle = (TextView) head.findViewById(R.id.tv_title);
		mBtnMark = (Button) head.findViewById(R.id.btn_mark);
		mLLQuanJing = (LinearLayout) head.findViewById(R.id.ll_quanjing);
		mIVQuanJing = (ImageView) head.findViewById(R.id.iv_quanjing);

		// ------------------list_foot-------------------------
		mListView = (ListView) foot.findViewById(R.id.lv_comment);
		// Keeps the nested comment list from taking focus inside the outer image list.
		mListView.setFocusable(false);
		mAdapter = new SceneDtlCommentAdapter(this);
		mListView.setAdapter(mAdapter);
		foot.findViewById(R.id.tv_all_comment).setOnClickListener(this);
		// ----------------bottom layout------------------
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.rl_comment).setOnClickListener(this);
		head.findViewById(R.id.rl_prised).setOnClickListener(this);
		findViewById(R.id.share_container).setOnClickListener(this);
		// Loaded once and replayed on every praise tap.
		mPraiseAnim = AnimationUtils.loadAnimation(this, R.anim.praise);
		// Runs last because both load callbacks write into the views looked up above.
		startLoad();
	}

	/**
	 * Also the target of the reload button in the error state, so it reruns both requests; the
	 * comments request is sent whatever the detail request returns.
	 */
	private void startLoad() {
		setState(1);
		loadComments();
		// get detail
		ComTool.getNoteDtl(String.valueOf(mArgNote.getId()), REQUEST_TAG,
				new BaseListener<TravelNote>() {

					@Override
					public void onSuccess(TravelNote result) {
						mNoteDtl = result;
						// A successful call with a null body is treated as a deleted note: a toast
						// is shown and the screen closes.
						if (mNoteDtl == null) {
							ToastTool.show("该游记不存在，或者已被删除！");
							finish();
						} else {
							if (mNoteDtl.getMember() == null) {
								// An empty Member lets setContent read the picture path and
								// nickname without a null check.
								CommentsResult.Member member = new CommentsResult.Member();
								mNoteDtl.setMember(member);
							} else {
								mBtnMark.setSelected(UserDataManager
										.isMarkd(mNoteDtl.getMember().getId()));
							}
							// The main layout is made visible first and then filled by setContent.
							setState(2);
							setContent(mNoteDtl);
						}
					}

					@Override
					public void onError(WSError e) {
						ToastTool.show(ParseTool
								.parseResultCode(e.getState()));
						// The error state shows a reload button that calls startLoad again.
						setState(3);
					}
				});
	}

	private void loadComments() {
		ComTool.getNoteComments("", String.valueOf(mArgNote.getId()), rows,
				page, REQUEST_TAG, new BaseListener<CommentsResult>() {

					@Override
					public void onSuccess(CommentsResult result) {
						setCommentsData(result);
					}

					@Override
					public void onError(WSError e) {
						// A failed comment load is only logged, and the footer keeps whatever it
						// showed before.
						Log.e(LOG_TAG, ParseTool.parseResultCode(e.getState()));
					}
				});
	}

	/**
	 * Total comment count from the last successful comments response.
	 */
	private int total;

	/**
	 * Responses that are null, carry a nonzero result code or have no grid are ignored. Because
	 * this total also overwrites the header comment count, whichever of the detail and comments
	 * callbacks arrives last decides the header value.
	 */
	private void setCommentsData(CommentsResult result) {
		if (result != null && result.getResult() == 0 && result.getGrid() != null) {
			total = result.getGrid().getTotal();
			if (total == 0) {
				((TextView) foot.findViewById(R.id.tv_count)).setText("还没有评论");
			} else {
				((TextView) foot.findViewById(R.id.tv_count)).setText("共" + total
						+ "条评论");
			}
			mTVComment.setText(StringTool.commentCount(String.valueOf(total)));
			if (result.getGrid().getRows() != null) {
				// Clearing before adding means a reload after posting a comment replaces the
				// preview and does not duplicate it.
				mAdapter.clear();
				mAdapter.addAll(result.getGrid().getRows());
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMarkBtn();

		if (mArgNote != null) {
			mIVPrise.setSelected(UserDataManager.isNotePrised(String
					.valueOf(mArgNote.getId())));
			// The praise count turns the theme colour only when the note is praised; nothing here
			// sets it back.
			if (mIVPrise.isSelected()) {
				mTVPrise.setTextColor(getResources().getColor(
						R.color.app_theme_color));
			}
		}
	}

	/**
	 * Prefers the member on the passed note and falls back to the detail's member; it is called
	 * after every successful follow change so the button follows the local store.
	 */
	private void refreshMarkBtn() {
		if (mArgNote != null && mArgNote.getMember() != null) {
			mBtnMark.setSelected(UserDataManager.isMarkd(mArgNote.getMember()
					.getId()));
		} else if (mNoteDtl != null && mNoteDtl.getMember() != null) {
			mBtnMark.setSelected(UserDataManager.isMarkd(mNoteDtl.getMember()
					.getId()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_container:
			// If the detail has not loaded or the title image is not in the disk cache, the
			// resulting exception is caught and printed, and nothing is shared.
			try {
				String content = StringTool.shareNote(mNoteDtl.getTitle());
				File file = DiskCacheUtils.findInCache(StringTool.justiceImgPath(
						mNoteDtl.getImagePath()), ImageLoader.getInstance().getDiskCache());
				String imgPath = file.getAbsolutePath();
				OperTool.showShare(this, content, imgPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_comment:
		case R.id.rl_comment:
		case R.id.tv_all_comment:
			// Opens only once the detail has loaded, and passes the full detail under the same
			// "note" key; it is started for a result so that a new comment can trigger a reload.
			if (mNoteDtl != null) {
				Intent intent = new Intent(this, NoteCommentsActivity.class);
				intent.putExtra("note", mNoteDtl);
				startActivityForResult(intent, REQUEST_CODE_COMMENTS);
			}
			break;
		case R.id.rl_prised:// 点赞
			// A user who is not logged in is sent to login. A note already praised only replays
			// the animation and sends no request.
			if (WSAplication.getInstance().getCurrentUser() == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (mNoteDtl != null) {
				if (UserDataManager.isNotePrised(String.valueOf(mNoteDtl
						.getId()))) {
					mIVPrise.startAnimation(mPraiseAnim);
				} else {
					ComTool.priseNote(WSAplication.getInstance().getCurrentUser()
							.getMemberSession(),
							String.valueOf(mNoteDtl.getId()), REQUEST_TAG,
							new BaseListener<Void>() {

								@Override
								public void onSuccess(Void result) {
									UserDataManager
											.getInstance()
											.createOrUpdatePraisedNote(
													String.valueOf(mNoteDtl
															.getId()));
									// The count is raised locally by one, for example from 7 to 8,
									// instead of being fetched again.
									mNoteDtl.setPraiseCount(mNoteDtl
											.getPraiseCount() + 1);
									mTVPrise.setText(StringTool
											.priseCount(String.valueOf(mNoteDtl
													.getPraiseCount())));

									// The selected state is derived from the local store that was
									// just written above.
									mIVPrise.setSelected(UserDataManager
											.isNotePrised(String
													.valueOf(mArgNote.getId())));
									mIVPrise.startAnimation(mPraiseAnim);
									mTVPrise.setTextColor(getResources()
											.getColor(R.color.app_theme_color));
								}

								@Override
								public void onError(WSError e) {
									ToastTool.show(ParseTool
											.parseResultCode(e.getState()));
								}
							});
				}

			}
			break;
		case R.id.btn_mark:// 关注
			handleBtnMarkClickEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the follow state based on the button's current selection. It needs a logged-in user
	 * and a known author id, calls the server, updates the local store on success, and then lets
	 * refreshMarkBtn reread the store.
	 */
	private void handleBtnMarkClickEvent() {
		if (WSAplication.getInstance().getCurrentUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (mNoteDtl != null && mNoteDtl.getMember() != null
				&& mNoteDtl.getMember().getId() != null) {
			if (mBtnMark.isSelected()) {
				// 取消关注
				ComTool.cancelMarkedMember(WSAplication.getInstance()
						.getCurrentUser().getMemberSession(), mNoteDtl.getMember()
						.getId(), REQUEST_TAG, new BaseListener<Void>() {

					@Override
					public void onSuccess(Void result) {
						UserDataManager.getInstance().deleteMarkedMember(
								mNoteDtl.getMember().getId());
						refreshMarkBtn();
					}

					@Override
					public void onError(WSError e) {
						ToastTool.show(ParseTool.parseResultCode(e.getState()));
					}
				});
			} else {
				// 关注
				ComTool.markMember(WSAplication.getInstance().getCurrentUser()
						.getMemberSession(), mNoteDtl.getMember().getId(),
						REQUEST_TAG, new BaseListener<Void>() {

							@Override
							public void onSuccess(Void result) {
								UserDataManager.getInstance()
										.createOrUpdateMarkedMember(
												mNoteDtl.getMember().getId());
								refreshMarkBtn();
							}

							@Override
							public void onError(WSError e) {
								ToastTool.show(ParseTool.parseResultCode(e
										.getState()));
							}
						});
			}
		}
	}

	/**
	 * Fills the header from the loaded detail; each image URL is built by joining the http scheme,
	 * ComTool.host and the "/smartcity/" prefix with the note's relative path.
	 */
	public void setContent(final TravelNote note) {
		mTVTitle.setText(note.getTitle());
		mTVView.setText(StringTool.viewCount(String.valueOf(note.getLookCount())));
		mTVComment.setText(StringTool.commentCount(String.valueOf(note.getCommentCount())));
		mTVPrise.setText(StringTool.priseCount(String.valueOf(note.getPraiseCount())));
		ImageLoader.getInstance().displayImage("http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
				+ note.getMember().getPicPath(), mIVHead);
		ImageLoader.getInstance().displayImage("http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
				+ note.getImagePath(), mIVTitle);
		mTVName.setText(note.getMember().getNickName());
		// Each '-' in the creation time is shown as '.'.
		mTVTime.setText(note.getCreateTime().replace('-', '.'));
		mTVContent.setText(note.getContent());

		// With no images the divider is hidden; otherwise the images are appended to the adapter
		// under the header.
		if (note.getAboutTravelImages() == null
				|| note.getAboutTravelImages().size() == 0) {
			// 没有游记图片
			head.findViewById(R.id.ll_divider).setVisibility(View.GONE);
		} else {
			mImgAdapter.addAll(note.getAboutTravelImages());
		}
		// The panorama row stays hidden until its preview image finishes loading, and tapping it
		// opens PanoramaActivity with the full image URL.
		if (note.getAboutTravel360OverView() != null) {
			ImageLoader.getInstance().displayImage(
					"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
							+ note.getAboutTravel360OverView().getImagePath(),
					mIVQuanJing, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mLLQuanJing.setVisibility(View.VISIBLE);
						}
					});
			mIVQuanJing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NoteDtlActivity.this,
							PanoramaActivity.class);
					intent.putExtra(PanoramaActivity.ARG_IMG_PATH,
							"http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
									+ note.getAboutTravel360OverView()
											.getImagePath());
					startActivity(intent);
				}
			});
		}

		// The follow button is hidden when the logged-in user wrote this note, judged by comparing
		// user and author ids.
		if (WSAplication.getInstance().getCurrentUser() != null
				&& note.getMember() != null
				&& WSAplication.getInstance().getCurrentUser().getId()
						.equals(note.getMember().getId())) {
			// 自己的游记
			mBtnMark.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the full URL list in the same order as the adapter, so the tapped position selects
	 * the same image in the viewer; it does nothing before the detail has loaded.
	 */
	private void viewImage(int position) {
		if (mNoteDtl != null) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < mNoteDtl.getAboutTravelImages().size(); i++) {
				list.add("http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/"
						+ mNoteDtl.getAboutTravelImages().get(i).getImagePath());
			}
			Intent intent = new Intent(this, ViewImageActivity.class);
			intent.putStringArrayListExtra("arg_urls", list);
			intent.putExtra("arg_position", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_COMMENTS
				&& resultCode == RESULT_CODE_REFRESH_COMMENTS) {
			loadComments();
		}
	}

	/**
	 * Rebuilt on every switch to the loading state and stopped on success, error and onPause.
	 */
	private JumpingBeans jumpingBeans;

	// --------------------------state---------------------------------
	// 1: loading, 2: success, 3: error
	private void setState(int state) {
		switch (state) {
		case 1:
			findViewById(R.id.layout_main).setVisibility(View.GONE);
			findViewById(R.id.layout_pb).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_ll).setVisibility(View.GONE);
			findViewById(R.id.layout_include).setVisibility(View.VISIBLE);
			jumpingBeans = new JumpingBeans.Builder()
					.makeTextJump(
							(TextView) findViewById(R.id.tv_loading),
							0,
							((TextView) findViewById(R.id.tv_loading))
									.getText().length()).setIsWave(true)
					.setLoopDuration(1000).build();
			break;
		case 2:
			findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_include).setVisibility(View.GONE);
			if (jumpingBeans != null) {
				jumpingBeans.stopJumping();
			}
			break;
		case 3:
			if (jumpingBeans != null) {
				jumpingBeans.stopJumping();
			}
			findViewById(R.id.layout_include).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_main).setVisibility(View.GONE);
			findViewById(R.id.layout_pb).setVisibility(View.GONE);
			findViewById(R.id.layout_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_reload).setOnClickListener(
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

	@Override
	protected void onPause() {
		// Stops the loading text animation while the screen is not in front.
		if (jumpingBeans != null) {
			jumpingBeans.stopJumping();
		}
		super.onPause();
	}
}
