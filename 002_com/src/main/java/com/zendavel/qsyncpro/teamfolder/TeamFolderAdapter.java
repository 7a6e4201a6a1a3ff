/*
 * Binds team folder items into a sticky-header list, drawing each row with a description, a status
 * line and up to two icon buttons whose meaning depends on the item's type (shared from me or
 * shared with me) and its numeric status. getView fills the row and calls setBtnActionStatus once
 * for each button; that method picks an action through getActionButton or getRemoveButton, sets
 * the icon and click handler, and stores the row position in the button's tag. The click handlers
 * read that tag back and pass the matching item to the registered TeamFolderItemBtnClickListener,
 * and unsharing is confirmed in a dialog first. Fast-scroll section lookups use arrays of
 * type-change positions and titles kept next to the item list.
 */
package com.zendavel.qsyncpro.teamfolder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Implements BaseAdapter for the rows, StickyListHeadersAdapter for the floating header, and
 * SectionIndexer so a fast-scroll bar can jump between type groups.
 */
public class TeamFolderAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer{
    // team folder types: shared from me / shared with me
    private static final int TEAM_FOLDER_TYPE_SHARE_FROM_ME = 4;
    private static final int TEAM_FOLDER_TYPE_SHARE_WITH_ME = 8;

    private final Context mContext;
    /**
     * The adapter's own list; the constructor and setData copy the caller's elements into it, so
     * later changes to the caller's list do not reach the adapter.
     */
    private ArrayList<qbox_team_folder.TeamFolderItem> mTeamFolderInfoList;
    private LayoutInflater mInflater;
    /**
     * Start positions of each run of equal item types, for example [0, 3] when rows 0-2 are one
     * type and rows 3 onward another; read by both SectionIndexer lookups.
     */
    private int[] mSectionIndices;
    /**
     * Section labels chosen by section index, kept the same length as mSectionIndices.
     */
    private String[] mSectionTitles;
    /**
     * Receives every button action; each click handler does nothing while this is null.
     */
    private TeamFolderItemBtnClickListener mTeamFolderItemBtnClickListener;

    /**
     * The incoming list is copied element by element, and a null dataList leaves the adapter with
     * an empty list rather than a null one.
     */
    public TeamFolderAdapter(final Context context, QCL_Server server, ArrayList<qbox_team_folder.TeamFolderItem> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSectionIndices = getSectionIndices();
        mSectionTitles = getSectionTitles();
        // Created here so that getCount, setData and clear always have a list to work on.
        mTeamFolderInfoList = new ArrayList<qbox_team_folder.TeamFolderItem>();
        if(dataList != null) {
            mTeamFolderInfoList.addAll(dataList);
        }
    }

