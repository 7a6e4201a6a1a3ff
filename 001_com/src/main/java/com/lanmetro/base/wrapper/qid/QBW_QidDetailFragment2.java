/*
 * QID detail fragment that adds a menu action for signing in with another QID. Choosing it starts
 * QBW_QidLogin2 from the host activity with request code 256. The host relays the result back to
 * onActivityResult here, and a result of 16 closes the detail screen.
 */
package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.qid.QBU_QidDetailFragment;

public class QBW_QidDetailFragment2 extends QBU_QidDetailFragment
{
    public static final int REQUEST_SIGN_IN_ANOTHER_QID = 256;
    public static final int RESULT_SIGN_IN_ANOTHER_QID_OK = 16;

    @Override
    protected boolean updateQidInfo()
    {
        QBW_QidHelper.updateAllQIDInfo(getActivity(), mQidAccountInfo);
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {
        // The item is only switched on here, never hidden; it must exist in the menu and
        // mIsShowBtnModify must be true.
        if (null != menu.findItem(R.id.action_sign_in_another_qid) && mIsShowBtnModify) {
            menu.findItem(R.id.action_sign_in_another_qid).setVisible(true);
        }
        super.doPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_sign_in_another_qid)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), QBW_QidLogin2.class);
            intent.putExtra("LOGIN_ANOTHER_QID", true);
            intent.putExtra("IS_INIT_LOGIN_QID", false);
            // This is started on the activity rather than the fragment, so the result reaches the
            // activity first and depends on the activity forwarding onActivityResult.
            getActivity().startActivityForResult(intent, REQUEST_SIGN_IN_ANOTHER_QID);
            return true;
        }
        return super.doOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_SIGN_IN_ANOTHER_QID && resultCode == RESULT_SIGN_IN_ANOTHER_QID_OK)
        {
            //finish original QidDetailActivity2
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
