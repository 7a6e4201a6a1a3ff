/*
 * Fills a background task list row and shows a detail dialog for a compression task, reading its
 * session, file list, paths, start time and state. setContext must come first, since draw and
 * drawDetail return null without a context, and the first context loads the icon shared by the
 * class. draw also needs a row from setView, writes into it and returns it; drawDetail inflates
 * its own layout, shows it in a dialog and returns null.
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

public class BackgroundZipTaskItemDrawer implements BackgroundTaskItemDrawer {
    private BackgroundZipTask mTask;
    private Context mContext;
    /**
     * Static, so every drawer of this class reuses the icon loaded from the first context it was
     * given.
     */
    private static Drawable mDrawable;
    /**
     * The row supplied by setView; draw fills this row and returns it instead of creating one.
     */
    private BackgroundTaskListItem mView;

    public BackgroundZipTaskItemDrawer(BackgroundZipTask task) {
        mTask = task;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
        if (null == mDrawable) {
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_zip_task);
        }
    }

    @Override
    public void setView(View view) {
        // The cast throws ClassCastException if the view is not a BackgroundTaskListItem.
        mView = (BackgroundTaskListItem) view;
    }

    @Override
    public View draw() {
        // A missing context, task or row makes draw return null and leaves the row unchanged.
        if (null == mContext) {
            return null;
        }

        if (null == mTask) {
            return null;
        }

        if (null == mView) {
            return null;
        }

        // Set image.
        mView.setImage(mDrawable);

        //Set data
        mView.setData(mTask);

        // Set NAS name.
        mView.setNasName(mTask.getSession().getServer().getName());

        // Set task type.
        if (mTask.getFiles() != null && mTask.getFiles().size() > 0) {
            // A null or empty file list leaves the task type text as it was; two files give the
            // compress string, a space, 2, a space and the items string.
            String taskType = mContext.getResources().getString(R.string.str_compress) +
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
        // Progress is hidden first so only the processing branch shows it. Status -1 wins over
        // isProcessing and shows the loading text; a state that is neither processing nor
        // completed shows the failed text.
        if (-1 == mTask.getState().getStatus()) {
            mView.setTextStatus(mContext.getResources().getString(R.string.loading));
        } else if (mTask.getState().isProcessing()) {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_compressing));
            mView.setProgress(mTask.getState().getPercent());
            mView.showProgress(true);
        } else if (mTask.hasCompleted()) {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_succeeded));
        } else {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_failed));
        }
        return mView;
    }

    @Override
    public View drawDetail() {
        if (null == mContext) {
            return null;
        }

        if (null == mTask) {
            return null;
        }

        // A new detail layout is inflated on each call, so file names are never added to an
        // earlier list.
        View view = View.inflate(mContext, R.layout.widget_background_task_detail, null);
        if (null == view) {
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
        // Unlike the extraction drawer, a null file list leaves the task type text at its layout
        // default rather than showing 0.
        if (mTask.getFiles() != null) {
            taskType.setText(mContext.getResources().getString(R.string.str_compress) +
                    " " + mTask.getFiles().size() +
                    " " + mContext.getResources().getString(R.string.str_items_with_parenthesis));
        }
        nasName.setText(mTask.getSession().getServer().getName());
        startTime.setText(mTask.getStartTime());
        sourceFolder.setText(mTask.getFrom());
        destinationFolder.setText(mTask.getTo());

        if (mTask.getFiles() != null) {
            // Adds one black TextView per file name to the detail area, in list order.
            for (String fileName : mTask.getFiles()) {
                TextView fileNameTextView = new TextView(mContext);
                fileNameTextView.setTextColor(Color.BLACK);
                fileNameTextView.setText(fileName);
                detailInfoLayout.addView(fileNameTextView);
            }
        }

        // The dialog closes on back or an outside touch; null is returned because the dialog shows
        // itself.
        Dialog dialog = new Dialog(mContext, R.style.TransparentBackgroundDialogTheme);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return null;
    }
}
