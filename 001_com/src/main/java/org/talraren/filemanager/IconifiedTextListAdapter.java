/*
 * Keeps two lists of IconifiedText rows for a list view. mAllItems is the whole set handed to
 * setListItems, and mItems is what the rows show; the filter swaps mItems for a narrowed copy.
 * setListItems, enableCheckBox and enableFolderSelect each change state and then call
 * notifyDataSetChanged so the rows are rebuilt. isEnabled and getView read the same two flags. So
 * in multi-select mode with folder picking off, a folder row loses its check box and its
 * clickability together.
 */
package org.talraren.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a local file list. In multi-select mode (enableCheckBox) every row shows its check box
 * with the item's selection; folders can be picked only while enableFolderSelect is on. With text
 * filtering on, the list's filter keeps the items whose name contains the typed text.
 */
public class IconifiedTextListAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    /**
     * The filter always searches this list. A second filter text is therefore matched against the
     * full set, not against the result of the first.
     */
    private List<IconifiedText> mAllItems = new ArrayList<IconifiedText>();
    /**
     * Positions passed to getCount, getItem, isEnabled and getView index this list, not mAllItems.
     */
    private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
    private boolean mFilterEnabled = false;
    private boolean mCheckBoxEnabled = false;
    private boolean mFolderSelectEnabled = true;

    public IconifiedTextListAdapter(Context context) {
        mContext = context;
    }

    public void setListItems(List<IconifiedText> items, boolean filterEnabled) {
        // A null list becomes an empty one, so getCount and the filter never meet null. A non-null
        // list is kept by reference, so later changes the caller makes to it show up here.
        mAllItems = items != null ? items : new ArrayList<IconifiedText>();
        // Any earlier filter result is dropped, and the rows go back to the whole list until the
        // filter runs again.
        mItems = mAllItems;
        mFilterEnabled = filterEnabled;
        notifyDataSetChanged();
    }

    public void enableCheckBox(boolean enable) {
        mCheckBoxEnabled = enable;
        notifyDataSetChanged();
    }

    public void enableFolderSelect(boolean enable) {
        mFolderSelectEnabled = enable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        IconifiedText item = mItems.get(position);
        // Example: a folder in multi-select mode with folder picking off gives true && (false ||
        // false || false) = false, so it can't be clicked. Outside multi-select the last term
        // makes the same folder enabled. An item that isn't selectable is never enabled.
        return item.isSelectable() && (mFolderSelectEnabled || !item.isDirectory() || !mCheckBoxEnabled);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconifiedText item = mItems.get(position);
        IconifiedTextView view;
        // Only a recycled IconifiedTextView is reused. It still holds the item it was built with,
        // so only its position is updated, and every shown field is set again below.
        if (convertView instanceof IconifiedTextView) {
            view = (IconifiedTextView) convertView;
            view.setPosition(position);
        } else {
            view = new IconifiedTextView(mContext, item, position);
        }
        view.setText(item.getText());
        view.setInfo(item.getInfo());
        view.setTime(item.getTime());
        view.setIcon(item.getIcon());
        boolean showCheck = mCheckBoxEnabled && (mFolderSelectEnabled || !item.isDirectory());
        view.showCheckBox(showCheck ? View.VISIBLE : View.GONE);
        // The box only shows state. Taps are taken as row taps, so isEnabled alone decides what
        // can be picked.
        view.setCheckBoxClickable(false);
        // A hidden box is also unchecked, so a recycled view never carries another item's check
        // mark.
        view.setChecked(showCheck && item.isSelected());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<IconifiedText> kept = new ArrayList<IconifiedText>();
                // Both sides are lowered with the default locale, so "Doc" matches "mydocs.txt". A
                // null constraint becomes "", which keeps every item.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                for (IconifiedText item : mAllItems) {
                    // With filtering off, every item is kept whatever the text.
                    if (!mFilterEnabled || text.isEmpty() || item.getText().toLowerCase(Locale.getDefault()).contains(text)) {
                        kept.add(item);
                    }
                }
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // mItems now points at the new list while mAllItems stays whole, so clearing the
                // text brings every item back.
                mItems = (List<IconifiedText>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
