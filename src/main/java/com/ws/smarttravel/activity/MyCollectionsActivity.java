/*
 * Holds two collection lists, notes and scenes, as fragments in a pager with an underline
 * indicator and two tab buttons. The edit button flips the isEditMode flag and pushes the matching
 * mode into both fragments together. Item taps open the scene detail screen only outside edit
 * mode. Page changes reported through the indicator keep the tab buttons' selected state in step
 * with the visible page.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.CollectionAdapter;
import com.ws.smarttravel.adapter.NoteCollectionAdapter;
import com.ws.smarttravel.entity.RemoveCollectionResult;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.fgmnt.FgmntMyNoteCollection;
import com.ws.smarttravel.fgmnt.FgmntMySceneCollection;
import com.ws.smarttravel.tools.ComTool;
import com.ws.smarttravel.tools.ParseTool;
import com.ws.smarttravel.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionsActivity extends AppActivity implements CollectionAdapter.DeleteClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    private Button mBtnEdit;
    private ViewPager mPager;
    private UnderlinePageIndicator mULIndicator;
    private Button mBtnNote;
    private Button mBtnScene;
    private FgmntMyNoteCollection mNoteFgmnt;
    private FgmntMySceneCollection mSceneFgmnt;
    
    /**
     * 是否是编辑模式
     */
    private boolean isEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        
        init();
    }

    /**
     * Looks up the views, builds both fragments in a fixed order (notes at page 0, scenes at page
     * 1) and wires the pager to the indicator. It runs from onCreate while isEditMode still holds
     * its default of false, so both fragments start in view mode.
     */
    protected void init() {
        mBtnEdit = (Button) findViewById(R.id.btn_edit);
        mBtnNote =(Button) findViewById(R.id.btn_note_comment);
        mBtnScene = (Button) findViewById(R.id.btn_scene_comment);
        mPager = (ViewPager) findViewById(R.id.vp_comments);
        mULIndicator = (UnderlinePageIndicator) findViewById(R.id.ul_indicator);
        List<Fragment> fragments = new ArrayList<Fragment>(2);
        mNoteFgmnt = new FgmntMyNoteCollection();
        mSceneFgmnt = new FgmntMySceneCollection();
        // mode 1: edit, mode 2: detail
        if(isEditMode){
            mNoteFgmnt.setMode(NoteCollectionAdapter.MODE_EDIT);
            mSceneFgmnt.setMode(CollectionAdapter.MODE_EDIT);
        } else {
            mNoteFgmnt.setMode(NoteCollectionAdapter.MODE_VIEW);
            mSceneFgmnt.setMode(CollectionAdapter.MODE_VIEW);
        }
        fragments.add(mNoteFgmnt);
        fragments.add(mSceneFgmnt);
        // The pager adapter is the nested adapter class from MyCommentsActivity, reused here with
        // this fragment list.
        FragmentPagerAdapter adapter = new MyCommentsActivity.TabPageIndicatorAdapter(getSupportFragmentManager(), 
                fragments);
        mPager.setAdapter(adapter);
        mULIndicator.setViewPager(mPager);
        // The page-change listener is registered on the indicator, which forwards the pager's page
        // events to it.
        mULIndicator.setOnPageChangeListener(this);
        // The pager starts on page 0, so the notes tab starts selected.
        mBtnNote.setSelected(true);
        
    }

    @Override
    public void onDeleteClick(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                refreshState();
                break;
            case R.id.btn_note_comment:
                mPager.setCurrentItem(0);
                break;
            case R.id.btn_scene_comment:
                mPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Toggles between view mode and edit mode. The button label and both fragments' modes switch
     * together, so they always match isEditMode.
     */
    private void refreshState() {
        if (isEditMode) {
            isEditMode = false;
            mBtnEdit.setText("编辑");
            mNoteFgmnt.setMode(NoteCollectionAdapter.MODE_VIEW);
            mSceneFgmnt.setMode(CollectionAdapter.MODE_VIEW);
        } else {
            isEditMode = true;
            mBtnEdit.setText("取消");
            mNoteFgmnt.setMode(NoteCollectionAdapter.MODE_EDIT);
            mSceneFgmnt.setMode(CollectionAdapter.MODE_EDIT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps open the scene detail screen only when not in edit mode.
        if(!isEditMode) {
            Intent intent = new Intent(this, SceneDtlActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Removes one collection item in the background. params[0] is a string passed as the first
     * argument to removeCollection, and params[1] is the Goods item whose id is sent. A non-zero
     * result state is shown as a toast.
     */
    private class RemoveCollectionTask extends AsyncTask<Object, Void, RemoveCollectionResult> {
        private TagGoodsResult.Goods item;
        
        @Override
        protected RemoveCollectionResult doInBackground(Object... params) {
            item = (TagGoodsResult.Goods) params[1];
            return ComTool.removeCollection((String)params[0], item.getId()+"");
        }
        
        @Override
        protected void onPostExecute(RemoveCollectionResult result) {
            if(result.getState() != 0) {
                ToastTool.show(ParseTool.parseResultCode(result.getState()));
            }
        }
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        resetBtnState(position);
    }
    
    /**
     * Maps the pager position to the tab buttons: 0 selects the notes tab and 1 selects the scenes
     * tab. Any other position changes nothing.
     */
    private void resetBtnState(int position){
            switch(position){
                case 0:
                    mBtnScene.setSelected(false);
                    mBtnNote.setSelected(true);
                    break;
                case 1:
                    mBtnScene.setSelected(true);
                    mBtnNote.setSelected(false);
                    break;
            }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
}
