/*
 * Renders a copy task in two forms. draw fills a caller-supplied list row with the icon, server
 * name, item count, start time and a status line. drawDetail inflates a detail layout that lists
 * every file and shows it in a dialog. Callers must call setContext and setView before draw, which
 * returns null until the context, task and view are all set. The copy icon is loaded once into a
 * static field from the first context given, then shared by every drawer.
 */
package com.zendavel.qsyncpro.common.backgroundtask.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskItemDrawer;
import com.zendavel.qsyncpro.common.uicomponent.BackgroundTaskListItem;

import java.util.ArrayList;

public class BackgroundCopyTaskItemDrawer implements BackgroundTaskItemDrawer
{
    /**
     * Static, so it is shared by all drawers and loaded only on the first setContext.
     */
    private static Drawable mDrawable;
    private Context mContext;
    private BackgroundCopyTask mTask;
    private BackgroundTaskListItem mView;

    public BackgroundCopyTaskItemDrawer(BackgroundCopyTask task)
    {
        mTask = task;
    }

    @Override
    public void setContext(Context context)
    {
        mContext = context;

        if (mDrawable == null)
        {
            mDrawable = mContext.getResources().getDrawable(R.drawable.icon_copy);
        }
    }

    /**
     * Set view for drawing
     *
     * @param v Must be a <code>BackgroundTaskListItem</code>.
     */
    @Override
    public void setView(View v)
    {
        // Any other View type throws ClassCastException here.
        mView = (BackgroundTaskListItem) v;
    }

    @Override
    public View draw()
    {
        if (mContext == null) return null;
        if (mTask == null) return null;
        if (mView == null) return null;

        mView.setImage(mDrawable);
        mView.setData(mTask);
        // The task's session and its server must be non-null, or this throws.
        mView.setNasName(mTask.getSession().getServer().getName());
        ArrayList<String> files = mTask.getFiles();
        // With 3 files the label reads the copy string, then 3, then the items string; with no
        // files the row's earlier task-type text is left unchanged.
        if ((files != null) && (files.size() > 0)) {
            String strTaskType = mContext.getResources().getString(R.string.copy) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString(R.string.str_items_with_parenthesis);
            mView.setTaskType(strTaskType);
        }
        mView.setFrom(mTask.getFrom());
        mView.setTo(mTask.getTo());
        // From and to are filled in but kept hidden in the row.
        mView.showFrom(false);
        mView.showTo(false);
        mView.setTextStartTime(mTask.getStartTime());
        mView.showProgress(false);

        // Status -1 shows the loading text with no bar; processing shows the copying text and the
        // percent bar; any other state picks succeeded or failed text from isSuccess.
        if (mTask.getState().getStatus() == -1) {
            mView.setTextStatus(mContext.getResources().getString(R.string.loading));
        } else if (mTask.getState().isProcessing()) {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_copying));
            mView.setProgress(mTask.getState().getPercent());
            mView.showProgress(true);
        } else if (mTask.getState().isSuccess()) {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_succeeded));
        } else {
            mView.setTextStatus(mContext.getResources().getString(R.string.str_message_failed));
        }

        return mView;
    }

    /**
     * Shows the detail as a dialog and always returns null.
     */
    @Override
    public View drawDetail()
    {
        if (mContext == null) return null;
        if (mTask == null) return null;

        // A fresh layout is inflated on every call, so the file rows added below never pile up
        // across calls.
        View v = View.inflate(mContext, R.layout.widget_background_task_detail, null);
        if (v == null) return null;

        ImageView icon = (ImageView) v.findViewById(R.id.imageView_ListItem_Icon);
        TextView typeText = (TextView) v.findViewById(R.id.textView_TaskType);
        TextView nasNameText = (TextView) v.findViewById(R.id.textView_NASName);
        TextView startTimeText = (TextView) v.findViewById(R.id.textView_StartTime);
        TextView sourceFolderTitleText = (TextView) v.findViewById(R.id.textView_SourceFolderTitle);
        TextView sourceFolderText = (TextView) v.findViewById(R.id.textView_SourceFolder);
        TextView dstFolderTitleText = (TextView) v.findViewById(R.id.textView_DestinationFolderTitle);
        TextView dstFolderText = (TextView) v.findViewById(R.id.textView_DestinationFolder);
        LinearLayout detailInfoLinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_DetailInfo);

        icon.setImageDrawable(mDrawable);
        // The same label as in draw, with the same empty-list guard.
        if (mTask.getFiles() != null && mTask.getFiles().size() > 0) {
            String type = mContext.getResources().getString(R.string.copy) + " " + mTask.getFiles().size() + " " + mContext.getResources().getString(R.string.str_items_with_parenthesis);
            typeText.setText(type);
        }
        nasNameText.setText(mTask.getSession().getServer().getName());
        startTimeText.setText(mTask.getStartTime());
        sourceFolderText.setText(mTask.getFrom());
        dstFolderText.setText(mTask.getTo());

        // Appends one black TextView per file path to the detail container, in list order.
        if (mTask.getFiles() != null) {
            for (String file : mTask.getFiles()) {
                TextView itemText = new TextView(mContext);
                itemText.setTextColor(0xff000000); // black
                itemText.setText(file);
                detailInfoLinearLayout.addView(itemText);
            }
        }

        // The dialog closes on back or on a touch outside it; callers get their only output
        // through this dialog.
        Dialog dialog = new Dialog(mContext, R.style.TransparentBackgroundDialogTheme);
        dialog.setContentView(v);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return null;
    }
}
