/*
 * Runs the travel-note home tab, with a title that opens a popup menu, a hidden bar of recent
 * notes and buttons for writing a note or finding nearby members. Picking a menu entry tells the
 * child FgmntNoteList which NoteType to reload. On each resume a logged-in user's recent notes are
 * fetched at most every five minutes, and notes the user has already opened are filtered out. The
 * surviving notes are shown in a bar that slides in over the list. A private preferences file
 * shared by these steps keeps the last load time, the last clear time and the set of opened note
 * ids. onCreateView must run init before onResume, because onResume reads the preferences and root
 * view that init sets up.
 */
package com.ws.smarttravel.fgmnt;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.NearbyMembersActivity;
import com.ws.smarttravel.activity.NoteDtlActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.SelectPicsActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.adapter.NoteMenuAdapter;
import com.ws.smarttravel.adapter.RecentNoteAdapter;
import com.ws.smarttravel.entity.RecentNoteResult;
import com.ws.smarttravel.entity.RecentNoteResult.Row;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.fgmnt.FgmntNoteList.NoteType;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The click handler serves the title bar, the write button and the nearby button, and onClick
 * tells them apart by view id.
 */
public class FgmntTravelNote extends Fgmnt implements View.OnClickListener {
    
    private TextView mTitle;
    
    /**
     * Selected while the popup menu is open; the popup's dismiss listener clears it again.
     */
    private ImageView mArrow;
    
    private AdapterViewFlipper mFlipper;
    
    /**
     * Stays null until a load leaves at least one unopened note; onResume treats null or empty as
     * a reason to reload regardless of the time.
     */
    private RecentNoteAdapter mFlipperAdapter;
    
    private RelativeLayout mRLTitle;
    
    private ListView mLVMenu;
    
    private NoteMenuAdapter mMenuAdapter;
    
    private PopupWindow mPWMenu;
    
    private FgmntNoteList mFgmntNoteList;
    
    /**
     * Kept across onCreateView calls so the view tree and the listeners that init wired up are
     * built only once.
     */
    private View mRootView;
    
    private static final String SP_RECENTNOTE = "recentNote";
    
