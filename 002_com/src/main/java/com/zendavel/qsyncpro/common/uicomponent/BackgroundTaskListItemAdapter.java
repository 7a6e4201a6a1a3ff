/*
 * Feeds background tasks to a list, with each row drawn by the task's own item drawer onto a
 * reused or newly inflated row view. The adapter keeps its own copy of the task list, filled by
 * the constructor and replaced by setData.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class BackgroundTaskListItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<BackgroundTask> mTasks = new ArrayList<>();
    Context mContext = null;

    public BackgroundTaskListItemAdapter(Context context, ArrayList<BackgroundTask> tasks){
        this.mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTasks.addAll(tasks);
        DebugLog.log("this.mTasks.size(): " +  this.mTasks.size());
    }// end func

    /**
     * Replaces the copy but does not redraw, so call notifyDataSetChanged afterwards.
     */
    public void setData(ArrayList<BackgroundTask> tasks){
        this.mTasks.clear();
        this.mTasks.addAll(tasks);
    }

    @Override
    public int getCount() {
        return this.mTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mTasks.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the id.
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = view;

        if (row == null) {
            row = mInflater.inflate(R.layout.hd_widget_listitem_background_task, null, false);
        }
        // Guards against reading past the end of the copy; such a row is returned as it is.
        if (position < this.mTasks.size()) {
            BackgroundTask task = this.mTasks.get(position);
            BackgroundTaskItemDrawer drawer = task.getItemDrawer();
            drawer.setContext(this.mContext);
            drawer.setView(row);
            // The drawer fills the row, and the view shown is whatever draw returns.
            row = drawer.draw();
        }
        return row;
    }
}// end class
