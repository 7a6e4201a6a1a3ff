/*
 * Fills a background task list row and shows a detail dialog for an extraction task, reading its
 * session, file list, paths, start time and state. A caller must pass a context through setContext
 * before draw or drawDetail, since both return null without it, and that first context also loads
 * the icon shared by the class. draw also needs a row from setView; it writes into that row and
 * returns it. drawDetail builds its own layout, shows it in a dialog and returns null.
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

public class BackgroundUnzipTaskItemDrawer implements BackgroundTaskItemDrawer
{
    private BackgroundUnzipTask mTask;
    private Context mContext;
    /**
     * Static, so the icon is loaded once from the first context given and then reused by every
     * drawer of this class.
     */
    private static Drawable mDrawable;
    /**
     * The row supplied by setView; draw writes into this row and returns it rather than creating a
     * new view.
     */
    private BackgroundTaskListItem mView;

    public BackgroundUnzipTaskItemDrawer(BackgroundUnzipTask task)
    {
        mTask = task;
    }

    @Override
    public void setContext(Context context)
    {
        mContext = context;
        if (null == mDrawable)
        {
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_unzip_task);
        }
    }

    @Override
    public void setView(View view)
    {
        // The cast throws ClassCastException if the view is not a BackgroundTaskListItem.
        mView = (BackgroundTaskListItem) view;
    }

    @Override
    public View draw()
    {
        // Any missing context, task or row makes draw return null without touching the row.
        if (null == mContext)
        {
            return null;
        }

        if (null == mTask)
        {
            return null;
        }

        if (null == mView)
        {
            return null;
        }

        // Set image.
        mView.setImage(mDrawable);

        //Set data
        mView.setData(mTask);

        // Set NAS name.
        mView.setNasName(mTask.getSession().getServer().getName());

        // Set task type.
        if (mTask.getFiles() != null && mTask.getFiles().size() > 0)
        {
            // With a null or empty file list the row keeps whatever task type text it already had;
            // with three files the text is the extract string, a space, 3, a space and the items
            // string.
            String taskType = mContext.getResources().getString(R.string.str_extract) +
                    " " +
                    mTask.getFiles().size() +
                    " " +
                    mContext.getResources().getString(R.string.str_items_with_parenthesis);
            mView.setTaskType(taskType);
        }

        // Set from.
        mView.setFrom(mTask.getFrom());

        // Set to.
        mView.setTo(mTask.getTo());

        // Hide from.
        mView.showFrom(false);

        // Hide to.
        mView.showTo(false);

        // Set start time.
        mView.setTextStartTime(mTask.getStartTime());

        // Set status.
        mView.showProgress(false);
        // Progress is hidden first so only the processing branch shows it. Status -1 is checked
        // before isProcessing, so it shows the loading text whatever else the state holds; a state
        // that is neither processing nor completed falls through to the failed text.
        if (-1 == mTask.getState().getStatus())
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.loading));
        }
        else if (mTask.getState().isProcessing())
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_extracting));
            mView.setProgress(mTask.getState().getPercent());
            mView.showProgress(true);
        }
        else if (mTask.hasCompleted())
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_succeeded));
        }
        else
        {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_failed));
        }
        return mView;
    }

    @Override
    public View drawDetail()
    {
        if (null == mContext)
        {
            return null;
        }

        if (null == mTask)
        {
            return null;
        }

        // A fresh detail layout is inflated on every call, so the file names added below are never
        // appended to an earlier list.
        View view = View.inflate(mContext, R.layout.widget_background_task_detail, null);
        if (null == view)
        {
            return null;
        }

        ImageView type_Icon = (ImageView) view.findViewById(R.id.imageView_ListItem_Icon);
        TextView taskType = (TextView) view.findViewById(R.id.textView_TaskType);
        TextView nasName = (TextView) view.findViewById(R.id.textView_NASName);
        TextView startTime = (TextView) view.findViewById(R.id.textView_StartTime);
        TextView sourceFolderTitle = (TextView) view.findViewById(R.id.textView_SourceFolderTitle);
        TextView sourceFolder = (TextView) view.findViewById(R.id.textView_SourceFolder);
        TextView destinationFolderTitle = (TextView) view.findViewById(R.id.textView_DestinationFolderTitle);
        TextView destinationFolder = (TextView) view.findViewById(R.id.textView_DestinationFolder);
        LinearLayout detailInfoLayout = (LinearLayout) view.findViewById(R.id.linearLayout_DetailInfo);

        type_Icon.setImageDrawable(mDrawable);
        // Unlike draw, a null file list still sets the task type, with a count of 0.
        taskType.setText(mContext.getResources().getString(R.string.str_extract) +
                " " + (null == mTask.getFiles() ? 0 : mTask.getFiles().size()) +
                " " + mContext.getResources().getString(R.string.str_items_with_parenthesis));
        nasName.setText(mTask.getSession().getServer().getName());
        startTime.setText(mTask.getStartTime());
        sourceFolder.setText(mTask.getFrom());
        destinationFolder.setText(mTask.getTo());

        // Adds one black TextView per file name to the detail area, in list order.
        if (null != mTask.getFiles())
        {
            for (String fileName : mTask.getFiles())
            {
                TextView fileNameTextView = new TextView(mContext);
                fileNameTextView.setTextColor(Color.BLACK);
                fileNameTextView.setText(fileName);
                detailInfoLayout.addView(fileNameTextView);
            }
        }

        // The dialog closes on back or an outside touch; null is returned because the dialog
        // displays itself instead of handing a view back.
        Dialog dialog = new Dialog(mContext, R.style.TransparentBackgroundDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return null;
    }
}
