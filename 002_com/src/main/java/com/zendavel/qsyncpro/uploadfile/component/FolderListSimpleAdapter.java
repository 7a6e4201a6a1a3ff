package com.zendavel.qsyncpro.uploadfile.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Folder rows of the NAS folder picker. The rows show the map data; a tap on a row enters the
 * folder of fileList at that position.
 */
public class FolderListSimpleAdapter extends SimpleAdapter {
    private final UploadFolderSelectorActivity mActivity;
    private final ArrayList<FileItem> mFileList;

    public FolderListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, UploadFolderSelectorActivity activity, ArrayList<FileItem> fileList) {
        super(context, data, resource, from, to);
        mActivity = activity;
        mFileList = fileList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFileList != null && position < mFileList.size())
                    enterSubFolder(mFileList.get(position));
            }
        });
        return v;
    }

    /**
     * Appends the folder to the picker's path and reloads the list. A share folder at the root keeps
     * its own path ("/Public"), and its real path from the NAS's folder list is remembered as the
     * selected NAS real path, which the pair manager maps to the share folder.
     */
    public void enterSubFolder(FileItem item) {
        if (item == null)
            return;
        LinkedList<FolderInfo> pathList = mActivity.getCurrentFolderPath();
        String realName = "/" + item.getName();
        if (pathList.isEmpty() && item.getPath() != null && item.getPath().startsWith("/"))
            realName = item.getPath();
        pathList.add(new FolderInfo(realName, "/" + item.getName(), item.getType()));
        if (pathList.size() == 1)
            mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putString("preferences_select_nas_real_path", item.getOriginalPath()).commit();
        mActivity.handlerInit.sendEmptyMessage(0);
    }
}
