/*
 * Supplies two row holders for a background task list: a group header that writes a
 * QBU_TransferGroupData title into its text view, and a front row holder whose setters write task
 * text and show or hide the summary, progress and more views. Both look up their views once, in
 * the constructor, and then only touch them through null checks, so a row layout may leave out any
 * of them. The row holder also keeps the image loading listener handed to it through
 * TransferItemImageLoadingInterface.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferGroupData;

/**
 * The background task list with the standard rows: a group header that shows the group's title,
 * and a front row that shows a task's name, path, NAS, start time and status.
 */
public abstract class QBU_BGTaskSwipeDetailFragment extends QBU_BaseBGTask_SwipeDetailFragment {

    public static class QBU_TransferListGroupHeaderHolder extends QBU_BaseViewHolder {
        private final TextView mHeaderTitle;

        public QBU_TransferListGroupHeaderHolder(View view) {
            super(view);
            // Looked up once; null when the header layout has no such view, and then binding does
            // nothing.
            mHeaderTitle = view.findViewById(R.id.qbu_bg_task_header_title);
        }

        @Override
        public void extraDataBind(Object data) {
            // Data of any other type, or null, leaves the current text as it is, so a recycled
            // header keeps the title it showed last.
            if (mHeaderTitle != null && data instanceof QBU_TransferGroupData) {
                mHeaderTitle.setText(((QBU_TransferGroupData) data).title);
            }
        }
    }

    /**
     * Views missing from the row layout are left out.
     */
    public static class QBU_SwipeMainHolderWrapper extends QBU_BaseViewHolder implements TransferItemImageLoadingInterface {
        protected ImageView iconMain;
        private final TextView mFileName, mPath, mNasName, mStartTime, mStatus;
        private final View mSummary, mProgress, mIconMore;
        /**
         * Null until setOnImageLoadingListener is called.
         */
        protected OnImageLoadingListener mOnImageLoadingListener = null;

        public QBU_SwipeMainHolderWrapper(View view) {
            super(view);
            // Unlike the text views, the icon is protected and has no setter here, so subclasses
            // can reach it directly.
            iconMain = view.findViewById(R.id.qbu_transfer_item_icon);
            mFileName = view.findViewById(R.id.qbu_transfer_item_name);
            mPath = view.findViewById(R.id.qbu_transfer_item_path);
            mNasName = view.findViewById(R.id.qbu_transfer_item_nas);
            mStartTime = view.findViewById(R.id.qbu_transfer_item_start_time);
            mStatus = view.findViewById(R.id.qbu_transfer_item_status);
            mSummary = view.findViewById(R.id.qbu_transfer_item_summary);
            mProgress = view.findViewById(R.id.qbu_transfer_item_progress);
            mIconMore = view.findViewById(R.id.qbu_transfer_item_more);
        }

        @Override
        public void setOnImageLoadingListener(OnImageLoadingListener imageLoadingListener) {
            mOnImageLoadingListener = imageLoadingListener;
        }

        /**
         * A setter aimed at a view the layout lacks becomes a no-op instead of a
         * NullPointerException.
         */
        private static void setText(TextView view, String text) {
            if (view != null) view.setText(text);
        }

        private static void show(View view, boolean isShow) {
            // GONE rather than INVISIBLE, so a hidden part takes no room in the row.
            if (view != null) view.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        public void setFileName(String name) { setText(mFileName, name); }
        public void setPath(String path) { setText(mPath, path); }
        public void setNasName(String nasName) { setText(mNasName, nasName); }
        public void setTextStartTime(String startTime) { setText(mStartTime, startTime); }
        public void setTextStatus(String status) { setText(mStatus, status); }
        public void showTransferSummary(boolean isShow) { show(mSummary, isShow); }
        public void showProgress(boolean isShow) { show(mProgress, isShow); }
        public void showIconMore(boolean isShow) { show(mIconMore, isShow); }
    }
}
