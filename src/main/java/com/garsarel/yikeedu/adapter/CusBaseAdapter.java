package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.garsarel.yikeedu.bean.SysSet;
import com.garsarel.yikeedu.utils.SPUtils;

import java.util.List;

/**
 * List adapter base: holds the rows and the settings; subclasses write getView.
 */
public abstract class CusBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mList;
    // read once, for the "no pictures" setting
    protected SysSet sysSet;

    public CusBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        sysSet = SPUtils.getSysSet(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // replaces the rows and redraws
    public void refreshList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }
}
