/*
 * Shows the background tasks held by the shared BackgroundTaskManager in a list with a running
 * total, and keeps both current while the screen is in the foreground. Setup hands the manager's
 * task list to the adapter once. onResume registers the activity as the status listener and starts
 * updates, and onPause reverses both, so status changes only arrive between those two calls. Each
 * onUpdate posts one refresh that re-reads the list and the count on the handler's thread.
 */
package com.zendavel.qsyncpro.backgroundtask;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.uicomponent.BackgroundTaskListItemAdapter;

import java.util.ArrayList;

public class BackgroundTaskListActivity extends CommonActionBarActivity implements StatusUpdateListener
{
    private ListView mListView = null;
    private BackgroundTaskListItemAdapter mAdapter = null;
    private BackgroundTaskManager mBackgroundTaskManager;
    private ArrayList<BackgroundTask> mTaskList = null;
    private TextView mTextViewTotal = null;
    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity; onUpdate relies on it to run UI work there.
     */
    private Handler mMainThreadHandler = new Handler();
    private View.OnClickListener backEvent = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                // Routes the click through the normal key handling with a null event; if that path
                // dereferences the event and throws, the activity is finished directly instead.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }catch(NullPointerException e)
            {
                finish();
            }
        }
    };

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.activity_background_task_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean processBackPressed()
    {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        super.initMainFrameControl(savedInstanceState);
        mListView = (ListView)findViewById(R.id.listView_commonlist);
        mTextViewTotal = (TextView)findViewById(R.id.textView_Total);

        mBackgroundTaskManager = BackgroundTaskManager.getInstance();
        mTaskList = mBackgroundTaskManager.getTaskList();
        mAdapter = new BackgroundTaskListItemAdapter(this, mTaskList);
        mListView.setAdapter(mAdapter);

        // Label, separator and count are concatenated; with 3 tasks the text is the total label,
        // then the comma string, then "3".
        String strTaskTotal = BackgroundTaskListActivity.this.getString(R.string.str_total_task) + BackgroundTaskListActivity.this.getString(R.string.comma) + String.valueOf(mBackgroundTaskManager.getTotalTaskCount());
        mTextViewTotal.setText(strTaskTotal);

        if(mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.str_background_task);
        }

        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so the listener only receives status changes
        // while the screen is visible.
        mBackgroundTaskManager.setStatusUpdateListener(this, true);
        mBackgroundTaskManager.startUpdateStatus();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mBackgroundTaskManager.setStatusUpdateListener(this, false);
        mBackgroundTaskManager.stopUpdateStatus();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpdate(BackgroundTask task)
    {
        // The task argument is not used; the call only schedules a full reload of the list and
        // total.
        mMainThreadHandler.post(updateUiTaskListRunnable);
    }

    private Runnable updateUiTaskListRunnable = new Runnable()
    {
        public void run()
        {
            // The list is fetched again and handed to the adapter rather than relying on the
            // reference captured at setup.
            mTaskList = mBackgroundTaskManager.getTaskList();
            mAdapter.setData(mTaskList);
            mAdapter.notifyDataSetChanged();

            String strTaskTotal = BackgroundTaskListActivity.this.getString(R.string.str_total_task) + BackgroundTaskListActivity.this.getString(R.string.comma) + String.valueOf(mBackgroundTaskManager.getTotalTaskCount());
            mTextViewTotal.setText(strTaskTotal);
        }
    };
}
