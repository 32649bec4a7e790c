/*
 * Turns JSON response bodies from the travel server into result objects, and turns exceptions and
 * integer states into user-facing messages. Each response parser builds a JSONObject from the raw
 * string and copies its integer "result" field into the result object. It reads the payload only
 * when that value is 0, so a non-zero state returns a result holding just that state. A missing
 * key or wrong type is thrown as a JSONException, which a caller can pass to parseException to get
 * -2 and then to parseResultCode for a message. Network failures map to negative codes through
 * parseException or parseVolleyError, and these share one code space with the server's
 * non-negative states.
 */
package com.ws.smarttravel.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ws.smarttravel.entity.AddCollectionResult;
import com.ws.smarttravel.entity.ChangePwdResult;
import com.ws.smarttravel.entity.CityItem;
import com.ws.smarttravel.entity.ComResult;
import com.ws.smarttravel.entity.Goods;
import com.ws.smarttravel.entity.GoodsDtlResult;
import com.ws.smarttravel.entity.GoodsTag;
import com.ws.smarttravel.entity.GoodsTagResult;
import com.ws.smarttravel.entity.GoodsUnderMenuResult;
import com.ws.smarttravel.entity.GoodsUnderTagResult;
import com.ws.smarttravel.entity.MenuDtlResult;
import com.ws.smarttravel.entity.MenuItem;
import com.ws.smarttravel.entity.MenuListResult;
import com.ws.smarttravel.entity.NewPlanResult;
import com.ws.smarttravel.entity.PlanItem;
import com.ws.smarttravel.entity.PlanListItem;
import com.ws.smarttravel.entity.RecommendPlanItem;
import com.ws.smarttravel.entity.RecoverPwdResult;
import com.ws.smarttravel.entity.RegistGetCodeResult;
import com.ws.smarttravel.entity.RemoveCollectionResult;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and works only on its arguments, apart from the log calls.
 */
public class ParseTool {

	/**
	 * The "autoCode" value is read only on state 0. For example, {"result":14} gives state 14 and
	 * never touches "autoCode", so that key may be absent on failure.
	 */
	public static RegistGetCodeResult parseRegistGetCode(String httpResult)
			throws JSONException {
		RegistGetCodeResult result = new RegistGetCodeResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		if (result.getState() == 0) {
			result.setCode(o.getString("autoCode"));
		}
		return result;
	}

