/*
 * Stores app settings in SharedPreferences through a singleton that init must create before
 * getInstance is used. Settings shared by all users live in the file named "public", while
 * per-user flags live in a file named by the user id. The guided and feedback flags hold the app
 * version code they were set under, so a new version reads them as unset. The want-to list is kept
 * as one JSON array string. Every write uses commit, which writes synchronously.
 */
package com.ws.smarttravel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ws.smarttravel.entity.RecommendGoodsResult;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceManager {

    private static final String FeedBackVersion = "FeedBackVersion";
    private static final String GuidedVersion = "VersionCode";
    private static final String WantToData = "WantToData";
    private static final String SP_PUBLIC = "public";
    private static final String IsInvestigated = "IsInvestigated";
    private static final String IsWantToHelped = "IsWantToHelped";
    private static final String InvestigateCache = "InvestigateCache";
    /**
     * Set once by init; later init calls keep the first instance.
     */
    private static SharedPreferenceManager instance;
    private Context appContext;

    private SharedPreferenceManager(Context appContext) {
        // Keeps the application context, so passing an Activity does not retain that Activity.
        this.appContext = appContext.getApplicationContext();
    }

    public static void init(Context appContext) {
        if (instance == null) {
            instance = new SharedPreferenceManager(appContext);
        }
    }

    public static SharedPreferenceManager getInstance() {
        if (instance == null) {
            // Calling getInstance before init fails here instead of with a NullPointerException
            // later.
            throw new IllegalStateException("SharedPreferenceManager is not inited");
        }
        return instance;
    }

    private SharedPreferences getPublicSharedPreference() {
        if (appContext == null) {
            throw new IllegalStateException("SharedPreferenceManager is not inited");
        }
        return appContext.getSharedPreferences(SP_PUBLIC, Context.MODE_PRIVATE);
    }

    private SharedPreferences getUserSharedPreferences(String userid) {
        if (appContext == null) {
            throw new IllegalStateException("SharedPreferenceManager is not inited");
        }
        // Each userid gets its own preferences file, so the same key can hold a different value
        // per user.
        return appContext.getSharedPreferences(userid, Context.MODE_PRIVATE);
    }

    public void saveInvestigateCache(String cache) {
        SharedPreferences sp = getPublicSharedPreference();
        sp.edit().putString(InvestigateCache, cache).commit();
    }

    public boolean isInvestigateCached() {
        SharedPreferences sp = getPublicSharedPreference();
        // contains checks only that the key is present, not whether the cached text is usable.
        return sp.contains(InvestigateCache);
    }

    public String getInvestigateCache() {
        SharedPreferences sp = getPublicSharedPreference();
        return sp.getString(InvestigateCache, null);
    }

    public void setInvestigateState(String userid, boolean isInvestigated) {
        SharedPreferences sp = getUserSharedPreferences(userid);
        sp.edit().putBoolean(IsInvestigated, isInvestigated).commit();
    }

    public boolean isInvestigated(String userid) {
        SharedPreferences sp = getUserSharedPreferences(userid);
        // Users never set read as false.
        return sp.getBoolean(IsInvestigated, false);
    }

    public void setWantToHelpState(String userid, boolean isWantToHelped) {
        SharedPreferences sp = getUserSharedPreferences(userid);
        sp.edit().putBoolean(IsWantToHelped, isWantToHelped).commit();
    }

    public boolean isWantToHelped(String userid) {
        SharedPreferences sp = getUserSharedPreferences(userid);
        return sp.getBoolean(IsWantToHelped, false);
    }

    public boolean isGuided() {
        boolean result = false;
        try {
            int guidedVersion = SharedPreferenceManager.getInstance()
                    .getPublicSharedPreference().getInt(GuidedVersion, 0);
            int curVersion = OperTool.getVersion(SharedPreferenceManager
                    .getInstance().appContext);
            // Example: nothing stored gives 0, so with version code 12 this is false; after
            // setGuided stores 12 it is true, until an update brings 13. Any exception from
            // OperTool.getVersion leaves it false.
            result = (guidedVersion == curVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setGuided() {
        SharedPreferences sp = SharedPreferenceManager.getInstance()
                .getPublicSharedPreference();
        try {
            SharedPreferences.Editor ed = sp.edit();
            int curVersion = OperTool.getVersion(SharedPreferenceManager
                    .getInstance().appContext);
            // Records the current version code, not a boolean, which is what lets isGuided reset
            // after an upgrade.
            ed.putInt(GuidedVersion, curVersion).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addWantTo(RecommendGoodsResult.Row data) {
        // Read-modify-write of the whole list: the new row is appended without a duplicate check,
        // then the full list is rewritten as JSON.
        List<RecommendGoodsResult.Row> wantto = getWantTo();
        wantto.add(data);
        SharedPreferences sp = SharedPreferenceManager.getInstance()
                .getPublicSharedPreference();
        sp.edit()
                .putString(WantToData, JSON.toJSONString(wantto))
                .commit();
    }

    public List<RecommendGoodsResult.Row> getWantTo() {
        List<RecommendGoodsResult.Row> wantto;
        SharedPreferences sp = SharedPreferenceManager.getInstance()
                .getPublicSharedPreference();
        // The "[]" default makes a missing key parse to an empty list, and the null check below
        // covers a parse that returns null, so a successful parse always gives callers a list.
        wantto = JSON.parseArray(sp.getString(
                WantToData, "[]"), RecommendGoodsResult.Row.class);
        if (wantto == null) {
            wantto = new ArrayList<RecommendGoodsResult.Row>();
        }
        return wantto;

    }

    public void clearWantTo() {

        SharedPreferences sp = SharedPreferenceManager.getInstance()
                .getPublicSharedPreference();
        // Removing the key makes the next getWantTo fall back to an empty list.
        sp.edit()
                .remove(WantToData)
                .commit();

    }

    public boolean isBackFeeded() {
        boolean result = false;
        try {
            int backFeededVersion = SharedPreferenceManager.getInstance()
                    .getPublicSharedPreference().getInt(FeedBackVersion, 0);
            int curVersion = OperTool.getVersion(SharedPreferenceManager
                    .getInstance().appContext);
            // Same version comparison as isGuided, against the FeedBackVersion key written by
            // setFeedBacked.
            result = (backFeededVersion == curVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setFeedBacked() {
        SharedPreferences sp = SharedPreferenceManager.getInstance()
                .getPublicSharedPreference();
        try {
            SharedPreferences.Editor ed = sp.edit();
            int curVersion = OperTool.getVersion(SharedPreferenceManager
                    .getInstance().appContext);
            ed.putInt(FeedBackVersion, curVersion).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
