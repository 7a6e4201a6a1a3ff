/*
 * Binds share-link rows, each a map holding "filename", "link", "filesize", "endTime", "creator"
 * and "listimage" plus "ssid" and "access_code", into list item views that show either email,
 * delete and copy buttons or, in pick mode, a checkbox. getView tags each button and the checkbox
 * with the row position, so the shared click listeners can read that row back out of list.
 * Deleting and copying are handed to the ISharedLinkList callback, while opening and emailing
 * start activities directly. Checkbox states live in isSelected_sharelink, keyed by position,
 * which initCheckList rebuilds to all false from the current list size at construction and before
 * each confirmed delete.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.viewholder.ViewHolder;
import com.zendavel.qsyncpro.sharelinklist.ShareLinkListFragment;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareLinkAdapter extends SimpleAdapter {
    private Context                                     context;
    private List<? extends Map<String, ?>>              list;
    private View.OnClickListener                        mOnClickListener        = null;
    private ShareLinkAdapter.OnFileItemClickListener    mOnFileItemClickListener= null;
    private AdapterView<?>                              mParent                 = null;
    /**
     * A value of 1 shows the selection checkbox; any other value shows the action buttons.
     */
    private int                                         pickMode;
    /**
     * Checked state per row position; getView unboxes the entry in pick mode, so every shown
     * position needs one, which initCheckList provides.
     */
    public Map<Integer, Boolean>                        isSelected_sharelink;// CheckBox
    private QCL_Session                                 mSession;
    private ShareLinkListFragment.ISharedLinkList       mSharedLinkList         = null;

    /**
     * list is held by reference and also given to SimpleAdapter; initCheckList runs last because
     * it sizes the selection map from that list.
     */
    public ShareLinkAdapter(Context context, QCL_Session session, List<? extends Map<String, ?>> list, int resource, String[] from, int[] to, int pickMode, AdapterView<?> parent, ShareLinkListFragment.ISharedLinkList sharedLinkList) {
        super(context, list, resource, from, to);
        this.context = context;
        this.isSelected_sharelink = new HashMap<>();
        this.list = list;
        this.pickMode =pickMode;
        this.mSession = session;
        this.mParent = parent;
        this.mSharedLinkList = sharedLinkList;
        initCheckList();

    }

    /**
     * Only an admin session, or a device whose firmware passes validNASFWversion against "4.1.0",
     * gets the confirm dialog; anyone else sees the only_admin toast.
     */
    private View.OnClickListener deleteEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if( mSession.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()))
            {
                // getView set this tag to the row position.
                int pos = (Integer) v.getTag();

                AlertDialog.Builder d = new AlertDialog.Builder(context);
                d.setTitle(R.string.delete);
                d.setMessage(R.string.areYouSure);

                // Copied into a final local so the dialog's button listener can capture it.
                final int position = pos;

                d.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link and ssid are read only once the user confirms, from the list as
                        // it stands at that moment.
                        String LinkID = list.get(position).get("link").toString();
                        String LinkSSID = list.get(position).get("ssid").toString();
                        // Selections are reset to all false, sized to the current list, before
                        // ChangeList is called.
                        initCheckList();
                        if( context != null && mSharedLinkList != null )
                            mSharedLinkList.ChangeList(LinkID,LinkSSID);
                    }
                });

                // Cancel does nothing beyond the dialog closing itself.
                d.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                d.show();
            }
            else
            {
                Toast.makeText(context, R.string.only_admin, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * The clipboard work is done by the callback; the toast appears only when both the context and
     * the callback exist.
     */
    private View.OnClickListener copyEvent = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (Integer) v.getTag();

            String link = list.get(position).get("link").toString();
            if( context != null && mSharedLinkList != null ){
                mSharedLinkList.CopyLink(link);
                Toast.makeText(context, R.string.copy_clipboard, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Opens the row's link in any app that handles ACTION_VIEW, with QCL_Uri.parse building the
     * Uri from the link, context and intent; if no app matches or anything else fails, the
     * exception is only logged.
     */
    private View.OnClickListener openEvent = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (Integer) v.getTag();

            String link = list.get(position).get("link").toString();

            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(QCL_Uri.parse(link, context, intent));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DebugLog.log(e);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * Builds a plain-text body: the share text and link, a password line only when access_code is
     * non-empty, an expiry line, then the closing text.
     */
    private View.OnClickListener emailEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            int position = (Integer) v.getTag();

            String emailFilename = SyncUtils.ReplaceQsync(list.get(position).get("filename").toString());
            String emailFilesize = list.get(position).get("filesize").toString();
            String emailLinks = list.get(position).get("link").toString();
            String emailEnd = list.get(position).get("endTime").toString();
            String access_code = list.get(position).get("access_code").toString();

            String BodyText = context.getResources().getString(R.string.share_Content) + emailLinks + "\n\n";
            if (access_code.length()>0){
                BodyText += context.getResources().getString(R.string.password) + ": " + access_code + "\n\n";
            }
            // An endTime of "0" is shown as the forever string, the same as in getView; any other
            // value is shown as stored.
            if( list.get(position).get("endTime").toString().equals("0") ){
                BodyText += context.getResources().getString(R.string.str_expire_time) + ": " + context.getString(R.string.forever) + "\n\n";
            }else {
                BodyText += context.getResources().getString(R.string.str_expire_time) + ": " + emailEnd + "\n\n";
            }
            BodyText += context.getResources().getString(R.string.share_Enjoy);

            try
            {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Keeps only the text after the last slash, so "dir/sub/a.mp4" gives "a.mp4"; with
                // no slash, lastIndexOf returns -1 and the whole name is kept.
                String emailFileName = emailFilename.substring(emailFilename.lastIndexOf("/")+1, emailFilename.length());
                DebugLog.log("emailFileName: "+emailFileName);
                emailIntent.putExtra(Intent.EXTRA_TEXT, BodyText);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_Title) + " - " + emailFileName);
                // The message/rfc822 type, shown through a chooser, asks for apps that handle
                // mail.
                emailIntent.setType("message/rfc822");
                context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.by_email)));
            }
            catch ( ActivityNotFoundException e )
            {
                DebugLog.log(e);
            }
            catch ( Exception e )
            {
                DebugLog.log(e);
            }
        }
    };

    /**
     * Reuses the ViewHolder cached in a recycled convertView; otherwise it inflates the row layout
     * and caches its three buttons and checkbox in a new holder.
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parent ){
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.hd_sharelink_item, null);
            holder.mbuttonEmail = convertView.findViewById(R.id.button_SharelinkEmail);
            holder.mbuttonDelete = convertView.findViewById(R.id.share_delete);
            holder.mbuttonCopy = convertView.findViewById(R.id.CopyButton);
            holder.cBox = (CheckBox) convertView.findViewById(R.id.cb_share_link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The holder is recycled along with the view, so its position is overwritten on every
        // call.
        holder.position = position;

        if( mOnClickListener != null ){
            convertView.setOnClickListener(mOnClickListener);
        }

        // When an item listener is set, its click listener replaces the one set just above, and
        // the row position is passed as both position and id.
        if(this.mOnFileItemClickListener != null){
            final View itemView = convertView;
            final int I_position = position;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnFileItemClickListener.onFileItemClick(mParent, itemView, I_position,I_position);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnFileItemClickListener.onFileItemLongClick(mParent, itemView, I_position,I_position);
                }
            });
        }
        TextView name_tv = (TextView)convertView.findViewById(R.id.ShareFile_Name);
        TextView link_tv = (TextView)convertView.findViewById(R.id.ShareFile_Link);
        TextView size_tv = (TextView)convertView.findViewById(R.id.ShareFile_Size);
        TextView endTime_tv = (TextView)convertView.findViewById(R.id.ShareFile_EndTime);
        TextView creator_tv = (TextView)convertView.findViewById(R.id.ShareFile_Creator);
        RelativeLayout bg = (RelativeLayout) convertView.findViewById(R.id.share_link_bg);
        ImageView list_imageview = (ImageView) convertView.findViewById(R.id.iv_share_link);

        // ReplaceQsync rewrites the stored filename for display; the email subject uses the same
        // rewritten form.
        String filename = SyncUtils.ReplaceQsync(list.get(position).get("filename").toString());
        String links = list.get(position).get("link").toString();
        String creator = list.get(position).get("creator").toString();

        name_tv.setText(filename);
        // Selecting the text views lets them scroll as a marquee if the layout sets that ellipsize
        // mode.
        name_tv.setSelected(true);
        link_tv.setText(links);
        link_tv.setSelected(true);
        size_tv.setText(list.get(position).get("filesize").toString());
        creator_tv.setText(creator);

        if( list.get(position).get("endTime").toString().equals("0") ){
            endTime_tv.setText(context.getString(R.string.forever));
        }else {
            endTime_tv.setText(list.get(position).get("endTime").toString());
        }

        // listimage must hold an Integer drawable resource id, or this cast fails.
        list_imageview.setImageResource((Integer) list.get(position).get("listimage"));

        // Tags are set again on every call because a recycled row may still carry an earlier
        // position.
        holder.mbuttonCopy.setTag(position);
        holder.mbuttonDelete.setTag(position);
        holder.mbuttonEmail.setTag(position);
        holder.cBox.setTag(position);

        // Pick mode hides all three buttons and shows the checkbox with its stored state; the
        // other branch does the reverse and attaches the button listeners.
        if( this.pickMode == 1 ){
            holder.mbuttonEmail.setVisibility(View.GONE);
            holder.mbuttonDelete.setVisibility(View.GONE);
            holder.mbuttonCopy.setVisibility(View.GONE);
            holder.cBox.setVisibility(View.VISIBLE);

            holder.cBox.setChecked(isSelected_sharelink.get(position));
        }else{
            holder.cBox.setVisibility(View.GONE);
            holder.mbuttonEmail.setVisibility(View.VISIBLE);
            holder.mbuttonDelete.setVisibility(View.VISIBLE);
            holder.mbuttonCopy.setVisibility(View.VISIBLE);

            convertView.setNextFocusRightId(R.id.button_SharelinkEmail); // moving right from the row focuses the email button
            holder.mbuttonEmail.setOnClickListener(emailEvent);
            holder.mbuttonDelete.setOnClickListener(deleteEvent);
            holder.mbuttonCopy.setOnClickListener(copyEvent);
        }
        return convertView ;
    }

    @Override
    public int getCount() {
        // Counts from the held list, so the row count follows changes made to that list.
        return list.size();
    }

    /**
     * Returns the adapter's own map rather than a copy, so callers read and change its live state.
     */
    public Map<Integer, Boolean> getSelectItems(){
        return isSelected_sharelink;
    }

    /**
     * Every position from 0 to size-1 becomes false; for example, a list of 3 rows gives {0:false,
     * 1:false, 2:false}.
     */
    public void initCheckList(){
        isSelected_sharelink.clear();
        for (int i = 0; i < list.size(); i++) {
            isSelected_sharelink.put(i, false);
        }
    }

    /**
     * Only changes the field; rows pick up the new mode when getView next runs.
     */
    public void setMode(int mode){
        this.pickMode=mode;
    }

    public List<? extends Map<String, ?>> getList(){
        return this.list;
    }

    /**
     * Applied to the whole row in getView unless an OnFileItemClickListener is also set, which
     * replaces it.
     */
    public void setOnClickListener( View.OnClickListener listener ){
        this.mOnClickListener = listener;

    }

    public void setOnFileItemClickListener( ShareLinkAdapter.OnFileItemClickListener listener ){
        this.mOnFileItemClickListener = listener;

    }

    /**
     * Receives row clicks and long clicks along with the parent given to the constructor; the
     * long-click result is passed back as the row's own long-click return value.
     */
    public interface OnFileItemClickListener{
        void onFileItemClick(AdapterView<?> parent, View view, int position, long id);
        boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }
}
