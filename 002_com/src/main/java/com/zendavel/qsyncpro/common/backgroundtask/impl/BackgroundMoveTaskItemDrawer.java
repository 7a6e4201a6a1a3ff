/*
 * Fills a background-task list row and a detail dialog for a move task. setContext and setView
 * must both come before draw, which returns null if either is missing. drawDetail needs only the
 * context. The move icon is held in a static field, loaded by the first setContext call and shared
 * by every instance. draw reads the task's state on each call, so the row shows whatever state the
 * task last stored.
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

public class BackgroundMoveTaskItemDrawer implements BackgroundTaskItemDrawer
{
    private Context mContext;

    /**
     * Shared across instances and loaded only while still null.
     */
    private static Drawable mDrawable;

    private BackgroundMoveTask mTask;

    private BackgroundTaskListItem mView;

    public BackgroundMoveTaskItemDrawer(BackgroundMoveTask task)
    {
        mTask = task;
    }

    @Override
    public void setContext(Context context)
    {
        mContext = context;
        if (mDrawable == null)
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_move);
    }

    @Override
    public void setView(View v)
    {
        // Throws ClassCastException unless the view is a BackgroundTaskListItem.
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
        // With a null or empty file list the row keeps its existing task type. With five files the
        // text is the move string, then " 5 ", then the items string.
        if (files != null && files.size() > 0)
        {
            String taskType = mContext.getResources().getString(R.string.move) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString(R.string.str_items_with_parenthesis);
            mView.setTaskType(taskType);
        }

        mView.setFrom(mTask.getFrom());
        mView.setTo(mTask.getTo());
        // Source and destination are stored on the row but hidden.
        mView.showFrom(false);
        mView.showTo(false);
        mView.setTextStartTime(mTask.getStartTime());
        // Progress starts hidden and is turned back on only in the processing branch below.
        mView.showProgress(false);

        // Status -1 means the state is still loading
        if (mTask.getState().getStatus() == -1)
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.loading));
        }
        else if (mTask.getState().isProcessing())
        {
            // Processing is checked before success, and the state's percent drives the progress
            // bar.
            mView.setTextStatus(mContext.getResources().getString(R.string.str_moving));
            mView.setProgress(mTask.getState().getPercent());
            mView.showProgress(true);
        }
        else if (mTask.getState().isSuccess())
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_succeeded));
        }
        else
        {
            // Any state that is not loading, processing or success is shown as failed.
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

        // Each call inflates a fresh detail layout and shows a new dialog.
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
        if (mTask.getFiles() != null && mTask.getFiles().size() > 0)
            textView_TaskType.setText(mContext.getResources().getString(R.string.move) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString(R.string.str_items_with_parenthesis));

        textView_NASName.setText(mTask.getSession().getServer().getName());
        textView_StartTime.setText(mTask.getStartTime());
        textView_SourceFolder.setText(mTask.getFrom());
        // Unlike the delete detail, the destination folder is filled in and left visible.
        textView_DestinationFolder.setText(mTask.getTo());
        if (mTask.getFiles() != null)
        {
            // One black TextView per file path is appended to the detail container, in list order.
            for (String file : mTask.getFiles())
            {
                TextView fileLink = new TextView(mContext);
                fileLink.setTextColor(Color.BLACK);
                fileLink.setText(file);
                linearLayout_DetailInfo.addView(fileLink);
            }
        }

        Dialog dialog = new Dialog(mContext, R.style.TransparentBackgroundDialogTheme);
        dialog.setContentView(TaskDetail);
        // The user can dismiss the dialog with back or with a touch outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Always returns null; the result of the call is the dialog on screen.
        return null;
    }
}
