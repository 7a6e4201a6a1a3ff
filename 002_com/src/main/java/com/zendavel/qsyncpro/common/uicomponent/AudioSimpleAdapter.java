/*
 * Lists audio tracks, each with a one-based number, a title and a play mark on the current track;
 * setSelectedPosition moves the mark and redraws the list.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AudioSimpleAdapter extends SimpleAdapter {
    private FileItem     currentAudioItem;
    private ArrayList<FileItem> audioList;
    private Context     context;

    /**
     * SimpleAdapter counts rows from data, but getView reads each row from audioList at the same
     * index, so audioList needs at least as many items as data.
     */
    public AudioSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ArrayList<FileItem> audioList, FileItem currentAudioItem) {
        super(context, data, resource, from, to);
        this.context = context;
        this.audioList = audioList;
        this.currentAudioItem = currentAudioItem;
    }

    /**
     * Takes the track itself, not an index, and redraws every row so the mark moves to it.
     */
    public void setSelectedPosition(FileItem currentAudioItem) {
        this.currentAudioItem = currentAudioItem;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.audio_list_items, null);
        }

        TextView itemTitle = v.findViewById(R.id.ItemTitle);
        TextView itemCounter = v.findViewById(R.id.ItemCounter);
        ImageView itemImage = v.findViewById(R.id.ItemImage);

        // An empty title falls back to the file name, so untagged tracks still show something.
        itemTitle.setText( audioList.get(position).getTitle().equals("") ? audioList.get(position).getName() : audioList.get(position).getTitle());
        // Row 0 shows 1 and row 1 shows 2.
        itemCounter.setText(String.valueOf(position + 1));
        // A null current item leaves every row without the mark.
        boolean isCurrent = currentAudioItem != null && currentAudioItem.equals(audioList.get(position));
        // Only the current track's row shows the play mark.
        itemImage.setImageResource(isCurrent ? R.drawable.btn_ic_play : 0);

        return v;
    }
}
