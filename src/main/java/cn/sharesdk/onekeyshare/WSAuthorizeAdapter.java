/*
 * An authorization page adapter that hides its title layout as soon as the page is created.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 自定义授权页WebView
 * 
 */
public class WSAuthorizeAdapter extends AuthorizeAdapter {
	
	@Override
	public void onCreate() {
		getTitleLayout().setVisibility(View.GONE);
	}
	
}
