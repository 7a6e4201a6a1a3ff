/*
 * Adapts a list of QCL_Server entries to rows inflated from hd_widget_server_item, whose root must
 * be a ServerListItem. The constructor copies the caller's list and configures the shared
 * ImageLoader if nothing has yet; getView then binds each row's text, click handlers, device icon,
 * icon tint and cloud badge. The mode decides whether a row shows its edit button and receives the
 * long-click and more-edit handlers. Handlers and mode must be set before rows are built, since
 * getView passes the current ones to each row it binds.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

	/**
	 * Own copy of the entries, so later changes to the caller's list do not reach the adapter; the
	 * QCL_Server objects themselves are shared.
	 */
	private ArrayList<QCL_Server> arrayListServerData = new ArrayList<>();
	private LayoutInflater					mInflater;
	private Handler							mServerMoreEditNotifyHandler;
	private Handler							mClickItemNotifyHandler;
	private Handler							mLongClickItemNotifyHandler;
	public static final int					MODE_NORMAL = 0;
	public static final int					MODE_EDIT = 1;
	/**
	 * Defaults to edit mode until setMode is called; a change shows only on rows bound afterwards,
	 * for example after notifyDataSetChanged.
	 */
	private int								mMode = MODE_EDIT;
    private Context                         context;
    private DisplayImageOptions             iconOption;
    /**
     * Last style color string and its parsed value, so Color.parseColor runs only when the style
     * color changes.
     */
    private String                          iconColor;
    private int                             useColor;

    public ServerListAdapter(Context context, ArrayList<QCL_Server> arrayListServerData)
	{
        this.context = context;
		for(int i = 0;i<arrayListServerData.size();i++)
		{
			this.arrayListServerData.add(arrayListServerData.get(i));
		}
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The ImageLoader is a process-wide singleton, so it is configured only when it has not
        // been already: two low-priority threads, LIFO order so the most recently requested icons
        // load first, one cached size per image in memory, and MD5-named disc cache files.
        if(!ImageLoader.getInstance().isInited()){
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                    .threadPoolSize(2)
                    .build();
            ImageLoader.getInstance().init(config);
            iconOption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(false).build();
        }
    }

	public void setMode(int mode)
	{
		mMode = mode;
	}
	
	public void setServerMoreEditNotifyHandler(Handler editNotifyHandler)
	{
		mServerMoreEditNotifyHandler = editNotifyHandler;
	}
	
	public void setClickItemNotifyHandler(Handler clickNotifyHandler)
	{
		mClickItemNotifyHandler =clickNotifyHandler;
	}
	
	public void setLongClickItemNotifyHandler(Handler longClickNotifyHandler)
	{
		mLongClickItemNotifyHandler =longClickNotifyHandler;
	}
	
	@Override
	public int getCount() {
		return arrayListServerData.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListServerData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		ServerListItem viewItem = null;
		// A position past the end of the list yields a null view.
		if(arrayListServerData.size()>position)
		{
			QCL_Server server = arrayListServerData.get(position);
			// A recycled row is reused as it is; the values set below overwrite those of the
			// server it showed before.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.hd_widget_server_item, null, false);
				viewItem = (ServerListItem)convertView;
			}else
			{
				viewItem = (ServerListItem)convertView;
			}
			viewItem.mPosition = position;
			viewItem.setServerData(server);
			viewItem.setServerName(server.getName());
			viewItem.setServerHostIP(server.getHost());
			viewItem.setServerUsername(server.getUsername());
			viewItem.setClickItemNotifyHandler(mClickItemNotifyHandler);		
			if(mMode == MODE_EDIT)
			{
				viewItem.showEditButton(true);	
				
				viewItem.setLongClickItemNotifyHandler(mLongClickItemNotifyHandler);
				viewItem.setServerMoreEditNotifyHandler(mServerMoreEditNotifyHandler);
			}else
			{
				viewItem.showEditButton(false);
			}
			resultView = convertView;

            ImageView nasIcon = (ImageView) convertView.findViewById(R.id.img_serverlogin_server);
            try{
                // The model name is lowercased for the icon lookup. Any exception, such as from a
                // null model name, is printed, the row gets the fallback icon and still its color
                // and cloud icon.
                IconPath iconPath = QnapDeviceIcon.getPath(server.getDisplayModelName().toLowerCase());
                if (iconPath!=null && !TextUtils.isEmpty(iconPath.path)) {
                    String fileString = "file://"+iconPath.path;
                    ImageLoader.getInstance().displayImage(fileString, nasIcon, iconOption);
                }else{
                    // Cancelling first stops a load still pending for this recycled ImageView from
                    // later replacing the fallback icon.
                    ImageLoader.getInstance().cancelDisplayTask(nasIcon);
                    nasIcon.setImageResource(R.drawable.ic_nas_0b_t1);
                }
            }catch(Exception e){
                e.printStackTrace();
                ImageLoader.getInstance().cancelDisplayTask(nasIcon);
                nasIcon.setImageResource(R.drawable.ic_nas_0b_t1);
            }

            // The style color is re-read on every bind so a change shows on the next one, but it
            // is parsed only when its string differs from the cached one.
            if(iconColor == null){
                iconColor = QnapDeviceIcon.getCurrentStyleColorString();
                useColor = Color.parseColor(iconColor);
            }else{
                String newIconColor = QnapDeviceIcon.getCurrentStyleColorString();
                if(!newIconColor.equals(iconColor)){
                    iconColor = newIconColor;
                    useColor = Color.parseColor(iconColor);
                }
            }

            // The tint applies to both loaded and fallback icons. Belong types other than -1, 0
            // and 1 leave the row's cloud icon as it was.
            nasIcon.setColorFilter(useColor);
            // -1: no cloud device, 0: own cloud device, 1: shared cloud device
            if(server.getCloudDeviceBelongType() == -1){
                viewItem.setCloudIconImage(0);
            }else if(server.getCloudDeviceBelongType() == 0){
                viewItem.setCloudIconImage(R.drawable.qbu_cloud_mine_nas);
            }else if(server.getCloudDeviceBelongType() == 1){
                viewItem.setCloudIconImage(R.drawable.qbu_cloud_share_nas);
            }

		}
		return resultView;
	}	
}
