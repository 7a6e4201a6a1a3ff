/*
 * Feeds a list of share members to a ListView, one checkbox row each. getView recycles rows
 * through a ViewHolder kept as the view tag. updateUiInfo then fills the name, an optional
 * description, a status label and the checkbox from the member's event status and selection value.
 * The server given at construction supplies the Qsync version, read once, and the username that
 * marks the owner's row. setData swaps the backing list without any notify call, so the list view
 * is refreshed elsewhere.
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

public class ModifyShareMemberSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ShareMemberInformation> mArrayList;
    private QCL_Server mServer;
    /**
     * Read once in the constructor and used only by the description check in updateUiInfo.
     */
    private String mQsyncVersion = "";

    /**
     * Caches a row's four child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox cBox;
        TextView name;
        TextView status;
        TextView description;
    }

    public ModifyShareMemberSettingAdapter(Context context, QCL_Server server , ArrayList<ShareMemberInformation> arrayList) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mServer = server;
        this.mArrayList = arrayList;
        this.mQsyncVersion = mServer.getQsyncVersion();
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

        // Rows are filled only when the list has entries, and pos is taken to lie within the list.
        if(mArrayList != null && mArrayList.size() > 0){
            updateUiInfo(holder, mArrayList.get(pos));
        }

        return convertView;
    }

    public void setData(ArrayList<ShareMemberInformation> arrayList) {
        // A null list is ignored, so the previous data stays in place.
        if (arrayList == null) {
            return;
        }
        mArrayList = arrayList;
    }

    private void updateUiInfo(ViewHolder holder, ShareMemberInformation shareMemberInformation){
        int eventStatus = shareMemberInformation.getShareMemberUserInfo().getEvent_status();
        String name = shareMemberInformation.getShareMemberUserInfo().getName();
        String description = shareMemberInformation.getShareMemberUserInfo().getDescription();

        holder.name.setText(name);
        // The description shows only when there is text and
        // VersionHelper.isVersionThen_FourZeroOne accepts the server's version. Otherwise it is
        // GONE, which also hides a description left on a recycled row.
        if(description != null && VersionHelper.isVersionThen_FourZeroOne(mQsyncVersion)) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        }else{
            holder.description.setVisibility(View.GONE);
        }

        // The owner's row gets a checkbox that can't be clicked and is always unchecked, labelled
        // with the owner string whatever its event status.
        if(isOwnerUser(name)){
            holder.cBox.setClickable(false);
            holder.cBox.setChecked(false);
            holder.status.setText(mContext.getString(R.string.owner));
        }else {
            holder.cBox.setClickable(true);
            // A selection value of 1 checks the box in every status, while -1 checks it only for
            // statuses 8 and 32. For example, selected -1 with status 16 shows unchecked, but with
            // status 32 it shows checked.
            switch (eventStatus) {
                case 8:
                    if (shareMemberInformation.getSelected() == -1) {
                        holder.cBox.setChecked(true);
                    } else {
                        holder.cBox.setChecked(shareMemberInformation.getSelected() == 1);
                    }
                    holder.status.setText(mContext.getString(R.string.still_waiting));
                    break;
                case 32:
                    if (shareMemberInformation.getSelected() == -1) {
                        holder.cBox.setChecked(true);
                    } else {
                        holder.cBox.setChecked(shareMemberInformation.getSelected() == 1);
                    }
                    holder.status.setText(mContext.getString(R.string.accept));
                    break;
                case 16:
                    holder.cBox.setChecked(shareMemberInformation.getSelected() == 1);
                    holder.status.setText(mContext.getString(R.string.declined));
                    break;
                case 128:
                    holder.cBox.setChecked(shareMemberInformation.getSelected() == 1);
                    holder.status.setText(mContext.getString(R.string.left));
                    break;
                // Statuses not listed keep the rule that only a selection value of 1 checks the
                // box. They also clear the status text so a recycled row drops its old label.
                default:
                    holder.cBox.setChecked(shareMemberInformation.getSelected() == 1);
                    holder.status.setText("");
                    break;
            }
        }
    }

    /**
     * Compares the row name with the server's username, and null or empty names never match.
     */
    private boolean isOwnerUser(String name){
        if(mServer != null && name != null && !name.equals("")){
            return mServer.getUsername().equals(name);
        }
        return false;
    }
}
