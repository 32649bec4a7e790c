/*
 * Shows a chat group's details: a member grid, a switch that blocks group messages, and buttons to
 * clear history, open the bound plan or leave the group. onCreate validates the intent's group id
 * and the logged-in user first, then wires the views, starts the member fetch and a background
 * server refresh of the group, and looks up the bound plan. Every request shares REQUEST_TAG, so
 * onDestroy can cancel any that are still pending. The exit button leaves the group only after the
 * plan is deleted on the server. The success callback then exits the group, removes the local plan
 * and closes this screen and an open chat screen.
 */
package com.easemob.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.adapter.GroupMemberAdapter;
import com.easemob.exceptions.EaseMobException;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.MemberInfoActivity;
import com.ws.smarttravel.activity.PlanDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.fgmnt.DFgmntGroupSettings;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;

import java.util.List;

/**
 * 群聊详情
 * 
 */
public class GroupDetailActivity extends AppActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the group id; check() fails and the activity finishes when this extra
	 * is missing.
	 */
	public static final String ARG_GROUPID = "groupId";
	public static final String ARG_PLAN_ID = "planid";
	/**
	 * Tag passed with each ComTool request sent from this screen, so they can all be cancelled
	 * together.
	 */
	private static final String REQUEST_TAG = GroupDetailActivity.class.getName();

	private GridView mGridView;
	private EMGroup group;
	private GroupMemberAdapter mAdapter;
	private ProgressDialog progressDialog;
	private String groupId;
	/**
	 * Its selected state stands for the current block setting; setupViews sets it from the group,
	 * and it is flipped only after a block or unblock call succeeds.
	 */
	private View mSwitch;
	/**
	 * The plan bound to this group. It stays null until load() succeeds, and the edit
	 * and exit buttons do nothing until then.
	 */
	private PlanListItem mPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		// check() must run first because it also stores groupId, which setupViews and load()
		// depend on.
		if (check()) {
			findViews();
			setupViews();
			load();
		} else {
			finish();
		}
	}
	
	/**
	 * Looks up the plan bound to this group. On error or a null result, mPlan stays null.
	 */
	private void load(){
		ComTool.getPlanInfoByGroupid(WSAplication.getInstance().getCurrentUser().getMemberSession(), groupId, REQUEST_TAG, new BaseListener<PlanListItem>() {
			
			@Override
			public void onSuccess(PlanListItem data) {
				if(data != null){
					mPlan = data;
				}
			}
			
			@Override
			public void onError(WSError error) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still pending under this screen's tag so their callbacks are not
		// delivered after the activity is destroyed.
		VolleyManager.getInstance().cancelAll(REQUEST_TAG);
	}

	/**
	 * Reads groupId from the intent and returns true only when it is present and a user is logged
	 * in; otherwise it shows a toast and returns false.
	 */
	private boolean check() {
		boolean b = false;
		groupId = getIntent().getStringExtra(ARG_GROUPID);
		if (groupId == null) {
			ToastTool.show("群ID不能为空");
		} else if (WSAplication.getInstance().getCurrentUser() == null) {
			ToastTool.show("未登录");
		} else {
			b = true;
		}
		return b;
	}

	private void findViews() {
		mGridView = (GridView) findViewById(R.id.gv_members);
		findViewById(R.id.tv_set).setOnClickListener(this); // 设置
		mSwitch = findViewById(R.id.iv_groupmsg_block_switch);
		findViewById(R.id.tv_clear).setOnClickListener(this);
		findViewById(R.id.rl_switch_block_groupmsg).setOnClickListener(this);
		findViewById(R.id.tv_edit).setOnClickListener(this);
		findViewById(R.id.btn_exit_group).setOnClickListener(this);
	}

	private void setupViews() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// Takes the group from the local group manager; updateGroup later refreshes local data but
		// does not reassign this field.
		group = EMGroupManager.getInstance().getGroup(groupId);
		((TextView) findViewById(R.id.tv_top_title)).setText(group.getGroupName() + "(0人)");

		mSwitch.setSelected(group.getMsgBlocked());

		mAdapter = new GroupMemberAdapter(this);
		mGridView.setAdapter(mAdapter);
		ComTool.getGroupMembersInfo(groupId, REQUEST_TAG, new BaseListener<List<Member>>() {

			@Override
			public void onSuccess(List<Member> data) {
				if (data != null) {
					// The title count is then taken from the adapter, e.g. "(5人)" when it holds
					// five members.
					mAdapter.addAll(data);
					((TextView) findViewById(R.id.tv_top_title)).setText(group.getGroupName() + "(" + mAdapter.size() + "人)");
				} else {
					Log.e(TAG, "获取成功，但列表为空");
				}

			}

			@Override
			public void onError(WSError error) {
				// A failed member fetch only shows the parsed error code; the title keeps the
				// count of 0.
				ToastTool.show(ParseTool.parseResultCode(error.getState()));
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupDetailActivity.this, MemberInfoActivity.class);
				// Opens the tapped member's profile, passing the member id under "memberId".
				intent.putExtra("memberId", mAdapter.getItem(position).getId());
				startActivity(intent);
			}
		});

		updateGroup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set:
			showGroupSetting();
			break;
		case R.id.tv_clear:
			new TextDialog.Builder().setMessage("确定删除此群历史聊天记录吗？").setListener(new SimpleTextDialogListener() {
				@Override
				public void onOkClick() {
					progressDialog.setMessage("正在清空群消息...");
					progressDialog.show();
					EMChatManager.getInstance().clearConversation(group.getGroupId());
					progressDialog.dismiss();
				}
			}).create().show(getSupportFragmentManager(), "alert");
			break;
		case R.id.rl_switch_block_groupmsg: // 屏蔽群消息开关
			try {
				// A selected switch means messages are currently blocked, so a tap requests
				// unblocking.
				if (mSwitch.isSelected()) {
					EMGroupManager.getInstance().unblockGroupMessage(groupId);

				} else {
					EMGroupManager.getInstance().blockGroupMessage(groupId);
				}
				// Reached only when the call above did not throw, so a failure leaves the switch
				// showing the old state.
				mSwitch.setSelected(!mSwitch.isSelected());
			} catch (EaseMobException e) {
				e.printStackTrace();
				ToastTool.show("切换失败");
			}
			break;
		case R.id.tv_edit:
			// Does nothing until load() has found the bound plan.
			if(mPlan != null){
				Intent intent = new Intent(GroupDetailActivity.this, PlanDtlActivity.class);
				intent.putExtra("planListItem", mPlan);
				intent.putExtra("back2prior", true);
				startActivity(intent);
			}
			break;
		case R.id.btn_exit_group:
			if(mPlan != null){
				new TextDialog.Builder().setMessage("退出群将删除行程和收藏，确定退出吗？").setListener(new SimpleTextDialogListener() {
					@Override
					public void onOkClick() {
						onDeleteClick(mPlan);
					}
				}).create().show(getSupportFragmentManager(), "alert");
			}
			break;
		}
	}
	
	/**
	 * Deletes the plan on the server, and returns at once if no user is logged in or plan is null.
	 * On success it starts the group exit and removes the local copy of the plan. It then
	 * refreshes the home screen's unread label if that screen exists and closes this screen and
	 * any open chat screen. On error it only hides the loading dialog and shows the parsed error
	 * code.
	 */
	public void onDeleteClick(final PlanListItem plan) {
		if(WSAplication.getInstance().getCurrentUser() == null || plan == null)
			return ;
		// The loading dialog shown here is dismissed in both callbacks.
		WSAplication.mLoad.show(getSupportFragmentManager(), "ldf");
		ComTool.deletePlan(WSAplication.getInstance().getCurrentUser().getMemberSession(), plan.getId() + "", REQUEST_TAG, new BaseListener<Void>() {
			@Override
			public void onSuccess(Void data) {
				// exitGroup only starts a thread, so the local deletion and finish() below do not
				// wait for the exit to complete.
				exitGroup();
				UserDataManager.getInstance().deleteLocalPlan(plan.getId());
				WSAplication.mLoad.dismiss();
				ToastTool.show("删除成功");
				if (HomeActivity.instance != null) {
					HomeActivity.instance.updateUnreadLabel();
				}
				finish();
				if (ChatActivity.activityInstance != null) {
					ChatActivity.activityInstance.finish();
				}
			}

			@Override
			public void onError(WSError error) {
				WSAplication.mLoad.dismiss();
				ToastTool.show(ParseTool.parseResultCode(error.getState()));
			}
		});
	}

	/**
	 * Settings dialog path; unlike the exit button, its exit option leaves the group without
	 * deleting the plan.
	 */
	@Deprecated
	private void showGroupSetting() {
		DFgmntGroupSettings dialog = new DFgmntGroupSettings();
		Bundle args = new Bundle();
		// Passes the current block state to the dialog.
		args.putBoolean("is_blocked", group.getMsgBlocked());
		dialog.setArguments(args);
		dialog.setListener(new DFgmntGroupSettings.DialogGroupSettingListener() {
			@Override
			public void onExitGroupClick() {
				new TextDialog.Builder().setMessage("确定退出此群吗？").setListener(new SimpleTextDialogListener() {
					@Override
					public void onOkClick() {
						progressDialog.setMessage("正在退出群聊...");
						progressDialog.show();
						exitGroup();
						// The exit runs on its own thread, so the progress dialog is dismissed
						// before it completes.
						progressDialog.dismiss();
						finish();
					}
				}).create().show(getSupportFragmentManager(), "alert");
			}

			@Override
			public void onClearGroupChatHistoryClick() {
				new TextDialog.Builder().setMessage("确定删除此群历史聊天记录吗？").setListener(new SimpleTextDialogListener() {
					@Override
					public void onOkClick() {
						progressDialog.setMessage("正在清空群消息...");
						progressDialog.show();
						EMChatManager.getInstance().clearConversation(group.getGroupId());
						progressDialog.dismiss();
					}
				}).create().show(getSupportFragmentManager(), "alert");
			}

			@Override
			public boolean onBlockGroupmsgClick(boolean isBlocked) {
				try {
					if (isBlocked) {
						EMGroupManager.getInstance().unblockGroupMessage(groupId);
					} else {
						EMGroupManager.getInstance().blockGroupMessage(groupId);
					}
					isBlocked = !isBlocked;
					mSwitch.setSelected(isBlocked);
				} catch (EaseMobException e) {
					e.printStackTrace();
					ToastTool.show("切换失败");
				}
				return isBlocked;
			}
		});
		dialog.show(getSupportFragmentManager(), "DFgmntGroupSettings");
	}

	protected void updateGroup() {
		// Runs on a separate thread because getGroupFromServer makes a server call; any exception
		// is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The fetched group replaces the locally stored one; the group field set in
					// setupViews is not reassigned.
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void exitGroup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions are swallowed, so callers cannot tell whether the exit succeeded.
					EMGroupManager.getInstance().exitFromGroup(groupId);
				} catch (Exception e) {
					
				}
			}
		}).start();
	}
}
