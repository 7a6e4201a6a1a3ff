/*
 * Shows grouped items in a vertical RecyclerView, where each child row is a swipeable view with
 * optional left and right panes. Callers add and remove groups and children through the public
 * methods, which write into GroupDataPool. Nothing reaches the screen until notifyDataSetChanged
 * rebuilds the flat row list mUIMapList, which the inner adapter reads. A group with showHeader
 * becomes a header row built from mHeaderLayoutPair. Each child becomes a BG_TaskBaseSwipeHolder
 * whose front, left and right holders are created by reflection from the group's
 * BG_Task_SwipeView_Config, found because a child's view type is its group's uid. Listeners set on
 * the fragment are handed to holders only as they are created.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.fragment;

import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_ViewHolder_Interface;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeRecyclerView;
import com.lanmetro.base.ui.widget.swipeview.QBU_SwipeView;
import com.lanmetro.base.ui.widget.swipeview.R;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_BGTaskStatus;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionResponseInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Subclasses get this layout and setup from init(), and may override getRefreshListener to turn
 * pull-to-refresh on.
 */
public abstract class QBU_BaseBGTask_SwipeDetailFragment extends QBU_BaseFragment {
    protected QBU_SwipeRecyclerView mRecycleView =null;
    protected TextView mBottomTextView = null;
    protected RecyclerView.Adapter mAdapter = null;
    protected LinearLayoutManager mLayoutManager=null;
    protected QBU_HolderLayoutPair mHeaderLayoutPair = null;
    /**
     * Child rows report their group's uid as view type instead; see getItemViewTypeByPosition.
     */
    private static final int VIEW_TYPE_HEADER = 0; // HEADER的特殊ViewType
    /**
     * Created in init(); before that the add methods return -1 and the lookups return null.
     */
    private GroupDataPool mGroupDataPool = null;
    /**
     * The last list size handled by the layout listener in doConfigurationChanged; -1 means none
     * has been handled yet.
     */
    private int mOldHeight = -1, mOldWidth = -1;
    protected SwipeRefreshLayout mSwipeRefreshLayout = null;
    private OnImageLoadingListener mImageLoadingListener = null;
    private QBU_TransferActionNotifyListenerV2 actionNotifyListener = null;
    private OnTransferStatusChangeCallback mTransferStatusChangeCallback = null;

