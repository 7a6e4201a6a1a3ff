/*
 * Feeds a list of users to a ListView, one checkbox row each, reusing the member-setting row
 * layout. getView recycles rows through a ViewHolder tag, and updateUiInfo fills the name, an
 * optional description, the status and the checkbox. The server given at construction supplies the
 * Qsync version, read once, and the username that marks the owner row. setData replaces the list
 * without notifying the view.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.util.VersionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class ShareToUserSettingAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<UserInformation> mArrayList;
    private QCL_Server mServer;
    private String mQsyncVersion = "";

    class ViewHolder {
        CheckBox cBox;
        TextView name;
        TextView status;
        TextView description;
    }

    /**
     * server must be non-null, because its Qsync version is read here.
     */
    public ShareToUserSettingAdapter(Context context, QCL_Server server , ArrayList<UserInformation> arrayList) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mServer = server;
        this.mArrayList = arrayList;
        this.mQsyncVersion = server.getQsyncVersion();
    }

    @Override
    public int getCount() {
        if (mArrayList != null) {
            return mArrayList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mArrayList != null) {
            return mArrayList.get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_team_folder_modify_share_member_setting, parent, false);
            holder.cBox = (CheckBox) convertView.findViewById(R.id.checkBox_selected);
            holder.name = (TextView) convertView.findViewById(R.id.textView_name);
            holder.status = (TextView) convertView.findViewById(R.id.textView_status);
            holder.description = (TextView) convertView.findViewById(R.id.textView_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are filled only when the list is non-empty, and pos must lie within it.
        if(mArrayList != null && mArrayList.size() > 0){
            updateUiInfo(holder, mArrayList.get(pos));
        }

        return convertView;
    }

    public void setData(ArrayList<UserInformation> arrayList) {
        // Null is ignored and the current list is kept.
        if (arrayList == null) {
            return;
        }

        mArrayList = arrayList;
    }

    private void updateUiInfo(ViewHolder holder, UserInformation user){
        String name = user.getUserInfo().getName();
        String description = user.getUserInfo().getDescription();

        holder.name.setText(name);
        // The description shows only when present and VersionHelper.isVersionThen_FourZeroOne
        // accepts the server version. Otherwise it is GONE, which hides any text left on a
        // recycled row.
        if(description != null && VersionHelper.isVersionThen_FourZeroOne(mQsyncVersion)) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        }else{
            holder.description.setVisibility(View.GONE);
        }

        // The owner row is unclickable, unchecked and labelled owner. Other rows are clickable and
        // checked only when getSelected() is 1, so 0 and -1 both show unchecked, with the status
        // text cleared.
        if(isOwnerUser(name)){
            holder.cBox.setClickable(false);
            holder.cBox.setChecked(false);
            holder.status.setText(mContext.getString(R.string.owner));
        }else {
            holder.cBox.setClickable(true);
            holder.cBox.setChecked(user.getSelected() == 1);
            holder.status.setText("");
        }
    }

    /**
     * Matches the row name against the server's username, and null or empty names are never the
     * owner.
     */
    private boolean isOwnerUser(String name){
        if(mServer != null && name != null && !name.equals("")){
            return mServer.getUsername().equals(name);
        }
        return false;
    }
}