    /**
     * Holds the keys lastLoadTime, lastClearTime and looked, the last being a set of note ids as
     * strings.
     */
    private SharedPreferences mSPRecentNote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init runs only on first inflation; later calls reuse the cached tree without wiring it
        // again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fgmnt_home_note, null);
            init();
        }

        // A reused root can still be attached to its old container, and adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        return mRootView;
    }

    private void init() {
        mArrow = (ImageView) mRootView.findViewById(R.id.iv_arrow);
        mTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mTitle.setText("热门游记");
        mRLTitle = (RelativeLayout) mRootView.findViewById(R.id.rl_title);
        mRLTitle.setOnClickListener(this);

        mRootView.findViewById(R.id.ib_write).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_nearby).setOnClickListener(this);
        // The list fragment is declared in the inflated layout, so this lookup depends on the
        // inflate above. The first load asks for HOT, to match menu position 0, which initDropDown
        // marks as selected.
        mFgmntNoteList = (FgmntNoteList) getChildFragmentManager().findFragmentById(R.id.fgmnt_note_list);
        mFgmntNoteList.doPullRefreshing(NoteType.HOT, true, 500);

        // Must be set here, before onResume, which reads it on every resume.
        mSPRecentNote = getActivity().getSharedPreferences(SP_RECENTNOTE, Context.MODE_PRIVATE);
        
        initDropDown();
        initRecentNoteBar();
    }

    private void initRecentNoteBar() {
        mFlipper = (AdapterViewFlipper) mRootView.findViewById(R.id.avf_recent_note);
        // The bar's height is only known after layout, so the margin is set here. The listener is
        // never removed and runs after every layout pass; it lays out again only when the height
        // changed, so that passes do not follow each other without end.
        mFlipper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                // keep the recent note bar hidden above the top edge
                View viewBar = mRootView.findViewById(R.id.rl_rencent_note_bar);
                if (((ViewGroup.MarginLayoutParams) viewBar.getLayoutParams()).topMargin == -viewBar.getHeight()) return;
                ((ViewGroup.MarginLayoutParams) viewBar.getLayoutParams()).topMargin = -viewBar.getHeight();
                viewBar.requestLayout();
            }
        });
        
        // Only logs the position; opening a note is handled by the adapter listener set in
        // onResume.
        mFlipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, position+"");
            }
        });
    }

    private void initDropDown() {
        

        View pwContentView = getActivity().getLayoutInflater().inflate(R.layout.popup_window_note, null);

        mLVMenu = (ListView) pwContentView.findViewById(R.id.lv_menu);
        mMenuAdapter = new NoteMenuAdapter(getActivity());
        // The order of these entries must match the switch positions 0 to 3 in the click listener
        // below.
        mMenuAdapter.add("热门游记");
        mMenuAdapter.add("附近游记");
        mMenuAdapter.add("全部游记");
        mMenuAdapter.add("我的游记");
        mLVMenu.setAdapter(mMenuAdapter);
        mMenuAdapter.setSelectedPosition(0);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Popup width is two fifths of the screen, so a 1080 px wide display gives 432 px; the
        // height wraps its content.
        mPWMenu = new PopupWindow(pwContentView, dm.widthPixels * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable lets the focusable, outside-touchable popup close on touches
        // outside it.
        mPWMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPWMenu.setFocusable(true);
        mPWMenu.setOutsideTouchable(true);
        mPWMenu.update();

        mLVMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 3 loads the user's own notes and needs a logged-in user. Without one
                // the login screen opens, and the title, selection and popup stay as they were.
                if (position == 3 && WSAplication.getInstance().getCurrentUser() == null) {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    mTitle.setText(mMenuAdapter.getItem(position));
                    mMenuAdapter.setSelectedPosition(position);
                    mMenuAdapter.notifyDataSetChanged();
                    
                    // Each position maps to one NoteType; any other position only updates the
                    // title and selection.
                    switch (position) {
                        case 0:
                            mFgmntNoteList.doPullRefreshing(NoteType.HOT, true, 500);
                            break;

                        case 1:
                            mFgmntNoteList.doPullRefreshing(NoteType.NEARBY, true, 500);
                            break;

                        case 2:
                            mFgmntNoteList.doPullRefreshing(NoteType.ALL, true, 500);
                            break;

                        case 3:
                            mFgmntNoteList.doPullRefreshing(NoteType.MINE, true, 500);
                            break;
                    }
                    
                    // Dismissing fires the dismiss listener below, which resets the arrow.
                    mPWMenu.dismiss();
                }
            }
        });

        mPWMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mArrow.setSelected(false);
            }
        });
    }
    
    /**
     * Both animators are built once, on the first load that shows notes. Calling reverse slides
     * the bar back above the top and moves the list back up.
     */
    private ValueAnimator mBarAnimator;
    private ValueAnimator mListAnimator;

    @Override
    public void onResume() {
        super.onResume();
        // The write button spins once on every resume.
        ViewPropertyAnimator.animate(mRootView.findViewById(R.id.ib_write))
        .rotationYBy(360).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500).start();
        
        long lastLoadTime = mSPRecentNote.getLong("lastLoadTime", 0);
        // Reloads only for a logged-in user, and only when more than 300,000 ms have passed since
        // the last load or no notes are shown. For example, a load 200 s ago with notes still
        // shown is skipped, while one 400 s ago is redone.
        if (WSAplication.getInstance().getCurrentUser() != null && (System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000 || mFlipperAdapter == null || mFlipperAdapter.size() == 0)) {
            long lastClearTime = mSPRecentNote.getLong("lastClearTime", 0);
            // forget the looked notes once a day
            if (System.currentTimeMillis() - lastClearTime > 24 * 60 * 60 * 1000) {
                SharedPreferences.Editor editor = mSPRecentNote.edit();
                editor.remove("looked");
                editor.putLong("lastClearTime", System.currentTimeMillis());
                editor.commit();
            }
            
            ComTool.getRecentNote(WSAplication.getInstance().getCurrentUser().getMemberSession(), REQUEST_TAG , new BaseListener<RecentNoteResult>() {
                
                @Override
                public void onSuccess(RecentNoteResult t) {

                    // Recorded on every successful response, even an empty one, but an empty bar
                    // still forces a reload on the next resume through the adapter check.
                    SharedPreferences.Editor editor = mSPRecentNote.edit();
                    editor.putLong("lastLoadTime", System.currentTimeMillis());
                    editor.commit();
                    
                    if (t != null && t.getGrid() != null && t.getGrid().getRows() != null && t.getGrid().getRows().size() > 0) {
                        
                        List<Row> notes = t.getGrid().getRows();
                        
                        // Removal goes through the iterator on the list returned by getRows, so
                        // that list must support remove.
                        Set<String> lookedNoteIds = mSPRecentNote.getStringSet("looked", new HashSet<String>());
                        Iterator<Row> it = notes.iterator();
                        while (it.hasNext()) {
                            Row row = it.next();
                            if (lookedNoteIds.contains(row.getId() + "")) {
                                it.remove();
                            }
                        }
                        
                        // When every note has already been opened, the bar is not shown and the
                        // previous adapter is left in place.
                        if (notes.size() <= 0) return;
                        
                        mFlipperAdapter = new RecentNoteAdapter(getActivity(), notes);
                        mFlipperAdapter.setListener(new RecentNoteAdapter.RecentNoteAdapterListener() {
                            
                            @Override
                            public void onItemClick(int position) {
                                Row row = mFlipperAdapter.getItem(position);
                                // Copied, because the set returned by getStringSet must not be
                                // modified in place.
                                Set<String> lookedNoteIds = new HashSet<String>(mSPRecentNote.getStringSet("looked", new HashSet<String>()));
                                
                                // A note's first opening records its id and drops it from the bar,
                                // and removing the last note hides the bar. The detail screen
                                // opens in every case.
                                if (!lookedNoteIds.contains(row.getId() + "")) {
                                    lookedNoteIds.add(row.getId() + "");
                                    SharedPreferences.Editor editor = mSPRecentNote.edit();
                                    editor.putStringSet("looked", lookedNoteIds);
                                    editor.commit();
                                    
                                    mFlipperAdapter.remove(row);
                                    Log.d(TAG, mFlipperAdapter.size() + "");
                                    if (mFlipperAdapter.size() == 0) {
                                        if (mBarAnimator != null) {
                                            mBarAnimator.reverse();
                                        }
                                        if (mListAnimator != null) {
                                            mListAnimator.reverse();
                                        }
                                    }
                                }
                                
                                Intent intent = new Intent(getActivity(), NoteDtlActivity.class);
                                // The detail screen gets a note that carries only the id and the
                                // member.
                                TravelNote note = new TravelNote();
                                note.setId(row.getId());
                                note.setMember(row.getMember());
                                intent.putExtra("note", note);
                                startActivity(intent);
                            }
                        });
                        mFlipper.setAdapter(mFlipperAdapter);
                        
                        if (mBarAnimator == null) {
                            // The animators take the flipper's height at this moment. With a
                            // height of 120 px, the bar moves in y from -120 to 0 and the list
                            // moves from 0 down to 120. Being created once, they never pick up a
                            // later height change.
                            mBarAnimator = ObjectAnimator.ofFloat(mRootView.findViewById(R.id.rl_rencent_note_bar), "y", -mFlipper.getHeight(), 0);
                            mListAnimator = ObjectAnimator.ofFloat(mRootView.findViewById(R.id.fl_recent_note), "y", 0, mFlipper.getHeight());
                            mBarAnimator.setDuration(1000);
                            mListAnimator.setDuration(1000);
                            
                            mRootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    if (mBarAnimator != null) {
                                        mBarAnimator.reverse();
                                    }
                                    if (mListAnimator != null) {
                                        mListAnimator.reverse();
                                    }
                                }
                            });
                        }
                        
                        // Runs again on every load that leaves unopened notes, so the bar slides
                        // in once more.
                        mBarAnimator.start();
                        mListAnimator.start();
                    }
                }
                
                // Errors are ignored; lastLoadTime stays unchanged, so the next resume tries
                // again.
                @Override
                public void onError(WSError e) {
                    
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.rl_title:
                mArrow.setSelected(true);
                // Centres the popup under the title bar. For example, a 600 px bar and a 432 px
                // popup give an offset of 84 px.
                int xOff = (mRLTitle.getWidth() - mPWMenu.getWidth()) / 2;
                // The showAsDropDown overload that takes a gravity exists only from KITKAT (API
                // 19) on, so older platforms use the three-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mPWMenu.showAsDropDown(mTitle, xOff, 0, Gravity.CENTER);
                } else {
                    mPWMenu.showAsDropDown(mTitle, xOff, 0);
                }
                break;

            case R.id.ib_write:
                // Writing a note requires a logged-in user; otherwise the login screen opens.
                if (WSAplication.getInstance().getCurrentUser() != null) {
                    startActivity(new Intent(getActivity(), SelectPicsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

                break;
                
            case R.id.iv_nearby:
                if (WSAplication.getInstance().getCurrentUser() != null) {
                    if (HomeActivity.instance != null) {
                        // A latitude and longitude of both zero is taken to mean there is no
                        // location fix yet. When HomeActivity.instance is null, the tap does
                        // nothing.
                        if (HomeActivity.instance.latitude == 0 && HomeActivity.instance.longitude == 0) {
                            AppMsg.makeText(getActivity(), "无法定位或正在定位，无法找到附近的人", new AppMsg.Style(2000, R.color.alert)).show();
                        } else {
                            Intent intent = new Intent(getActivity(), NearbyMembersActivity.class);
                            intent.putExtra("latitude", HomeActivity.instance.latitude);
                            intent.putExtra("longitude", HomeActivity.instance.longitude);
                            startActivity(intent);
                        }
                    }
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }

    }

}