    /**
     * Only holders created after this call get the listener, because it is applied in
     * onCreateViewHolder.
     */
    protected void setTransferActionNotifyListener(QBU_TransferActionNotifyListenerV2 actionListener){
        actionNotifyListener =actionListener;
    };

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_background_task_swipe_detail;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        //swipe refresh is disabled when no refresh listener is provided
        Log.i("QBU_BGTask_SwipeDetail","init()");
        // The refresh layout is optional in the layout; when present it stays disabled unless a
        // subclass supplies a listener.
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.filelist_swipeRefresh);
        if(mSwipeRefreshLayout!=null){
            SwipeRefreshLayout.OnRefreshListener listener = getRefreshListener();
            if(listener!=null){
                if(mSwipeRefreshLayout!=null) mSwipeRefreshLayout.setOnRefreshListener(listener);
            }else{
                mSwipeRefreshLayout.setEnabled(false);
            }
        }

        mRecycleView = (QBU_SwipeRecyclerView) rootView.findViewById(R.id.qbu_background_task_detail_recycle_view);
        mRecycleView.setNestedScrollingEnabled(false);
        mBottomTextView = (TextView) rootView.findViewById(R.id.qbu_background_task_detail_bottom_textview);
        mAdapter = new qbu_bg_task_swipe_view_adapter();
        mGroupDataPool = new GroupDataPool();

        mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        // Keeps the default animator but without change animations.
        enableAnimatior(true);
        return true;
    }

    /**
     * true keeps the animator but turns off change animations, so notifyItemChanged rebinds a row
     * without a crossfade; false drops the animator, so no item animations run at all.
     */
    public void enableAnimatior(boolean enable){
        if(mRecycleView==null) return;
        if(enable){
            RecyclerView.ItemAnimator animator = mRecycleView.getItemAnimator();
            if(animator instanceof SimpleItemAnimator){
                ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
            }
        }else{
            mRecycleView.setItemAnimator(null);
        }
    }

    protected void setBottomText(String msg){
        if(mBottomTextView!=null){
            mBottomTextView.setText(msg);
        }
    }

    protected void setBottomTextStatus(boolean visible){
        if(mBottomTextView!=null){
            mBottomTextView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    };

    protected void setUseStableID(boolean isUseId){
        if(mRecycleView==null||mAdapter==null){
            return;
        }
        // RecyclerView throws if stable ids are changed while the adapter has observers, so the
        // adapter is detached first and reattached afterwards.
        if(mAdapter.hasObservers()) mRecycleView.setAdapter(null);
        mAdapter.setHasStableIds(isUseId);
        mRecycleView.setAdapter(mAdapter);
    }

    /**
     * The default null leaves pull-to-refresh disabled in init().
     */
    protected SwipeRefreshLayout.OnRefreshListener getRefreshListener(){
        return null;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Captures the list's size at the moment of the change, then checks it on the next global
        // layout.
        final int height = mRecycleView.getHeight();
        final int width = mRecycleView.getWidth();
        mRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The redraw and unregister happen only when both values differ from the last
                // stored pair; otherwise the listener stays attached and checks again on later
                // layouts. Because the stored pair starts at -1, the first check passes for any
                // real size.
                if (height != mOldHeight && width != mOldWidth) {
                    mOldHeight = height;
                    mOldWidth = width;
                    reDrawItem();
                    // Below API 16 only the older removeGlobalOnLayoutListener exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mRecycleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Re-setting the adapter discards the existing holders, so every row is created and bound
     * again. The first visible position is read before and restored after, so the list keeps its
     * scroll place.
     */
    protected void reDrawItem(){
        if (mRecycleView == null || mAdapter == null) {
            return;
        }
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        if (mAdapter.hasObservers()) mRecycleView.setAdapter(null);
        mRecycleView.setAdapter(mAdapter);

        // findFirstVisibleItemPosition gives -1 when no row is shown, and then no scroll is made.
        if (firstVisibleItem > -1) {
            setFirstVisibleItemPosition(firstVisibleItem);
        }
    }

    /**
     * Ignored when the adapter is empty or the position is negative. The position indexes the flat
     * row list, headers included.
     */
    public void setFirstVisibleItemPosition(int firstPosition){
        if(mAdapter.getItemCount()>0&& firstPosition>-1 && mRecycleView!=null){
            mRecycleView.scrollToPosition(firstPosition);
        }
    }

    /**
     * Returns the new random group uid, or -1 before init. The group stays off screen until it has
     * a child and notifyDataSetChanged has run.
     */
    public long addGroupParent(Object data,boolean header,BG_Task_SwipeView_Config config){
        if(mGroupDataPool!=null){
            return mGroupDataPool.addGroup(data,header,config);
        }
        return -1;
    }

    /**
     * Uses the caller's uid; returns -1 if that uid is already held by any group or child.
     */
    public long addGroupParent(Object data,long uid,boolean header,BG_Task_SwipeView_Config config){
        if(mGroupDataPool!=null){
            return mGroupDataPool.addGroup(data,uid,header,config);
        }
        return -1;
    }

    public void clearAllData(){
        if(mGroupDataPool!=null) {
            mGroupDataPool.clearAllData();
        }
    };

    public void setGroupHeaderLayout(QBU_HolderLayoutPair holderLayoutPair){
        mHeaderLayoutPair = holderLayoutPair;
    }

    /**
     * The int argument widens to long, so only group uids that fit in an int can be passed here.
     */
    public void removeGroupParent(int uid){
        if(mGroupDataPool!=null){
            mGroupDataPool.removeGroup(uid);
        }
    }

    /**
     * Adds the child under the group uid with a freshly drawn random child uid, and returns that
     * uid, or -1 if no group has the given uid.
     */
    public long addGroupChild(long uid,Object data){
        if(mGroupDataPool!=null){
            return mGroupDataPool.addGroupChild(uid,data);
        }
        return -1;
    }

    /**
     * Returns -1 if the group is missing or if specialUid is already used by a group or a child.
     */
    public long addGroupChild(long uid,long specialUid, Object data){
        if(mGroupDataPool!=null){
            return mGroupDataPool.addGroupChild(uid,specialUid,data);
        }
        return -1;
    }

    /**
     * Returns the pool's live row list, not a copy, so it holds the rows from the last
     * notifyDataSetChanged and changes with later ones.
     */
    public ArrayList<Object> getUIList(){
        synchronized (mGroupDataPool.mUIMapList){
            if(mGroupDataPool!=null){
                return mGroupDataPool.mUIMapList;
            }
        }
        return null;
    }

    /**
     * groupParentUid is not used; the child is found through its own uid via mUsedUid.
     */
    public BG_GroupChild getGroupChild(long groupParentUid,long groupChildUid){
        if(mGroupDataPool!=null){
            return mGroupDataPool.getChildItemById(groupChildUid);
        }
        return null;
    }

    public Object getGroupChildData(long groupParentUid,long groupChildUid){
        BG_GroupChild child = getGroupChild(groupParentUid,groupChildUid);
        if(child!=null){
            return child.data;
        }
        return null;
    }

    public BG_GroupParent getGroupParent(long uid){
        if(mGroupDataPool!=null){
            return mGroupDataPool.getGroupParent(uid);
        }
        return null;
    }

    public Object getGroupParentData(long uid){
        BG_GroupParent parent = getGroupParent(uid);
        if(parent!=null){
            return parent.data;
        }
        return null;
    }

    public void removeGroupChild(long uid){
        if(mGroupDataPool!=null){
            mGroupDataPool.removeChild(uid);
        }
    }

    public void notifyDataSetChanged(){
        if(mAdapter!=null){
            // Rebuilds the flat row list from the groups before notifying, so adds and removes
            // become visible only through this call.
            mGroupDataPool.updateTotalItem();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(long uid){
        notifyItemChanged(uid,false);
    }

    /**
     * The row index comes from the list built by the last notifyDataSetChanged. A row absent from
     * it, such as a group with no header, yields -1 from indexOf.
     */
    public void notifyItemChanged(long uid,boolean isParent){
        if(mAdapter!=null&&mGroupDataPool!=null){
            int position = -1;
            if(isParent){
                position = mGroupDataPool.getGroupItemUIPositionById(uid);
            }else {
                position = mGroupDataPool.getChildItemUIPositionById(uid);
            }
            mAdapter.notifyItemChanged(position);
        }
    }

    public void setImageLoadingListener(OnImageLoadingListener imageLoadingListener){
        mImageLoadingListener = imageLoadingListener;
    }

    public void setTransferStatusResponseInterface(OnTransferStatusChangeCallback transferStatusChangeCallback){
        mTransferStatusChangeCallback = transferStatusChangeCallback;
    }

    /**
     * Handed to front-view holders that implement TransferItemImageLoadingInterface when they are
     * created.
     */
    public interface OnImageLoadingListener{
        void onImageLoadingRequest(ImageView image,Object data);
    }

    /**
     * Any pair may be null. A null pair gives no holder for that pane, and the swipe view gets 0
     * as that pane's layout id.
     */
    public static class BG_Task_SwipeView_Config{
        QBU_HolderLayoutPair frontViewLayoutPair = null;
        QBU_HolderLayoutPair rightSwipeViewLayoutPair = null;
        QBU_HolderLayoutPair leftWipeViewLayoutPair = null;

        public BG_Task_SwipeView_Config(QBU_HolderLayoutPair frontViewLayoutPair){
            this.frontViewLayoutPair =frontViewLayoutPair;
        }

        public BG_Task_SwipeView_Config(QBU_HolderLayoutPair frontViewLayoutPair,QBU_HolderLayoutPair rightSwipeViewLayoutPair){
            this.frontViewLayoutPair = frontViewLayoutPair;
            this.rightSwipeViewLayoutPair = rightSwipeViewLayoutPair;
        }
        public BG_Task_SwipeView_Config(QBU_HolderLayoutPair frontViewLayoutPair,QBU_HolderLayoutPair rightSwipeViewLayoutPair,QBU_HolderLayoutPair leftWipeViewLayoutPair){
            this.frontViewLayoutPair = frontViewLayoutPair;
            this.rightSwipeViewLayoutPair = rightSwipeViewLayoutPair;
            this.leftWipeViewLayoutPair = leftWipeViewLayoutPair;
        }

        public QBU_HolderLayoutPair getFrontViewLayoutPair(){
            return frontViewLayoutPair;
        }
        public QBU_HolderLayoutPair getRightViewLayoutPair(){
            return rightSwipeViewLayoutPair;
        }
        public QBU_HolderLayoutPair getLeftViewLayoutPair(){
            return leftWipeViewLayoutPair;
        }
    }

    /**
     * One group: its data, its header flag, its config and its children, kept by uid in insertion
     * order.
     */
    protected static class BG_GroupParent{
        public Object data ="";
        public long groupUid = -1;
        public boolean showHeader = true;
        private BG_Task_SwipeView_Config config = null;
        private LinkedHashMap<Long,BG_GroupChild> mDataList = new LinkedHashMap();
        public BG_GroupParent(long uid,boolean showHeader,Object data,BG_Task_SwipeView_Config config){
            groupUid = uid;
            this.showHeader = showHeader;
            this.data =data;
            this.config = config;
        }

        /**
         * put replaces any child with the same uid in this group; the pool checks uids against
         * mUsedUid before calling.
         */
        public synchronized long addChildItem(long uid,Object data){
            if(mDataList!=null){
                BG_GroupChild child = new BG_GroupChild(this,uid,data);
                mDataList.put(uid,child);
            }
            return uid;
        }

        /**
         * Also clears the removed child's data and uid, so a BG_GroupChild still in the row list
         * until the next rebuild carries uid -1.
         */
        public synchronized void removeChildItem(long uid){
            if(mDataList!=null){
                BG_GroupChild child = mDataList.remove(uid);
                child.data = null;
                child.uid = -1;
            }
        }

        public synchronized BG_GroupChild getGroupChild(long uid){
            if(mDataList!=null){
                return mDataList.get(uid);
            }
            return null;
        }

        /**
         * Zero-based index in insertion order. With children 7, 3, 9, uid 3 gives 1, and an absent
         * uid gives the child count, 3.
         */
        public synchronized int getChildPositionById(long uid){
            int index = 0;
            if(mDataList!=null){
                synchronized (mDataList) {
                    for(BG_GroupChild child:mDataList.values()){
                        if(child.uid == uid){
                            break;
                        }
                        index+=1;
                    }
                }
            }
            return index;
        }

        public synchronized void clearList(){
            if(mDataList!=null) mDataList.clear();
        }

        /**
         * Returns the map's live values view, not a copy.
         */
        public synchronized Collection<BG_GroupChild> getChildList(){
            if(mDataList!=null){
                return mDataList.values();
            }
            return null;
        }

        public BG_Task_SwipeView_Config getConfig(){
            return config;
        }

        public synchronized int getListSize(){
            if(mDataList!=null){
                return mDataList.size();
            }
            return 0;
        }
    }

    /**
     * The parent reference lets a row report its group's uid as view type.
     */
    protected static class BG_GroupChild{
        public long uid = -1;
        public BG_GroupParent parent = null;
        public Object data = null;

        public BG_GroupChild(BG_GroupParent parent,long uid,Object data){
            this.parent = parent;
            this.uid = uid;
            this.data = data;
        }
    }

    /**
     * Keeps groups in insertion order, tracks every uid in use, and holds the flat row list that
     * the adapter reads.
     */
    private class GroupDataPool{
        LinkedHashMap<Long,BG_GroupParent> mGroupListMap = null;
        /**
         * Keys are both group uids and child uids, and each value is the owning BG_GroupParent.
         * This is how removeChild and getChildItemById find a child's group.
         */
        HashMap<Long,Object> mUsedUid = new HashMap<>();
        /**
         * Rows in display order, mixing BG_GroupParent headers and BG_GroupChild items; only
         * updateTotalItem and clearAllData change it.
         */
        ArrayList<Object> mUIMapList = new ArrayList<>();

        public GroupDataPool(){
            mGroupListMap = new LinkedHashMap<>();
        }

        /**
         * Draws random values in 0..Integer.MAX_VALUE-1 until one is not a key of mUsedUid.
         */
        private Long getAvailableUid(){
            Random random = new Random();
            long tmpRandom = random.nextInt(Integer.MAX_VALUE);
            while (mUsedUid.get(tmpRandom) != null) {
                tmpRandom = random.nextInt(Integer.MAX_VALUE);
            }
            return tmpRandom;
        }

        public Long addGroup(Object object,boolean showHeader,BG_Task_SwipeView_Config config){
            return addGroup(object,getAvailableUid(),showHeader,config);
        }

        /**
         * A uid already in mUsedUid, whether it belongs to a group or a child, is refused with -1.
         */
        public Long addGroup(Object object,Long specialUid,boolean showHeader,BG_Task_SwipeView_Config config){
            try {
                Object data = mUsedUid.get(specialUid);
                if (data != null) {
                    return -1L;
                }
                BG_GroupParent newGroup = new BG_GroupParent(specialUid, showHeader, object,config);
                mGroupListMap.put(specialUid, newGroup);
                mUsedUid.put(specialUid, newGroup);
                return  specialUid;
            } catch (Exception e) {
                Log.e("GroupDataPool", "addGroup fail");
                e.printStackTrace();
            }
            return -1L;
        }

        /**
         * Frees the uids of all of the group's children as well as its own. An unknown uid ends in
         * the caught exception and leaves the pool unchanged.
         */
        public void removeGroup(long specialUid){
            try {
                BG_GroupParent parent = mGroupListMap.remove(specialUid);
                for (BG_GroupChild child : parent.getChildList()) {
                    mUsedUid.remove(child.uid);
                }
                parent.clearList();
                mUsedUid.remove(specialUid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A uid with no entry in mUsedUid is ignored.
         */
        public void removeChild(long uid){
            try {
                BG_GroupParent parent = (BG_GroupParent) mUsedUid.get(uid);
                if(parent!=null){
                    parent.removeChildItem(uid);
                    mUsedUid.remove(uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public BG_GroupParent getGroupParent(long uid){
            if(mGroupListMap!=null){
                return mGroupListMap.get(uid);
            }
            return null;
        }

        /**
         * A random uid is drawn before the group is checked, and it is recorded only when the
         * group exists.
         */
        public long addGroupChild(long uid,Object data){
            Long availableUid = getAvailableUid();
            BG_GroupParent parent = mGroupListMap.get(uid);
            if(parent!=null){
                parent.addChildItem(availableUid,data);
                mUsedUid.put(availableUid,parent);
                return availableUid;
            }
            return -1;
        }

        public long addGroupChild(long uid,long specialUid,Object data){
            BG_GroupParent parent = mGroupListMap.get(uid);
            if(parent!=null){
                Object object = mUsedUid.get(specialUid);
                if(object==null){
                    parent.addChildItem(specialUid,data);
                    mUsedUid.put(specialUid,parent);
                    return specialUid;
                }
            }
            return -1;
        }

        /**
         * Only groups with at least one child produce rows: the header first if showHeader is set,
         * then the children in insertion order. Example: group A with a header and children a1 and
         * a2, empty group B, and group C without a header holding c1 give [A, a1, a2, c1], four
         * rows.
         */
        public void updateTotalItem(){
            synchronized (mUIMapList) {
                if (mUIMapList != null) {
                    mUIMapList.clear();
                }
                for (BG_GroupParent parent : mGroupListMap.values()) {
                    if (parent.getListSize() > 0 && mUIMapList != null) {
                        if (parent.showHeader) {
                            mUIMapList.add(parent);
                        }
                        mUIMapList.addAll(parent.getChildList());
                    }
                }
            }
        }

        public int getTotalItemCount(){
            synchronized (mUIMapList){
                return mUIMapList.size();
            }
        }

        /**
         * Headers and out-of-range positions give 0. A child gives its group uid narrowed to int,
         * which onCreateViewHolder uses to look the group up.
         */
        public int getItemViewTypeByPosition(int location){
            synchronized (mUIMapList) {
                if (location < 0 || location >= mUIMapList.size()) {
                    return 0;
                } else {
                    Object object = mUIMapList.get(location);
                    if (object instanceof BG_GroupParent) {
                        return 0;
                    } else if (object instanceof BG_GroupChild) {
                        BG_GroupChild child = (BG_GroupChild) object;
                        return (int) child.parent.groupUid;
                    }
                }
            }
            return 0;
        }
        /**
         * Gives the group uid for a header row, the child uid for a child row, and -1 out of
         * range.
         */
        public long getItemIdByPosition(int position){
            synchronized (mUIMapList) {
                if (position < 0 || position >= mUIMapList.size()) {
                    return -1;
                } else {
                    Object object = mUIMapList.get(position);
                    if (object instanceof BG_GroupParent) {
                        BG_GroupParent parent = (BG_GroupParent) object;
                        return parent.groupUid;
                    } else if (object instanceof BG_GroupChild) {
                        BG_GroupChild child = (BG_GroupChild) object;
                        return child.uid;
                    }
                }
                return -1;
            }
        }

        public BG_GroupChild getChildItemByPosition(int position){
            synchronized (mUIMapList) {
                if (position < 0 || position >= mUIMapList.size()) {
                    return null;
                } else {
                    Object object = mUIMapList.get(position);
                    if (object instanceof BG_GroupChild) {
                        return (BG_GroupChild) object;
                    }
                }
                return null;
            }
        }

        public BG_GroupParent getParentGroupByPosition(int position){
            synchronized (mUIMapList) {
                if (position < 0 || position >= mUIMapList.size()) {
                    return null;
                } else {
                    Object object = mUIMapList.get(position);
                    if (object instanceof BG_GroupParent) {
                        return (BG_GroupParent) object;
                    }
                }
                return null;
            }
        }

        /**
         * indexOf gives -1 when the child is unknown or is not in the last built row list.
         */
        public int getChildItemUIPositionById(long uid){
            synchronized (mUIMapList){
                BG_GroupChild child = getChildItemById(uid);
                return mUIMapList.indexOf(child);
            }
        }

        /**
         * Works for a group uid because mUsedUid maps a group's uid to the group itself.
         */
        public int getGroupItemUIPositionById(long uid){
            synchronized (mUIMapList){
                BG_GroupParent parent = (BG_GroupParent) mUsedUid.get(uid);
                return mUIMapList.indexOf(parent);
            }
        }

        /**
         * Finds the owning group through mUsedUid, then the child within it; returns null for an
         * unknown uid.
         */
        public BG_GroupChild getChildItemById(long uid){
            synchronized (mUsedUid){
                BG_GroupParent parent = (BG_GroupParent) mUsedUid.get(uid);
                BG_GroupChild child = null;
                if(parent!=null){
                    child = parent.getGroupChild(uid);
                }
                return child;
            }
        }

        /**
         * Empties each group's children before dropping the groups, the rows and the used uids;
         * the screen changes only after notifyDataSetChanged.
         */
        public void clearAllData(){
            synchronized (mGroupListMap){
                Collection<BG_GroupParent> list = mGroupListMap.values();
                for(BG_GroupParent parent:list){
                    parent.clearList();
                }
                mGroupListMap.clear();
                mUIMapList.clear();
                mUsedUid.clear();
            }
        }
    }

    /**
     * Reads only from mUIMapList, so its count, types and ids follow the last updateTotalItem.
     */
    private class qbu_bg_task_swipe_view_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All groups share the single header layout in mHeaderLayoutPair, and a header holder
            // is bound only if it implements QBU_ViewHolder_Interface.
            if (viewType == VIEW_TYPE_HEADER) {
                Log.i("GroupDataPool","Create Header ViewHolder");
                if(mHeaderLayoutPair!=null) {
                    int id = mHeaderLayoutPair.getResId();
                    Class headClass = mHeaderLayoutPair.getHolderClass();
                    View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
                    return createHolderWithViewInitialized(view,headClass);
                }
            } else {
                // child view type is the uid of its group
                if(mGroupDataPool!=null) {
                    Log.i("GroupDataPool","Create ChildViewHolder :"+viewType);
                    // viewType is the group uid set by getItemViewTypeByPosition, widened back to
                    // long to find the group's config.
                    BG_GroupParent parent1 = mGroupDataPool.getGroupParent(viewType);
                    BG_Task_SwipeView_Config config = parent1.getConfig();
                    QBU_HolderLayoutPair middlePair = config.getFrontViewLayoutPair();
                    QBU_HolderLayoutPair leftPair = config.getLeftViewLayoutPair();
                    QBU_HolderLayoutPair rightPair = config.getRightViewLayoutPair();
                    // A pane without a layout pair is passed layout id 0.
                    QBU_SwipeView swipeView = new QBU_SwipeView(parent.getContext(),
                            true,
                            middlePair!=null?middlePair.getResId():0,
                            leftPair!=null?leftPair.getResId():0,1,0,
                            rightPair!=null?rightPair.getResId():0,1,0);

                    BG_TaskBaseSwipeHolder bg_taskBaseSwipeHolder = new BG_TaskBaseSwipeHolder(swipeView);

                    // Only the front holder gets the image loading and status callbacks. The
                    // action listener goes to whichever of the three holders accept it.
                    if(middlePair!=null){
                        View middleView = swipeView.getSwipeFrontView();
                        QBU_ViewHolder_Interface middleHolder = (QBU_ViewHolder_Interface) createHolderWithViewInitialized(middleView,middlePair.getHolderClass());
                        bg_taskBaseSwipeHolder.setFrontViewHolder(middleHolder);
                        if(middleHolder instanceof QBU_TransferActionResponseInterface){
                            if(actionNotifyListener!=null) ((QBU_TransferActionResponseInterface) middleHolder).setTransferActionListener(actionNotifyListener);
                        }

                        if(middleHolder instanceof TransferItemImageLoadingInterface){
                            if(mImageLoadingListener!=null) ((TransferItemImageLoadingInterface) middleHolder).setOnImageLoadingListener(mImageLoadingListener);
                        }

                        if(middleHolder instanceof TransferStatusInterface){
                            if(mTransferStatusChangeCallback!=null) ((TransferStatusInterface) middleHolder).setOnTransferStatusInfoCallback(mTransferStatusChangeCallback);
                        }
                    }
                    if(leftPair !=null){
                        View leftView = swipeView.getSwipeLeftView();
                        QBU_ViewHolder_Interface leftHolder = (QBU_ViewHolder_Interface) createHolderWithViewInitialized(leftView, leftPair.getHolderClass());
                        bg_taskBaseSwipeHolder.setLeftLayoutViewHolder(leftHolder);
                        if(leftHolder instanceof QBU_TransferActionResponseInterface){
                            if(actionNotifyListener!=null) ((QBU_TransferActionResponseInterface) leftHolder).setTransferActionListener(actionNotifyListener);
                        }
                    }
                    if(rightPair !=null){
                        View rightView = swipeView.getSwipeRightView();
                        QBU_ViewHolder_Interface rightHolder = (QBU_ViewHolder_Interface) createHolderWithViewInitialized(rightView, rightPair.getHolderClass());
                        bg_taskBaseSwipeHolder.setRightViewHolder(rightHolder);
                        if(rightHolder instanceof QBU_TransferActionResponseInterface){
                            if(actionNotifyListener!=null) ((QBU_TransferActionResponseInterface) rightHolder).setTransferActionListener(actionNotifyListener);
                        }
                    }
                    return bg_taskBaseSwipeHolder;
                }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(mGroupDataPool==null||holder==null) return;

            // Header holders are checked first. BG_TaskBaseSwipeHolder extends only
            // RecyclerView.ViewHolder, so it falls to the second branch.
            if(holder instanceof QBU_ViewHolder_Interface){
                // Header rows bind the group's data object.
                BG_GroupParent parent1 = mGroupDataPool.getParentGroupByPosition(position);
                if(parent1!=null)((QBU_ViewHolder_Interface)holder).extraDataBind(parent1.data);
            }else if(holder instanceof BG_TaskBaseSwipeHolder){
                BG_GroupChild child = mGroupDataPool.getChildItemByPosition(position);
                BG_TaskBaseSwipeHolder swipeHolder = (BG_TaskBaseSwipeHolder) holder;
                if(child!=null){
                    // A recycled holder that now shows a different child is closed, so one row's
                    // open swipe state is not carried to another; rebinding the same child leaves
                    // it as it was.
                    if(swipeHolder.itemUid!=child.uid){
                        swipeHolder.itemUid = child.uid;
                        swipeHolder.getSwipeView().closeSwipeView();
                    }
                    swipeHolder.bindChildViewHolder(child.data);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mGroupDataPool!=null?mGroupDataPool.getTotalItemCount():0;
        }
        @Override
        public int getItemViewType(int position) {
            return mGroupDataPool!=null?mGroupDataPool.getItemViewTypeByPosition(position):0;
        }
        /**
         * Needs a constructor taking exactly one View that reflection can reach. Any reflection
         * failure is printed and null is returned.
         */
        private RecyclerView.ViewHolder createHolderWithViewInitialized(View initializedView,Class holderClass){
            try {
                Constructor holder_constructor = holderClass.getDeclaredConstructor(View.class);
                return (RecyclerView.ViewHolder) holder_constructor.newInstance(initializedView);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public long getItemId(int position) {
            // Uids are reported only when stable ids were turned on through setUseStableID;
            // otherwise RecyclerView's default id is used.
            if(mGroupDataPool!=null&&mAdapter.hasStableIds()) {
                return mGroupDataPool.getItemIdByPosition(position);
            }
            return super.getItemId(position);
        }
    }

    /**
     * Wraps one swipe row and up to three holders bound inside it.
     */
    private static class BG_TaskBaseSwipeHolder extends RecyclerView.ViewHolder {
        QBU_SwipeView mSwipeView = null;
        private int mSwipeOpenStatus = 0;
        /**
         * The uid of the child bound last, -1 before the first bind; onBindViewHolder compares it
         * to the new child.
         */
        public long itemUid = -1;
        public QBU_ViewHolder_Interface mainViewHolder = null,leftLayoutViewHolder = null,rightViewHolder = null;
        public BG_TaskBaseSwipeHolder(View itemView) {
            super(itemView);
            if(itemView instanceof QBU_SwipeView){
                mSwipeView = (QBU_SwipeView) itemView;
            }
        }

        public void setFrontViewHolder(QBU_ViewHolder_Interface holder){
            mainViewHolder = holder;
        }
        public void setLeftLayoutViewHolder(QBU_ViewHolder_Interface holder){
            leftLayoutViewHolder = holder;
        }
        public void setRightViewHolder(QBU_ViewHolder_Interface holder){
            rightViewHolder = holder;
        }

        /**
         * The same child data goes to each pane holder that exists.
         */
        public void bindChildViewHolder(Object data){
            if(mainViewHolder!=null){
                mainViewHolder.extraDataBind(data);
            }
            if(leftLayoutViewHolder!=null){
                leftLayoutViewHolder.extraDataBind(data);
            }
            if(rightViewHolder!=null){
                rightViewHolder.extraDataBind(data);
            }
        }

        public QBU_SwipeView getSwipeView(){
            return mSwipeView;
        }
    }

    /**
     * The fragment never calls these methods itself; it passes the callback to front holders that
     * implement TransferStatusInterface.
     */
    public interface OnTransferStatusChangeCallback{

        @ColorRes
        int OnAcquireStatusColor(@ColorRes int originColorRes,int errorCode, QBU_BGTaskStatus status);

        String OnAcquireStatusString(String encoding,int errorCode, QBU_BGTaskStatus status,Object data);

        Boolean OnCheckStatusItemFreshness(int errorCode, QBU_BGTaskStatus status,Object data);

        QBU_BGTaskStatus OnCreateNewStatusItem(int errorCode,Object data);
    }

    public interface TransferStatusInterface{
        void setOnTransferStatusInfoCallback(OnTransferStatusChangeCallback changeCallback);
    }

    public interface TransferItemImageLoadingInterface{
        void setOnImageLoadingListener(OnImageLoadingListener imageLoadingRequestListener);
    }
}
