/*
 * Fills a background-task list row and a detail dialog for a delete task. A caller passes the task
 * to the constructor, then must call setContext and setView before draw, which otherwise returns
 * null. drawDetail needs only the context. The icon drawable is a static field shared by every
 * instance and loaded by the first setContext call. draw writes the task's server name, item
 * count, start time and status text into the supplied row and returns that same row.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.common.uicomponent.BackgroundTaskListItem;

import java.util.ArrayList;

public class BackgroundDeleteTaskItemDrawer implements BackgroundTaskItemDrawer
{
    private Context mContext;

    /**
     * Static, so one drawable is shared by all instances of this class; later setContext calls
     * skip loading because the field is already non-null.
     */
    private static Drawable mDrawable;

    private BackgroundDeleteTask mTask;

    private BackgroundTaskListItem mView;

    public BackgroundDeleteTaskItemDrawer(BackgroundDeleteTask task)
    {
        mTask = task;
    }

    @Override
    public void setContext(Context context)
    {
        mContext = context;
        if (mDrawable == null)
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_delete);
    }

    @Override
    public void setView(View v)
    {
        // The cast throws ClassCastException if the view passed in is not a
        // BackgroundTaskListItem.
        mView = (BackgroundTaskListItem) v;
    }

    @Override
    public View draw()
    {
        if (mContext == null)
            return null;

        if (mTask == null)
            return null;

        if (mView == null)
            return null;

        mView.setImage(mDrawable);
        mView.setData(mTask);
        mView.setNasName(mTask.getSession().getServer().getName());

        ArrayList<String> files = mTask.getFiles();
        // Only a non-empty list sets the task type; with a null or zero-length list the row keeps
        // whatever task type it already showed. For three files the text is the delete string,
        // then " 3 ", then the items string.
        if (files != null && files.size() > 0)
        {
            String taskType = mContext.getResources().getString(R.string.delete) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString(R.string.str_items_with_parenthesis);
            mView.setTaskType(taskType);
        }

        mView.setFrom(mTask.getFrom());
        mView.setTo(mTask.getTo());
        // Source and destination are stored on the row but both hidden, and the progress bar stays
        // off, so a delete row shows only status text.
        mView.showFrom(false);
        mView.showTo(false);
        mView.setTextStartTime(mTask.getStartTime());
        mView.showProgress(false);

        // Status codes: -1 loading, 1 succeeded, 6 processing
        if (mTask.getState().getStatus() == -1)
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.loading));
        }
        else if (mTask.getState().getStatus() == 1)
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_succeeded));
        }
        else if (mTask.getState().getStatus() == 6)
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.dialogProcessing));
        }
        else
        {
            // Any status other than -1, 1 or 6 is shown as failed.
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_failed));
        }

        return mView;
    }

    @Override
    public View drawDetail()
    {
        if (mContext == null)
            return null;

        if (mTask == null)
            return null;

        // A new layout is inflated on every call, so each call builds and shows its own dialog.
        View TaskDetail = View.inflate(mContext, R.layout.widget_background_task_detail, null);
        if (TaskDetail == null)
            return null;

        // UI component
        ImageView imageView_ListItem_Icon = (ImageView) TaskDetail.findViewById(R.id.imageView_ListItem_Icon);

        TextView textView_TaskType = (TextView) TaskDetail.findViewById(R.id.textView_TaskType);
        TextView textView_NASName = (TextView) TaskDetail.findViewById(R.id.textView_NASName);
        TextView textView_StartTime = (TextView) TaskDetail.findViewById(R.id.textView_StartTime);
        TextView textView_SourceFolderTitle = (TextView) TaskDetail.findViewById(R.id.textView_SourceFolderTitle);
        TextView textView_SourceFolder = (TextView) TaskDetail.findViewById(R.id.textView_SourceFolder);
        TextView textView_DestinationFolderTitle = (TextView) TaskDetail.findViewById(R.id.textView_DestinationFolderTitle);
        TextView textView_DestinationFolder = (TextView) TaskDetail.findViewById(R.id.textView_DestinationFolder);

        LinearLayout linearLayout_DetailInfo = (LinearLayout) TaskDetail.findViewById(R.id.linearLayout_DetailInfo);

        // Set UI component text value
        imageView_ListItem_Icon.setImageDrawable(mDrawable);
        ArrayList<String> files = mTask.getFiles();
        if (files != null && files.size() > 0)
            textView_TaskType.setText(mContext.getResources().getString(R.string.delete) + " " + files.size() + " " + mContext.getResources().getString(R.string.str_items_with_parenthesis));
        textView_NASName.setText(mTask.getSession().getServer().getName());
        textView_StartTime.setText(mTask.getStartTime());
        textView_SourceFolder.setText(mTask.getFrom());
        // The destination title and value are hidden because a delete has only a source folder.
        textView_DestinationFolderTitle.setVisibility(View.GONE);
        textView_DestinationFolder.setVisibility(View.GONE);
        // Each file path becomes its own black TextView appended to the detail container, in list
        // order.
        if (files != null)
        for (String file : files)
        {
            TextView fileLink = new TextView(mContext);
            fileLink.setTextColor(Color.BLACK);
            fileLink.setText(file);
            linearLayout_DetailInfo.addView(fileLink);
        }

        Dialog dialog = new Dialog(mContext, R.style.TransparentBackgroundDialogTheme);
        dialog.setContentView(TaskDetail);
        // The dialog closes on back press or on a touch outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The result is always null; the visible effect is the dialog shown above.
        return null;
    }
}
