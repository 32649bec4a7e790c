/*
 * Keeps a typed list as the data behind an Android list adapter and gives subclasses the shared
 * context, inflater and row lookups they need for getView. It offers two families of edits: add,
 * addAll, remove, removeAll and clear call notifyDataSetChanged so the bound view redraws at once,
 * while addElement, addElements and removeElement only change the list, check bounds and log
 * failures, leaving the refresh to the caller. A list passed to the second constructor or to
 * setDataList is held by reference, so later outside changes to it appear in the adapter as well.
 */
package com.ws.smarttravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ws.smarttravel.tools.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AppAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Built from the runtime class, so log lines from a subclass carry the subclass's name rather
     * than this one.
     */
    private final String TAG=getClass().getSimpleName();

    public AppAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Starting with an empty list lets getCount return 0 and lets adds work before any data is
        // supplied.
        this.list = new ArrayList<T>();
    }

    public AppAdapter(Context context, List<T> list) {
        this.context = context;
        // The list may be null here; getCount, getItem and size then report an empty adapter, but
        // add, addAll, remove(T) and removeAll need a non-null list.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getDataList() {
        return list;
    }

    public void setDataList(List<T> list) {
        // A null argument becomes a new empty list, so the list is non-null afterwards; no refresh
        // happens, so the caller must call notifyDataSetChanged.
        if (list == null) {
            this.list = new ArrayList<T>();
        } else {
            this.list = list;
        }
    }

    public boolean add(T obj) {
        Boolean add = this.list.add(obj);
        notifyDataSetChanged();
        return add;
    }

    @Deprecated
    public void add(int possition, T obj) {
        // Accepts positions 0 through size inclusive, so a position equal to the size appends; a
        // larger position is ignored without any log or refresh.
        if (possition <= this.list.size()) {
            list.add(possition, obj);
            notifyDataSetChanged();
        }
    }

    /**
     * 在指定位置插入元素，不刷新列表。位置无效或数据集为空时只记录日志。
     *
     * @param possition
     * @param t
     */
    public void addElement(int possition, T t) {
        if (list == null) {
            Log.wtf(TAG,"try to add a element to list at position "+possition+",but the list is null");
        } else {
            // Only positions 0 to size-1 are taken: with three items, position 3 is logged and
            // nothing is inserted, so this method cannot append at the end.
            if (possition >= 0 && possition < list.size()) {
              list.add(possition,t);
            } else {
                Log.wtf(TAG,"try to add a element to list at position "+possition+",but the position is invalid,list's size is"+list.size());
            }
        }
    }

    @Deprecated
    public boolean addAll(List<T> objs) {
        Boolean add = this.list.addAll(objs);
        notifyDataSetChanged();
        return add;
    }

    /**
     * 将elements全部加入数据集，不刷新列表。
     *
     * @param ts
     * @return
     */
    public boolean addElements(List<T> ts) {
        boolean add = false;
        if (list == null) {
            Log.wtf(TAG,"try to add elements to list ,but the list is null");
        } else if (ts != null) {
            add = list.addAll(ts);
        }
        return add;
    }

    @Deprecated
    public T remove(int possition) {
        T t = null;
        // Only the upper bound is checked here; out-of-range positions past the end return null
        // and skip the refresh.
        if (list != null && possition < list.size()) {
            t = list.remove(possition);
            notifyDataSetChanged();
        }
        return t;
    }

    /**
     * 删除该位置的元素
     *
     * @param possition
     * @return 如果删除成功，则返回被删除的元素
     */
    public T removeElement(int possition) {
        T t = null;
        if (list == null) {
            Log.wtf(TAG,"try to remove element from list at position "+possition+" ,"+"but the list is null");
        } else {
            // Same range as addElement; on a rejected position the method returns null, the same
            // value it returns for a null list.
            if (possition >= 0 && possition < list.size()) {
              t  =list.remove(possition);
            } else {
                Log.wtf(TAG,"try to remove a element from list at position "+possition+",but the position is invalid,list's size is"+list.size());
            }
        }
        return t;
    }

    public boolean remove(T obj) {

        boolean remove = this.list.remove(obj);
        notifyDataSetChanged();
        return remove;
    }

    public boolean removeAll(List<T> objs) {
        boolean removeAll = this.list.removeAll(objs);
        notifyDataSetChanged();
        return removeAll;
    }

    public void clear() {
        // The null check guards only the clear; the refresh runs either way.
        if (this.list != null)
            this.list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int possition) {
        if (list == null)
            return null;
        // Positions at or past the end return null instead of throwing; subclasses use the result
        // in getView without a null check.
        if (possition >= list.size()) {
            return null;
        }
        return list.get(possition);
    }

    @Override
    public long getItemId(int possition) {
        // The id is just the position, so an item's id changes whenever items before it are
        // inserted or removed.
        return possition;
    }

    /**
     * Same count as getCount, for callers outside the adapter contract.
     */
    public int size() {
        return list == null ? 0 : list.size();
    }
}
