/*
 * Lists NAS devices found by a UDP search and lets the user pick one, enter one by hand, or open a
 * QID login. Setup wires up the list and buttons, then either shows a region page first or starts
 * a search at once. A refresh shows the progress bar, stops any running search, clears the list
 * and posts a message whose handler starts the search on a new thread. Search results and a
 * timeout come back through mMsgHandler, which converts results into mServerList and redraws
 * either the list or the not-found panel. Subclasses supply the target pages, the backgrounds and
 * the permission list.
 */
package com.lanmetro.base.wrapper.searchnas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.activity.searchnas.QBU_SearchNas;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.adapter.QBW_ServerListAdapter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;

import java.util.ArrayList;

public abstract class QBW_SearchNas extends QBU_SearchNas implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Request codes for pages started from here; only the REQUEST_REGION result is acted on in
     * onActivityResult.
     */
    protected static final int REQUEST_CODE_ADD_SERVER = 0;
    protected static final int REQUEST_CODE_QID_LOGIN = 10;
    /**
     * Message codes for mMsgHandler; for MSG_UPDATE_SERVER_LIST the handler reads obj as a list of
     * search results.
     */
    protected static final int MSG_UPDATE_SERVER_LIST = 0;
    protected static final int MSG_STOP_TO_SEARCH_SERVER = 1;
    protected static final int MSG_THREAD_START_TO_SEARCH_SERVER = 0x00000FFF;
    protected static final int REQUEST_REGION = 20;

    /**
     * Search timeout in milliseconds: 10 * 1000 = 10000, so a search is stopped and its results
     * shown 10 seconds after it starts.
     */
    protected int TIMEOUT_SEARCH_SERVER = 10 * 1000;
    protected QBW_ServerListAdapter mServerListAdapter = null;
    protected ArrayList<QCL_Server> mServerList = null;
    protected QtsUdpSearchController mSearchController = null;
    /**
     * Created during construction with no explicit looper, so it runs on the constructing thread's
     * looper. It is handed to the search controller and also carries the timeout message.
     */
    protected Handler mMsgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_STOP_TO_SEARCH_SERVER:
                    stopToSearchServer(true);
                    break;
                case MSG_UPDATE_SERVER_LIST:
                    // Messages without a list in obj are ignored.
                    if (msg.obj != null && msg.obj instanceof ArrayList<?>)
                    {
                        updateServerList((ArrayList<QtsUdpRemoteNAS>)msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * UDP search type passed to the controller; subclasses may override the default of 1.
     */
    protected int getUdpType()
    {
        return 1;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        super.initMainFrameControl(savedInstanceState);
        // 0 is Activity.RESULT_CANCELED, so leaving without another setResult reports a cancel to
        // the caller.
        setResult(0);
        if (mActionBar != null)
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle(R.string.qbu_add_nas);
        }

        mServerListAdapter = new QBW_ServerListAdapter(this, 2);
        if (mServerListAdapter != null)
        {
            mServerListAdapter.setNextFocusRightId(R.id.IDTV_MANUAL);
        }
        if (getServerStateBackground() > 0 && mServerListAdapter != null)
        {
            mServerListAdapter.setBackgroundColorId(getServerStateBackground());
        }
        if (getBottomBottonStateBackground() > 0)
        {
            TextView tvTemp = (TextView)findViewById(R.id.IDTV_MANUAL);
            if (tvTemp != null)
            {
                tvTemp.setBackgroundResource(getBottomBottonStateBackground());
            }
        }
        ListView listView = (ListView)findViewById(R.id.IDLV_SERVERS);
        if (listView != null)
        {
            listView.setAdapter(mServerListAdapter);
            listView.setOnItemClickListener(this);
        }
        // The QID login view only gets a click listener when isNeedQidLogin is true.
        if (isNeedQidLogin())
        {
            setOnClickListenerForViews(new int[] { R.id.IDTV_MANUAL, R.id.Qid_login }, this);
        }
        else
        {
            setOnClickListenerForViews(new int[] {R.id.IDTV_MANUAL}, this);
        }
        // When there is a region page class, the first search waits on checkRegionPage; without
        // one, the search and the permission check start at once.
        if (getRegionSettingPageClass() != null)
        {
            checkRegionPage();
        }
        else
        {
            onClickRefresh();
            firstCheckAllPermission(getDynamicPermissionList());
        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the controller so no search keeps running after the screen is gone; false skips
        // redrawing the list.
        stopToSearchServer(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Uri uri;
        try
        {
            // Guards against stale positions, and a null item does nothing. The search is stopped
            // before the page is left.
            if (position >= 0 && position < mServerListAdapter.getCount())
            {
                QCL_Server server = (QCL_Server)mServerListAdapter.getItem(position);
                if (server == null)
                {
                    return;
                }
                stopToSearchServer(false);
                try
                {
                    //QNAP QMangager
                    if(QCL_HelperUtil.getVlinkAppPackageName(this).equalsIgnoreCase("com.zendavel.qmanager") && !server.getIsConfigured()){
                        uri = Uri.parse("http://" + server.getHost() + ":" + server.getSystemPort());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return;
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
                goToEditNASPage(server);
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.qbu_action_refresh)
        {
            onClickRefresh();
        }
        else if (itemId == R.id.qbu_action_about)
        {
            onActionAbout();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void onActionAbout()
    {
        try
        {
            Class<?> cls = getAboutPageClass();
            if (cls != null)
                startActivity(new Intent(this, cls));
        }
        catch (Exception e)
        {
            Toast.makeText(getApplication(), "Something error happens (get about page)!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private void checkRegionPage()
    {
        try
        {
            // On the first launch the region page opens with QBU_REGION_TYPE 1 and the region is
            // marked as checked, so later launches search at once. The search for this launch
            // begins in onActivityResult when that page returns.
            if (QCL_RegionUtil.isRegionFirstLaunch(this))
            {
                Intent intent = new Intent(this, getRegionSettingPageClass());
                intent.putExtra("QBU_REGION_TYPE", 1);
                startActivityForResult(intent, REQUEST_REGION);
                QCL_RegionUtil.setAlreadyCheckRegion(this);
            }
            else
            {
                onClickRefresh();
                firstCheckAllPermission(getDynamicPermissionList());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Any result code from the region page, cancel included, starts the search and the
            // permission check.
            case REQUEST_REGION:
                onClickRefresh();
                firstCheckAllPermission(getDynamicPermissionList());
                break;
            default:
                break;
        }
        
    }

    protected void onClickRefresh()
    {
        // Drops a pending start so that two quick refreshes post only one.
        mMsgThreadHandler.removeMessages(MSG_THREAD_START_TO_SEARCH_SERVER);
        int[] ids = { R.id.IDLV_SERVERS, R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND, R.id.IDRELATIVELAYOUT_PROGRESS_BAR };
        int id = 0;
        // While searching, only the progress bar is shown; the list and the not-found panel are
        // hidden.
        for (int i = 0; i < ids.length; i++)
        {
            id = ids[i];
            View ctrl = findViewById(id);
            if (ctrl != null)
            {
                ctrl.setVisibility(id == R.id.IDRELATIVELAYOUT_PROGRESS_BAR ? View.VISIBLE : View.GONE);
            }
        }
        stopToSearchServer(false);
        // The list is cleared under its own lock and the empty list is pushed to the adapter, so
        // old entries don't stay visible.
        if (mServerList != null && mServerList.size() > 0)
        {
            synchronized (mServerList)
            {
                mServerList.clear();
                mServerListAdapter.resetServerList(mServerList, true);
            }
        }
        mMsgThreadHandler.sendEmptyMessage(MSG_THREAD_START_TO_SEARCH_SERVER);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.IDTV_MANUAL)
        {
            stopToSearchServer(false);
            onClickManual();
        }
        else if (v.getId() == R.id.Qid_login)
        {
            onClickQidLogin();
        }
    }
    
    protected void onClickManual()
    {
        try
        {
            // null makes the edit page start empty for manual entry; the "server" extra then
            // carries null.
            goToEditNASPage(null);
        }
        catch (Exception e)
        {
            Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    protected void onClickQidLogin()
    {
        try
        {
            Class<?> cls = getQidLoginPageClass();
            if (cls != null)
            {
                startActivityForResult(new Intent(this, cls), REQUEST_CODE_QID_LOGIN);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    protected void goToEditNASPage(QCL_Server server)
    {
        Class<?> cls = getServerEditPageClass();
        if (cls != null)
        {
            startActivityForResult(new Intent(this, cls).putExtra("server", server), REQUEST_CODE_ADD_SERVER);
        }
    }

    protected abstract int getIDimgIcon();

    protected void serverListChanged()
    {
        // Redraws after a search. The list shows when mServerList has entries, the not-found panel
        // shows when it is null or empty, and the progress bar is always hidden. For example, an
        // empty result shows only the not-found panel.
        int[] ids = { R.id.IDLV_SERVERS, R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND, R.id.IDRELATIVELAYOUT_PROGRESS_BAR };
        int id = 0;
        for (int i = 0; i < ids.length; i++)
        {
            id = ids[i];
            View ctrl = findViewById(id);
            if (ctrl != null)
            {
                boolean visible = false;
                if (id == R.id.IDLV_SERVERS)
                {
                    if (mServerList != null && !mServerList.isEmpty())
                        visible = true;
                }
                else if (id == R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND)
                {
                    if (mServerList == null || mServerList.isEmpty())
                        visible = true;
                }
                ctrl.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        mServerListAdapter.resetServerList(mServerList, true);
    }

    protected void startToSearchServer()
    {
        DebugLog.log("startToSearchServer");
        try
        {
            // The controller gets this activity, 3, the UDP type, the extra model bits and
            // mMsgHandler, and then the timeout is queued. If setup throws, the stop message goes
            // out at once so the screen leaves the progress state.
            mSearchController = new QtsUdpSearchController(this, 3, getUdpType(),
                    getExtraSupportModelBit(), mMsgHandler);
            mSearchController.startSearchNAS();

            mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEARCH_SERVER);
        }
        catch (Exception dsse)
        {
            DebugLog.log(dsse);
            mMsgHandler.sendEmptyMessage(MSG_STOP_TO_SEARCH_SERVER);
        }
    }

    protected void stopToSearchServer(boolean needUpdateServerList)
    {
        DebugLog.log("stopToSearchServer");
        // Pending updates and timeouts are removed first, so a stopped search neither redraws the
        // list late nor fires a second stop.
        mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
        mMsgHandler.removeMessages(MSG_STOP_TO_SEARCH_SERVER);
        if (mSearchController != null)
        {
            mSearchController.stopSearchNAS();
            mSearchController = null;
        }

        // Only the timeout path passes true, which shows what mServerList holds; other stops leave
        // the views to their caller.
        if (needUpdateServerList)
        {
            serverListChanged();
        }
    }

    /**
     * Extra model bits for the search controller; subclasses may override the default of 0.
     */
    protected int getExtraSupportModelBit()
    {
        return 0;
    }

    protected void updateServerList(ArrayList<QtsUdpRemoteNAS> servers)
    {
        // A null or empty result keeps the previous mServerList and still redraws. Example: three
        // results, one of the QGenie type, give three entries, one of them marked with
        // setIsQGenie(true).
        if (servers != null && servers.size() > 0)
        {
            if (mServerList != null)
            {
                mServerList.clear();
            }
            else
            {
                mServerList = new ArrayList<QCL_Server>();
            }
            for (int i = 0; i < servers.size(); i++)
            {
                QCL_Server server = QCL_HelperUtil.convertServerInfo(servers.get(i));
                // The type check needs the controller, so results handled after a stop are added
                // without the QGenie mark.
                if (mSearchController != null && mSearchController.GetRemoteNASType(servers.get(i))
                        == QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE) {
                    server.setIsQGenie(true);
                }
                mServerList.add(server);
            }
        }
        serverListChanged();
    }

    @Override
    public void onHandleThreadMessage(Message msg)
    {
        if (msg.what == MSG_THREAD_START_TO_SEARCH_SERVER)
        {
            // Each search starts on a fresh thread; if it throws there, a stop is queued after the
            // timeout.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        startToSearchServer();
                    }
                    catch (Exception e)
                    {
                        DebugLog.log(e);
                        mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEARCH_SERVER);
                    }
                }

            }).start();
        }
    }

    /**
     * Hooks a subclass must supply. For the page classes, null skips opening that page. Background
     * resource ids are applied only when above 0. The permission list is checked when the first
     * search begins.
     */
    protected abstract Class<?> getAboutPageClass();
    protected abstract Class<?> getServerEditPageClass();
    protected abstract Class<?> getQidLoginPageClass();
    protected abstract int getServerStateBackground();
    protected abstract int getBottomBottonStateBackground();
    protected abstract Class<?> getRegionSettingPageClass();
    protected abstract ArrayList<Integer> getDynamicPermissionList();
}
