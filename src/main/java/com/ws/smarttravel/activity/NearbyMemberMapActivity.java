/*
 * Places nearby members on a map as round avatar markers, and opens a chat with a member when that
 * member's marker is tapped. onCreate parses the member list from a JSON string extra. initOverlay
 * then adds a marker for each member whose avatar is already in the image loader's disk or memory
 * cache, stores the member on that marker and centres the map on the markers' bounds at zoom 15.
 * The map view receives the pause, resume and destroy lifecycle calls, and onDestroy recycles each
 * stored marker's icon.
 */
package com.ws.smarttravel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.wiseljz.xiangqu.activity.AppActivity;
import com.ws.smarttravel.entity.NearbyMemberResult;
import com.ws.smarttravel.tools.OperTool;
import com.ws.smarttravel.tools.StringTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示在地图上的"附近的人"
 */
public class NearbyMemberMapActivity extends AppActivity {

	/**
	 * Intent extra key; its value must be a JSON array of NearbyMemberResult.Row objects.
	 */
	public static final String ARG_NEARBY_MEMBERS = "nearby";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private List<NearbyMemberResult.Row> nearbyMemberList;
	/**
	 * Kept so that onDestroy can recycle each marker's icon bitmap.
	 */
	private List<Marker> mMarkers;
	private int wh; // icon的宽高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this list is null, initOverlay adds nothing and leaves the map where it is.
		nearbyMemberList = JSON.parseArray(getIntent().getStringExtra(ARG_NEARBY_MEMBERS),
				NearbyMemberResult.Row.class);
		setContentView(R.layout.activity_nearby_member_map);
		((TextView) findViewById(R.id.tv_top_title)).setText("附近的人");
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		initOverlay();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker.getExtraInfo() != null) {
					// Reads back the row that initOverlay stored under "row"; a marker without one
					// is ignored.
					NearbyMemberResult.Row row = (NearbyMemberResult.Row) marker.getExtraInfo().getSerializable("row");
					if (row != null) {
						Intent intent = new Intent(NearbyMemberMapActivity.this, ChatActivity.class);
						intent.putExtra("userId", row.getId());
						startActivity(intent);
					}
				}
				// Returning true consumes the tap for every marker, whether or not a chat opens.
				return true;
			}
		});
	}

	/**
	 * 初始化自定义点
	 */
	private void initOverlay() {
		if (nearbyMemberList != null) {
			if (mMarkers == null)
				mMarkers = new ArrayList<>();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (NearbyMemberResult.Row item : nearbyMemberList) {
				BitmapDescriptor bd = createIcon(item);
				// A member without a cached avatar gets no marker and adds no point to the bounds.
				if (bd != null) {
					LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
					OverlayOptions option = new MarkerOptions().position(point).icon(bd).zIndex(7);
					Marker marker = (Marker) mBaiduMap.addOverlay(option);
					mMarkers.add(marker);
					Bundle extra = new Bundle();
					extra.putSerializable("row", item);
					marker.setExtraInfo(extra);
					builder.include(point);
				}
			}
			// The map centres on the middle of the bounding box of every marker placed, at a fixed
			// zoom of 15 rather than a zoom that fits them all.
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(builder.build().getCenter(),
					15);
			mBaiduMap.animateMapStatus(update);
		}
	}

	/**
	 * 创建一个图标
	 */
	private BitmapDescriptor createIcon(NearbyMemberResult.Row item) {
		BitmapDescriptor icon = null;
		// Computed once, on the first icon, as 40 dp in pixels, for example 120 px at a density of
		// 3.
		if (wh == 0) {
			wh = OperTool.dip2px(this, 40);
		}
		String path = StringTool.justiceImgPath(item.getPicPath());
		// The cache check limits the synchronous load below to images already stored on the device
		// or in memory.
		if (ImageLoader.getInstance().getDiskCache().get(path) != null
				|| ImageLoader.getInstance().getMemoryCache().get(path) != null) {
			// 缩放图片.
			Bitmap overlayBitmap = ImageLoader.getInstance().loadImageSync(path,
					new ImageSize(wh, wh));
			if (overlayBitmap != null) {
				// Shader渲染
				BitmapShader shader = new BitmapShader(overlayBitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				Matrix m = new Matrix();
				// The scale stretches the decoded image to a wh by wh square; with wh 120, a 60x80
				// image scales by 2 across and 1.5 down.
				float scale = wh * 1f / overlayBitmap.getWidth();
				m.setScale(scale, wh * 1f / overlayBitmap.getHeight());
				shader.setLocalMatrix(m);
				Bitmap target = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(target);
				// 抗锯齿画笔.
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setShader(shader);
				// A circle centred in the square with radius wh/2 clips the avatar to a disc, and
				// the corners of the new ARGB_8888 bitmap stay transparent.
				c.drawCircle(wh / 2, wh / 2, wh / 2, p);
				// The pixels now live in target, so the scaled source can be recycled.
				overlayBitmap.recycle();
				icon = BitmapDescriptorFactory.fromBitmap(target);
			}
		}
		return icon;
	}

	@Override
	protected void onPause() {
		// The map view must receive pause and resume from its activity; this screen forwards them
		// before the superclass call.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mMarkers != null) {
			for (Marker item : mMarkers) {
				// Each stored marker was created with its own icon bitmap in createIcon, so each
				// is freed here.
				item.getIcon().recycle();
			}
		}
		if (mBaiduMap != null)
			mBaiduMap.setMyLocationEnabled(false);
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		super.onDestroy();
	}

}
