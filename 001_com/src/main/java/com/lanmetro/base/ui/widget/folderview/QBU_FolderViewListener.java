package com.lanmetro.base.ui.widget.folderview;

import android.view.View;
import android.widget.ImageView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

/**
 * Listeners of QBU_FolderView. position is the item's order (folders first, then files) and
 * the Object is the data the caller attached to the item.
 */
public final class QBU_FolderViewListener {
    private QBU_FolderViewListener() {
    }

    public interface OnItemClickListener {
        int onItemClick(int position, Object attached);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Object attached);
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position, boolean selected, Object attached);
    }

    public interface OnItemInfoClickListener {
        void OnItemInfoClick(int position, View itemView, Object attached);
    }

    public interface OnImageLoadingListener {
        void onImageLoadingRequest(int position, ImageView targetView, Object attached);
    }

    /**
     * Called once per data refresh when the last item comes into view, with the item count.
     */
    public interface OnDataEndReachedListener {
        void OnDataEndReached(int totalDataItemCount);
    }

    /**
     * Called once per data refresh when the view scrolls to within specifyPos of the end.
     */
    public interface OnDataSpecialPosReachedListener {
        void OnDataSpecialPosReached(int totalDataItemCount);
    }

    /**
     * Makes and binds the holders of layouts registered with setCustomViewType.
     */
    public interface OnCustomLayoutListener {
        QBU_BaseViewHolder OnCreateCustomViewHolder(int viewType, View view);

        void OnBindCustomViewHolder(int viewType, QBU_BaseViewHolder holder);
    }

    public interface OnDragDropListener {
        void OnDragDropSwapIdx(int fromPosition, int toPosition);

        void OnDragDropFinish();
    }

    public interface OnFastScrollPopupTextListener {
        String OnPopupText(int position, Object attached);
    }
}
