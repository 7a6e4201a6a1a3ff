/*
 * Lists background-task summaries in a vertical RecyclerView. Each row is a shared frame holding a
 * title plus a custom layout and view-holder class supplied by the caller. addTaskSummaryItem
 * registers a row and maps each distinct layout and holder-class pair to a view type; the adapter
 * inflates that layout into the frame and builds the holder by reflection. refreshSummary redraws
 * one row on the UI thread, after which the row's listener fills the custom holder. Row clicks are
 * passed to the subclass by position.
 */
package com.lanmetro.base.ui.activity.backgroundtask;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

abstract public class QBU_BGTaskSummaryFragment extends QBU_BaseFragment
{
    /**
     * Called on each bind with the reflectively built child holder and the row's position, so the
     * caller can fill its custom views.
     */
    public interface OnCustomLayoutRefreshListener
    {
        void OnCustomLayoutRefresh(RecyclerView.ViewHolder customViewHolder, int summaryId);
    }

    /**
     * Maps each view type to its layout and holder class; keys are added from zero upward as new
     * pairs appear.
     */
    private HashMap<Integer, QBU_HolderLayoutPair> mLayoutViewTypeList = new HashMap<Integer, QBU_HolderLayoutPair>();
    /**
     * Rows keep the order in which they were added, and a row's index is the id returned by
     * addTaskSummaryItem.
     */
    private ArrayList<SummaryItem> mSummaryList = new ArrayList<SummaryItem>();
    private RecyclerView.LayoutManager mLayoutManager = null;

    private RecyclerView mRecycleView = null;
    private Qbu_background_task_adapter mAdapter = null;

    private class SummaryItem
    {
        public String tittle = null;
        public int layoutId = 0;
        public int viewType = 0;
        public Class customViewHolderClass = null;
        public OnCustomLayoutRefreshListener listener = null;

        public SummaryItem(String tittle, int layoutId, Class customViewHolderClass, int viewType, OnCustomLayoutRefreshListener listener)
        {
            this.tittle = tittle;
            this.layoutId = layoutId;
            this.customViewHolderClass = customViewHolderClass;
            this.viewType = viewType;
            this.listener = listener;
        }
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.qbu_fragment_background_task_summary;
    }

    public static class BaseTransferSummaryParentViewHolder extends RecyclerView.ViewHolder
    {
        final public TextView headerText;
        final public ViewGroup customLayoutContainer;
        /**
         * Set by onCreateViewHolder; it stays null if the reflective construction fails.
         */
        public RecyclerView.ViewHolder childHolder = null;

        public BaseTransferSummaryParentViewHolder(@NonNull View itemView)
        {
            super(itemView);
            headerText = itemView.findViewById(R.id.qbu_background_task_summay_tittle);
            customLayoutContainer = itemView.findViewById(R.id.qbu_background_task_custom_content_frame_layout);
        }
    }

    abstract public void OnSummaryItemClicked(int summaryId);

