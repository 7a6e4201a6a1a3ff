package com.lanmetro.customerportallibrary.qid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;

/**
 * Keeps the cloud account that just signed in as the support portal's user, off the main thread.
 * Gives 0 when it is kept; the sign-in page is then answered with RESULT_OK and the intent it was
 * opened with, so the page that opened it goes on where it was.
 */
public class QCP_GetQidInfoTask extends AsyncTask<Void, Void, Integer> {
    private final Activity mActivity;
    private final String mQid;
    private final String mAccessToken;
    private final String mRefreshToken;
    private Intent mLastPageIntent = null;

    public QCP_GetQidInfoTask(Activity activity, String qid, String accessToken, String refreshToken) {
        mActivity = activity;
        mQid = qid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    public void setLastPageIntent(Intent intent) {
        mLastPageIntent = intent;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (mActivity == null || mQid == null || mQid.isEmpty() || mAccessToken == null || mAccessToken.isEmpty()) {
            return -1;
        }
        QCP_QIDInfoStroageUtil.setQCPAccount(mActivity, mQid, mAccessToken, mRefreshToken);
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0 && mActivity != null && mLastPageIntent != null) {
            mActivity.setResult(Activity.RESULT_OK, mLastPageIntent);
        }
    }
}
