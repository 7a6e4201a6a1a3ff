/*
 * Feeds a ListView with QCL_Server rows, using the platform's one- or two-line list item layouts.
 * resetServerList replaces a private copy of the servers, and getView reads that copy by position.
 * The focus target and background are applied only when a row view is first inflated, so recycled
 * views keep what they got then; set both before the list first asks for rows.
 */
package com.lanmetro.base.wrapper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * The NAS found by a search, one row each: the name, and with two lines also the address.
 */
public class QBW_ServerListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * 2 or more picks the two-line layout; any smaller value, 0 included, picks the one-line
     * layout.
     */
    private final int mLineCount;
    private final ArrayList<QCL_Server> mServerList = new ArrayList<QCL_Server>();
    /**
     * View.NO_ID by default, which leaves focus search to the framework.
     */
    private int mNextFocusRightId = View.NO_ID;
    private int mBackgroundResId = 0;

    public QBW_ServerListAdapter(Context context, int lineCount) {
        mInflater = LayoutInflater.from(context);
        mLineCount = lineCount;
    }

    /** Shows a copy of the list; with notify the list view is redrawn at once. */
    public void resetServerList(ArrayList<QCL_Server> serverList, boolean notify) {
        mServerList.clear();
        // A null list empties the adapter.
        if (serverList != null) {
            mServerList.addAll(serverList);
        }
        // Without notify the contents have already changed, so the caller must notify before the
        // list view next lays out.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setNextFocusRightId(int id) {
        mNextFocusRightId = id;
    }

    /** The background of each row, a drawable or colour state list resource. */
    public void setBackgroundColorId(int resId) {
        mBackgroundResId = resId;
    }

    @Override
    public int getCount() {
        return mServerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different server after resetServerList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mLineCount >= 2 ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1, parent, false);
            view.setNextFocusRightId(mNextFocusRightId);
            // 0, the default, keeps the layout's own background.
            if (mBackgroundResId > 0) {
                view.setBackgroundResource(mBackgroundResId);
            }
        }
        QCL_Server server = mServerList.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(server.getName());
        // Only the two-line layout has text2; in the one-line layout this is null and the address
        // is not shown.
        TextView address = (TextView) view.findViewById(android.R.id.text2);
        if (address != null) {
            address.setText(server.getHost());
        }
        return view;
    }
}
