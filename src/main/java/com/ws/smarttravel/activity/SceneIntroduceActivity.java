/*
 * Shows a goods item's introduction and images in a list. onCreate reads the Goods extra, throwing
 * before any layout is set when it is missing, then init fills the title and the list. When the
 * item has an introduction text, it becomes the list's first row: it is wrapped in a RelateImg
 * that carries only a description.
 */
package com.ws.smarttravel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.adapter.SceneDtlAdapter;
import com.ws.smarttravel.entity.TagGoodsResult;

public class SceneIntroduceActivity extends AppActivity {
    public static final String ARG_GOODS = "SceneIntroduceActivity_arg_goods";
    private ListView mLView;
    private TextView mTVTitle;
    private SceneDtlAdapter mAdapter;
    private TagGoodsResult.Goods mGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoods = (TagGoodsResult.Goods) getIntent().getSerializableExtra(ARG_GOODS);
        if (mGoods == null) {
            throw new RuntimeException("start SceneIntroduceActivity need a argument:Goods");
        }
        setContentView(R.layout.activity_secne_introduce);
        init();
    }

    protected void init() {
        // With a null image list the screen stays blank: no views are looked up, the title is not
        // set and no adapter is attached.
        if (mGoods.getGoodsImages() != null) {
            mLView = (ListView) this.findViewById(R.id.lv_content);
            mTVTitle = (TextView) this.findViewById(R.id.tv_top_title);
            mTVTitle.setText(mGoods.getName());
            if (!TextUtils.isEmpty(mGoods.getIntroduce())) {
                TagGoodsResult.RelateImg ri = new TagGoodsResult.RelateImg();
                ri.setImageDesc(mGoods.getIntroduce());
                // Inserted at index 0 of getGoodsImages(), the same call that supplies the adapter
                // below. With three images the adapter receives four rows, introduction first.
                mGoods.getGoodsImages().add(0, ri);
            }

            mAdapter = new SceneDtlAdapter(this, mGoods.getGoodsImages());
            mLView.setAdapter(mAdapter);

        }
    }
}
