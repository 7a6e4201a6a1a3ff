/*
 * Backs a list of a server's folder entries followed by fixed menu entries. addItemFolders is the
 * entry point: it clears the list, turns each sync or shared-folder FileItem into an
 * ItemFolderData, appends the menu entries from addDefaultItemFolders and notifies the view.
 * getView inflates one of three layouts by entry type and fills in the title and icon. It forwards
 * clicks to the OnMenuItemClickListener when one is set and shows an eject button for storage
 * entries named sd or usb on servers reporting isQGenie(). Each entry type is also its view type,
 * so a recycled view always comes from a row of the same type.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.List;

public class ItemFolderListAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private List<ItemFolderData> mItemFolderDataList = null;
    /**
     * Server whose isQGenie and isGuestLogin flags decide which menu and eject entries appear;
     * when it is null, neither rule applies.
     */
    private QCL_Server server = null;
    private OnMenuItemClickListener mOnMenuItemClickListener = null;
    /**
     * AdapterView passed back to the menu listener in click callbacks; the adapter makes no other
     * use of it.
     */
    private AdapterView<?> mParent = null;

    /**
     * Returned by getItemViewType for positions out of range; as -1 it equals
     * AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
     */
    public static final int TYPE_UNKNOWN = -1;
    /**
     * Type codes double as view types, so each one must stay in the range 0 to TYPE_COUNT - 1.
     */
    public static final int TYPE_SEPARATOR = 0;
    public static final int TYPE_BACKWARD = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_MANAGE_SHARED_LINK = 3;
    public static final int TYPE_QSYNC = 4;
    public static final int TYPE_SHARED_FOLDER = 5;
    public static final int TYPE_PREFERENCES = 6;
    public static final int TYPE_MANAGE_PAIRED_FOLDERS = 7;
    public static final int TYPE_OFFLINE_FOLDER = 8;
    public static final int TYPE_TEAM_FOLDER_MANAGER = 9;
    public static final int TYPE_TRANSFER_STATUS_SUMMARY = 10;
    public static final int TYPE_GLOBAL_SETTINGS = 11;

    /**
     * Reported by getViewTypeCount; it must exceed the largest type code, so adding a type means
     * raising it.
     */
    public static final int TYPE_COUNT = 12;

    public ItemFolderListAdapter(Context context, QCL_Server qcl_server, AdapterView<?> parent) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemFolderDataList = new ArrayList<ItemFolderData>();
        server = qcl_server;
        mParent = parent;
    }

    /**
     * Appends the menu entries in the order of itemTypes without clearing the list first; it
     * relies on addItemFolders having cleared it.
     */
    private void addDefaultItemFolders() {
        int[] itemTypes = {
            TYPE_MANAGE_SHARED_LINK,
            TYPE_PREFERENCES,
            TYPE_MANAGE_PAIRED_FOLDERS,
            TYPE_OFFLINE_FOLDER,
            TYPE_TEAM_FOLDER_MANAGER,
            TYPE_TRANSFER_STATUS_SUMMARY,
            TYPE_GLOBAL_SETTINGS,
        };

        int resId = 0;
        for (int i = 0; i < itemTypes.length; i++) {
            resId = 0;
            switch (itemTypes[i]) {
                case TYPE_MANAGE_SHARED_LINK: // Shared Link
                    resId = R.string.manage_shared_link;
                    break;
                case TYPE_DOWNLOAD: // Download Folder
                    resId = R.string.localFolder;
                    break;
                case TYPE_PREFERENCES:
                    resId = R.string.preferences;
                    break;
                case TYPE_MANAGE_PAIRED_FOLDERS:
                    resId = R.string.manage_paired_folders;
                    break;
                case TYPE_OFFLINE_FOLDER:
                    resId = R.string.offline_browsing;
                    break;
                case TYPE_TEAM_FOLDER_MANAGER:
                    resId = R.string.team_folder_manager;
                    break;
                case TYPE_TRANSFER_STATUS_SUMMARY:
                    resId = R.string.str_background_task;
                    break;
                case TYPE_GLOBAL_SETTINGS:
                    resId = R.string.settings;
                    break;
            }

            // Types without a string resource are skipped. On a server reporting isQGenie() the
            // shared-link entry is left out, so the seven types give six entries there.
            if (resId != 0) {
                if (server != null && server.isQGenie()) {
                    if (resId == R.string.manage_shared_link) {
                        continue;
                    }
                }

                ItemFolderData itemFolderData = new ItemFolderData();
                itemFolderData.mType = itemTypes[i];
                itemFolderData.mName = mContext.getString(resId);
                mItemFolderDataList.add(itemFolderData);
            }
        }
    }

    /**
     * Rebuilds the whole list. A null input counts as no folders, and null items or items of
     * unlisted folder types are skipped. The menu entries always follow the folders.
     */
    public void addItemFolders(List<FileItem> pFileItems) {
        int nItemFolderCount = (pFileItems == null) ? 0 : pFileItems.size();
        mItemFolderDataList.clear();

        for (int i = 0; i < nItemFolderCount; i++) {
            FileItem fileItem = pFileItems.get(i);
            if (fileItem == null) continue;
            String strFolderName = null;
            int nFolderItemType = TYPE_UNKNOWN;
            // The sync folder gets a localized title; other listed folder types keep their own
            // names and become TYPE_SHARED_FOLDER.
            if (CommonResource.FOLDER_TYPE_QSYNC.equals(fileItem.getType())) { // qsync
                nFolderItemType = TYPE_QSYNC;
                strFolderName = mContext.getString(R.string.qsync_folder);
            } else if (CommonResource.isFolderTypeOnList(fileItem.getType())) { // others
                nFolderItemType = TYPE_SHARED_FOLDER;
                strFolderName = fileItem.getName();
            } else {
                continue;
            }

            ItemFolderData itemFolderData = new ItemFolderData();
            itemFolderData.mType = nFolderItemType;
            itemFolderData.mName = strFolderName;
            // Only folder entries carry a FileItem; menu entries leave it null.
            itemFolderData.mFileItem = fileItem;

            mItemFolderDataList.add(itemFolderData);
        }

        addDefaultItemFolders();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mItemFolderDataList == null) ? 0 : mItemFolderDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null, which isEnabled, getItemViewType and getView each
        // handle.
        return (position < 0 || position >= getCount()) ? null : mItemFolderDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has ID 0; click callbacks pass the position as the id instead.
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because separator and unknown rows are not clickable, which makes the list ask
        // isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ItemFolderData itemFolderData = (ItemFolderData) getItem(position);
        if (itemFolderData == null) return false;
        return (itemFolderData.mType != TYPE_UNKNOWN && itemFolderData.mType != TYPE_SEPARATOR);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        ItemFolderData itemFolderData = (ItemFolderData) getItem(position);
        if (itemFolderData == null) return TYPE_UNKNOWN;
        return itemFolderData.mType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemFolderData itemFolderData = (ItemFolderData) getItem(position);
        if (itemFolderData == null) return null;

        // A layout is chosen only when no view is being recycled; because the view type equals the
        // entry type, a recycled view already has the right layout. Unknown types give null.
        int nResId = 0;
        if (convertView == null) {
            switch (itemFolderData.mType) {
                case TYPE_SEPARATOR:
                    nResId = R.layout.listview_root_category_item;
                    break;
                case TYPE_BACKWARD:
                case TYPE_QSYNC:
                case TYPE_SHARED_FOLDER:
                    nResId = R.layout.hd_leaf_listview_item;
                    break;

                case TYPE_DOWNLOAD:
                case TYPE_MANAGE_SHARED_LINK:
                case TYPE_PREFERENCES:
                case TYPE_MANAGE_PAIRED_FOLDERS:
                case TYPE_OFFLINE_FOLDER:
                case TYPE_TEAM_FOLDER_MANAGER:
                case TYPE_TRANSFER_STATUS_SUMMARY:
                case TYPE_GLOBAL_SETTINGS:
                    nResId = R.layout.hd_root_listview_item;
                    break;
                default:
                    return null;
            }

            if (nResId > 0) {
                convertView = mLayoutInflater.inflate(nResId, null);
            }
        }
        if (convertView == null) return null;

        // Listeners are set again on every bind so the position they report belongs to the row now
        // shown, not the row the recycled view showed before.
        final View itemView = convertView;
        if (mOnMenuItemClickListener != null) {
            convertView.setFocusable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnMenuItemClickListener.onMenuItemClick(mParent, itemView, position, position);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnMenuItemClickListener.onMenuItemLongClick(mParent, itemView, position, position);
                }
            });
        }

        // item icon
        nResId = 0;
        // Separator and backward rows get no icon; every other known type maps to its own
        // drawable.
        switch (itemFolderData.mType) {
            case TYPE_SEPARATOR:
            case TYPE_BACKWARD:
                break;
            case TYPE_DOWNLOAD:
                nResId = R.drawable.hd_left_drawer_download_folder;
                break;
            case TYPE_MANAGE_SHARED_LINK:
                nResId = R.drawable.hd_left_drawer_share_link;
                break;
            case TYPE_QSYNC:
                nResId = R.drawable.hd_left_drawer_qsync_folder;
                break;
            case TYPE_SHARED_FOLDER:
                nResId = R.drawable.hd_left_drawer_share_folder;
                break;
            case TYPE_PREFERENCES:
                nResId = R.drawable.hd_left_drawer_preferences;
                break;
            case TYPE_MANAGE_PAIRED_FOLDERS:
                nResId = R.drawable.hd_left_drawer_manage_paired_folders;
                break;
            case TYPE_OFFLINE_FOLDER:
                nResId = R.drawable.left_drawer_offline_folder;
                break;
            case TYPE_TEAM_FOLDER_MANAGER:
                nResId = R.drawable.left_drawer_team_folder_manager;
                break;
            case TYPE_TRANSFER_STATUS_SUMMARY:
                nResId = R.drawable.left_drawer_transfer_status_summary;
                break;
            case TYPE_GLOBAL_SETTINGS:
                nResId = R.drawable.left_drawer_global_settings;
                break;
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        if (txtTitle != null) {
            txtTitle.setText(itemFolderData.mName);
        }

        // set item icon
        if (nResId > 0) {
            // Layouts for types with an icon must contain R.id.icon, since this view is used
            // without a null check.
            ImageView imageIcon = (ImageView) convertView.findViewById(R.id.icon);
            imageIcon.setImageResource(nResId);
        }

        // eject storage start
        ImageView eject = (ImageView)convertView.findViewById(R.id.eject);
        // Layouts without an eject view stop here.
        if (eject == null) {
            return convertView;
        }

        // The eject button appears only for a non-guest login on a server reporting isQGenie(),
        // and only for an entry named sd or usb in any letter case; mName must be non-null for
        // these rows.
        if (server != null && server.isQGenie() && !server.isGuestLogin()
                && (itemFolderData.mName.equalsIgnoreCase("sd") || itemFolderData.mName.equalsIgnoreCase("usb"))) {
            // The broadcast carries the name upper-cased, so usb is sent as USB in the storage
            // extra of an eject_storage intent.
            final String storage = itemFolderData.mName.toUpperCase();
            eject.setVisibility(View.VISIBLE);

            eject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("eject_storage");
                    intent.putExtra("storage", storage);
                    mContext.sendBroadcast(intent);
                }
            });
        } else {
            // Hidden explicitly so that a recycled view which showed the button does not keep it.
            eject.setVisibility(View.GONE);
        }
        // eject storage end

        return convertView;
    }

    /**
     * Without a listener, rows are neither made focusable nor given click handlers.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener menuListener) {
        mOnMenuItemClickListener = menuListener;
    }

    public interface OnMenuItemClickListener {
        /**
         * Receives the AdapterView given to the constructor, the row view, and the position twice,
         * once as position and once as id.
         */
        void onMenuItemClick(AdapterView<?> adapterView, View view, int position, long id);

        boolean onMenuItemLongClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    /**
     * Non-static inner class, so each instance belongs to an adapter instance; holds the title,
     * type code and, for folder entries only, the FileItem.
     */
    public class ItemFolderData {
        public String mName;
        public int mType;
        public FileItem mFileItem;
    }
}
