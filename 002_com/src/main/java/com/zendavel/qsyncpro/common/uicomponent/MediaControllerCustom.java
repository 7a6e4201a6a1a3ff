/*
 * Adds a quality picker to the platform MediaController. A caller passes a listener and the
 * quality names through setVideoQualitySelectListener, and the current choice through
 * setQualityIndex. Either may come before or after setAnchorView, because each of these paths ends
 * in updateQualityButton, which does nothing until the button exists. The button shows only while
 * a listener and a non-empty list are set. A tap opens a single-choice dialog, and a new pick
 * updates the index and the label before the listener is told.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * The native player's controller with a quality button: when a quality list is set, the button
 * shows the chosen quality and a tap offers the list; the choice goes to the listener.
 */
public class MediaControllerCustom extends MediaController {

    public interface VideoQualitySelectListener {
        void onSelectQualityItem(int index);
    }

    private VideoQualitySelectListener mQualitySelectListener = null;
    private String[] mQualityList = null;
    private int mQualityIndex = 0;
    private Button mQualityButton = null;

    public MediaControllerCustom(Context context) {
        super(context);
    }

    public void setVideoQualitySelectListener(VideoQualitySelectListener listener, String[] qualityList) {
        mQualitySelectListener = listener;
        mQualityList = qualityList;
        updateQualityButton();
    }

    /**
     * This only stores and shows the index; the listener is not called here.
     */
    public void setQualityIndex(int index) {
        mQualityIndex = index;
        updateQualityButton();
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The button and its click handler are made once and reused on every later anchoring.
        if (mQualityButton == null) {
            mQualityButton = new Button(getContext());
            mQualityButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQualityDialog();
                }
            });
        }
        // the base class drops all its child views on each anchoring, so the button goes back in
        addView(mQualityButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        updateQualityButton();
    }

    private void updateQualityButton() {
        if (mQualityButton == null)
            return;
        boolean hasChoice = mQualitySelectListener != null && mQualityList != null && mQualityList.length > 0;
        mQualityButton.setVisibility(hasChoice ? View.VISIBLE : View.GONE);
        // An index outside the list leaves the label as it was; for example, index 3 with two
        // names changes nothing.
        if (hasChoice && mQualityIndex >= 0 && mQualityIndex < mQualityList.length)
            mQualityButton.setText(mQualityList[mQualityIndex]);
    }

    private void showQualityDialog() {
        if (mQualitySelectListener == null || mQualityList == null)
            return;
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(mQualityList, mQualityIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the row that is already chosen just closes the dialog. The index
                        // and label are updated before the listener runs, so the listener sees the
                        // new choice already in place.
                        if (which != mQualityIndex) {
                            mQualityIndex = which;
                            updateQualityButton();
                            mQualitySelectListener.onSelectQualityItem(which);
                        }
                    }
                }).show();
    }
}
