/*
 * Single-list form of the collections screen. The scene collection fragment is declared in the
 * layout and found by id after setContentView, and the edit button toggles that fragment between
 * view mode and edit mode.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.CollectionAdapter;
import com.ws.smarttravel.fgmnt.FgmntMySceneCollection;

public class MySceneCollectionsActivity extends AppActivity implements View.OnClickListener {
    private Button mBtnEdit;
    private FgmntMySceneCollection mSceneFgmnt;
    /**
     * 是否是编辑模式
     */
    private boolean isEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections2);
        
        init();
    }

    /**
     * Must run after setContentView so the layout's fragment exists to be found. isEditMode is
     * still false here, so the fragment starts in view mode.
     */
    protected void init() {
        mBtnEdit = (Button) findViewById(R.id.btn_edit);
        mSceneFgmnt = (FgmntMySceneCollection) getSupportFragmentManager().findFragmentById(R.id.fgmnt_my_secene_collection);
        // mode 1: edit, mode 2: detail
        if(isEditMode){
            mSceneFgmnt.setMode(CollectionAdapter.MODE_EDIT);
        } else {
            mSceneFgmnt.setMode(CollectionAdapter.MODE_VIEW);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                refreshState();
                break;
        }
    }

    /**
     * Flips isEditMode and keeps the button label and the fragment's mode in step with it.
     */
    private void refreshState() {
        if (isEditMode) {
            isEditMode = false;
            mBtnEdit.setText("编辑");
            mSceneFgmnt.setMode(CollectionAdapter.MODE_VIEW);
        } else {
            isEditMode = true;
            mBtnEdit.setText("取消");
            mSceneFgmnt.setMode(CollectionAdapter.MODE_EDIT);
        }
    }

}
