/*
 * Fills the swipe card stack with recommendation rows. Each card is inflated from a layout and
 * tagged with its row, so swipe callbacks receive the row. The card's image comes from a bundled
 * drawable when the row id has an entry in the static table. Otherwise it is loaded through
 * Universal Image Loader with a placeholder for the loading, empty and failed cases.
 */
package com.ws.smarttravel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.tools.StringTool;

import java.util.HashMap;
import java.util.Map;

public class WSScrollChoseLayout extends ScrollChoseLayout<RecommendGoodsResult.Row> {

	/**
	 * Static and filled once per class load. Row ids found here use a bundled image instead of a
	 * network load.
	 */
	final static Map<String, Integer> map=new HashMap<String, Integer>();
	static {
		map.put("42",R.drawable.p_city_bali);
		map.put("43",R.drawable.p_city_budan);
		map.put("44",R.drawable.p_city_dibai);
		map.put("45",R.drawable.p_city_jiujinshan);
		map.put("46",R.drawable.p_city_liyuereneilu);
		map.put("47",R.drawable.p_city_lundun);
		map.put("48",R.drawable.p_city_maerdaifu);
		map.put("49",R.drawable.p_city_xianggang);
		map.put("50",R.drawable.p_city_yisitanbuer);
	}
	public WSScrollChoseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public WSScrollChoseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public WSScrollChoseLayout(Context context) {
		super(context);
	}
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	// 设置图片的缩放类型
	.imageScaleType(ImageScaleType.EXACTLY)
	// 设置图片在下载期间显示的图片
	.showImageOnLoading(R.drawable.no_pic)
	// 设置图片Uri为空或是错误的时候显示的图片
	.showImageForEmptyUri(R.drawable.no_pic)
	// 设置图片加载/解码过程中错误时候显示的图片
	.showImageOnFail(R.drawable.no_pic)
	// 设置下载的图片是否缓存在SD卡中
	.cacheOnDisk(true)
	// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
	.considerExifParams(true)
	.build();

	/**
	 * When an image finishes loading, extracts a palette in the background and sets this layout's
	 * background to the vibrant swatch. If there is no vibrant swatch, the background stays as it
	 * is.
	 */
	ImageLoadingListener listener = new SimpleImageLoadingListener(){

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if(loadedImage!=null){
				Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener(){
					@Override
					public void onGenerated(Palette palette) {
						Palette.Swatch vibrant = palette.getVibrantSwatch();
						if(vibrant!=null)
						WSScrollChoseLayout.this.setBackgroundColor(vibrant.getRgb());
					}
				});
			}
		}
	};
	@Override
	View getCard(RecommendGoodsResult.Row data, ViewGroup parent) {
		// Passing the parent with attachToRoot false applies the layout params from the card
		// layout. The base class adds the view itself.
		View v=LayoutInflater.from(getContext()).inflate(R.layout.investigate_card, parent, false);
		// ScrollChoseLayout casts this tag back to the row when it notifies its listener.
		v.setTag(data);
		if(map.containsKey(data.getId())){
			((ImageView)v.findViewById(R.id.iv_card)).setImageResource(map.get(data.getId()));
		}else
		ImageLoader.getInstance().displayImage(StringTool.justiceImgPath(data.getImageDefault()), (ImageView)v.findViewById(R.id.iv_card),options);
		return v;
	}

	void getImageFromLocal(){
	}
	
	
	
}
