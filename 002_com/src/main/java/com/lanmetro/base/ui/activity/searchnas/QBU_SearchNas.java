/*
 * Base screen for finding NAS devices in a list: it adds one of two bottom bars depending on the
 * subclass's isNeedQidLogin answer, shows the description text and sends clicks on the manual view
 * to its own onClick, which does nothing until a subclass overrides it.
 */
package com.lanmetro.base.ui.activity.searchnas;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.listview.QBU_ListView;

public abstract class QBU_SearchNas extends QBU_ListView implements View.OnClickListener {

    @Override
    protected boolean initControl() {
        if (!super.initControl()) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        if (isNeedQidLogin()) {
            addBottomButtonBar(R.layout.qbu_bottom_bar_search_nas_qid);
        }
        else {
            addBottomButtonBar(R.layout.qbu_bottom_bar_search_nas);
        }
        findViewById(R.id.IDTV_DESCRIPTION).setVisibility(View.VISIBLE);
        setOnClickListenerForViews(new int[]{R.id.IDTV_MANUAL}, this);
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    protected abstract boolean isNeedQidLogin();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qbu_search_server_actions, menu);
        // The menu is inflated before calling super, so the parent receives a menu that already
        // holds these items.
        return super.onCreateOptionsMenu(menu);
    }
}
