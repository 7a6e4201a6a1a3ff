/*
 * Backs the buttons revealed by swiping a transfer row. The constructor looks for an enclosing
 * QBU_SwipeView and gives each button found in the layout a click handler that closes the open
 * swipe view and then calls notifyCommand with that button's fixed command. The row data comes
 * from extraDataBind and the listener from setTransferActionListener; both are read when a tap
 * happens, so rebinding the holder changes what later taps report. notifyCommand calls
 * actionExecuted at once and schedules one delayed actionDelayExecuted per burst of taps through a
 * Handler kept per holder.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.viewholder;

import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;

/**
 * The buttons behind a transfer row, shown by swiping it. Each button closes the row and reports
 * its command with the row's data: retry 1, pause 2, play 3, info 4, remove 5. Buttons missing
 * from the layout are left out.
 */
public class QBU_TransferItemRightHolder extends QBU_BaseViewHolder implements QBU_TransferActionResponseInterface {
    public static final int COMMAND_RETRY = 1;
    public static final int COMMAND_PAUSE = 2;
    public static final int COMMAND_PLAY = 3;
    public static final int COMMAND_INFO = 4;
    public static final int COMMAND_REMOVE = 5;

    protected QBU_SwipeView mParentSwipeView = null;
    protected QBU_TransferActionNotifyListenerV2 transferActionNotifyListener = null;
    protected Object data = null;
    protected Handler nofityActionCommandDelay = null;
    private View mRetryButton, mPauseButton, mPlayButton, mRemoveButton, mInfoButton;

    public QBU_TransferItemRightHolder(View view) {
        super(view);
        // Walks up through the view's ancestors; a view not yet attached has no parent, so
        // mParentSwipeView stays null and taps then skip closing the row.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof QBU_SwipeView) {
                mParentSwipeView = (QBU_SwipeView) parent;
                break;
            }
        }
        mRetryButton = bindButton(view, R.id.qbu_transfer_right_retry_button, COMMAND_RETRY);
        mPauseButton = bindButton(view, R.id.qbu_transfer_right_pause_button, COMMAND_PAUSE);
        mPlayButton = bindButton(view, R.id.qbu_transfer_right_play_button, COMMAND_PLAY);
        mInfoButton = bindButton(view, R.id.qbu_transfer_right_info_button, COMMAND_INFO);
        mRemoveButton = bindButton(view, R.id.qbu_transfer_right_remove_button, COMMAND_REMOVE);
    }

    private View bindButton(View root, int id, final int command) {
        View button = root.findViewById(id);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only when opened avoids animating a row that is already shut.
                    if (mParentSwipeView != null && mParentSwipeView.isSwipeViewOpened()) {
                        mParentSwipeView.smoothCloseSwipeView();
                    }
                    // The command is reported whether or not a swipe view was found.
                    notifyCommand(command);
                }
            });
        }
        return button;
    }

    @Override
    public void setTransferActionListener(QBU_TransferActionNotifyListenerV2 listener) {
        transferActionNotifyListener = listener;
    }

    @Override
    public void extraDataBind(Object data) {
        this.data = data;
    }

    /** actionDelayExecuted comes 125 ms after the last tap of a burst, once. */
    protected void notifyCommand(final int action) {
        // Without a listener the tap is dropped and nothing is scheduled.
        if (transferActionNotifyListener != null) {
            transferActionNotifyListener.actionExecuted(action, data);
            // Clearing every pending callback restarts the wait: taps at 0, 80 and 150 ms give
            // three actionExecuted calls but a single actionDelayExecuted at about 275 ms,
            // carrying the last tap's command.
            if (nofityActionCommandDelay != null) {
                nofityActionCommandDelay.removeCallbacksAndMessages(null);
            } else {
                // Created on the first tap; the no-argument Handler binds to the Looper of the
                // thread running the click handler.
                nofityActionCommandDelay = new Handler();
            }
            nofityActionCommandDelay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Listener and data are read when this runs, so a rebind within the 125 ms
                    // makes it report the new data.
                    transferActionNotifyListener.actionDelayExecuted(action, data);
                }
            }, 125);
        }
    }

    /**
     * GONE so a hidden button leaves no gap between the visible ones.
     */
    private static void show(View button, boolean isShow) {
        if (button != null) {
            button.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void showRetryButton(boolean isShow) {
        show(mRetryButton, isShow);
    }

    protected void showPauseButton(boolean isShow) {
        show(mPauseButton, isShow);
    }

    protected void showPlayButton(boolean isShow) {
        show(mPlayButton, isShow);
    }

    protected void showRemoveButton(boolean isShow) {
        show(mRemoveButton, isShow);
    }

    protected void showInfoButton(boolean isShow) {
        show(mInfoButton, isShow);
    }
}