	public static RecoverPwdResult parseRecoverPwd(String httpResult)
			throws JSONException {
		RecoverPwdResult result = new RecoverPwdResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		// Logs the parsed state under a fixed tag before branching; the same call appears in
		// several parsers below.
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			result.setNewPwd(o.getString("newPassword"));
		}
		return result;
	}

	/**
	 * Maps a caught exception to a negative code for parseResultCode. Parse failures from either
	 * org.json or fastjson give -2, socket read timeouts -3, connection timeouts -4 and other
	 * socket errors -5. Anything else, including null (instanceof is false for null), stays at -1.
	 * For example, a SocketTimeoutException gives -3, and parseResultCode(-3) returns the text
	 * under case -3.
	 */
	public static int parseException(Exception e) {
		int errorState = -1;
		if (e instanceof JSONException
				|| e instanceof com.alibaba.fastjson.JSONException) {
			errorState = -2;
		} else if (e instanceof SocketTimeoutException) {
			errorState = -3;
		} else if (e instanceof ConnectTimeoutException) {
			errorState = -4;
		} else if (e instanceof SocketException) {
			errorState = -5;
		}
		return errorState;
	}

	/**
	 * Maps a Volley failure to codes -9 to -13, which do not overlap parseException's -2 to -5, so
	 * parseResultCode can give each path its own text. Subclasses count too: Volley's
	 * NoConnectionError extends NetworkError and so gives -10. Any other VolleyError, or null,
	 * gives -1.
	 */
	public static int parseVolleyError(VolleyError e) {
		int errorState = -1;
		if (e instanceof AuthFailureError) {
			errorState = -9;
		} else if (e instanceof NetworkError) {
			errorState = -10;
		} else if (e instanceof ParseError) {
			errorState = -11;
		} else if (e instanceof ServerError) {
			errorState = -12;
		} else if (e instanceof TimeoutError) {
			errorState = -13;
		}
		return errorState;
	}

	/**
	 * Looks up the message for a state code. Non-negative codes are server response states;
	 * negative ones come from parseException, parseVolleyError or other callers. Codes -6 to -8,
	 * -14 and -100 are not produced by any method in this class. A code with no case, such as 41
	 * or -15, falls to the default, which matches the initial value.
	 */
	public static String parseResultCode(int state) {
		String r = "未知错误";
		switch (state) {
		case 0:
			r = "成功";
			break;
		case 1:
			r = "建议升级";
			break;
		case 2:
			r = "强制升级";
			break;
		case 3:
			r = "无需更新";
			break;
		case 4:
			r = "appTypeId参数类型不能为空";
			break;
		case 5:
			r = "手机号不能为空";
			break;
		case 6:
			r = "手机号格式不正确";
			break;
		case 7:
			r = "密码不能为空";
			break;
		case 8:
			r = "手机号没有注册";
			break;
		case 9:
			r = "密码错误";
			break;
		case 10:
			r = "手机号码已注册";
			break;
		case 11:
			r = "动态码不能为空";
			break;
		case 12:
			r = "请点击发送动态验证码";
			break;
		case 13:
			r = "验证码错误，请重新输入";
			break;
		case 14:
			r = "5分钟内最多只能发送3次短信";
			break;
		case 15:
			r = "没有登录";
			break;
		case 16:
			r = "新密码不能为空";
			break;
		case 17:
			r = "邮箱格式错误";
			break;
		case 18:
			r = "昵称不能为空";
			break;
		case 19:
			r = "昵称格式不正确";
			break;
		case 21:
			r = "服务器正忙，请稍后再试";
			break;
		case 22:
			r = "没有会员";
			break;
		case 24:
			r = "请先登录";
			break;
		case 25:
			r = "请重新登录";
			break;
		case 26:
			r = "没有景点";
			break;
		case 27:
			r = "已收藏";
			break;
		case 28:
			r = "订单不存在";
			break;
		case 29:
			r = "消费券格式错误/或者校验位不正确，非本商城发行的抵扣券";
			break;
		case 30:
			r = "抵扣券不存在";
			break;
		case 31:
			r = "";
			break;
		case 32:
			r = "";
			break;
		case 33:
			r = "未关注此成员";
			break;
		case 34:
			r = "已关注此成员";
			break;
		case 35:
			r = "已关注";
			break;
		case 36:
			r = "没有会员";
			break;
		case 37:
			r = "快去关注会员吧";
			break;
		case 38:
			r = "你已经点过赞了";
			break;
		case 39:
			r = "没有找到";
			break;
		case 40:
			r = "已有行程";
			break;
		// Cases 20 and 23 sit after 40, but a switch matches by value, so their position has no
		// effect; both share the text of case 21.
		case 20:
			r = "服务器正忙，请稍后再试";
			break;
		case 23:
			r = "服务器正忙，请稍后再试";
			break;
		// Negative cases start here; -2 to -5 line up with parseException and -9 to -13 with
		// parseVolleyError.
		case -6:
			r = "查询不到此处天气信息";
			break;
		case -7:
			r = "查询天气缺少参数";
			break;
		case -8:
			r = "服务器正忙，请稍后再试";
			break;
		case -12:
			r = "服务器正忙，请稍后再试";
			break;
		case -10:
			r = "请检查您的网络连接";
			break;
		case -9:
			r = "服务器正忙，请稍后再试";
			break;
		case -11:
			r = "服务器正忙，请稍后再试";
			break;
		case -13:
			r = "连接超时";
			break;
		case -14:
			r = "服务器正忙，请稍后再试";
			break;
		case -3:
			r = "与服务器连接超时";
			break;
		case -4:
			r = "网络连接超时";
			break;
		case -5:
			r = "与服务器连接失败";
			break;
		case -2:
			r = "服务器正忙，请稍后再试";
			break;
		case -1:
			r = "未知异常";
			break;
		case -100:
			r = "错误类型未设置";
			break;
		default:
			r = "未知错误";
			break;
		}
		return r;
	}

	/**
	 * Only the state is read; the response body carries nothing else this parser needs.
	 */
	public static AddCollectionResult parseAddCollection(String httpResult)
			throws JSONException {
		AddCollectionResult result = new AddCollectionResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		return result;
	}

	public static RemoveCollectionResult parseRemoveCollection(
			String httpResult) throws JSONException {
		RemoveCollectionResult result = new RemoveCollectionResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		return result;
	}

	/**
	 * Like the two collection parsers above, this returns only the state.
	 */
	public static ChangePwdResult parseChangePassword(String httpResult)
			throws JSONException {
		ChangePwdResult result = new ChangePwdResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		return result;
	}

	/**
	 * Each element needs "id", "isShowList" and "name". One missing key throws and discards the
	 * whole list, so no partial list is ever returned. An empty array gives an empty list.
	 */
	public static MenuListResult parseMenuList(String httpResult)
			throws JSONException {
		MenuListResult result = new MenuListResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		if (result.getState() == 0) {
			List<MenuItem> list = new ArrayList<MenuItem>();
			JSONArray arr = o.getJSONArray("goodsCatList");
			for (int i = 0; i < arr.length(); i++) {
				MenuItem item = new MenuItem();
				JSONObject obj = arr.getJSONObject(i);
				item.setId(obj.getInt("id"));
				item.setIsShowList(obj.getInt("isShowList"));
				item.setName(obj.getString("name"));
				list.add(item);
			}
			result.setMenuList(list);
		}
		return result;
	}

	/**
	 * Reads the single "goodsCat" object with the same three fields as a menu list entry.
	 */
	public static MenuDtlResult parseMenuDtl(String httpResult)
			throws JSONException {
		MenuDtlResult result = new MenuDtlResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		if (result.getState() == 0) {
			MenuItem item = new MenuItem();
			JSONObject obj = o.getJSONObject("goodsCat");
			item.setId(obj.getInt("id"));
			item.setIsShowList(obj.getInt("isShowList"));
			item.setName(obj.getString("name"));
			result.setMenuDtl(item);
		}

		return result;
	}

	/**
	 * "total" is taken from the grid as sent and is not compared with the number of rows parsed.
	 * Each row goes through parseGoods, so any row missing a goods field aborts the parse.
	 */
	public static GoodsUnderMenuResult parseGoodsUnderMenu(String httpResult)
			throws JSONException {
		GoodsUnderMenuResult result = new GoodsUnderMenuResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			JSONObject grid = o.getJSONObject("grid");
			result.setTotal(grid.getInt("total"));
			JSONArray rows = grid.getJSONArray("rows");
			List<Goods> goodsList = new ArrayList<Goods>();
			for (int i = 0; i < rows.length(); i++) {
				goodsList.add(ParseTool.parseGoods(rows.getJSONObject(i)));
			}
			result.setGoodsList(goodsList);
		}

		return result;
	}

	/**
	 * Shared by parseGoodsUnderMenu, parseGoodsDtl and parseGoodsUnderTag, so a change to the keys
	 * read here affects all three. Every key is required: getString, getInt, getDouble and
	 * getJSONArray throw on a missing key.
	 */
	private static Goods parseGoods(JSONObject item) throws JSONException {
		Goods goods = new Goods();
		goods.setAddress(item.getString("address"));
		goods.setBeginTime(item.getString("beginTime"));
		goods.setBusLine(item.getString("busLine"));
		goods.setConsumerDesc(item.getString("consumerDesc"));
		goods.setCreateTime(item.getString("createTime"));
		goods.setDrivingLine(item.getString("drivingLine"));
		goods.setEndTime(item.getString("endTime"));
		List<Goods.GoodsImg> imgs = new ArrayList<Goods.GoodsImg>();
		// An empty "goodsImages" array gives an empty image list rather than an error.
		JSONArray imgsJsonArr = item.getJSONArray("goodsImages");
		for (int j = 0; j < imgsJsonArr.length(); j++) {
			Goods.GoodsImg img = new Goods.GoodsImg();
			JSONObject imgItem = imgsJsonArr.getJSONObject(j);
			img.setId(imgItem.getInt("id"));
			img.setImageName(imgItem.getString("imageName"));
			img.setIsDefault(imgItem.getInt("isDefault"));
			img.setUrl(imgItem.getString("url"));
			imgs.add(img);
		}
		goods.setGoodsImgs(imgs);
		goods.setId(item.getInt("id"));
		goods.setImageDefault(item.getString("imageDefault"));
		goods.setIntroduce(item.getString("introduce"));
		goods.setLatitude(item.getDouble("latitude"));
		goods.setLongitude(item.getDouble("longitude"));
		goods.setMarketPrice(item.getDouble("marketPrice"));
		goods.setModifyTime(item.getString("modifyTime"));
		goods.setName(item.getString("name"));
		goods.setPrice(item.getDouble("price"));
		goods.setRecommendInfo(item.getString("recommendInfo"));
		goods.setRefundDesc(item.getString("refundDesc"));
		goods.setReservactionNotive(item.getString("reservactionNotive"));
		goods.setSpecs(item.getString("specs"));
		goods.setUseDesc(item.getString("useDesc"));
		return goods;
	}

	/**
	 * The goods object is nested under "goods" rather than inside a grid, but it uses the same
	 * parseGoods mapping as the list parsers.
	 */
	public static GoodsDtlResult parseGoodsDtl(String httpResult)
			throws JSONException {
		GoodsDtlResult result = new GoodsDtlResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));

		if (result.getState() == 0) {
			result.setGoods(parseGoods(o.getJSONObject("goods")));
		}
		return result;
	}

	/**
	 * The tag's display name comes from the key "tagName", not "name" as in the other list
	 * parsers.
	 */
	public static GoodsTagResult parseGoodsTagList(String httpResult)
			throws JSONException {
		GoodsTagResult result = new GoodsTagResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONArray("goodsTagList");
			List<GoodsTag> goodsTagList = new ArrayList<GoodsTag>();
			for (int i = 0; i < arr.length(); i++) {
				GoodsTag tag = new GoodsTag();
				JSONObject obj = arr.getJSONObject(i);
				tag.setId(obj.getInt("id"));
				tag.setName(obj.getString("tagName"));
				goodsTagList.add(tag);
			}
			result.setGoodsTagsList(goodsTagList);
		}
		return result;
	}

	/**
	 * Same shape as parseGoodsUnderMenu: a grid with "total" and "rows", with each row parsed by
	 * parseGoods.
	 */
	public static GoodsUnderTagResult parseGoodsUnderTag(String httpResult)
			throws JSONException {
		GoodsUnderTagResult result = new GoodsUnderTagResult();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			JSONObject grid = o.getJSONObject("grid");
			result.setTotal(grid.getInt("total"));
			JSONArray rows = grid.getJSONArray("rows");
			List<Goods> goodsList = new ArrayList<Goods>();
			for (int i = 0; i < rows.length(); i++) {
				goodsList.add(ParseTool.parseGoods(rows.getJSONObject(i)));
			}
			result.setGoodsList(goodsList);
		}

		return result;
	}

	/**
	 * Each city needs only "id" and "name", taken from "sceneCityList".
	 */
	public static ComResult<CityItem> parseCityList(String httpResult)
			throws JSONException {
		ComResult<CityItem> result = new ComResult<CityItem>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONArray("sceneCityList");
			List<CityItem> cityList = new ArrayList<CityItem>();
			for (int i = 0; i < arr.length(); i++) {
				CityItem item = new CityItem();
				JSONObject obj = arr.getJSONObject(i);
				item.setId(obj.getInt("id"));
				item.setName(obj.getString("name"));
				cityList.add(item);
			}
			result.setList(cityList);
		}
		return result;
	}

	/**
	 * JSON keys are case-sensitive, so the array must be named exactly "JourneyTemplateList" with
	 * a capital J.
	 */
	public static ComResult<RecommendPlanItem> parseRecommendPlan(
			String httpResult) throws JSONException {
		ComResult<RecommendPlanItem> result = new ComResult<RecommendPlanItem>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONArray("JourneyTemplateList");
			List<RecommendPlanItem> planList = new ArrayList<RecommendPlanItem>();
			for (int i = 0; i < arr.length(); i++) {
				RecommendPlanItem item = new RecommendPlanItem();
				JSONObject obj = arr.getJSONObject(i);
				item.setId(obj.getInt("id"));
				item.setName(obj.getString("name"));
				planList.add(item);
			}
			result.setList(planList);
		}
		return result;
	}

	/**
	 * Unlike most parsers, this stores the code through setResult rather than setState. On
	 * success, "memberJourney" must contain a nested "sceneCity" object, or the parse throws.
	 */
	public static NewPlanResult parseNewPlan(String httpResult)
			throws JSONException {
		NewPlanResult result = new NewPlanResult();
		JSONObject o = new JSONObject(httpResult);
		result.setResult(o.getInt("result"));

		if (result.getResult() == 0) {
			JSONObject obj = o.getJSONObject("memberJourney");
			PlanListItem planListItem = new PlanListItem();
			planListItem.setId(obj.getInt("id"));
			planListItem.setName(obj.getString("name"));
			CityItem cityItem = new CityItem();
			JSONObject cityObj = obj.getJSONObject("sceneCity");
			cityItem.setId(cityObj.getInt("id"));
			cityItem.setName(cityObj.getString("name"));
			planListItem.setSceneCity(cityItem);
			result.setMemberJourney(planListItem);
		}
		return result;
	}

	/**
	 * 解析推荐行程详情：每一天先加入一个日期条目(type 1)，其后是当天的景点条目(type 2)
	 */
	public static ComResult<PlanItem> parseRecommendPlanDtl(String httpResult)
			throws JSONException {
		// The resulting list is flat, so a consumer tells headers from scenes by type. For
		// example, day 1 with scenes A and B and day 2 with scene C give [day-1 header, A, B,
		// day-2 header, C].
		ComResult<PlanItem> result = new ComResult<PlanItem>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		Log.d("ssss", result.getState() + "");
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONArray("JourneyScheduleList");
			List<PlanItem> planList = new ArrayList<PlanItem>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				int day = obj.getInt("days");
				// The header is added before its scenes so that each day's scenes follow it
				// directly; the header is built from the day number and the schedule entry's own
				// id.
				PlanItem dayItem = new PlanItem(1, day, "", obj.getInt("id"));
				planList.add(dayItem);
				JSONArray gArr = obj.getJSONArray("goodss");
				for (int j = 0; j < gArr.length(); j++) {
					PlanItem item = new PlanItem();
					JSONObject gObj = gArr.getJSONObject(j);
					item.setType(2);
					// Every scene repeats its day's number, so it can be grouped without looking
					// back to the header.
					item.setDay(day);
					item.setText(gObj.getString("name"));
					item.setSceneId(gObj.getInt("id"));
					planList.add(item);
				}
			}
			result.setList(planList);
		}
		return result;
	}

	@Deprecated
	public static ComResult<Void> parseSavePlanDtl(String httpResult)
			throws JSONException {
		// Returns only the state; the Void type parameter means no list is expected.
		ComResult<Void> result = new ComResult<Void>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		return result;
	}

	/**
	 * 解析行程详情：每一天先加入一个日期条目(type 1)，其后是当天的景点条目(type 2)
	 */
	public static ComResult<PlanItem> parsePlanDtl(String httpResult)
			throws JSONException {
		ComResult<PlanItem> result = new ComResult<PlanItem>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONArray("journeyInfoList");
			// Builds the same header-then-scenes order as parseRecommendPlanDtl, but from
			// "journeyInfoList" and into a LinkedList, so callers that index by position pay a
			// linear cost per lookup.
			List<PlanItem> planList = new LinkedList<PlanItem>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				int day = obj.getInt("days");
				PlanItem dayItem = new PlanItem(1, day, "", obj.getInt("id"));
				planList.add(dayItem);
				JSONArray gArr = obj.getJSONArray("goodss");
				for (int j = 0; j < gArr.length(); j++) {
					PlanItem item = new PlanItem();
					JSONObject gObj = gArr.getJSONObject(j);
					item.setType(2);
					item.setDay(day);
					item.setText(gObj.getString("name"));
					item.setSceneId(gObj.getInt("id"));
					planList.add(item);
				}
			}
			result.setList(planList);
		}
		return result;
	}

	/**
	 * Each journey entry must carry a nested "sceneCity" object; one entry without it fails the
	 * whole list.
	 */
	public static ComResult<PlanListItem> parsePlanList(String httpResult)
			throws JSONException {
		ComResult<PlanListItem> result = new ComResult<PlanListItem>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONArray("memberJourneyList");
			List<PlanListItem> planList = new ArrayList<PlanListItem>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				PlanListItem item = new PlanListItem();
				item.setId(obj.getInt("id"));
				item.setName(obj.getString("name"));
				CityItem cityItem = new CityItem();
				JSONObject cityObj = obj.getJSONObject("sceneCity");
				cityItem.setId(cityObj.getInt("id"));
				cityItem.setName(cityObj.getString("name"));
				item.setSceneCity(cityItem);
				planList.add(item);
			}
			result.setList(planList);
		}
		return result;
	}

	public static ComResult<Void> parseUpdatePlanDtl(String httpResult)
			throws JSONException {
		// Returns only the state, as parseSavePlanDtl does.
		ComResult<Void> result = new ComResult<Void>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		return result;
	}

	@Deprecated
	public static ComResult<Void> parseDeletePlan(String httpResult)
			throws JSONException {
		// Returns only the state; no list is read.
		ComResult<Void> result = new ComResult<Void>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		return result;
	}

	/**
	 * Same response shape as parseNewPlan, but "sceneCity" is not read, so the returned journey's
	 * city is left at whatever the new PlanListItem holds.
	 */
	public static NewPlanResult parseModifyPlanName(String httpResult)
			throws JSONException {
		NewPlanResult result = new NewPlanResult();
		JSONObject o = new JSONObject(httpResult);
		result.setResult(o.getInt("result"));

		if (result.getResult() == 0) {
			JSONObject obj = o.getJSONObject("memberJourney");
			PlanListItem planListItem = new PlanListItem();
			planListItem.setId(obj.getInt("id"));
			planListItem.setName(obj.getString("name"));
			result.setMemberJourney(planListItem);
		}
		return result;
	}

	/**
	 * Produces scene entries of type 2 for the plan editor. No day is set, so each item keeps the
	 * day value of a fresh PlanItem until a caller assigns one. The grid's "total" is not read.
	 */
	public static ComResult<PlanItem> parsesceneListByCity(String httpResult)
			throws JSONException {
		ComResult<PlanItem> result = new ComResult<PlanItem>();
		JSONObject o = new JSONObject(httpResult);
		result.setState(o.getInt("result"));
		if (result.getState() == 0) {
			JSONArray arr = o.getJSONObject("grid").getJSONArray("rows");
			List<PlanItem> planList = new ArrayList<PlanItem>();
			for (int i = 0; i < arr.length(); i++) {
				PlanItem item = new PlanItem();
				JSONObject obj = arr.getJSONObject(i);
				item.setType(2);
				item.setSceneId(obj.getInt("id"));
				item.setText(obj.getString("name"));
				planList.add(item);
			}
			result.setList(planList);
		}
		return result;
	}

}
