/*
 * Turns raw HTTP response bodies into typed result beans with fastjson, one static method per
 * server call. Each method is a single parseObject call that maps JSON keys onto the fields of the
 * named class. Calls whose responses share one shape all return the generic ModelResult. Malformed
 * JSON raises fastjson's unchecked JSONException, which none of these methods catch.
 */
package com.ws.smarttravel.tools;

import com.alibaba.fastjson.JSONObject;
import com.ws.smarttravel.entity.CancelMarkMemberResult;
import com.ws.smarttravel.entity.CollectionResult;
import com.ws.smarttravel.entity.CommentsResult;
import com.ws.smarttravel.entity.CreateTravelNoteResult;
import com.ws.smarttravel.entity.JudgeMarkResult;
import com.ws.smarttravel.entity.MarkMemberResult;
import com.ws.smarttravel.entity.ModelResult;
import com.ws.smarttravel.entity.NoteCollectionResult;
import com.ws.smarttravel.entity.RemoveNoteCollectionResult;
import com.ws.smarttravel.entity.SceneDtlResult;
import com.ws.smarttravel.entity.SearchFriendResult;
import com.ws.smarttravel.entity.SearchGoodsResult;
import com.ws.smarttravel.entity.TagGoodsResult;
import com.ws.smarttravel.entity.TagListResult;
import com.ws.smarttravel.entity.TravelNoteDtlResult;
import com.ws.smarttravel.entity.TravelNoteListResult;
import com.ws.smarttravel.entity.WeatherResult;

public class ParseUtil {
    public static TravelNoteListResult parseTravelNoteList(String httpResult) {

        // Keys missing from the body leave the bean's fields at their Java defaults, and keys the
        // class lacks are ignored, so a changed response shape shows up as empty fields rather
        // than an exception.
        return JSONObject.parseObject(httpResult, TravelNoteListResult.class);
    }

    /**
     * Creation decodes into its own CreateTravelNoteResult, unlike update and delete, which share
     * ModelResult.
     */
    public static CreateTravelNoteResult parseCreateTravelNote(String httpResult) {
        return JSONObject.parseObject(httpResult, CreateTravelNoteResult.class);
    }

    /**
     * Update, delete, image add and delete, comment, prise and the QuanJing add and delete all
     * decode into ModelResult, so their callers see only the fields that class holds.
     */
    public static ModelResult parseUpdateTravelNote(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

    public static TravelNoteDtlResult parseTravelNoteDtl(String httpResult) {
        return JSONObject.parseObject(httpResult, TravelNoteDtlResult.class);
    }

    public static ModelResult parseDeleteTravelNote(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

    public static ModelResult parseAddNoteImage(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

    public static ModelResult parseDeleteNoteImage(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

    public static ModelResult parsecommentTravelNote(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

    /**
     * Decodes into CommentsResult, unlike parsecommentTravelNote, which uses ModelResult.
     */
    public static CommentsResult parseComments(String httpResult) {
        return JSONObject.parseObject(httpResult, CommentsResult.class);
    }

    public static ModelResult parsePriseNote(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

    public static TagListResult parseTagList(String httpResult) {
        return JSONObject.parseObject(httpResult, TagListResult.class);
    }

    public static TagGoodsResult parseTagGoods(String httpResult) {
        return JSONObject.parseObject(httpResult, TagGoodsResult.class);
    }

    public static SceneDtlResult parseSceneDtl(String httpResult) {
        return JSONObject.parseObject(httpResult, SceneDtlResult.class);
    }

    public static CollectionResult parseCollectionList(String httpResult) {
        return JSONObject.parseObject(httpResult, CollectionResult.class);
    }

    /**
     * NoteCollectionResult is a different class from CollectionResult above, so the two collection
     * lists are parsed into different shapes.
     */
    public static NoteCollectionResult parseNoteCollectionList(String httpResult) {
        return JSONObject.parseObject(httpResult, NoteCollectionResult.class);
    }

    public static SearchGoodsResult parseSearchGoods(String httpResult) {
        return JSONObject.parseObject(httpResult, SearchGoodsResult.class);
    }

    public static WeatherResult parseWeather(String httpResult) {
        return JSONObject.parseObject(httpResult, WeatherResult.class);
    }

    /**
     * Removal has its own RemoveNoteCollectionResult rather than ModelResult.
     */
    public static RemoveNoteCollectionResult parseRemoveNoteCollection(String httpResult) {
        return JSONObject.parseObject(httpResult, RemoveNoteCollectionResult.class);
    }

    /**
     * Marking and cancelling use separate classes, MarkMemberResult and CancelMarkMemberResult.
     */
    public static MarkMemberResult parseMarkMember(String httpResult) {
        return JSONObject.parseObject(httpResult, MarkMemberResult.class);
    }

    public static CancelMarkMemberResult parseCancelMarkMember(String httpResult) {
        return JSONObject.parseObject(httpResult, CancelMarkMemberResult.class);
    }

    public static SearchFriendResult parseSearchFriend(String httpResult) {
        return JSONObject.parseObject(httpResult, SearchFriendResult.class);
    }

    /**
     * JudgeMarkResult is its own class, separate from both mark result classes above.
     */
    public static JudgeMarkResult parseJudgeMark(String httpResult) {
        return JSONObject.parseObject(httpResult, JudgeMarkResult.class);
    }

    public static ModelResult parseAddQuanJing(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }

	/**
	 * Reuses TravelNoteListResult, the same class as parseTravelNoteList.
	 */
	public static TravelNoteListResult parseGetNoteByMemberId(String httpResult) {
		return JSONObject.parseObject(httpResult, TravelNoteListResult.class);
	}

    /**
     * Paired with parseAddQuanJing; both decode into ModelResult.
     */
    public static ModelResult parseDeleteQuanJing(String httpResult) {
        return JSONObject.parseObject(httpResult, ModelResult.class);
    }
}
