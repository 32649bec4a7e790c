/*
 * Builds display strings for counts, day numbers, durations and dates, and turns stored image
 * paths into full URLs.
 */
package com.ws.smarttravel.tools;

import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.WSAplication;

public class StringTool {

    public static String viewCount(String count) {
        return "浏览(" + count + ")";
    }

    public static String commentCount(String count) {
        return "评论(" + count + ")";
    }

    public static String priseCount(String count) {
        return "赞(" + count + ")";
    }

    public static String dayIndex(String day) {
        return "第" + day + "天";
    }

    public static String justiceImgPath(String path) {
        if (path == null) {
            path = "NULL";
        } else if (!path.startsWith("http")) {
            path = "http://" + ComTool.host("203.0.113.10:9080") + "/smartcity/" + path;
        }
        return path;
    }

    public static String shareNote(String title) {
        return String.format(WSAplication.getInstance().getString(R.string.share_note), title);
    }

    public static String shareScene(String name) {
        return String.format(WSAplication.getInstance().getString(R.string.share_scene), name);
    }

    public static CharSequence duration(int days) {
        return "游玩天数:" + days + "天";
    }

    public static CharSequence startDate(String startDate) {
        // Drops the " 00:00:00" time part; a null startDate throws NullPointerException.
        return "出发日期:" + startDate.replace(" 00:00:00", "");
    }
}