    @Override
    protected boolean init(ViewGroup containerView)
    {
        mRecycleView = (RecyclerView) containerView.findViewById(R.id.qbu_background_task_summary_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        ((LinearLayoutManager) mLayoutManager).setReverseLayout(false); //decide if latest message in the bottom

        mAdapter = new Qbu_background_task_adapter();
        RecyclerView.ItemAnimator itemAnimator = mRecycleView.getItemAnimator();
        // Change animations are turned off so notifyItemChanged redraws a row in place without a
        // cross-fade.
        if(itemAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return true;
    }

    public int addTaskSummaryItem(String tittle, @LayoutRes int layoutId, Class<?> customViewHolderClass, OnCustomLayoutRefreshListener listener)
    {
        // Classes that are not ViewHolder subclasses are rejected with -1, and nothing is added.
        if(RecyclerView.ViewHolder.class.isAssignableFrom(customViewHolderClass) == false)
            return -1;

        // viewType counts the entries visited before one with the same layout and holder class. If
        // none matches, it ends equal to the map size and a new type is stored under that key.
        // Example: with two types registered and no match, viewType reaches 2 and the pair is put
        // at key 2.
        int viewType = 0;
        Iterator<QBU_HolderLayoutPair> iterator = mLayoutViewTypeList.values().iterator();
        while(iterator.hasNext())
        {
            QBU_HolderLayoutPair viewTypeLayoutPair = iterator.next();
            if(viewTypeLayoutPair.getResId() == layoutId
                    && viewTypeLayoutPair.getHolderClass() == customViewHolderClass)
                break;

            viewType++;
        }

        if(mLayoutViewTypeList.size() == viewType)
            mLayoutViewTypeList.put(viewType, new QBU_HolderLayoutPair((Class) customViewHolderClass, layoutId));

        SummaryItem summaryItem = new SummaryItem(tittle, layoutId, customViewHolderClass, viewType, listener);
        if(mSummaryList != null)
            mSummaryList.add(summaryItem);

        // Returns the new row's index, which refreshSummary and OnSummaryItemClicked use as its
        // summary id; for example, the third item added returns 2.
        return mSummaryList.size() > 0 ? mSummaryList.size() - 1 : 0;
    }

    public void refreshSummary(final int summaryId)
    {
        try
        {
            // Ids at or beyond the item count are ignored. The notify is posted to the UI thread,
            // so callers can request a refresh from worker threads.
            if(mAdapter != null && summaryId < mAdapter.getItemCount()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        mAdapter.notifyItemChanged(summaryId);
                    }
                });
            }
        }
        catch(Exception ex)
        {
            // An exception here, for example from the activity lookup, is printed and the refresh
            // is dropped.
            ex.printStackTrace();
        }
    }

    private class Qbu_background_task_adapter extends RecyclerView.Adapter<BaseTransferSummaryParentViewHolder> implements View.OnClickListener
    {
        public Qbu_background_task_adapter()
        {
        }

        @NonNull
        @Override
        public BaseTransferSummaryParentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            // Every row shares the same frame layout; only the inflated content differs by view
            // type.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qbu_widget_background_task_summary, parent, false);
            BaseTransferSummaryParentViewHolder viewHolder = new BaseTransferSummaryParentViewHolder(v);

            //inflate content of custom layout
            int customViewLayoutId = mLayoutViewTypeList.get(viewType).getResId();
            // With attachToRoot true, inflate returns the container itself, so the child holder
            // wraps the container that holds the custom views.
            View customView = LayoutInflater.from(parent.getContext()).inflate(customViewLayoutId, viewHolder.customLayoutContainer, true);

            Class customViewHolderClass = mLayoutViewTypeList.get(viewType).getHolderClass();
            try
            {
                // The holder class needs a constructor taking a single View, like
                // DefaultChildViewHolder. Any reflection failure is printed and childHolder stays
                // null.
                Constructor<?> viewHolderConstructor= customViewHolderClass.getDeclaredConstructor(new Class[] {View.class});
                viewHolder.childHolder = (RecyclerView.ViewHolder) viewHolderConstructor.newInstance(customView);
            }
            catch (java.lang.InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseTransferSummaryParentViewHolder holder, int position)
        {
            SummaryItem item = mSummaryList.get(position);
            // The adapter itself handles clicks and finds the row from the clicked view.
            holder.itemView.setOnClickListener(this);
            holder.headerText.setText(item.tittle);

            // The listener gets the position as the summary id, which matches the index returned
            // by addTaskSummaryItem.
            if(item.listener != null)
                item.listener.OnCustomLayoutRefresh(holder.childHolder, position);

            return;
        }

        @Override
        public int getItemCount()
        {
            return mSummaryList != null ? mSummaryList.size() : 0;
        }

        @Override
        public int getItemViewType(int position)

        {
            // Out-of-range positions fall back to view type 0.
            if(mSummaryList == null || position >= mSummaryList.size())
                return 0;

            return mSummaryList.get(position).viewType;
        }

        @Override
        public void onClick(View v)
        {
            // The clicked view's layout position in the list serves as the summary id.
            int summaryId = mRecycleView.getChildLayoutPosition(v);
            OnSummaryItemClicked(summaryId);

            return;
        }
    }

    /**
     * A child holder for a layout with two title and content text pairs. Its single-View
     * constructor fits the reflective creation in onCreateViewHolder.
     */
    public static class DefaultChildViewHolder extends RecyclerView.ViewHolder
    {
        public TextView summaryTittle1 = null;
        public TextView summaryContent1 = null;
        public TextView summaryTittle2 = null;
        public TextView summaryContent2 = null;

        public DefaultChildViewHolder(View v)
        {
            super(v);

            summaryTittle1 = (TextView)v.findViewById(R.id.qbu_base_bg_task_summary_tittle1);
            summaryTittle2 = (TextView)v.findViewById(R.id.qbu_base_bg_task_summary_tittle2);

            summaryContent1 = (TextView)v.findViewById(R.id.qbu_base_bg_task_summary_content1);
            summaryContent2 = (TextView)v.findViewById(R.id.qbu_base_bg_task_summary_content2);
        }
    }
}
