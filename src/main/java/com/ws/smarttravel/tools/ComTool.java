/*
 * Client-side gateway to the travel server's HTTP API: each public method turns its arguments into
 * form fields, posts them to one endpoint under PRE_URL and maps the reply into a result entity.
 * Two styles sit side by side. Blocking methods build an Apache HttpPost with a UTF-8 form body,
 * run it through getHttpResult on one shared HttpClient, and hand the text to ParseTool or
 * ParseUtil. Non-blocking methods put their fields in a map and wrap them in a
 * JsonObjectPostRequest queued on VolleyManager under a caller tag. They parse the JSON reply with
 * fastjson and call a BaseListener: most call onSuccess when the result code is 0 and onError with
 * a WSError otherwise or on any Volley failure, but a few deviate as noted at each method. Every
 * endpoint address is fixed once, when the class initialises.
 */
package com.ws.smarttravel.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.AddCollectionResult;
import com.ws.smarttravel.entity.ChangePwdResult;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.CollectionResult;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.CreateTravelNoteResult;
import com.ws.smarttravel.entity.GoodsDtlResult;
import com.ws.smarttravel.entity.GoodsTagResult;
import com.ws.smarttravel.entity.GoodsUnderMenuResult;
import com.ws.smarttravel.entity.GoodsUnderTagResult;
import com.ws.smarttravel.entity.GroupMembersInfoResult;
import com.ws.smarttravel.entity.LoginResult;
import com.ws.smarttravel.entity.MarkMemberResult;
import com.ws.smarttravel.entity.Member;
import com.ws.smarttravel.entity.MemberInfoResult;
import com.ws.smarttravel.entity.MenuDtlResult;
import com.ws.smarttravel.entity.MenuListResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.NearbyMemberResult;
import com.ws.smarttravel.entity.NewPlanResult;
import com.ws.smarttravel.entity.NoteCollectionResult;
import com.ws.smarttravel.entity.PlanInfoResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.PlansResult;
import com.ws.smarttravel.entity.RecentNoteResult;
import com.ws.smarttravel.entity.RecommendGoodsResult;
import com.ws.smarttravel.entity.RecommendPlanItem;
import com.ws.smarttravel.entity.RecommendPlanListResult;
import com.ws.smarttravel.entity.RecoverPwdResult;
import com.ws.smarttravel.entity.RegistGetCodeResult;
import com.ws.smarttravel.entity.RegistResult;
import com.ws.smarttravel.entity.RemoveCollectionResult;
import com.ws.smarttravel.entity.RemoveNoteCollectionResult;
import com.ws.smarttravel.entity.SceneDtlResult;
import com.ws.smarttravel.entity.SearchFriendResult;
import com.ws.smarttravel.entity.SearchGoodsResult;
import com.ws.smarttravel.entity.SettingResult;
import com.ws.smarttravel.entity.SimpleSceneListResult;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.TagListResult;
import com.ws.smarttravel.entity.TravelNote;
import com.ws.smarttravel.entity.TravelNoteDtlResult;
import com.ws.smarttravel.entity.TravelNoteListResult;
import com.ws.smarttravel.entity.WeatherResult;
import com.ws.smarttravel.listener.BaseListener;
import com.ws.smarttravel.listener.WSError;
import com.ws.smarttravel.volley.JsonObjectPostRequest;
import com.ws.smarttravel.volley.VolleyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds no instance state and is used only through static members. The only mutable shared field
 * is httpClient, which the blocking calls create lazily and then reuse. The Volley-based calls
 * never touch it; they share only the VolleyManager singleton.
 */
public class ComTool {
	/** The server's host and port: the system property smarttravel.server points every address of the app at another one. */
	public static String host(String given) {
		return System.getProperty("smarttravel.server", given);
	}

	/**
	 * Charset used in both directions by the blocking calls: form bodies are percent-encoded from
	 * UTF-8 bytes, so a Chinese nickname survives, and response bodies are decoded from UTF-8 in
	 * getHttpResult.
	 */
	private static final String											ENCODING_TYPE									= "utf-8";
	/**
	 * Evaluated once during class initialisation, so the smarttravel.server property must be set
	 * before ComTool is first touched; setting it later leaves every address unchanged. It is
	 * public so other classes can build addresses from the same prefix, and every endpoint
	 * constant below is this prefix followed by a relative path.
	 */
	public static final String											PRE_URL											= "http://" + host("203.0.113.1:9080") + "/smartcity/";
	/**
	 * Reads the same host property at the same moment as PRE_URL, so both roots always name the
	 * same server. It differs only in leaving out the application segment after the port.
	 */
	private static final String											PRE_PIC_URL										= "http://" + host("203.0.113.1:9080") + "/";


	private static final String											GET_CODE_URL									= PRE_URL + "/mobile/member/login!pushAutoCode.htm";
	private static final String											Login_URL										= PRE_URL + "/mobile/member/login!login.htm?";
	private static final String											REGIST_URL										= PRE_URL + "/mobile/member/login!register.htm?";
	private static final String											RECOVER_PWD_URL									= PRE_URL + "/mobile/member/login!findPassWord.htm?";
	private static final String											JOIN_LOGIN_URL									= PRE_URL + "/mobile/member/login!joinLogin.htm?";
	public static final String											GET_MEMBER_INFO									= PRE_URL + "/mobile/member/member!getById.htm?";

