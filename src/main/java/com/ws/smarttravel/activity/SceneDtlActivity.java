/*
 * Shows one scene's detail screen for the scene passed in the "scene" extra, and quits at once
 * with a toast when that extra is missing. On create it starts two requests at once: one for the
 * scene detail and one for a two-row preview of its comments. setState switches between the
 * loading, content and failed layouts. The loaded detail is kept in mGoodsDtl, and most click
 * actions do nothing until it is set. Marking a scene either removes the mark, which also leaves
 * the city's chat group and deletes the local plan, or runs the plan-creation dialog. That dialog
 * leads to either a new-plan screen or a recommended-plans screen.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.SceneDtlAdapter;
import com.ws.smarttravel.adapter.SceneDtlCommentAdapter;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.RecommendPlanItem;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.WeatherResult;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.StringTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * Also serves as the comment adapter's image-click callback, so tapping an image in a comment
 * opens the same full-screen viewer that the related-image strip uses.
 */
public class SceneDtlActivity extends AppActivity implements View.OnClickListener, SceneDtlAdapter.OnImageClickListener {

	/**
	 * Intent extra key for a serializable TagGoodsResult.Goods. Only its id is read from it, both
	 * for the requests and for the local praise lookup.
	 */
	public static final String ARG_SCENE = "scene";

	/**
	 * Set only when a valid argument arrived, and cleared in onDestroy. Between those two points
	 * it points at this running screen.
	 */
	public static SceneDtlActivity instance;
	/**
	 * Request code for SceneCommentsActivity. When that screen returns
	 * RESULT_CODE_REFRESH_COMMENTS, onActivityResult reloads the comment preview.
	 */
	public static final int REQUEST_CODE_COMMENTS = 1;
	/**
	 * Equal to Activity.RESULT_FIRST_USER (1), so it does not collide with RESULT_OK (-1) or
	 * RESULT_CANCELED (0).
	 */
	public static final int RESULT_CODE_REFRESH_COMMENTS = 1;

	private JumpingBeans jumpingBeans;
	private View mVTitle;
	private ImageView mIVTop;
	private TextView mTVName;
	private TextView mTVView;
	private TextView mTVPrise;
	private TextView mTVComment;

	private LinearLayout mLLRelateImg;
	private ListView mLVComment;

	private ImageView mIVPrise;

	private SceneDtlCommentAdapter mAdapter;
	private TextView mTitle;

	private int originalHeight;

	/**
	 * Full detail from the server. It stays null until getSceneDtl succeeds, and every click
	 * handler checks it before using it.
	 */
	private TagGoodsResult.Goods mGoodsDtl;
	/**
	 * The lightweight item handed in by the caller. It is used only for its id, before the detail
	 * arrives.
	 */
	private TagGoodsResult.Goods mArgGoods;

	private Animation mPraiseAnim;
	private RelativeLayout mRLBottom;

	private ScrollView mScroll;
	private ImageView mIVMark;
	/**
	 * Reused on every scroll event, so the listener allocates no new arrays while the user
	 * scrolls.
	 */
	private int[] titleLocation = new int[2];
	private int[] topLocation = new int[2];