    @Override
    public int getCount() {
        return mTeamFolderInfoList != null? mTeamFolderInfoList.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return mTeamFolderInfoList != null? mTeamFolderInfoList.get(position): null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if(rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.listview_item_team_folder, parent, false);
            holder.icon = rowView.findViewById(R.id.view_list_image);
            // The folder icon never changes, so it is set only when the row is first inflated.
            holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_filetype_teamfolder));
            holder.title = rowView.findViewById(R.id.view_main_info_title);
            holder.descriptor = rowView.findViewById(R.id.view_slave_info_descriptor);
            holder.status = rowView.findViewById(R.id.view_slave_info_status);
            holder.btnAction = rowView.findViewById(R.id.action_button);
            holder.btnRemove = rowView.findViewById(R.id.remove_button);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder)rowView.getTag();
        }

        if(mTeamFolderInfoList != null && mTeamFolderInfoList.size() > 0) {
            String teamFolderTitle = mTeamFolderInfoList.get(position).getDisplayName();
            holder.title.setText(teamFolderTitle);
            String descriptorStr = "";
            String tmpName = "";
            int type = mTeamFolderInfoList.get(position).getType();
            int eventStatus = 0;

            switch (type) {
                // Names the first receiver and counts the rest; with three receivers the text gets
                // the first name and 2. A single receiver uses the shorter string, and an empty or
                // null list leaves the description empty.
                case TEAM_FOLDER_TYPE_SHARE_FROM_ME:
                    List<qbox_team_folder.Receiver> receiverList = mTeamFolderInfoList.get(position).getreceiver();
                    if (receiverList != null && receiverList.size() > 0) {
                        tmpName = receiverList.get(0).getName();
                        int num = receiverList.size();
                        if (num > 1) {
                            descriptorStr = String.format(mContext.getString(R.string.you_shared_with_and_users), tmpName, num - 1);
                        } else {
                            descriptorStr = String.format(mContext.getString(R.string.you_shared_with), tmpName);
                        }
                    }
                    // For a folder shared from me the status comes from the item itself.
                    eventStatus = mTeamFolderInfoList.get(position).getStatus();
                    break;

                // For a folder shared with me the status comes from the first receiver, and it
                // stays 0 when there are no receivers.
                case TEAM_FOLDER_TYPE_SHARE_WITH_ME:
                    String owner = mTeamFolderInfoList.get(position).getOwner();
                    ArrayList<qbox_team_folder.Receiver> receiverList2 = (ArrayList<qbox_team_folder.Receiver>)mTeamFolderInfoList.get(position).getreceiver();
                    if (receiverList2 != null && receiverList2.size() > 0) {
                        eventStatus = receiverList2.get(0).getStatus();
                        if (owner == null) { // no owner given, use the first receiver as owner
                            owner = receiverList2.get(0).getName();
                        }
                    }
                    descriptorStr = String.format(mContext.getString(R.string.shared_with_you), owner);
                    break;

                default:
                    break;
            }
            holder.descriptor.setText(descriptorStr);
            // An unhandled type or status yields an empty string from getEventStatusString, so
            // only the status label and colon are shown.
            String sharedStatus = mContext.getString(R.string.status) + ": " + getEventStatusString(type, eventStatus);
            holder.status.setText(sharedStatus);
            // Both buttons get the same type, status and position; setBtnActionStatus tells them
            // apart by view id.
            setBtnActionStatus(holder.btnRemove, type, eventStatus, position);
            setBtnActionStatus(holder.btnAction, type, eventStatus, position);
        }
        return rowView;
    }

    @Override
   //to implement this method for sticky header.
    public long getHeaderId(int position) {
        return 0;
    }

        /**
         * Each handler below reads the position from the tag set in setBtnActionStatus and checks
         * it against the current list size, because the list may have shrunk since the row was
         * bound.
         */
        private View.OnClickListener btnModifyEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                  if(mTeamFolderItemBtnClickListener != null) {
                      int position = (Integer) v.getTag();
                      if(position < mTeamFolderInfoList.size()) {
                          qbox_team_folder.TeamFolderItem teamFolderItem = mTeamFolderInfoList.get(position);
                          mTeamFolderItemBtnClickListener.OnEditBtnClick(v, position, teamFolderItem);
                      }
                  }
                }
        };

        private View.OnClickListener btnAcceptEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                   if(mTeamFolderItemBtnClickListener != null) {
                       int position = (Integer) v.getTag();
                       if(position < mTeamFolderInfoList.size()) {
                           qbox_team_folder.TeamFolderItem teamFolderItem = mTeamFolderInfoList.get(position);
                           mTeamFolderItemBtnClickListener.OnAcceptBtnClick(v, position, teamFolderItem);
                       }
                   }
                }
        };

        private View.OnClickListener btnDenyEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                  if(mTeamFolderItemBtnClickListener != null) {
                      int position = (Integer) v.getTag();
                      if(position < mTeamFolderInfoList.size()) {
                          qbox_team_folder.TeamFolderItem teamFolderItem = mTeamFolderInfoList.get(position);
                          mTeamFolderItemBtnClickListener.OnDenyBtnClick(v, position, teamFolderItem);
                      }
                  }
                }
        };

        /**
         * Only the positive button of the confirmation dialog forwards to OnUnshareBtnClick; the
         * negative button just closes the dialog, and position and item are captured as finals for
         * use inside it.
         */
        private View.OnClickListener btnUnShareEvent = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                    if(mTeamFolderItemBtnClickListener != null) {
                        final int position = (Integer) v.getTag();
                        if(position >= mTeamFolderInfoList.size()) {
                            return;
                        }

                        final qbox_team_folder.TeamFolderItem teamFolderItem = mTeamFolderInfoList.get(position);
                        QBU_DialogManagerV2.showAlertDialog3(mContext,
                                mContext.getString(R.string.team_folder_manager),
                                mContext.getString(R.string.team_folder_unshare_folder, teamFolderItem.getName()),
                                0, true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mTeamFolderItemBtnClickListener.OnUnshareBtnClick(v, position, teamFolderItem);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                }, null, true, true);
                    }
                }
        };

        private View.OnClickListener btnLeaveEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                  if(mTeamFolderItemBtnClickListener != null) {
                      int position = (Integer) v.getTag();
                      if(position < mTeamFolderInfoList.size()) {
                          qbox_team_folder.TeamFolderItem teamFolderItem = mTeamFolderInfoList.get(position);
                          mTeamFolderItemBtnClickListener.OnLeaveBtnClick(v, position, teamFolderItem);
                      }
                  }
                }
        };

        private View.OnClickListener btnRemoveEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                  if(mTeamFolderItemBtnClickListener != null) {
                      int position = (Integer) v.getTag();
                      if(position < mTeamFolderInfoList.size()) {
                          qbox_team_folder.TeamFolderItem teamFolderItem = mTeamFolderInfoList.get(position);
                          mTeamFolderItemBtnClickListener.OnRemoveShareEventBtnClick(v, position, teamFolderItem);
                      }
                  }
                }
        };

        /**
         * May be set at any time; the handlers look the field up on each click rather than caching
         * it.
         */
        public void setTeamFolderItemBtnClickListener(TeamFolderItemBtnClickListener listener) {
            mTeamFolderItemBtnClickListener = listener;
        }

        /**
         * Resets the items and both section arrays together, then notifies observers so the list
         * redraws empty.
         */
        public void clear() {
            mTeamFolderInfoList.clear();
            mSectionIndices = new int[0];
            mSectionTitles = new String[0];
            notifyDataSetChanged();
        }

        /**
         * A null argument is ignored and the current items stay; otherwise the contents are
         * replaced in place, so the list object passed to the constructor keeps its identity.
         */
        public void setData(ArrayList<qbox_team_folder.TeamFolderItem> arrayList) {
            if(arrayList == null) {
                return;
            }
            mTeamFolderInfoList.clear();
            mTeamFolderInfoList.addAll(arrayList);
        }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0 ) {
            return 0;
        }

        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length-1;
        } else if (section < 0) {
            section = 0;
        }

        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i=0; i<mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i-1;
            }
        }
        return mSectionIndices.length-1;
    }

    @Override
    public Object[] getSections() {
        return mSectionTitles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View rowView = convertView;

        if(rowView == null) {
            holder = new HeaderViewHolder();
            rowView = mInflater.inflate(R.layout.listview_stickylist_header, parent, false);
            holder.text = rowView.findViewById(R.id.textView_header);
            rowView.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder)rowView.getTag();
        }

            if(mTeamFolderInfoList != null && mTeamFolderInfoList.size()>0 && position < mTeamFolderInfoList.size()){
                int type = mTeamFolderInfoList.get(position).getType();

                // Stays empty for types other than the two known ones.
                String headerTitle = "";
                switch(type) {
                case TEAM_FOLDER_TYPE_SHARE_FROM_ME:
                    headerTitle = mContext.getString(R.string.share_from_me);
                    break;

                case TEAM_FOLDER_TYPE_SHARE_WITH_ME:
                    headerTitle = mContext.getString(R.string.share_with_me);
                    break;
                }

                holder.text.setText(headerTitle);
            }
        
        return rowView;
    }

    /**
     * Scans the list once, recording 0 and then every index where the type differs from the
     * previous row's; for types [4, 4, 8, 8] the result is [0, 2]. An empty or null list gives an
     * empty array.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if(mTeamFolderInfoList != null && mTeamFolderInfoList.size()>0) {
            int lastType = mTeamFolderInfoList.get(0).getType();
            sectionIndices.add(0);

            for (int i=1; i<mTeamFolderInfoList.size(); i++) {
                int type = mTeamFolderInfoList.get(i).getType();
                if (type != lastType) {
                    sectionIndices.add(i);
                    lastType = type;
                }
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i=0; i<sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }

        return sections;
    }

    /**
     * Reads mSectionIndices, so it must run after getSectionIndices has filled that field. Titles
     * are fixed by index, not by the type found in each section: index 0 gets the shared-from-me
     * label, index 1 the shared-with-me label, and any further entries stay null.
     */
    private String[] getSectionTitles() {
        String[] sectionTitles = new String[mSectionIndices.length];
        for (int i=0; i<mSectionIndices.length; i++) {
            switch(i) {
                case 0:
                    sectionTitles[0] = mContext.getString(R.string.share_from_me);
                    break;
    
                case 1:
                    sectionTitles[1] = mContext.getString(R.string.share_with_me);
                    break;
            }
        }
        return sectionTitles;
    }
    
    /**
     * Chooses the action for the remove button. For shared-from-me items the statuses 1, 2, 4, 8,
     * 16, 32, 128 and 512 give unshare. For shared-with-me items 8 gives deny, 32 gives leave, and
     * 1, 2, 4, 16 and 128 give remove. Every other combination, such as status 64, gives none,
     * which hides the button.
     */
    private TeamFolderDefineValue.ShareBtnAction getRemoveButton(int type, int status) {
        TeamFolderDefineValue.ShareBtnAction action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_NONE;
        switch(type) {
        case TEAM_FOLDER_TYPE_SHARE_FROM_ME:
            switch(status) {
            case 1:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 2:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 4:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 8:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 16:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 32:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 128:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
            case 512:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_UNSHARE;
                break;
                default:
                    break;
            }
            break;
            
        case TEAM_FOLDER_TYPE_SHARE_WITH_ME:
            switch(status) {
            case 1:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_REMOVE;
                break;
            case 2:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_REMOVE;
                break;
            case 4:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_REMOVE;
                break;
            case 8:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_DENY;
                break;
            case 16:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_REMOVE;
                break;
            case 32:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_LEAVE;
                break;
            case 128:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_REMOVE;
                break;
            default:
                break;
            }
            break;
        
            default:
                break;
        }
        return action;
    }
    
        /**
         * Chooses the action for the main button. Shared-from-me items with status 1, 8, 16, 32,
         * 128 or 512 get modify, a shared-with-me item with status 8 gets accept, and everything
         * else gets none. Status 8 on a shared-with-me row therefore shows accept here and deny on
         * the remove button.
         */
        private TeamFolderDefineValue.ShareBtnAction getActionButton(int type, int status) {
        TeamFolderDefineValue.ShareBtnAction action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_NONE;
        switch(type) {
        case TEAM_FOLDER_TYPE_SHARE_FROM_ME:
            switch(status) {
            case 1:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_MODIFY;
                break;
            case 8:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_MODIFY;
                break;
            case 16:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_MODIFY;
                break;
            case 32:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_MODIFY;
                break;
            case 128:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_MODIFY;
                break;
            case 512:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_MODIFY;
                break;
                default:
                    break;
            }
              break;
            
        case TEAM_FOLDER_TYPE_SHARE_WITH_ME:
            switch(status) {
            case 8:
                action = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_ACCEPT;
                break;
            default:
                break;
            }
            break;
        
            default:
                break;
        }
        return action;
    }

    /**
     * Maps status first and type second to a string resource. Statuses 1, 2 and 4 give the
     * sharing-error text for any type. Statuses 8 to 512 give the sharing text for shared-from-me
     * items. For shared-with-me items, 8, 16, 32 and 128 give the still-waiting, declined, sharing
     * and left texts, while 64 and 512 give an empty string. Unknown statuses also give an empty
     * string.
     */
    private String getEventStatusString(int type, int status) {
        String statusString = "";
        switch(status) {
        case 4:
            statusString = mContext.getString(R.string.error_sharing_the_folder_link);
            break;
        case 8:
            if(type == TEAM_FOLDER_TYPE_SHARE_FROM_ME) {
                statusString = mContext.getString(R.string.sharing);
            }
            else if(type == TEAM_FOLDER_TYPE_SHARE_WITH_ME){
                statusString = mContext.getString(R.string.still_waiting);
            }
            break;
        case 16:
            if(type == TEAM_FOLDER_TYPE_SHARE_FROM_ME) {
                statusString = mContext.getString(R.string.sharing);
            }
            else if(type == TEAM_FOLDER_TYPE_SHARE_WITH_ME){
                statusString = mContext.getString(R.string.declined);
            }
            break;
        case 32:
            if(type == TEAM_FOLDER_TYPE_SHARE_FROM_ME) {
                statusString = mContext.getString(R.string.sharing);
            }
            else if(type == TEAM_FOLDER_TYPE_SHARE_WITH_ME){
                statusString = mContext.getString(R.string.sharing);
            }
            break;
        case 64:
            if(type == TEAM_FOLDER_TYPE_SHARE_FROM_ME) {
                statusString = mContext.getString(R.string.sharing);
            }
            break;
        case 128:
            if(type == TEAM_FOLDER_TYPE_SHARE_FROM_ME) {
                statusString = mContext.getString(R.string.sharing);
            }
            else if(type == TEAM_FOLDER_TYPE_SHARE_WITH_ME){
                statusString = mContext.getString(R.string.left);
            }
            break;
        case 512:
            if(type == TEAM_FOLDER_TYPE_SHARE_FROM_ME) {
                statusString = mContext.getString(R.string.sharing);
            }
            break;
        case 1:
            statusString =  mContext.getString(R.string.error_sharing_the_folder_link);
            break;
        case 2:
            statusString =  mContext.getString(R.string.error_sharing_the_folder_link);
            break;
            default:
                break;
        }
        return statusString;
    }

    /**
     * Works out the action from the button's view id, so only the two buttons in the row layout
     * get an action; any other view ends up invisible.
     */
    private void setBtnActionStatus(ImageView btnAction, int type, int status, int position) {
        TeamFolderDefineValue.ShareBtnAction actionValue = TeamFolderDefineValue.ShareBtnAction.SHARE_BTN_ACTION_NONE;
        // -1 marks that no action was chosen, which decides visibility below.
        int btnIconId = -1;
        int viewId = btnAction.getId();
        if(viewId == R.id.action_button) {
                    actionValue = getActionButton(type, status);
        }
        else if(viewId == R.id.remove_button) {
                    actionValue = getRemoveButton(type, status);
        }

        switch(actionValue) {
        case SHARE_BTN_ACTION_MODIFY:
          btnIconId  = R.drawable.ic_teamfolder_edit;
          btnAction.setOnClickListener(btnModifyEvent);
            break;
            
        case SHARE_BTN_ACTION_UNSHARE:
          btnIconId  = R.drawable.ic_teamfolder_cancel;
          btnAction.setOnClickListener(btnUnShareEvent);
            break;
            
        case SHARE_BTN_ACTION_LEAVE:
          btnIconId  = R.drawable.ic_teamfolder_leave;
          btnAction.setOnClickListener(btnLeaveEvent);
            break;
            
        case SHARE_BTN_ACTION_REMOVE:
          btnIconId  = R.drawable.ab_ic_action_discard;
          btnAction.setOnClickListener(btnRemoveEvent);
            break;
            
        case SHARE_BTN_ACTION_ACCEPT:
          btnIconId  = R.drawable.ic_teamfolder_add;
          btnAction.setOnClickListener(btnAcceptEvent);
            break;
            
        case SHARE_BTN_ACTION_DENY:
          btnIconId  = R.drawable.ic_teamfolder_reject;
          btnAction.setOnClickListener(btnDenyEvent);
            break;
            
        default :
            break;
        }

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // between rows. A hidden button keeps whatever click listener it had before.
        if(btnIconId != -1) {
            btnAction.setImageDrawable(mContext.getResources().getDrawable(btnIconId));
            btnAction.setVisibility(View.VISIBLE);
        }
        else {
            btnAction.setVisibility(View.INVISIBLE);
        }
        
        // Set every time, even when the button is hidden, so a recycled button never keeps the
        // position of the row it showed before; the click handlers depend on this tag.
        btnAction.setTag(position);
    }
    
    /**
     * Caches the row's child views so getView looks them up only once per inflated row.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView descriptor;
        TextView status;
        ImageView btnAction;
        ImageView btnRemove;
        
    }

    /**
     * Caches the header text view for recycled header rows.
     */
    class HeaderViewHolder {
        TextView text;

    }
}