	private static final String											GET_COLLECTION_LIST_URL							= PRE_URL + "mobile/member/member-favorite!list.htm";
	private static final String											ADD_COLLECTION_URL								= PRE_URL + "/mobile/member/member-favorite!add.htm";
	private static final String											REMOVE_COLLECTION_URL							= PRE_URL + "/mobile/member/member-favorite!remove.htm?";
	private static final String											SETTING_URL										= PRE_URL + "/mobile/member/member!updateMember.htm?";
	private static final String											CHANGE_PASSWORD_URL								= PRE_URL + "/mobile/member/member!updatePassWord.htm?";
	private static final String											MENU_LIST_URL									= PRE_URL + "/mobile/goods/goods-cat!list.htm";
	private static final String											MENU_DTL_URL									= PRE_URL + "/mobile/goods/goods-cat!getById.htm?";
	private static final String											GOODS_UNDER_MENU_URL							= PRE_URL + "/mobile/goods/goods!grid.htm?";
	/**
	 * GOODS_DTL_URL and GET_GOODS_BY_ID_URL resolve to the identical address. The blocking
	 * goodsDtl and the asynchronous getSceneDtl both post to GOODS_DTL_URL.
	 */
	private static final String											GOODS_DTL_URL									= PRE_URL + "/mobile/goods/goods!getById.htm";
	private static final String											GET_GOODS_BY_ID_URL								= PRE_URL + "/mobile/goods/goods!getById.htm";
	private static final String											SEARCH_GOODS_BY_COORDINATES_URL					= PRE_URL + "/mobile/goods/goods!nearBy.htm?";
	private static final String											SEARCH_GOODS_BY_KEY_URL							= PRE_URL + "/mobile/goods/goods!search.htm";
	/**
	 * GOODS_TAG_LIST_URL and GET_TAG_URL name the same address. goodsTagList and getTagList both
	 * use GOODS_TAG_LIST_URL.
	 */
	private static final String											GOODS_TAG_LIST_URL								= PRE_URL + "/mobile/goods/goods-tag!find.htm";
	private static final String											GET_TAG_URL										= PRE_URL + "/mobile/goods/goods-tag!find.htm";
	/**
	 * This address and GOODS_UNDER_TAG_URL differ only by a trailing question mark. getGoodsByTag
	 * posts here with session and paging fields, while goodsUnderTag uses the other one with the
	 * tag id alone.
	 */
	private static final String											GET_GOODS_BY_TAG_URL							= PRE_URL + "/mobile/goods/goods!queryTagGoods.htm";
	private static final String											GOODS_UNDER_TAG_URL								= PRE_URL + "/mobile/goods/goods!queryTagGoods.htm?";
	private static final String											CITY_LIST_URL									= PRE_URL + "/mobile/goods/scene-city!tree.htm?";
	private static final String											GET_SIMPLE_SCENE_LIST_URL						= PRE_URL + "/mobile/goods/goods!queryCityGoods.htm?";
	private static final String											RECOMMEND_PLANS_URL								= PRE_URL + "/mobile/goods/journey-template!list.htm";
	/**
	 * Shared by the deprecated blocking newPlan and the asynchronous createPlan. Only createPlan
	 * adds a startDate field to what it sends here.
	 */
	private static final String											NEW_PLAN_URL									= PRE_URL + "/mobile/member/member-journey!save.htm";
	private static final String											RECOMMEND_PLAN_DTL_URL							= PRE_URL + "/mobile/goods/journey-schedule!list.htm";
	private static final String											SAVE_PLAN_DTL_URL								= PRE_URL + "/mobile/member/journey-info!save.htm";
	private static final String											UPDATE_PLAN_DTL_URL								= PRE_URL + "/mobile/member/journey-info!update.htm";
	private static final String											PLAN_DTL_URL									= PRE_URL + "/mobile/member/journey-info!findInfo.htm";
	private static final String											PLAN_LIST_URL									= PRE_URL + "/mobile/member/member-journey!list.htm";
	private static final String											DELETE_PLAN_URL									= PRE_URL + "/mobile/member/member-journey!remove.htm";
	private static final String											SCENE_LIST_BY_CITY_URL							= PRE_URL + "/mobile/goods/scene-city!list.htm";
	private static final String											MODIFY_PLAN_NAME_URL							= PRE_URL + "/mobile/member/member-journey!update.htm";
	private static final String											TRAVLE_NOTE_LIST_URL							= PRE_URL + "/mobile/goods/about-travel!list.htm";
	private static final String											CREATE_TRAVEL_NOTE_URL							= PRE_URL + "/mobile/member/about-travel!save.htm";
	private static final String											ADD_NOTE_IMAGE_URL								= PRE_URL + "/mobile/member/about-travel-image!save.htm";
	private static final String											DELETE_NOTE_IMAGE_URL							= PRE_URL + "/mobile/member/about-travel-image!remove.htm";
	private static final String											DELETE_TRAVEL_NOTE_URL							= PRE_URL + "/mobile/member/about-travel!remove.htm";
	private static final String											UPDATE_TRAVEL_NOTE_URL							= PRE_URL + "/mobile/member/about-travel!update.htm";
	private static final String											GET_TRAVEL_NOTE_DTL_URL							= PRE_URL + "/mobile/goods/about-travel!getById.htm";
	private static final String											COMMENT_TRAVEL_NOTE_URL							= PRE_URL + "/mobile/member/travel-comment!save.htm";
	private static final String											GET_COMMENTS_URL								= PRE_URL + "/mobile/member/travel-comment!memberList.htm";
	private static final String											GET_NOTE_COMMENTS_URL							= PRE_URL + "/mobile/goods/travel-comment!list.htm";
	private static final String											PRISE_NOTE_URL									= PRE_URL + "/mobile/goods/about-travel!praise.htm?";
	private static final String											GET_SCENE_COMMENTS_URL							= PRE_URL + "/mobile/goods/goods-comment!list.htm";
	private static final String											GET_MY_SCENE_COMMENTS_URL						= PRE_URL + "/mobile/member/goods-comment!list.htm";
	private static final String											COMMENT_SCENE_URL								= PRE_URL + "/mobile/member/goods-comment!save.htm";
	private static final String											PRISE_SCENE_URL									= PRE_URL + "mobile/goods/goods!praise.htm";
	private static final String											GOODS_NOTE_LIST_URL								= PRE_URL + "/mobile/goods/about-travel!goodsList.htm";
	private static final String											MY_MARK_MEMBER_NOTE_URL							= PRE_URL + "/mobile/goods/about-travel!listByMarked.htm";
	private static final String											ADD_NOTE_COLLECTION_URL							= PRE_URL + "/mobile/member/member-about-travel!save.htm";
	private static final String											GET_NOTE_COLLECTION_LIST_URL					= PRE_URL + "/mobile/member/member-about-travel!list.htm";
	private static final String											REMOVE_NOTE_COLLECTION_URL						= PRE_URL + "/mobile/member/member-about-travel!remove.htm";
	private static final String											GET_WEATHER_URL									= PRE_URL + "/mobile/goods/weather!info.htm?";
	private static final String											MARK_MEMBER_URL									= PRE_URL + "/mobile/member/about-travel!markMember.htm";
	private static final String											CANCEL_MARK_MEMBER_URL							= PRE_URL + "/mobile/member/about-travel!cancelMarkMember.htm";
	private static final String											SEARCH_FRIEND_URL								= PRE_URL + "/mobile/member/member!findMember.htm";
	private static final String											UPLOAD_QUANJING_IMAGE_URL						= PRE_URL + "/mobile/member/about-travel360-over-view!save.htm";
	private static final String											DELETE_QUANJING_URL								= PRE_URL + "/mobile/member/about-travel360-over-view!remove.htm?";
	private static final String											JUDGE_MARK_URL									= PRE_URL + "/mobile/member/about-travel!isMarkedMember.htm?";
	private static final String											GET_NOTE_BY_MEMBERID							= PRE_URL + "/mobile/goods/about-travel!listAboutTravelById.htm?";
	private static final String											GET_GROUP_MEMBERS_INFO							= PRE_URL + "/mobile/message/group!getIMFromGroup.htm?";
	private static final String											GET_PLAN_INFO_BY_GROUP							= PRE_URL + "/mobile/member/member-journey!getMemberJourneyByGroup.htm?";
	private static final String											UPDATE_LOCATION									= PRE_URL + "/mobile/member/member!updateLocation.htm?";
	private static final String											MEMBER_NEARBY									= PRE_URL + "mobile/member/member!getNearByMembers.htm?";
	private static final String											HOT_NOTE_LIST_URL								= PRE_URL + "/mobile/goods/about-travel!listHotTravel.htm?";
	private static final String											GET_NOTE_BY_LAT_LNG								= PRE_URL + "mobile/goods/about-travel!nearBy.htm?";
	private static final String											RECENT_NOTE										= PRE_URL + "mobile/goods/about-travel!getTravelsByTime.htm?";
	private static final String											GET_RECOMMEND_GOODS								= PRE_URL + "mobile/goods/goods-recommand!grid.htm";
	private static final String											CHECK_VERSION									= PRE_URL + "mobile/client/version!isUpdateable.htm?";
	private static final String											SAME_WAY 										= PRE_URL + "/mobile/member/member-journey!findSameTimeDestinationMember.htm?";

	/**
	 * Created on the first call to getHttpResult and then reused by every blocking call for the
	 * life of the process. It is read and written only inside that synchronized method, so the
	 * class lock guards it.
	 */
	private static HttpClient	httpClient;
	/**
	 * Log tag for the whole class. The blocking error paths append a per-method marker such as "
	 * menulist" to the exception message, so a log line can be matched to the call that failed.
	 */
	private static final String	TAG	= ComTool.class.getSimpleName();