	/**
	 * The comment preview always asks for page 1 with two rows. total receives the server's full
	 * comment count for the labels.
	 */
	private int rows = 2;
	private int page = 1;
	private int total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArgGoods = (TagGoodsResult.Goods) getIntent().getSerializableExtra(ARG_SCENE);
		if (mArgGoods == null) {
			ToastTool.show("参数错误");
			finish();
		} else {

			setContentView(R.layout.activity_view_spot_dtl1);
			// The list that opened this screen refreshes the row on any result but a cancel.
			setResult(RESULT_OK);
			instance = this;
			mLVComment = (ListView) findViewById(R.id.lv_comment);
			// Keeps the list embedded in the ScrollView from taking focus. A focused child would
			// make the ScrollView scroll to it.
			mLVComment.setFocusable(false);

			mAdapter = new SceneDtlCommentAdapter(this);
			mLVComment.setAdapter(mAdapter);

			mVTitle = findViewById(R.id.v_title);
			// The title bar and its text start fully transparent. The scroll listener below raises
			// their alpha.
			mVTitle.setAlpha(0f);

			mTitle = (TextView) findViewById(R.id.tv_title);
			mTitle.setAlpha(0f);

			mIVTop = (ImageView) findViewById(R.id.iv_top);
			mIVTop.setOnClickListener(this);

			mTVView = (TextView) findViewById(R.id.tv_view_count);
			mTVPrise = (TextView) findViewById(R.id.tv_prise_count);

			mIVPrise = (ImageView) findViewById(R.id.iv_prises);
			// Praise state comes from local storage keyed by the scene id, so the heart is
			// coloured before the detail request returns.
			mIVPrise.setSelected(UserDataManager.isGoodsPrised(mArgGoods.getId()));
			if (mIVPrise.isSelected()) {
				mTVPrise.setTextColor(getResources().getColor(R.color.app_theme_color));
			} else {
				mTVPrise.setTextColor(getResources().getColor(R.color.text_light_gray));
			}

			mTVComment = (TextView) findViewById(R.id.tv_comment_count);

			mTVName = (TextView) findViewById(R.id.tv_name);
			mLLRelateImg = (LinearLayout) findViewById(R.id.ll_relate_image);

			mRLBottom = (RelativeLayout) findViewById(R.id.rl_bottom);

			// Fade the title bar in as the top image scrolls out of view
			mIVTop.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@Override
				public void onScrollChanged() {
					mVTitle.getLocationInWindow(titleLocation);
					mIVTop.getLocationInWindow(topLocation);
					// The height check avoids dividing by zero before layout, when the image is
					// still 0 px tall.
					if (mIVTop.getHeight() > 0) {
						// Alpha equals how far the image top has moved above the bar top, divided
						// by the image height. For example, with a 600 px image whose top sits 300
						// px above the bar, -(-300)/600 gives 0.5. At 0 px it gives 0.
						mVTitle.setAlpha(-(topLocation[1] - titleLocation[1]) * 1.0f / mIVTop.getHeight());
					}
					// The title text appears only once the image has scrolled a full height past
					// the bar, where alpha reaches 1.
					if (mVTitle.getAlpha() >= 1f) {
						mTitle.setAlpha(1f);
					} else {
						mTitle.setAlpha(0f);
					}
				}
			});
			mScroll = (ScrollView) findViewById(R.id.sv);
			mIVMark = (ImageView) findViewById(R.id.iv_like);

			findViewById(R.id.iv_share).setOnClickListener(this);

			mIVMark.setOnClickListener(this);
			findViewById(R.id.tv_all_comment).setOnClickListener(this);

			startLoad();

			findViewById(R.id.tv_groupchat).setOnClickListener(this);
			findViewById(R.id.tv_scene_introduce).setOnClickListener(this);
			findViewById(R.id.tv_scene_note).setOnClickListener(this);
			findViewById(R.id.tv_scene_weather).setOnClickListener(this);

			mPraiseAnim = AnimationUtils.loadAnimation(this, R.anim.praise);
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the mark icon from the detail's flag each time the screen returns to the
		// front. It is skipped while the detail is still null.
		if (mGoodsDtl != null) {
			mIVMark.setSelected(mGoodsDtl.isMarkedByCurrentMember());
		}
	}

	/**
	 * Shows the loading layout, then fires the comment and detail requests independently. Only the
	 * detail result decides between the content and failed states; a comment failure is just
	 * logged. A user who is not logged in sends an empty session.
	 */
	private void startLoad() {
		setState(1);
		loadComments();
		ComTool.getSceneDtl(WSAplication.getInstance().getCurrentUser() == null ? "" : WSAplication.getInstance().getCurrentUser()
				.getMemberSession(), mArgGoods.getId() + "", REQUEST_TAG, new BaseListener<TagGoodsResult.Goods>() {

			@Override
			public void onSuccess(TagGoodsResult.Goods result) {
				// A successful call with no body counts as a failure. It shows the message for
				// code -14 and switches to the failed layout.
				if (result == null) {
					ToastTool.show(ParseTool.parseResultCode(-14));
					setState(3);
				} else {
					setState(2);
					mGoodsDtl = result;
					setData2View();
				}
			}

			@Override
			public void onError(WSError e) {
				ToastTool.show(ParseTool.parseResultCode(e.getState()));
				setState(3);
			}
		});
	}

	private void loadComments() {
		// Always sends an empty session and requests page 1, two rows. The result replaces the
		// adapter contents instead of appending to them.
		ComTool.getSceneComments("", mArgGoods.getId() + "", rows, page, REQUEST_TAG, new BaseListener<CommentsResult>() {

			@Override
			public void onSuccess(CommentsResult result) {
				setCommentsData(result);
			}

			@Override
			public void onError(WSError e) {
				Log.e(TAG, ParseTool.parseResultCode(e.getState()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Most branches need mGoodsDtl, so taps made before the detail loads are ignored. The
		// weather branch instead shows a toast.
		switch (v.getId()) {
		case R.id.iv_like:
			collect();
			break;
		case R.id.iv_share:
			if (mGoodsDtl != null) {
				showShare();
			}
			break;
		case R.id.rl_comment:
		case R.id.btn_comment:
		case R.id.tv_all_comment:
			if (mGoodsDtl != null) {
				Intent intent = new Intent(this, SceneCommentsActivity.class);
				// Passes the full detail to the comments screen. A returned refresh code reloads
				// the two-row preview through onActivityResult.
				intent.putExtra("arg_goods", mGoodsDtl);
				startActivityForResult(intent, REQUEST_CODE_COMMENTS);
			}
			break;
		case R.id.iv_top:
		case R.id.tv_scene_introduce:
			if (mGoodsDtl != null) {
				Intent intent = new Intent(this, SceneIntroduceActivity.class);
				intent.putExtra("SceneIntroduceActivity_arg_goods", mGoodsDtl);
				startActivity(intent);
			}
			break;
		case R.id.rl_prise:
			if (WSAplication.getInstance().getCurrentUser() == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				if (mGoodsDtl != null) {
					// A scene already praised on this device only replays the animation and sends
					// no request, so repeated taps cannot raise the count again.
					if (UserDataManager.isGoodsPrised(mGoodsDtl.getId())) {
						mIVPrise.startAnimation(mPraiseAnim);
					} else {
						ComTool.praiseScene(WSAplication.getInstance().getCurrentUser().getMemberSession(), mGoodsDtl.getId() + "", REQUEST_TAG,
								new BaseListener<Void>() {

									@Override
									public void onSuccess(Void result) {
										// After success it records the praise locally and raises
										// the shown count by one, without reloading the detail
										// from the server.
										UserDataManager.getInstance().createOrUpdatePraisedGoods(mGoodsDtl.getId());
										mGoodsDtl.setPraiseCount(mGoodsDtl.getPraiseCount() + 1);
										mTVPrise.setText(StringTool.priseCount(mGoodsDtl.getPraiseCount() + ""));
										mTVPrise.setTextColor(getResources().getColor(R.color.app_theme_color));
										mIVPrise.setSelected(true);
										mIVPrise.startAnimation(mPraiseAnim);
									}

									@Override
									public void onError(WSError e) {
										ToastTool.show(ParseTool.parseResultCode(e.getState()));
									}
								});
					}
				}
			}
			break;
		case R.id.tv_groupchat:
			if (WSAplication.getInstance().getCurrentUser() == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				if (mGoodsDtl != null) {
					// Group chat opens only for a scene the user has marked, using the scene's own
					// group id. An unmarked scene goes to the plan-creation dialog instead.
					if (mGoodsDtl.isMarkedByCurrentMember()) {
						if (mGoodsDtl.getGroupId() == null || TextUtils.isEmpty(mGoodsDtl.getGroupId())) {
							ToastTool.show("此景点暂不支持群聊,我们将稍后完善");
						} else {
							Intent intent = new Intent(this, ChatActivity.class);
							intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
							intent.putExtra("groupId", mGoodsDtl.getGroupId());
							startActivity(intent);
						}
					} else {
						createPlan();
					}
				}
			}
			break;
		case R.id.tv_scene_note:
			if (mGoodsDtl != null) {
				Intent intent = new Intent(this, SceneNoteActivity.class);
				intent.putExtra("SceneNoteActivity_ARG_GOODS", mGoodsDtl);
				startActivity(intent);
			}

			break;
		case R.id.tv_scene_weather:
			// Weather needs a scene city with a non-empty WOEID. The shared loading dialog is
			// dismissed in both callbacks, so it never stays on screen after a response.
			if (mGoodsDtl != null && mGoodsDtl.getSceneCity() != null && !TextUtils.isEmpty(mGoodsDtl.getSceneCity().getWoeId())) {
				WSAplication.mLoad.show(getSupportFragmentManager(), "load");
				try {
					ComTool.getWeather(mGoodsDtl.getSceneCity().getWoeId(), REQUEST_TAG, new BaseListener<WeatherResult>() {

						@Override
						public void onSuccess(WeatherResult result) {
							WSAplication.mLoad.dismiss();
							Intent intent = new Intent(SceneDtlActivity.this, WeatherActivity.class);
							intent.putExtra("weather", result);
							// Location is sent as "longitude,latitude", with longitude first.
							intent.putExtra("loction", mGoodsDtl.getLongitude() + "," + mGoodsDtl.getLatitude());
							startActivity(intent);
						}

						@Override
						public void onError(WSError error) {
							WSAplication.mLoad.dismiss();
							ToastTool.show(ParseTool.parseResultCode(error.getState()));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				ToastTool.show("无法获取该景点天气");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a user who is not logged in to login. For a logged-in user with loaded detail, a
	 * marked scene asks for confirmation to unmark, and an unmarked scene starts plan creation.
	 * With no detail loaded it does nothing.
	 */
	private void collect() {
		if (WSAplication.getInstance().getCurrentUser() != null) {
			if (mGoodsDtl != null) {
				if (mGoodsDtl.isMarkedByCurrentMember()) {
					new TextDialog.Builder().setMessage(getResources().getString(R.string.alert_exit_group))
							.setListener(new SimpleTextDialogListener() {

								@Override
								public void onOkClick() {
									ComTool.removeMarkedScene(WSAplication.getInstance().getCurrentUser().getMemberSession(), mGoodsDtl.getId() + "",
											REQUEST_TAG, new BaseListener<ModelResult>() {

												@Override
												public void onSuccess(ModelResult result) {
													// After the server removes the mark, the icon and
													// flag are updated locally. When a city is present,
													// the city's group, not the scene's group, is left,
													// and the local plan stored under that same group id
													// is deleted.
													mIVMark.setSelected(false);
													mGoodsDtl.setMarkedByCurrentMember(false);
													if (mGoodsDtl.getSceneCity() != null) {
														exitGroup(mGoodsDtl.getSceneCity().getGroupId());
														UserDataManager.getInstance().deleteLocalPlan(mGoodsDtl.getSceneCity().getGroupId());
													}
												}

												@Override
												public void onError(WSError e) {
													ToastTool.show(ParseTool.parseResultCode(e.getState()));
												}
											});
								}
							}).create().show(getSupportFragmentManager(), "alert");
				} else {
					createPlan();
				}
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Callers must make sure mGoodsDtl is loaded and a user is logged in. A scene without a group
	 * or a city only tells so; the dialog callback reads the user's session and the city directly.
	 */
	private void createPlan() {
		if (TextUtils.isEmpty(mGoodsDtl.getGroupId()) || mGoodsDtl.getSceneCity() == null) {
			ToastTool.show("此景点暂不支持此功能,我们将稍后完善");
		} else {
			new TextDialog.Builder().setMessage(getResources().getString(R.string.have_no_plan)).setListener(new SimpleTextDialogListener() {

				@Override
				public void onOkClick() {
					ComTool.getRecommendPlans(WSAplication.getInstance().getCurrentUser().getMemberSession(), mGoodsDtl.getSceneCity().getId() + "",
							REQUEST_TAG, new BaseListener<List<RecommendPlanItem>>() {

								@Override
								public void onSuccess(List<RecommendPlanItem> result) {
									// A null or empty recommendation list opens NewPlanActivity.
									// Otherwise RecommendPlanActivity opens. Both receive the
									// scene city under "cityItem".
									if (result == null || result.size() == 0) {
										Intent intent = new Intent(SceneDtlActivity.this, NewPlanActivity.class);
										intent.putExtra("cityItem", mGoodsDtl.getSceneCity());
										startActivity(intent);
									} else {
										Intent intent = new Intent(SceneDtlActivity.this, RecommendPlanActivity.class);
										intent.putExtra("cityItem", mGoodsDtl.getSceneCity());
										startActivity(intent);
									}
								}

								@Override
								public void onError(WSError e) {
									ToastTool.show(ParseTool.parseResultCode(e.getState()));
								}
							});

				}
			}).create().show(getSupportFragmentManager(), "alert");
		}
	}

	/**
	 * Shares text built from the scene name, together with the file path of the top image as
	 * stored in the image loader's disk cache.
	 */
	protected void showShare() {
		OperTool.showShare(SceneDtlActivity.this, StringTool.shareScene(mGoodsDtl.getName()), ImageLoader.getInstance().getDiskCache()
				.get(StringTool.justiceImgPath(mGoodsDtl.getImageDefault())).getAbsolutePath());

	}

	/**
	 * Fills the header from mGoodsDtl and appends one thumbnail per related image. Thumbnails are
	 * added, never cleared, so each call grows the strip; it runs once per successful detail load.
	 */
	public void setData2View() {
		if (mGoodsDtl != null) {
			mTitle.setText(mGoodsDtl.getName());

			mTVName.setText(mGoodsDtl.getName());
			mTVPrise.setText(StringTool.priseCount(mGoodsDtl.getPraiseCount() + ""));
			mTVView.setText(StringTool.viewCount(mGoodsDtl.getLookCount() + ""));
			ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(mGoodsDtl.getImageDefault()), mIVTop);
			mIVMark.setSelected(mGoodsDtl.isMarkedByCurrentMember());
			List<TagGoodsResult.RelateImg> images = mGoodsDtl.getGoodsImages();
			// With no related images the whole image section is hidden, and the loop below adds
			// nothing.
			if (images.size() == 0) {
				findViewById(R.id.ll_imgs).setVisibility(View.GONE);
			}
			for (int i = 0; i < images.size(); i++) {
				// A final copy of the index, so the click listener opens the viewer at the image
				// that was tapped.
				final int j = i;
				ImageView v = new ImageView(this);
				v.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each thumbnail is 150×120 dp with 10 dp on both sides, converted to pixels for
				// the current screen density.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(OperTool.dip2px(getApplicationContext(), 150),
						OperTool.dip2px(getApplicationContext(), 120));
				p.rightMargin = OperTool.dip2px(getApplicationContext(), 10);
				p.leftMargin = p.rightMargin;
				v.setLayoutParams(p);
				ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(images.get(i).getUrl()), v);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mGoodsDtl != null) {
							// Builds the URL list from mGoodsDtl at click time, so the viewer gets
							// every image in order along with the tapped index.
							ArrayList<String> list = new ArrayList<String>();
							for (int i = 0; i < mGoodsDtl.getGoodsImages().size(); i++) {
								list.add(StringTool.justiceImgPath(mGoodsDtl.getGoodsImages().get(i).getUrl()));
							}
							Intent intent = new Intent(SceneDtlActivity.this, ViewImageActivity.class);
							intent.putStringArrayListExtra("arg_urls", list);
							intent.putExtra("arg_position", j);
							startActivity(intent);
						}
					}
				});
				mLLRelateImg.addView(v);
			}
		}
	}

	boolean first = true;

	@Override
	public void OnImageClick(int position) {
		if (mGoodsDtl != null) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < mGoodsDtl.getGoodsImages().size(); i++) {
				list.add(StringTool.justiceImgPath(mGoodsDtl.getGoodsImages().get(i).getUrl()));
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
		// Any other result from the comments screen, including a cancel, leaves the preview
		// unchanged.
		if (requestCode == REQUEST_CODE_COMMENTS && resultCode == RESULT_CODE_REFRESH_COMMENTS) {
			loadComments();
		}
	}

	protected void setCommentsData(CommentsResult result) {
		// A result is applied only when its code is 0 and its grid is present. Anything else
		// leaves the labels and list as they were.
		if (result != null && result.getResult() == 0 && result.getGrid() != null) {
			total = result.getGrid().getTotal();
			// For example, a total of 12 shows "共12条评论". A total of 0 shows "还没有评论" instead.
			if (total == 0) {
				((TextView) findViewById(R.id.tv_count)).setText("还没有评论");
			} else {
				((TextView) findViewById(R.id.tv_count)).setText("共" + total + "条评论");
			}
			mTVComment.setText(StringTool.commentCount(total + ""));
			if (result.getGrid().getRows() != null) {
				// Clearing before adding keeps the preview at the current first page instead of
				// appending duplicate rows after a refresh.
				mAdapter.clear();
				mAdapter.addAll(result.getGrid().getRows());
			}
		}
	}

	// 1: loading, 2: content, 3: load failed
	private void setState(int state) {
		switch (state) {
		case 1:
			findViewById(R.id.layout_main).setVisibility(View.GONE);
			findViewById(R.id.layout_pb).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_ll).setVisibility(View.GONE);
			findViewById(R.id.layout_include).setVisibility(View.VISIBLE);

			// Builds a new wave animation over the whole loading text, with a one-second loop. It
			// is stopped in the content and failed states and in onPause.
			jumpingBeans = new JumpingBeans.Builder()
					.makeTextJump((TextView) findViewById(R.id.tv_loading), 0, ((TextView) findViewById(R.id.tv_loading)).getText().length())
					.setIsWave(true).setLoopDuration(1000).build();

			break;
		case 2:
			findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_include).setVisibility(View.GONE);
			if (jumpingBeans != null) {
				jumpingBeans.stopJumping();
			}
			break;
		case 3:
			// Failed state: the shared include layout stays visible, with the progress part hidden
			// and the retry part shown.
			if (jumpingBeans != null) {
				jumpingBeans.stopJumping();
			}
			findViewById(R.id.layout_include).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_main).setVisibility(View.GONE);
			findViewById(R.id.layout_pb).setVisibility(View.GONE);
			findViewById(R.id.layout_ll).setVisibility(View.VISIBLE);
			// The retry button reruns startLoad, which requests both the detail and the comments
			// again.
			findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {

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
		// Stops the loading text animation whenever the screen leaves the foreground.
		if (jumpingBeans != null) {
			jumpingBeans.stopJumping();
		}
		super.onPause();
	}

	/**
	 * Leaves the chat group on a separate thread, off the main thread. Failures are only printed,
	 * and the local unmark and plan deletion have already happened by then.
	 */
	private void exitGroup(final String groupId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().exitFromGroup(groupId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
