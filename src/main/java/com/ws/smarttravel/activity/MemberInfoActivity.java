/*
 * Shows one member's profile header above a paged list of that member's travel notes, using the
 * member id passed in the launching intent. onCreate runs check, then findViews, then setupViews.
 * setupViews starts the first note page and the profile request. After that, the list's scroll
 * listener fetches further pages while no request is pending and fewer rows are held than the
 * server total. The fields page, total and isLoading are shared by the scroll listener, loadNote
 * and the delete callback. On the viewer's own profile, the follow and chat buttons are collapsed,
 * and tapping a note opens a view/edit/delete chooser instead of going straight to the detail
 * screen.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.NoteAdapter;
import com.ws.smarttravel.base.SimpleTextDialogListener;
import com.ws.smarttravel.dbhelper.UserDataManager;
import com.ws.smarttravel.entity.MemberInfoResult;
import com.ws.smarttravel.entity.TravelNoteListResult;
import com.ws.smarttravel.fgmnt.MyNoteEditDialogFgmnt;
import com.ws.smarttravel.fgmnt.TextDialog;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.StringTool;
import com.ws.smarttravel.tools.ToastTool;
import com.ws.smarttravel.volley.VolleyManager;

public class MemberInfoActivity extends AppActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = MemberInfoActivity.class.getSimpleName();
    /**
     * Every request is tagged with this value so that onDestroy can cancel all requests still in
     * flight with one call.
     */
    private static final String REQUEST_TAG = MemberInfoActivity.class.getName();

    private ListView mListView;
    private NoteAdapter mAdapter;
    private TextView mNoteCount;
    private TextView mFansCount;
    private TextView mMarkCount;
    private ImageView mHead;
    private TextView mTitle;
    private ImageView mMark;
    private RelativeLayout rlTop;

    /**
     * Page size sent to the server with each note request.
     */
    private int rows = 5;
    /**
     * Next page number to request. It starts at 1, rises after each successful page, and is reset
     * to 1 when a delete leaves pages still unloaded.
     */
    private int page = 1;
    /**
     * Note count reported by the server. The scroll listener stops paging once the adapter holds
     * this many rows.
     */
    private int total;
    /**
     * True while a note request is pending, so repeated scroll callbacks don't start overlapping
     * requests for the same page.
     */
    private boolean isLoading;
    private TextView mTVNoNote;
    private RelativeLayout rlNoData;
    private ImageView mChat;
    
    /**
     * Intent extra key under which callers pass the member id. Without it, check fails and the
     * activity finishes.
     */
    public static final String ARG_MEMBERID = "memberId";
    private String memberId;
    
    /**
     * Last profile result. onClick ignores follow taps while this is null.
     */
    private MemberInfoResult mInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check must pass before any view is built, because findViews already reads memberId and
        // the current user.
        if(check()) {
            setContentView(R.layout.activity_member_info);
            findViews();
            setupViews();
        } else {
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // On the viewer's own profile, the follow count is re-read from the local store on each
        // resume, so the label shows the stored count after returning from another screen.
        if(WSAplication.getInstance().getCurrentUser().getId().equals(memberId)) {
            mMarkCount.setText(UserDataManager.getInstance().getMarkedMemberCount()+"");
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyManager.getInstance().cancelAll(REQUEST_TAG);
    }


    /**
     * Returns false after a toast when nobody is logged in or the intent carries no member id. On
     * success it stores memberId for the rest of the activity.
     */
    private boolean check() {
        if(WSAplication.getInstance().getCurrentUser() == null) {
            ToastTool.show("没有登录！");
            return false;
        }
        
        memberId = getIntent().getStringExtra(ARG_MEMBERID);
        if(memberId == null) {
            ToastTool.show("参数错误");
            return false;
        }
        return true;
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.lv_note);
        mTitle = (TextView) findViewById(R.id.tv_title);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        // The profile area is inflated separately and added as a list header. It therefore scrolls
        // with the notes and shifts every item position by the header count.
        View headerView = getLayoutInflater().inflate(R.layout.list_head_member_info, null);
        mNoteCount = (TextView) headerView.findViewById(R.id.tv_note_count);
        
        mHead = (ImageView) headerView.findViewById(R.id.iv_head);
        mTVNoNote = (TextView) headerView.findViewById(R.id.tv_no_note);
        mHead.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                
            }
        });
        rlNoData = (RelativeLayout) headerView.findViewById(R.id.rl_no_data);
        mMark = (ImageView) headerView.findViewById(R.id.iv_mark);
        mChat = (ImageView) headerView.findViewById(R.id.iv_chat);
        mMark.setOnClickListener(this);
        mChat.setOnClickListener(this);
        
        mMarkCount = (TextView) headerView.findViewById(R.id.tv_mark_count);
        mFansCount = (TextView) headerView.findViewById(R.id.tv_fans_count);
        mListView.addHeaderView(headerView);
        // On the viewer's own profile, the follow/chat button row is removed from the layout, and
        // the follow-count area opens the list of followed members instead.
        if(WSAplication.getInstance().getCurrentUser().getId().equals(memberId)) {
            View rlContainer = headerView.findViewById(R.id.rl_btns_container);
            rlContainer.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would keep the row's space, so the height is also set to 0 and a
            // layout pass is requested.
            rlContainer.getLayoutParams().height = 0;
            rlContainer.requestLayout();
            headerView.findViewById(R.id.rl_mark).setOnClickListener(this);
        }
    }
    
    private void setupViews() {
        mAdapter = new NoteAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible, no request is pending and the
                // adapter holds fewer rows than total. Example: with total 12 and rows 5, pages
                // bring the count to 5, 10, then 12, after which getCount() < total is false and
                // paging stops.
                if(firstVisibleItem + visibleItemCount >= totalItemCount
                        && !isLoading && mAdapter.getCount() < total){
                    loadNote();
                }
                // colour the title bar once the head image has scrolled above the screen
                int[] loc = new int[2];
                mHead.getLocationOnScreen(loc);
                // loc[1] is the head image's top edge in screen pixels, so a negative value means
                // it is above the screen.
                if(loc[1] < 0) {
                    rlTop.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                } else {
                    rlTop.setBackgroundDrawable(null);
                }
                
            }

        });
        // The note and profile requests run side by side. The follow button's state is taken from
        // the local store at once rather than from the profile response.
        loadNote();
        loadMemberInfo();
        mMark.setSelected(UserDataManager.isMarkd(memberId));
    }
    
    
    /**
     * Fetches the profile and fills in the title, avatar and counts. A null result or member
     * leaves the views unchanged. It is called again after follow or unfollow so the counts come
     * from the server.
     */
    private void loadMemberInfo() {
        ComTool.getMemberInfo(WSAplication.getInstance().getCurrentUser().getMemberSession(), memberId.trim(), 
                null, REQUEST_TAG, new BaseListener<MemberInfoResult>() {

                    @Override
                    public void onSuccess(MemberInfoResult result) {
                        Log.d(LOG_TAG, JSON.toJSONString(result));
                        if(result != null && result.getMember() != null) {
                            mInfo = result;
                            mTitle.setText(result.getMember().getNickName());
                            ImageLoader.getInstance().displayImage(
                                    StringTool.justiceImgPath(result.getMember().getPicPath()), mHead);
                            mMarkCount.setText(result.getMarkCount()+"");
                            mFansCount.setText(result.getFans()+"");
                        }
                    }

                    @Override
                    public void onError(WSError e) {
                        ToastTool.show(ParseTool.parseResultCode(e.getState()));
                    }
            
        });
    }
    
    /**
     * Requests page number page with rows notes per page and appends the returned rows to the
     * adapter. isLoading is cleared on both success and error, so a failed page is asked for again
     * on the next qualifying scroll.
     */
    private void loadNote() {
        isLoading = true;
        ComTool.getNoteByMemberId(WSAplication.getInstance().getCurrentUser().getMemberSession(), memberId.trim(), 
                String.valueOf(rows), String.valueOf(page), REQUEST_TAG,
                new BaseListener<TravelNoteListResult.TravelNoteListContent>() {
            @Override
            public void onSuccess(TravelNoteListResult.TravelNoteListContent result) {
                if(result != null) {
                    total = result.getTotal();
                    // An empty result shows the no-data panel, with its own message when the
                    // profile is the viewer's. The note count label is written only when total is
                    // non-zero.
                    if(total == 0) {
                        rlNoData.setVisibility(View.VISIBLE);
                        if(memberId.equals(WSAplication.getInstance().getCurrentUser().getId()))
                        mTVNoNote.setText(R.string.no_note_myself);
                    } else {
                        mNoteCount.setText(total+"");
                    }
                    // page advances only after a non-null result, so the next scroll asks for the
                    // following page.
                    page++;
                    mAdapter.addAll(result.getRows());
                }
                isLoading = false;
            }

            @Override
            public void onError(WSError e) {
                isLoading = false;
                Log.d(LOG_TAG, ParseTool.parseResultCode(e.getState()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_mark:
                // Follow taps do nothing until the profile has loaded. The button's selected state
                // decides between unfollowing and following.
                if(mInfo != null && WSAplication.getInstance().getCurrentUser() != null) {
                    if(mMark.isSelected()) {
                        cancelMark();
                    } else {
                        mark();
                    }
                }
                break;
            case R.id.iv_chat:
                Intent intent = new Intent(MemberInfoActivity.this, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("userId", memberId);
                startActivity(intent);
                break;
            // rl_mark has this listener only on the viewer's own profile (see findViews).
            case R.id.rl_mark:
                if(WSAplication.getInstance().getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, MyMarkActivity.class));
                }
                break;
        }
    }
    
    /**
     * On success, the follow is recorded in the local store, the button is selected and the
     * profile is reloaded to refresh the counts. On error, only a toast is shown and the button
     * keeps its state.
     */
    private void mark() {
        ComTool.markMember(WSAplication.getInstance().getCurrentUser().getMemberSession(), 
                memberId, REQUEST_TAG, new BaseListener<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        loadMemberInfo();
                        UserDataManager.getInstance().createOrUpdateMarkedMember(memberId);
                        mMark.setSelected(true);
                    }

                    @Override
                    public void onError(WSError e) {
                        ToastTool.show("关注失败,"+ParseTool.parseResultCode(e.getState()));
                    }
            
        });
    }
    
    /**
     * Mirror of mark. On success, the member is removed from the local store and the button is
     * deselected. On error, the state is left as it was.
     */
    private void cancelMark() {
        ComTool.cancelMarkedMember(WSAplication.getInstance().getCurrentUser().getMemberSession(), 
                memberId, REQUEST_TAG, new BaseListener<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        loadMemberInfo();
                        UserDataManager.getInstance().deleteMarkedMember(memberId);
                        mMark.setSelected(false);
                    }

                    @Override
                    public void onError(WSError e) {
                        ToastTool.show("取消关注失败,"+ParseTool.parseResultCode(e.getState()));
                    }
            
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        // List positions include the header row, so subtracting the header count gives the adapter
        // index, and taps on the header (a negative index) are ignored. Example: with one header,
        // tapped position 3 is adapter item 2.
        final int realPosition = position - mListView.getHeaderViewsCount();
        if(realPosition >=0) {
            // Notes of another member, or a viewer with no id, open straight in the detail screen.
            // The viewer's own notes open a chooser to view, edit or delete.
            if(WSAplication.getInstance().getCurrentUser() == null || WSAplication.getInstance().getCurrentUser().getId() == null 
                    || !WSAplication.getInstance().getCurrentUser().getId().equals(memberId)) {
                Intent intent = new Intent(this, NoteDtlActivity.class);
                intent.putExtra("note", mAdapter.getItem(realPosition));
                startActivity(intent);
            } else {
                MyNoteEditDialogFgmnt editFgmnt = new MyNoteEditDialogFgmnt();
                editFgmnt.setNoteEditListener(new MyNoteEditDialogFgmnt.NoteEditListener() {
                    
                    @Override
                    public void onViewClick() {
                        Intent intent = new Intent(MemberInfoActivity.this, NoteDtlActivity.class);
                        intent.putExtra("note", mAdapter.getItem(realPosition));
                        startActivity(intent);
                    }
                    
                    @Override
                    public void onEditClick() {
                        Intent intent = new Intent(MemberInfoActivity.this, EditNoteActivity.class);
                        intent.putExtra("arg_note", mAdapter.getItem(realPosition));
                        startActivity(intent);
                    }
                    
                    @Override
                    public void onDeleteClick() {
                        // Deletion asks for confirmation first, and the server call runs only
                        // after OK.
                        new TextDialog.Builder()
                              .setMessage("确定删除这篇游记吗？")
                              .setListener(new SimpleTextDialogListener() {
                                  @Override
                                  public void onOkClick() {
                                      ComTool.deleteTravelNote(WSAplication.getInstance().getCurrentUser().getMemberSession(), 
                                              mAdapter.getItem(realPosition).getId()+"", 
                                              REQUEST_TAG, new BaseListener<Void>() {

                                                  @Override
                                                  public void onSuccess(Void result) {
                                                      // The list and count are updated locally. The
                                                      // server's later notes moved up by one, so with
                                                      // pages still to load the list reloads from page 1.
                                                      mAdapter.remove(realPosition);
                                                      total--;
                                                      mNoteCount.setText(total+"");
                                                      if(total == 0) {
                                                          rlNoData.setVisibility(View.VISIBLE);
                                                          if(memberId.equals(WSAplication.getInstance().getCurrentUser().getId()))
                                                          mTVNoNote.setText(R.string.no_note_myself);
                                                      }
                                                      // Example: total was 12 with 10 rows loaded. After
                                                      // the delete, 9 rows remain and total is 11, so the
                                                      // adapter is cleared and refetched from page 1.
                                                      if(mAdapter.getCount() < total) {
                                                          page = 1;
                                                          mAdapter.clear();
                                                          loadNote();
                                                      }
                                                  }

                                                  @Override
                                                  public void onError(WSError e) {
                                                      // A failed delete leaves the list and count
                                                      // untouched and shows the parsed error inside
                                                      // fl_container.
                                                      ToastTool.showAlert(MemberInfoActivity.this, 
                                                              ParseTool.parseResultCode(e.getState()), R.id.fl_container);
                                                  }
                                          
                                      });
                                  }
                              }).create().show(getSupportFragmentManager(), "alert");
                    }
                });
                editFgmnt.show(getSupportFragmentManager(), "MyNoteEditDialogFgmnt");
            }
        }
    }

}