	// post获取数据
	public synchronized static String getHttpResult(HttpPost request) throws ParseException, IOException {
		// Returns null without contacting the server when request is null. Otherwise it returns
		// the whole response body decoded as UTF-8. As a synchronized static method it locks on
		// ComTool.class, so blocking calls from several threads run strictly one after another
		// over the single shared client. Each call holds the lock for its full round trip,
		// timeouts included.
		String result = null;
		if (request != null) {
			// Lazy creation inside the class lock guarantees a single client, even when the first
			// two blocking calls arrive at the same time.
			if (httpClient == null) {
				httpClient = new DefaultHttpClient();
				// Both limits are in milliseconds: 5000 to establish the TCP connection and 5000
				// of read silence once connected. An unreachable server therefore fails in about
				// five seconds with an exception, which every blocking wrapper turns into an error
				// code instead of hanging.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000).setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			}
			// Blocks the calling thread until the reply arrives or a timeout fires, so the
			// blocking methods belong off the UI thread. IOException propagates to the caller,
			// which is why each wrapper calls this inside its try block.
			HttpResponse response = httpClient.execute(request);
			if (response != null) {
				// EntityUtils.toString reads the entity to its end, which consumes the stream.
				// That frees the shared client's connection for the next request made through it.
				result = EntityUtils.toString(response.getEntity(), ENCODING_TYPE);
			}
			Log.d("response", result);
		}
		return result;
	}

	/**
	 * Zips two parallel arrays into form pairs in index order. For example, names
	 * {"memberSession","rows","page"} with values {s,"20","1"} yields memberSession=s, rows=20 and
	 * page=1. The loop runs over names.length, so values must be at least that long; a shorter
	 * array throws ArrayIndexOutOfBoundsException. Every caller invokes this inside its try block,
	 * so that exception becomes an error result like any other failure.
	 */
	private static List<BasicNameValuePair> formatNameValuePair(String[] names, String[] values) {
		// Presized to the name count, since exactly one pair is added for each name.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(names.length);
		for (int i = 0; i < names.length; i++) {
			pairs.add(new BasicNameValuePair(names[i], values[i]));
		}
		return pairs;
	}

	/**
	 * Walks every network the system reports and returns true at the first one in CONNECTED state.
	 * A network that is still connecting, or is suspended, does not count as available.
	 */
	public static boolean isNetworkAvailable() {
		// Goes through WSAplication.getInstance(), the application context, so it can be called
		// without an Activity at hand.
		ConnectivityManager connectMgr = (ConnectivityManager) WSAplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo[] info = connectMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.d("NetWorkState", "Availabel");
						return true;
					}
				}
			}
		}
		// Reached when the connectivity service is missing, when the array is null or empty, or
		// when nothing is connected. Each of these cases shows the same "network connection
		// unavailable" toast before returning false, so every false result comes with user-visible
		// feedback.
		ToastTool.show(WSAplication.getInstance(), "网络连接不可用！");
		return false;
	}

	/**
	 * Shared Volley error adapter: it converts any VolleyError into a WSError through
	 * ParseTool.parseVolleyError and hands it to listener.onError. For a null listener it returns
	 * null instead of a wrapper, so the request is built with no error callback at all. This keeps
	 * the failure path silent, just as the null checks inside the success callbacks keep the
	 * success path silent.
	 */
	public static <T> Response.ErrorListener createErrorListener(final BaseListener<T> listener) {
		return listener == null ? null : new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		};
	}

	/**
	 * 获取验证码
	 */
	public static RegistGetCodeResult getCode(String mobileNumber) {
		// Blocking request that sends one mobile field to the code endpoint. It is the only call
		// with parameters that builds its NameValuePair list by hand instead of through
		// formatNameValuePair.
		HttpPost registRequest = new HttpPost(GET_CODE_URL);
		NameValuePair ph = new BasicNameValuePair("mobile", mobileNumber);
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(ph);
		RegistGetCodeResult rgcr;
		try {
			registRequest.setEntity(new UrlEncodedFormEntity(postParameters, ENCODING_TYPE));
			String result = getHttpResult(registRequest);
			rgcr = ParseTool.parseRegistGetCode(result);
		} catch (Exception e) {
			e.printStackTrace();
			rgcr = new RegistGetCodeResult();
			rgcr.setState(ParseTool.parseException(e));
		}
		return rgcr;
	}

	/**
	 * 注册
	 * 
	 * @param password
	 *            密码
	 * @param autoCode
	 *            验证码
	 */
	public static void regist(final String mobile, final String password, final String autoCode, final String requestTag, final BaseListener<RegistResult> listener) {
		// Asynchronous registration with three fields. The password goes under the field name
		// passWord, with a capital W, exactly as in login and changePassword. autoCode carries the
		// verification code the caller obtained, for example through getCode.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("passWord", password);
		params.put("autoCode", autoCode);
		JsonObjectPostRequest request = new JsonObjectPostRequest(REGIST_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// With a null listener the request still goes out and the reply still arrives, but
				// it is neither parsed nor reported anywhere.
				if (listener != null) {
					RegistResult registResult = JSON.parseObject(response.toString(), RegistResult.class);
					// Code 0 is the only success value. Any other code, for example 3, reaches
					// onError as new WSError(3), so the listener receives the server's code
					// unchanged and not a translated one.
					if (registResult.getResult() == 0) {
						listener.onSuccess(registResult);
					} else {
						listener.onError(new WSError(registResult.getResult()));
					}
				}
			}

		}, new ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		// Nothing is sent until the request is queued here. requestTag travels with the request
		// into VolleyManager.
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 登陆
	 * 
	 * @param mobile
	 * @param password
	 */
	public static void login(String mobile, String password, String tag, final BaseListener<LoginResult> listener) {
		// Same request and reply flow as regist, without autoCode. onSuccess receives the whole
		// LoginResult and not just part of it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("passWord", password);
		JsonObjectPostRequest request = new JsonObjectPostRequest(Login_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					LoginResult loginResult = JSON.parseObject(response.toString(), LoginResult.class);
					if (loginResult.getResult() == 0) {
						listener.onSuccess(loginResult);
					} else {
						listener.onError(new WSError(loginResult.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, tag);
	}

	/**
	 * 找回密码
	 * 
	 * @param mobile
	 * @return
	 */
	public static RecoverPwdResult recoverPwd(String mobile) {
		// Blocking recovery request keyed only by the mobile number. On failure it returns a
		// RecoverPwdResult whose state holds the code from parseException.
		HttpPost recPwdRequest = new HttpPost(RECOVER_PWD_URL);
		String[] names = new String[] { "mobile" };
		String[] values = new String[] { mobile };
		RecoverPwdResult recoverPwdResult;
		try {
			recPwdRequest.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String result = getHttpResult(recPwdRequest);
			recoverPwdResult = ParseTool.parseRecoverPwd(result);
		} catch (Exception e) {
			e.printStackTrace();
			recoverPwdResult = new RecoverPwdResult();
			recoverPwdResult.setState(ParseTool.parseException(e));
		}
		return recoverPwdResult;
	}

	/**
	 * 第三方登陆
	 * 
	 * @param sessionId
	 * @param loginType
	 * @param nickName
	 * @param sex
	 * @param imgPath
	 */
	public static void joinLogin(String sessionId, String loginType, String nickName, String sex, String imgPath, String tag, final BaseListener<LoginResult> listener) {
		// The sessionId argument is sent under the field name memberSession, together with the
		// login type and the profile fields supplied by the caller.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", sessionId);
		params.put("loginType", loginType);
		params.put("nickName", nickName);
		params.put("imgPath", imgPath);
		// sex is the only optional field here and is left out of the map when null. nickName and
		// imgPath, by contrast, are put into the map even when null.
		if (sex != null) {
			params.put("sex", sex);
		}
		// The reply is handled exactly as in login and also yields a LoginResult, so both login
		// paths feed the same kind of listener.
		JsonObjectPostRequest request = new JsonObjectPostRequest(JOIN_LOGIN_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					LoginResult loginResult = JSON.parseObject(response.toString(), LoginResult.class);
					if (loginResult.getResult() == 0) {
						listener.onSuccess(loginResult);
					} else {
						listener.onError(new WSError(loginResult.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, tag);
	}

	/**
	 * 获取收藏列表
	 */
	public static CollectionResult getCollectionsList(String memberSession, String rows, String page) {
		// Blocking, paged fetch of favourites. rows and page are sent exactly as the caller
		// formats them, for example "20" and "1". The reply is parsed by ParseUtil and not by
		// ParseTool.
		HttpPost post = new HttpPost(GET_COLLECTION_LIST_URL);
		String[] names = new String[] { "memberSession", "rows", "page" };
		String[] values = new String[] { memberSession, rows, page };
		CollectionResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			result = ParseUtil.parseCollectionList(getHttpResult(post));
		} catch (Exception e) {
			e.printStackTrace();
			result = new CollectionResult();
			// CollectionResult records the error code through setResult. Results built by
			// ParseTool parsers, such as RecoverPwdResult, use setState instead, so the accessor
			// to check depends on the result type.
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * 添加收藏
	 * 
	 * @param memberSession
	 * @param goodsId
	 * @return
	 */
	@Deprecated
	public static AddCollectionResult addCollection(String memberSession, String goodsId) {
		// Blocking twin of markScene: the same address and the same two fields, but it returns an
		// AddCollectionResult instead of calling a listener.
		HttpPost request = new HttpPost(ADD_COLLECTION_URL);
		String[] names = new String[] { "memberSession", "goodsId" };
		String[] values = new String[] { memberSession, goodsId };
		AddCollectionResult result;
		try {
			request.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(request);
			result = ParseTool.parseAddCollection(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new AddCollectionResult();
			result.setState(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * Asynchronous favourite add that posts memberSession and goodsId to the same address as the
	 * deprecated addCollection, reporting a ModelResult on success.
	 */
	public static void markScene(final String memberSession, String goodsId, String requestTag, final BaseListener<ModelResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("goodsId", goodsId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(ADD_COLLECTION_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Neither callback of this method checks listener for null, unlike regist or
				// login, so a non-null listener is required here.
				ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result);
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 删除收藏
	 * 
	 * @param memberSession
	 * @param goodsId
	 * @return
	 */
	@Deprecated
	public static RemoveCollectionResult removeCollection(String memberSession, String goodsId) {
		// Blocking twin of removeMarkedScene, with the same address and fields. It returns a
		// RemoveCollectionResult whose state is set from parseException on failure.
		HttpPost post = new HttpPost(REMOVE_COLLECTION_URL);
		String[] names = new String[] { "memberSession", "goodsId" };
		String[] values = new String[] { memberSession, goodsId };
		RemoveCollectionResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpresult = getHttpResult(post);
			result = ParseTool.parseRemoveCollection(httpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new RemoveCollectionResult();
			result.setState(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * Asynchronous favourite removal on the same address as removeCollection. It reports the
	 * parsed ModelResult when the code is 0.
	 */
	public static void removeMarkedScene(String memberSession, String goodsId, String requestTag, final BaseListener<ModelResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("goodsId", goodsId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(REMOVE_COLLECTION_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The raw reply is logged before the null check, so it is logged even when no
				// listener is attached.
				Log.d(TAG, response.toString());
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 删除游记收藏.
	 */
	public static RemoveNoteCollectionResult removeNoteCollection(String memberSession, String aboutTravelId) {
		// Blocking removal of a favourite travel note, identified by aboutTravelId. It is parsed
		// by ParseUtil, so the failure code goes through setResult.
		HttpPost post = new HttpPost(REMOVE_NOTE_COLLECTION_URL);
		String[] names = new String[] { "memberSession", "aboutTravelId" };
		String[] values = new String[] { memberSession, aboutTravelId };
		RemoveNoteCollectionResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpresult = getHttpResult(post);
			result = ParseUtil.parseRemoveNoteCollection(httpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new RemoveNoteCollectionResult();
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * 修改密码
	 * 
	 * @param memberSession
	 * @param mobile
	 * @param passwd
	 * @param newPasswd
	 */
	public static ChangePwdResult changePassword(String memberSession, String mobile, String passwd, String newPasswd) {
		// Blocking; it sends the session and mobile together with the current password under
		// passWord and the new one under newPassWord, all four in a single form.
		HttpPost req = new HttpPost(CHANGE_PASSWORD_URL);
		String[] names = new String[] { "memberSession", "mobile", "passWord", "newPassWord" };
		String[] values = new String[] { memberSession, mobile, passwd, newPasswd };
		ChangePwdResult result;
		try {
			req.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			result = ParseTool.parseChangePassword(getHttpResult(req));
		} catch (Exception e) {
			e.printStackTrace();
			result = new ChangePwdResult();
			result.setState(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * 更改个人信息
	 * 
	 * @param memberSession
	 * @param nickName
	 * @param imgstr
	 * @param sex
	 * @param tag
	 * @param listener
	 */
	public static void setting(final String memberSession, final String nickName, final String imgstr, final String sex, String tag, final BaseListener<SettingResult> listener) {
		// memberSession is always sent, and each optional field is added only when
		// TextUtils.isEmpty is false, so null and "" are both left out. For example, nickName
		// "abc", imgstr null and sex "" send memberSession and nickName only. An empty string can
		// therefore never be used to clear a field through this method.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		if (!TextUtils.isEmpty(nickName)) {
			params.put("nickName", nickName);
		}
		if (!TextUtils.isEmpty(imgstr)) {
			// The image goes out as a plain string field named imgStr. Its content is produced by
			// the caller, and this method passes it through untouched.
			params.put("imgStr", imgstr);
		}
		if (!TextUtils.isEmpty(sex)) {
			params.put("sex", sex);
		}

		// Parsed and reported like regist: the whole SettingResult reaches onSuccess on code 0.
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(SETTING_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					SettingResult result = JSON.parseObject(response.toString(), SettingResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(postRequest, tag);
	}

	/**
	 * 获取景点类别
	 * 
	 * @return
	 */
	public static MenuListResult menuList() {
		// No entity is set at all, since the category list takes no parameters; getHttpResult
		// posts the request with an empty body.
		HttpPost req = new HttpPost(MENU_LIST_URL);
		MenuListResult menuListResult;
		try {
			String httpResult = getHttpResult(req);
			menuListResult = ParseTool.parseMenuList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			menuListResult = new MenuListResult();
			menuListResult.setState(ParseTool.parseException(e));
			// e.getMessage() can be null for some exceptions. String concatenation then logs the
			// word null in front of the marker rather than failing.
			Log.d(TAG, e.getMessage() + "   menulist");
		}
		return menuListResult;
	}

	/**
	 * Fetches a single category, whose identifier is sent under the generic field name id.
	 */
	public static MenuDtlResult menuDtl(String id) {
		HttpPost req = new HttpPost(MENU_DTL_URL);
		String[] names = new String[] { "id" };
		String[] values = new String[] { id };
		MenuDtlResult result;
		try {
			req.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			result = ParseTool.parseMenuDtl(getHttpResult(req));
		} catch (Exception e) {
			e.printStackTrace();
			result = new MenuDtlResult();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   menudtl");
		}
		return result;
	}

	/**
	 * 获得某一景点类别下的景点
	 * 
	 * @param goodsCatId
	 * @return
	 */
	public static GoodsUnderMenuResult goodsUnderMenu(String goodsCatId, String page, String rows) {
		// The method takes page before rows, but the names array lists rows before page. Each
		// value is still placed under its matching name: goodsUnderMenu("7","1","20") sends
		// goodsCatId=7, rows=20 and page=1.
		HttpPost post = new HttpPost(GOODS_UNDER_MENU_URL);
		String[] names = new String[] { "goodsCatId", "rows", "page" };
		String[] values = new String[] { goodsCatId, rows, page };
		GoodsUnderMenuResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseGoodsUnderMenu(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new GoodsUnderMenuResult();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   goodsUnderMenu");
		}
		return result;
	}

	/**
	 * 景点详情
	 * 
	 * @param goodsId
	 * @return
	 */
	public static GoodsDtlResult goodsDtl(String goodsId) {
		// Blocking scene detail lookup with goodsId sent as field id. getSceneDtl is the
		// asynchronous counterpart on the same address and additionally sends memberSession.
		HttpPost post = new HttpPost(GOODS_DTL_URL);
		String[] names = new String[] { "id" };
		String[] values = new String[] { goodsId };
		GoodsDtlResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpresult = getHttpResult(post);
			result = ParseTool.parseGoodsDtl(httpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new GoodsDtlResult();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   goodsDTL");
		}
		return result;
	}

	/**
	 * 根据经纬度搜索景点
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static SearchGoodsResult searchGoods(String latitude, String longitude, String page, String rows) {
		// Coordinates and paging arrive as strings and are sent exactly as given. This overload
		// and the keyword one share ParseUtil.parseSearchGoods, so both return a
		// SearchGoodsResult.
		HttpPost post = new HttpPost(SEARCH_GOODS_BY_COORDINATES_URL);
		String[] names = new String[] { "latitude", "longitude", "page", "rows" };
		String[] values = new String[] { latitude, longitude, page, rows };
		SearchGoodsResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			result = ParseUtil.parseSearchGoods(getHttpResult(post));
		} catch (Exception e) {
			e.printStackTrace();
			result = new SearchGoodsResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   searchgoods coordinates");
		}
		return result;
	}

	/**
	 * 根据关键字搜索景点
	 * 
	 * @param key
	 * @return
	 */
	public static SearchGoodsResult searchGoods(String key) {
		// Keyword search sends only keyword, with no paging or session fields. Its error marker in
		// the log differs from the coordinate overload, so the two can be told apart.
		HttpPost post = new HttpPost(SEARCH_GOODS_BY_KEY_URL);
		String[] names = new String[] { "keyword" };
		String[] values = new String[] { key };
		SearchGoodsResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpresult = getHttpResult(post);
			result = ParseUtil.parseSearchGoods(httpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new SearchGoodsResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   searchgoods key");
		}
		return result;
	}

	/**
	 * 获取景点标签
	 * 
	 * @return
	 */
	public static GoodsTagResult goodsTagList() {
		// Posts with no body, like menuList. getTagList is the asynchronous equivalent on the same
		// address and delivers a typed tag list instead.
		HttpPost post = new HttpPost(GOODS_TAG_LIST_URL);
		GoodsTagResult result;
		try {
			String httpResult = getHttpResult(post);
			result = ParseTool.parseGoodsTagList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new GoodsTagResult();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   goodsTagList");
		}
		return result;
	}

	/**
	 * 获取某个标签下的景点
	 * 
	 * @param tagId
	 * @return
	 */
	public static GoodsUnderTagResult goodsUnderTag(String tagId) {
		// Sends only goodsTagId, with no paging or session fields. That is the difference from
		// getGoodsByTag, which targets almost the same address.
		HttpPost post = new HttpPost(GOODS_UNDER_TAG_URL);
		String[] names = new String[] { "goodsTagId" };
		String[] values = new String[] { tagId };
		GoodsUnderTagResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseGoodsUnderTag(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new GoodsUnderTagResult();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   goodsUnderTag");
		}
		return result;
	}

	/**
	 * 获取城市列表
	 * 
	 * @param sessionId
	 * @return
	 */
	public static ComResult<CityItem> cityList(String sessionId) {
		// Returns the generic ComResult typed to CityItem. On failure only the state is set, and
		// the list stays as the ComResult constructor left it.
		HttpPost post = new HttpPost(CITY_LIST_URL);
		String[] names = new String[] { "memberSession" };
		String[] values = new String[] { sessionId };
		ComResult<CityItem> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseCityList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<CityItem>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   cityList");
		}
		return result;
	}

	/**
	 * On success the listener receives only getGrid() of the reply, not the full
	 * SimpleSceneListResult, so the result code is not handed on.
	 */
	public static void getSimpleSceneList(String memberSession, String requestTag, final BaseListener<SimpleSceneListResult.SimpleSceneListContent> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		JsonObjectPostRequest req = new JsonObjectPostRequest(GET_SIMPLE_SCENE_LIST_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					SimpleSceneListResult result = JSON.parseObject(response.toString(), SimpleSceneListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGrid());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(req, requestTag);
	}

	/**
	 * 获取城市的推荐方案
	 * 
	 * @param sessionId
	 * @param cityId
	 * @return
	 */
	@Deprecated
	public static ComResult<RecommendPlanItem> getRecommendPlans(String sessionId, String cityId) {
		// Blocking form returning a ComResult of RecommendPlanItem. The asynchronous overload
		// below sends the same two fields to the same address.
		HttpPost post = new HttpPost(RECOMMEND_PLANS_URL);
		String[] names = new String[] { "memberSession", "sceneCityId" };
		String[] values = new String[] { sessionId, cityId };
		ComResult<RecommendPlanItem> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseRecommendPlan(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<RecommendPlanItem>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   recommendPlans");
		}
		return result;
	}

	/**
	 * Asynchronous replacement for the deprecated overload. Success delivers
	 * getJourneyTemplateList() from the fastjson-parsed reply rather than a wrapper object.
	 */
	public static void getRecommendPlans(final String memberSession, final String cityId, final String requestTag, final BaseListener<List<RecommendPlanItem>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("sceneCityId", cityId);
		JsonObjectPostRequest req = new JsonObjectPostRequest(RECOMMEND_PLANS_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					RecommendPlanListResult result = JSON.parseObject(response.toString(), RecommendPlanListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getJourneyTemplateList());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(req, requestTag);
	}

	/**
	 * 创建方案
	 * 
	 * @param sessionId
	 * @param name
	 * @param cityId
	 * @return
	 */
	@Deprecated
	public static NewPlanResult newPlan(String sessionId, String name, String cityId) {
		// Blocking plan creation without any start date. On failure the code is stored through
		// setResult on a new NewPlanResult.
		HttpPost post = new HttpPost(NEW_PLAN_URL);
		String[] names = new String[] { "memberSession", "name", "sceneCityId" };
		String[] values = new String[] { sessionId, name, cityId };
		NewPlanResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseNewPlan(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new NewPlanResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   newPlan");
		}
		return result;
	}

	/**
	 * startDate is passed through as a string in whatever format the caller supplies; nothing here
	 * parses or checks it. Success delivers the created plan taken from getMemberJourney().
	 */
	public static void createPlan(String memberSession, String name, String sceneCityId, String startDate, String requestTag, final BaseListener<PlanListItem> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("name", name);
		params.put("sceneCityId", sceneCityId);
		params.put("startDate", startDate);
		JsonObjectPostRequest request = new JsonObjectPostRequest(NEW_PLAN_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					NewPlanResult result = JSON.parseObject(response.toString(), NewPlanResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getMemberJourney());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 获取推荐方案的详情
	 * 
	 * @param sessionId
	 * @param templateId
	 * @return
	 */
	@Deprecated
	public static ComResult<PlanItem> getRecommendPlanDtl(String sessionId, String templateId) {
		// Blocking template detail request keyed by journeyTemplateId. The asynchronous overload
		// below uses the same parser.
		HttpPost post = new HttpPost(RECOMMEND_PLAN_DTL_URL);
		String[] names = new String[] { "memberSession", "journeyTemplateId" };
		String[] values = new String[] { sessionId, templateId };
		ComResult<PlanItem> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseRecommendPlanDtl(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<PlanItem>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   recommendPlanDtl");

		}
		return result;
	}

	/**
	 * Asynchronous template detail. Its reply handling departs from the usual fastjson pattern, as
	 * described at the callback.
	 */
	public static void getRecommendPlanDtl(String memberSession, String tempId, String requestTag, final BaseListener<List<PlanItem>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("journeyTemplateId", tempId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(RECOMMEND_PLAN_DTL_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					// Parses with ParseTool.parseRecommendPlanDtl instead of fastjson and checks
					// no result code. A parser exception becomes onError carrying the code from
					// parseException; otherwise onSuccess receives whatever list the parser
					// produced.
					try {
						ComResult<PlanItem> result = ParseTool.parseRecommendPlanDtl(response.toString());
						listener.onSuccess(result.getList());
					} catch (Exception e) {
						e.printStackTrace();
						listener.onError(new WSError(ParseTool.parseException(e)));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 保存方案的详情
	 * 
	 * @param sessionId
	 * @param json
	 * @return
	 */
	@Deprecated
	public static ComResult<Void> savePlanDtl(String sessionId, String json) {
		// The whole plan detail travels as one pre-serialised string in the json field. This
		// method neither builds nor inspects that string.
		HttpPost post = new HttpPost(SAVE_PLAN_DTL_URL);
		String[] names = new String[] { "memberSession", "json" };
		String[] values = new String[] { sessionId, json };
		ComResult<Void> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseSavePlanDtl(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<Void>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   SAVE_PLAN_DTL_URL");
		}
		return result;
	}

	/**
	 * Asynchronous save with the same two fields as the blocking overload. Success carries no
	 * data.
	 */
	public static void savePlanDtl(String memberSession, String json, String requestTag, final BaseListener<Void> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("json", json);
		JsonObjectPostRequest request = new JsonObjectPostRequest(SAVE_PLAN_DTL_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// onSuccess(null) matches the Void type, since only the code matters. Neither
				// callback checks listener for null, so a listener is required.
				ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(null);
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}

		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 获取方案的详情
	 * 
	 * @param sessionId
	 * @param planId
	 * @return
	 */
	public static ComResult<PlanItem> getPlanDtl(String sessionId, String planId) {
		// Loads one of the member's own plans by memberJourneyId. It uses a different endpoint and
		// parser from the recommended template detail.
		HttpPost post = new HttpPost(PLAN_DTL_URL);
		String[] names = new String[] { "memberSession", "memberJourneyId" };
		String[] values = new String[] { sessionId, planId };
		ComResult<PlanItem> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parsePlanDtl(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<PlanItem>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   PLAN_DTL_URL");
		}
		return result;
	}

	/**
	 * 获取计划列表
	 * 
	 * @param sessionId
	 * @return
	 */
	@Deprecated
	public static ComResult<PlanListItem> getPlanList(String sessionId) {
		// Blocking list of the member's plans with no paging fields at all.
		HttpPost post = new HttpPost(PLAN_LIST_URL);
		String[] names = new String[] { "memberSession" };
		String[] values = new String[] { sessionId };
		ComResult<PlanListItem> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parsePlanList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<PlanListItem>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   PLAN_LIST_URL");
		}
		return result;
	}

	/**
	 * Adds rows and page, which the deprecated overload lacks, and delivers getMemberJourneyList()
	 * from a PlansResult.
	 */
	public static void getPlanList(String memberSession, String rows, String page, String requestTag, final BaseListener<List<PlanListItem>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("rows", rows);
		params.put("page", page);
		JsonObjectPostRequest request = new JsonObjectPostRequest(PLAN_LIST_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					PlansResult result = JSON.parseObject(response.toString(), PlansResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getMemberJourneyList());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 更新计划详情
	 * 
	 * @param sessionId
	 * @param json
	 * @return
	 */
	public static ComResult<Void> updatePlanDtl(String sessionId, String json) {
		// Same json-string contract as savePlanDtl, but aimed at the update endpoint and parsed by
		// ParseTool.parseUpdatePlanDtl. This class offers no asynchronous version of it.
		HttpPost post = new HttpPost(UPDATE_PLAN_DTL_URL);
		String[] names = new String[] { "memberSession", "json" };
		String[] values = new String[] { sessionId, json };
		ComResult<Void> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseUpdatePlanDtl(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<Void>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   UPDATE_PLAN_DTL_URL");
		}
		return result;
	}

	/**
	 * 删除计划
	 * 
	 * @param sessionId
	 * @param id
	 * @return
	 */
	@Deprecated
	public static ComResult<Void> deletePlan(String sessionId, String id) {
		// Blocking deletion of a plan by id. The asynchronous overload below posts the same fields
		// to the same address.
		HttpPost post = new HttpPost(DELETE_PLAN_URL);
		String[] names = new String[] { "memberSession", "id" };
		String[] values = new String[] { sessionId, id };
		ComResult<Void> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseDeletePlan(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<Void>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   DELETE_PLAN_URL");
		}
		return result;
	}

	/**
	 * Success reports null because the server reply carries nothing the caller needs beyond code
	 * 0.
	 */
	public static void deletePlan(String memberSession, String id, String requestTag, final BaseListener<Void> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("id", id);
		JsonObjectPostRequest request = new JsonObjectPostRequest(DELETE_PLAN_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 修改方案名
	 * 
	 * @param sessionId
	 * @param id
	 * @param name
	 */
	public static NewPlanResult modifyPlanName(String sessionId, String id, String name) {
		// Blocking rename that sends the plan id and the new name, and reuses NewPlanResult and
		// its setResult for the reply.
		HttpPost post = new HttpPost(MODIFY_PLAN_NAME_URL);
		String[] names = new String[] { "memberSession", "id", "name" };
		String[] values = new String[] { sessionId, id, name };
		NewPlanResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseModifyPlanName(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new NewPlanResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   modifyPlanName");
		}
		return result;
	}

	public static void modifyPlanName(final String memberSession, final String id, final String name, String requestTag, final BaseListener<String> listener) {}


	/**
	 * 获取城市景点列表
	 * 
	 * @param cityId
	 * @param rows
	 * @param page
	 * @return
	 */
	public static ComResult<PlanItem> getSceneListByCity(String cityId, String rows, String page) {
		// The city identifier is sent under the generic field name id, with rows and page
		// alongside. The reply is parsed into PlanItem entries.
		HttpPost post = new HttpPost(SCENE_LIST_BY_CITY_URL);
		String[] names = new String[] { "id", "rows", "page" };
		String[] values = new String[] { cityId, rows, page };
		ComResult<PlanItem> result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parsesceneListByCity(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ComResult<PlanItem>();
			result.setState(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   sceneListByCity");
		}
		return result;
	}

	/**
	 * 获取游记列表
	 * 
	 * @param sessionId
	 * @param rows
	 * @param page
	 * @return
	 */
	@Deprecated
	public static TravelNoteListResult getTravelNoteList(String sessionId, String rows, String page) {
		// Oldest overload: it sends no showAll field at all, only the session and paging fields.
		HttpPost post = new HttpPost(TRAVLE_NOTE_LIST_URL);
		String[] names = new String[] { "memberSession", "rows", "page" };
		String[] values = new String[] { sessionId, rows, page };
		TravelNoteListResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseTravelNoteList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new TravelNoteListResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   travelNoteList");
		}
		return result;
	}

	/**
	 * 获取游记列表
	 * 
	 * @param sessionId
	 * @param rows
	 * @param page
	 * @param showAll
	 * @return
	 */
	@Deprecated
	public static TravelNoteListResult getTravelNoteList(String sessionId, String rows, String page, String showAll) {
		// Adds showAll as a string. The typed overload below produces the same four fields from
		// int and boolean arguments.
		HttpPost post = new HttpPost(TRAVLE_NOTE_LIST_URL);
		String[] names = new String[] { "memberSession", "rows", "page", "showAll" };
		String[] values = new String[] { sessionId, rows, page, showAll };
		TravelNoteListResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseTravelNoteList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new TravelNoteListResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   travelNoteList");
		}
		return result;
	}

	/**
	 * Typed values become strings through concatenation: rows 10, page 2 and showAll false are
	 * sent as "10", "2" and "false".
	 */
	public static void getTravelNoteList(String memberSession, int rows, int page, boolean showAll, String requestTag, final BaseListener<TravelNoteListResult.TravelNoteListContent> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("rows", rows + "");
		params.put("page", page + "");
		params.put("showAll", showAll + "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(TRAVLE_NOTE_LIST_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TravelNoteListResult result = JSON.parseObject(response.toString(), TravelNoteListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGrid());
					} else if (result.getResult() == 39) {
						listener.onSuccess(new TravelNoteListResult.TravelNoteListContent());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}


	/**
	 * Same reply handling as the asynchronous getTravelNoteList, including the code 39 case. It
	 * sends no showAll field.
	 */
	public static void getNoteHot(String memberSession, int rows, int page, String requestTag, final BaseListener<TravelNoteListResult.TravelNoteListContent> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("rows", rows + "");
		params.put("page", page + "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(HOT_NOTE_LIST_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TravelNoteListResult result = JSON.parseObject(response.toString(), TravelNoteListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGrid());
					} else if (result.getResult() == 39) {
						listener.onSuccess(new TravelNoteListResult.TravelNoteListContent());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * The doubles go through Double.toString, so a latitude of 31.25 is sent as "31.25". range is
	 * sent as an integer string alongside them, and currentpage goes out under the field name
	 * page.
	 */
	public static void getNoteByLatLng(double latitude, double longitude, int range, int rows, int currentpage, String requestTag, final BaseListener<TravelNoteListResult.TravelNoteListContent> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("range", range + "");
		params.put("rows", rows + "");
		params.put("page", currentpage + "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_NOTE_BY_LAT_LNG, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TravelNoteListResult result = JSON.parseObject(response.toString(), TravelNoteListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGrid());
					} else if (result.getResult() == 39) {
						listener.onSuccess(new TravelNoteListResult.TravelNoteListContent());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}


	/**
	 * 创建游记
	 * 
	 * @param sessionId
	 * @param title
	 * @param author
	 * @param content
	 * @return
	 */
	public static CreateTravelNoteResult createTravelNote(String sessionId, String title, String author, String content, String imgStr, String goodsId) {
		HttpPost post = new HttpPost(CREATE_TRAVEL_NOTE_URL);
		// Logs only whether imgStr and the session are empty, not their values, while title,
		// author, content and goodsId are logged in full.
		Log.d(TAG, "   imgStr:" + TextUtils.isEmpty(imgStr) + "   memberSession:" + TextUtils.isEmpty(sessionId) + "   titlt:" + title + "   author:" + author + "   content:" + content + "  goodsId:" + goodsId);
		String[] names = new String[] { "imgStr", "memberSession", "title", "author", "content", "goodsId" };
		String[] values = new String[] { imgStr, sessionId, title, author, content, goodsId };
		CreateTravelNoteResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			// Parsed by ParseUtil, so on failure the code is stored through setResult on a new
			// CreateTravelNoteResult.
			result = ParseUtil.parseCreateTravelNote(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new CreateTravelNoteResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   createTravelNote");
		}
		return result;
	}

	/**
	 * 更新游记
	 * 
	 * @param memberSession
	 * @param id
	 * @param title
	 * @param author
	 * @param content
	 * @return
	 */
	public static ModelResult updateTravelNote(String memberSession, String id, String title, String author, String content, String imgStr) {
		// Identifies the note by id and sends title, author and content again, together with
		// imgStr. The reply is parsed into a plain ModelResult.
		HttpPost post = new HttpPost(UPDATE_TRAVEL_NOTE_URL);
		String[] names = new String[] { "memberSession", "id", "title", "author", "content", "imgStr" };
		String[] values = new String[] { memberSession, id, title, author, content, imgStr };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseUpdateTravelNote(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   createTravelNote");
		}
		return result;
	}

	/**
	 * 游记详情
	 * 
	 * @param id
	 */
	public static void getNoteDtl(String id, String requestTag, final BaseListener<TravelNote> listener) {
		// Sends only the note id, with no session. Success delivers getAboutTravelInfo() from the
		// reply as a TravelNote.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_TRAVEL_NOTE_DTL_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TravelNoteDtlResult result = JSON.parseObject(response.toString(), TravelNoteDtlResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getAboutTravelInfo());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * noteId is sent under the field name id; success reports null.
	 */
	public static void deleteTravelNote(String memberSession, String noteId, String requestTag, final BaseListener<Void> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("id", noteId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(DELETE_TRAVEL_NOTE_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 添加游记图片
	 * 
	 * @param sessionId
	 * @param noteId
	 * @param imgStr
	 * @param imageDesc
	 * @return
	 */
	public static ModelResult addNoteImage(String sessionId, String noteId, String imgStr, String imageDesc) {
		// Attaches one image with its description to the note named by aboutTravelId.
		// addQuanJingImage sends the same four field names to a different endpoint.
		HttpPost post = new HttpPost(ADD_NOTE_IMAGE_URL);
		String[] names = new String[] { "memberSession", "aboutTravelId", "imgStr", "imageDesc" };
		String[] values = new String[] { sessionId, noteId, imgStr, imageDesc };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseAddNoteImage(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   addImage4Note");
		}
		return result;
	}

	/**
	 * 删除游记图片
	 * 
	 * @param sessionId
	 * @param noteId
	 *            图片id
	 * @return
	 */
	public static ModelResult deleteNoteImage(String sessionId, String noteId) {
		// Sends the session and an id under field id, and parses the reply with
		// ParseUtil.parseDeleteNoteImage into a ModelResult.
		HttpPost post = new HttpPost(DELETE_NOTE_IMAGE_URL);
		String[] names = new String[] { "memberSession", "id" };
		String[] values = new String[] { sessionId, noteId };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseDeleteNoteImage(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   deleteNoteImage");
		}
		return result;
	}

	/**
	 * 评论游记
	 * 
	 * @param memberSession
	 * @param noteId
	 * @param content
	 * @return
	 */
	public static ModelResult commentTravelNote(String memberSession, String noteId, String content) {
		// Blocking comment post with three fields. The reply goes through
		// ParseUtil.parsecommentTravelNote, which commentScene also uses.
		HttpPost post = new HttpPost(COMMENT_TRAVEL_NOTE_URL);
		String[] names = new String[] { "memberSession", "aboutTravelId", "content" };
		String[] values = new String[] { memberSession, noteId, content };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parsecommentTravelNote(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   commentTravelNote");
		}
		return result;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param memberSession
	 * @param rows
	 * @param page
	 * @return
	 */
	public static CommentsResult getComments(String memberSession, String rows, String page) {
		// Sends only the session and paging, with no note or scene id, to the member-side comment
		// list endpoint.
		HttpPost post = new HttpPost(GET_COMMENTS_URL);
		String[] names = new String[] { "memberSession", "rows", "page" };
		String[] values = new String[] { memberSession, rows, page };
		CommentsResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseComments(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new CommentsResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   getComments");
		}
		return result;
	}

	/**
	 * Adds aboutTravelId to pick the note. Like the other comment lists it returns a
	 * CommentsResult from ParseUtil.parseComments.
	 */
	public static CommentsResult getNoteComments(String memberSession, String noteId, String rows, String page) {
		HttpPost post = new HttpPost(GET_NOTE_COMMENTS_URL);
		String[] names = new String[] { "memberSession", "aboutTravelId", "rows", "page" };
		String[] values = new String[] { memberSession, noteId, rows, page };
		CommentsResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseComments(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new CommentsResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   getNoteComments");
		}
		return result;
	}

	/**
	 * Delivers the whole CommentsResult on success after logging the raw reply. Both callbacks
	 * call listener unconditionally, so one must be supplied.
	 */
	public static void getNoteComments(String memberSession, String noteId, int rows, int page, String requestTag, final BaseListener<CommentsResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("aboutTravelId", noteId);
		params.put("rows", rows + "");
		params.put("page", page + "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_NOTE_COMMENTS_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				CommentsResult result = JSON.parseObject(response.toString(), CommentsResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result);
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 赞游记
	 * 
	 * @param memberSession
	 * @param noteId
	 */
	public static void priseNote(String memberSession, String noteId, String requestTag, final BaseListener<Void> listener) {
		// The note id goes under field id. Success reports null, since only the code is needed.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("id", noteId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(PRISE_NOTE_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Passes null instead of a parameter map because the tag list takes no fields. The error
	 * callback comes from createErrorListener, which makes it null-safe.
	 */
	public static void getTagList(String requestTag, final BaseListener<List<TagListResult.Tag>> listener) {
		JsonObjectPostRequest request = new JsonObjectPostRequest(GOODS_TAG_LIST_URL, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TagListResult result = JSON.parseObject(response.toString(), TagListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGoodsTagList());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	public static void getGoodsByTag(String memberSession, String tagId, String rows, String page, String requestTag, final BaseListener<TagGoodsResult.GoodsContent> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// A null session is sent as an empty string, so the field is always present. tagId, rows
		// and page are sent exactly as given.
		params.put("memberSession", memberSession == null ? "" : memberSession);
		params.put("goodsTagId", tagId);
		params.put("rows", rows);
		params.put("page", page);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_GOODS_BY_TAG_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TagGoodsResult result = JSON.parseObject(response.toString(), TagGoodsResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGrid());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 景点详情
	 * 
	 * @param goodsId
	 */
	public static void getSceneDtl(String memberSession, String goodsId, String requestTag, final BaseListener<TagGoodsResult.Goods> listener) {
		// Asynchronous scene detail on the same address as goodsDtl, with memberSession added.
		// Success delivers getGoods() from a SceneDtlResult.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("id", goodsId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GOODS_DTL_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				SceneDtlResult result = JSON.parseObject(response.toString(), SceneDtlResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result.getGoods());
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Diagnostic logging only. Whether or not a network response exists, the error is
				// then passed on through parseVolleyError.
				if (error != null && error.networkResponse != null) {
					Log.d(TAG, error.networkResponse.data + "");
				} else {
					Log.d(TAG, "getSceneDtl: VolleyError null");
				}
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * memberSession comes last in the names array, but each value is paired with the name at its
	 * own index, so the order of the form fields does not affect which value goes with which name.
	 */
	public static CommentsResult getSceneComments(String memberSession, String goodsId, String rows, String page) {
		HttpPost post = new HttpPost(GET_SCENE_COMMENTS_URL);
		String[] names = new String[] { "goodsId", "rows", "page", "memberSession" };
		String[] values = new String[] { goodsId, rows, page, memberSession };
		CommentsResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseComments(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new CommentsResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   getSceneComments");
		}

		return result;
	}

	/**
	 * Same handling as the asynchronous getNoteComments, but keyed by goodsId on the scene comment
	 * endpoint; a listener is required.
	 */
	public static void getSceneComments(String memberSession, String goodsId, int rows, int page, String requestTag, final BaseListener<CommentsResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("goodsId", goodsId);
		params.put("rows", rows + "");
		params.put("page", page + "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_SCENE_COMMENTS_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				CommentsResult result = JSON.parseObject(response.toString(), CommentsResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result);
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * 评论景点
	 * 
	 * @param memberSession
	 * @param goodsId
	 * @param content
	 * @return
	 */
	public static ModelResult commentScene(String memberSession, String goodsId, String content) {
		// Reuses ParseUtil.parsecommentTravelNote, so a scene comment and a note comment both
		// yield the same ModelResult shape.
		HttpPost post = new HttpPost(COMMENT_SCENE_URL);
		String[] names = new String[] { "memberSession", "goodsId", "content" };
		String[] values = new String[] { memberSession, goodsId, content };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parsecommentTravelNote(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   commentScene");
		}
		return result;
	}

	/**
	 * 赞景点
	 * 
	 * @param memberSession
	 * @param goodsId
	 */
	public static void praiseScene(String memberSession, String goodsId, String requestTag, final BaseListener<Void> listener) {
		// The scene id goes under field id, just as priseNote does for notes; success reports
		// null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("id", goodsId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(PRISE_SCENE_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Blocking, paged list of the notes tied to one goodsId. It sends no session and reuses
	 * ParseUtil.parseTravelNoteList.
	 */
	public static TravelNoteListResult getNoteListByGoods(String goodsId, String rows, String page) {
		HttpPost post = new HttpPost(GOODS_NOTE_LIST_URL);
		String[] names = new String[] { "goodsId", "rows", "page" };
		String[] values = new String[] { goodsId, rows, page };
		TravelNoteListResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseTravelNoteList(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new TravelNoteListResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   getNoteListByGoods");
		}
		return result;
	}

	/**
	 * The member's own scene comments, paged. Parsed by the same ParseUtil.parseComments as the
	 * other comment lists.
	 */
	public static CommentsResult getMySceneComments(String memberSession, String rows, String page) {
		HttpPost post = new HttpPost(GET_MY_SCENE_COMMENTS_URL);
		String[] names = new String[] { "memberSession", "rows", "page" };
		String[] values = new String[] { memberSession, rows, page };
		CommentsResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseComments(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new CommentsResult();
			result.setResult(ParseTool.parseException(e));
			Log.d(TAG, e.getMessage() + "   getMySceneComments");
		}
		return result;
	}

	/**
	 * Note favourite add. It reuses ParseTool.parseAddCollection and AddCollectionResult from the
	 * scene favourite call, while note favourite removal goes through ParseUtil instead.
	 */
	public static AddCollectionResult addNoteCollection(String memberSession, String aboutTravelId) {
		HttpPost post = new HttpPost(ADD_NOTE_COLLECTION_URL);
		String[] names = new String[] { "memberSession", "aboutTravelId" };
		String[] values = new String[] { memberSession, aboutTravelId };
		AddCollectionResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseTool.parseAddCollection(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new AddCollectionResult();
			result.setState(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * Blocking, paged list of favourite notes. On failure the code goes through setResult on a new
	 * NoteCollectionResult.
	 */
	public static NoteCollectionResult getNoteCollectionsList(String memberSession, String rows, String page) {
		HttpPost post = new HttpPost(GET_NOTE_COLLECTION_LIST_URL);
		String[] names = new String[] { "memberSession", "rows", "page" };
		String[] values = new String[] { memberSession, rows, page };
		NoteCollectionResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpresult = getHttpResult(post);
			result = ParseUtil.parseNoteCollectionList(httpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new NoteCollectionResult();
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * key is the only field sent.
	 */
	public static void getWeather(String key, String requestTag, final BaseListener<WeatherResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_WEATHER_URL, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, response.toString());
				WeatherResult result = JSON.parseObject(response.toString(), WeatherResult.class);
				// The whole WeatherResult reaches onSuccess without any result-code check, so the
				// listener has to inspect the code itself. Both callbacks use listener without a
				// null check.
				listener.onSuccess(result);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new WSError(ParseTool.parseVolleyError(error)));
			}
		});
		// Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry.
		// With 4000 ms, 2 retries and 1.0, the attempts get 4000, 8000 and 16000 ms, so a dead
		// server is given up on after at most three tries, about 28 seconds in total.
		request.setRetryPolicy(new DefaultRetryPolicy(1000 * 4, 2, 1.0f));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * The reply is parsed into a MarkMemberResult, but only its code is used; success reports
	 * null.
	 */
	public static void markMember(String memberSession, String markedMemberId, String requestTag, final BaseListener<Void> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("markedMemberId", markedMemberId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(MARK_MEMBER_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					MarkMemberResult result = JSON.parseObject(response.toString(), MarkMemberResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}


	/**
	 * Mirror of markMember aimed at the cancel endpoint, with the same fields and the same
	 * handling.
	 */
	public static void cancelMarkedMember(String memberSession, String markedMemberId, String requestTag, final BaseListener<Void> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("markedMemberId", markedMemberId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(CANCEL_MARK_MEMBER_URL, params, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					MarkMemberResult result = JSON.parseObject(response.toString(), MarkMemberResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onError(new WSError(ParseTool.parseVolleyError(error)));
				}
			}
		});
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * memberName carries the search text. The reply goes through ParseUtil.parseSearchFriend,
	 * which listMarked reuses.
	 */
	public static SearchFriendResult searchFriend(String memberSession, String memberName) {
		HttpPost post = new HttpPost(SEARCH_FRIEND_URL);
		String[] names = new String[] { "memberSession", "memberName" };
		String[] values = new String[] { memberSession, memberName };
		SearchFriendResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseSearchFriend(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new SearchFriendResult();
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * Sends only the session and parses the reply with parseSearchFriend, so the result has the
	 * same shape as a friend search.
	 */
	public static SearchFriendResult listMarked(String memberSession) {
		HttpPost post = new HttpPost(MY_MARK_MEMBER_NOTE_URL);
		String[] names = new String[] { "memberSession" };
		String[] values = new String[] { memberSession };
		SearchFriendResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseSearchFriend(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new SearchFriendResult();
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}


	public static ModelResult addQuanJingImage(String memberSession, String noteId, String imgStr) {
		HttpPost post = new HttpPost(UPLOAD_QUANJING_IMAGE_URL);
		String[] names = new String[] { "memberSession", "aboutTravelId", "imgStr", "imageDesc" };
		// imageDesc is always sent as an empty string, so the form has the same four field names
		// as addNoteImage.
		String[] values = new String[] { memberSession, noteId, imgStr, "" };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseAddQuanJing(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * Unlike the other note-list calls there is no special case for code 39: any non-zero code
	 * goes to onError. rows and page arrive as strings and are sent as given.
	 */
	public static void getNoteByMemberId(String memberSession, String memberId, String rows, String page, String requestTag, final BaseListener<TravelNoteListResult.TravelNoteListContent> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("memberId", memberId);
		params.put("rows", rows);
		params.put("page", page);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_NOTE_BY_MEMBERID, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					TravelNoteListResult result = JSON.parseObject(response.toString(), TravelNoteListResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result.getGrid());
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}


	/**
	 * Sends the item id under field id. On failure the code goes through setResult on a new
	 * ModelResult.
	 */
	public static ModelResult deleteQuanJing(String memberSession, String quanJingId) {
		HttpPost post = new HttpPost(DELETE_QUANJING_URL);
		String[] names = new String[] { "memberSession", "id" };
		String[] values = new String[] { memberSession, quanJingId };
		ModelResult result;
		try {
			post.setEntity(new UrlEncodedFormEntity(formatNameValuePair(names, values), ENCODING_TYPE));
			String httpResult = getHttpResult(post);
			result = ParseUtil.parseDeleteQuanJing(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			result = new ModelResult();
			result.setResult(ParseTool.parseException(e));
		}
		return result;
	}

	/**
	 * groupId is optional and left out when null. The success callback uses listener without a
	 * null check, while the error side comes from the null-safe createErrorListener.
	 */
	public static void getMemberInfo(String memberSession, String memberId, String groupId, String requestTag, final BaseListener<MemberInfoResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("memberId", memberId);
		if (groupId != null) {
			params.put("groupId", groupId);
		}
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_MEMBER_INFO, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				MemberInfoResult result = JSON.parseObject(response.toString(), MemberInfoResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result);
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Sends only groupId, with no session. Success delivers getMembers() from a
	 * GroupMembersInfoResult.
	 */
	public static void getGroupMembersInfo(String groupId, String requestTag, final BaseListener<List<Member>> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("groupId", groupId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_GROUP_MEMBERS_INFO, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				GroupMembersInfoResult result = JSON.parseObject(response.toString(), GroupMembersInfoResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result.getMembers());
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Success delivers getMemberJourney() from a PlanInfoResult, so the listener receives a single
	 * PlanListItem.
	 */
	public static void getPlanInfoByGroupid(String memberSession, String groupId, String requestTag, final BaseListener<PlanListItem> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("groupId", groupId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_PLAN_INFO_BY_GROUP, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				PlanInfoResult result = JSON.parseObject(response.toString(), PlanInfoResult.class);
				if (result.getResult() == 0) {
					listener.onSuccess(result.getMemberJourney());
				} else {
					listener.onError(new WSError(result.getResult()));
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Coordinates go through Double.toString, and location is added only when it is non-null.
	 * Success reports null even though the listener is typed for ModelResult.
	 */
	public static void updateLocation(String memberSession, double lat, double lng, String location, String requestTag, final BaseListener<ModelResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("latitude", lat + "");
		params.put("longitude", lng + "");
		if (location != null) {
			params.put("location", location);
		}
		JsonObjectPostRequest request = new JsonObjectPostRequest(UPDATE_LOCATION, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(null);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Same coordinate formatting as updateLocation, without a range field. The whole
	 * NearbyMemberResult reaches onSuccess.
	 */
	public static void getNearbyMembers(String memberSession, double latitude, double longitude, String requestTag, final BaseListener<NearbyMemberResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		JsonObjectPostRequest request = new JsonObjectPostRequest(MEMBER_NEARBY, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					NearbyMemberResult result = JSON.parseObject(response.toString(), NearbyMemberResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}

		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Sends only the session and delivers the whole RecentNoteResult when the code is 0.
	 */
	public static void getRecentNote(String memberSession, String requestTag, final BaseListener<RecentNoteResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberSession", memberSession);
		JsonObjectPostRequest request = new JsonObjectPostRequest(RECENT_NOTE, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					RecentNoteResult result = JSON.parseObject(response.toString(), RecentNoteResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Passes a null parameter map, as getTagList does, and delivers the whole RecommendGoodsResult
	 * on code 0.
	 */
	public static void getRecommendGoods(String requestTag, final BaseListener<RecommendGoodsResult> listener) {
		JsonObjectPostRequest request = new JsonObjectPostRequest(GET_RECOMMEND_GOODS, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					RecommendGoodsResult result = JSON.parseObject(response.toString(), RecommendGoodsResult.class);
					if (result.getResult() == 0) {
						listener.onSuccess(result);
					} else {
						listener.onError(new WSError(result.getResult()));
					}
				}
			}

		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

	/**
	 * Every parsed reply goes to onSuccess whatever its code, so the update decision rests on the
	 * listener reading getResult(). Only transport failures reach onError.
	 */
	public static void checkVersion(String appType, String version, String requestTag, final BaseListener<ModelResult> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appType", appType);
		params.put("version", version);
		JsonObjectPostRequest request = new JsonObjectPostRequest(CHECK_VERSION, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (listener != null) {
					ModelResult result = JSON.parseObject(response.toString(), ModelResult.class);
					listener.onSuccess(result);
				}
			}
		}, createErrorListener(listener));
		VolleyManager.getInstance().addRequest(request, requestTag);
	}

}
