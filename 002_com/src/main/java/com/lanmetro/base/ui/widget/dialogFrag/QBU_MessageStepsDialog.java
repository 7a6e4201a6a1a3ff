/*
 * Collects the settings of DialogDef.DialogMessageSteps in a DialogMessageStepsData object, each
 * setter returning this for chaining. The dialog shows the steps layout and builds a paging view
 * with dots only when a page list is set and the context is an Activity. The skip link calls the
 * cancel listener itself.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.content.Context;

import com.lanmetro.base.ui.activity.viewpager.QBU_ViewpagerWithDot;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogDataBuilder;

import java.util.List;

/**
 * Builder of a dialog that pages through steps, optionally sliding on its own and offering skip.
 */
public class QBU_MessageStepsDialog extends QBU_DialogDataBuilder<QBU_MessageStepsDialog, QBU_DialogDef.DialogMessageStepsData> {

    public QBU_MessageStepsDialog(Context context, Class createFragmentClass, QBU_DialogMgr.QBU_DialogManagerInterface dialogMgrInterface) {
        super(context, createFragmentClass, dialogMgrInterface, new QBU_DialogDef.DialogMessageStepsData());
    }

    public QBU_MessageStepsDialog setAutoSlideshow(boolean value) {
        data.autoSlideshow = value;
        return this;
    }

    public QBU_MessageStepsDialog setShowSkip(boolean value) {
        data.showSkip = value;
        return this;
    }

    public QBU_MessageStepsDialog setSingleStep(boolean value) {
        data.singleStep = value;
        return this;
    }

    /**
     * Without this list the steps layout is shown with no pages.
     */
    public QBU_MessageStepsDialog setStepsPageInfoList(List<QBU_ViewpagerWithDot.StepsPageInfo> value) {
        data.stepsPageInfoList = value;
        return this;
    }
}
