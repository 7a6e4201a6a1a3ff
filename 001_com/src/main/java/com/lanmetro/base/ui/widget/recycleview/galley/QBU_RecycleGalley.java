/*
 * Shows arbitrary objects in a one-row or one-column gallery that snaps to item centers, with one
 * selected item, click reporting and a one-time end-of-list event. Callers set a holder and layout
 * pair with setGalleyLayout, call prepare to build the adapter, layout manager and snap helper,
 * then feed data through data(). The list behind data() wraps each object with its insertion index
 * and notifies the inner adapter, which creates holders by reflection and binds both the object
 * and its selection state. The scroll listener shares isDataReachedEndEventFired with the notify
 * helpers, which clear it when data is refreshed or removed.
 */
package com.lanmetro.base.ui.widget.recycleview.galley;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lanmetro.base.ui.widget.recycleview.LayoutManager.EqualDivideILinearLayoutManager;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_HolderLayoutPair;

import java.util.ArrayList;
import java.util.List;

public class QBU_RecycleGalley extends RecyclerView
{
    public interface OnDataEndReachedListener{ void OnDataEndReached( int itemCount );}
    public interface OnItemClickListener{ void onItemClick(int position, Object obj ); }
    public interface OnGalleryScrollListener{ void OnGalleryScroll( boolean onScroll   ); }

//--------------------------------------------------------------------------------------------------------------------------------------

    private final int updateInternal = 9527;

    private EqualDivideILinearLayoutManager mLayoutManager = null;
    private LinearSnapHelper mLinearSnapHelper = null;
    /**
     * Set only in prepare; until then addItem and every notify helper skip notification.
     */
    private RecyclerView.Adapter<GalleryHolderBase> mAdapter;

    private DataWrapperList mDataList = new DataWrapperList();
    /**
     * Holds the caller's object with the index it had when added; clicks report that index, not
     * the current adapter position.
     */
    private class GalleryItemWrapper {
        public boolean isSelect;
        public int     index = 0;
        public Object  attached;
        public GalleryItemWrapper(int i, Object o) { index = i; attached = o; }
        public GalleryItemWrapper(Object o)        {            attached = o; }
    }
    private class DataWrapperList implements DataControl
    {
        ArrayList<GalleryItemWrapper> data = new ArrayList<>();
        /**
         * One highlighted position; it is a plain index that clear resets to 0 and nothing else
         * moves.
         */
        int                           selectIndex = 0;

        public synchronized int                 size(){ return data.size(); }
        synchronized GalleryItemWrapper         get( int pos ){ return data.get( pos ); }
        /**
         * Ids are the attached object's hashCode, which the stable ids enabled in prepare rely on.
         */
        long                                    getItemId( int pos ){ return data.get( pos ).attached.hashCode() ; }
        boolean                                 isSelectIndex( int pos ){ return selectIndex == pos; }

        @Override
        public synchronized void addItem( Object obj ){
            // The new item takes the last position, so only it is animated in; unlike addList,
            // this does not re-arm the end-reached event.
            int index = data.size();
            data.add( new GalleryItemWrapper( index, obj ) );
            if( mAdapter != null ) mAdapter.notifyItemInserted( index );
        }
        @Override
        public synchronized void addList( List<?> list ){
            // Indices continue from the existing size: with 3 items, adding a list of 2 gives
            // indices 3 and 4.
            int index = data.size();
            data.ensureCapacity( list.size() + index );
            for( Object obj : list ){
                data.add( new GalleryItemWrapper( index, obj ) );
                index++;
            }
            // A full refresh, which also clears isDataReachedEndEventFired so the end event can
            // fire for the new data.
            notifyDataSetChanged();
        }
        @Override
        public synchronized void addList( List<?> list, boolean clear ){
            // Clearing here bypasses clear(), so selectIndex is kept and only addList's full
            // refresh is sent.
            if( clear ) data.clear();
            addList( list );
        }
        @Override
        public synchronized void clear(){
            int count = data.size();
            data.clear();
            selectIndex = 0;
            // The second argument is the removed count, so every old position from 0 is removed;
            // this also re-arms the end-reached event.
            notifyItemRangeRemove( 0, count );
            requestLayout();
        }
        @Override
        public void setSelect( int pos, boolean alsoScrollTo ){
            if( alsoScrollTo ) scrollToPosition( pos );
            // Re-selecting the current index sends nothing. Example: selectIndex 2, setSelect(5,
            // false) rebinds 2 and 5, so 2 loses its highlight and 5 gains it.
            if( pos != selectIndex ){
                int oldIndex = selectIndex;
                selectIndex = pos;
                notifyItemChanged( oldIndex );
                notifyItemChanged( selectIndex );
            }
        }
        @Override
        public void update( int pos ){
            // Out-of-range positions are ignored; the payload makes the adapter call only
            // onDataBind, leaving selection and the view tag alone.
            if( pos >= 0 && pos < data.size() )
                notifyItemChanged( pos, Integer.valueOf( updateInternal ) );
        }
    }

    /**
     * -1 matches neither orientation, so the first changeGalleryOrientation call always builds a
     * layout manager.
     */
    int mOrientation = -1;
    QBU_HolderLayoutPair mGalleyLayout = null;
    private OnItemClickListener    mOnItemClickListener    = null;
    private OnDataEndReachedListener mDataReachEndListener = null;

    public QBU_RecycleGalley( Context context )                                  { super(context);                 mGalleryScroll = new GalleryScrollListener(); }
    public QBU_RecycleGalley( Context context, @Nullable AttributeSet attrs )    { super(context, attrs );         mGalleryScroll = new GalleryScrollListener(); }
    public QBU_RecycleGalley( Context context, @Nullable AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); mGalleryScroll = new GalleryScrollListener(); }
//-------------
    public void prepare(){

                  // Run after setGalleyLayout, because onCreateViewHolder reads mGalleyLayout, and
                  // once the view has layout params, because changeGalleryOrientation edits them.
                  mAdapter = new GalleySimpleAdapter();
                  changeGalleryOrientation( HORIZONTAL );

                  mLinearSnapHelper = new LinearSnapHelper();
                  // After a fling the snap helper settles the nearest item's center on the
                  // gallery's center.
                  mLinearSnapHelper.attachToRecyclerView( this );

                  // Must come before setAdapter, since stable ids cannot change once the adapter
                  // has observers.
                  mAdapter.setHasStableIds(true);
                  setAdapter( mAdapter );
                  // The next line turns off change animations, so notifyItemChanged rebinds the
                  // existing holder and the tag check in onBindViewHolder can skip onDataBind on
                  // selection changes.
                  setHasFixedSize(true);
        ((SimpleItemAnimator)getItemAnimator()).setSupportsChangeAnimations(false);

        addOnScrollListener( mGalleryScroll );

    }
    private boolean checkLastVisibleItemPositionAtEndOfList(){

        if( getAdapter().getItemCount() != 0) {
            // Only a fully visible last item counts, so a partly shown last item does not trigger
            // the end event.
            int lastVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();

            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == getAdapter().getItemCount() - 1)
                return true;
            else return false;
        }else return false;
    }
    public void  setGalleyLayout( QBU_HolderLayoutPair   galley )
    {
        // A pair whose holder class is not a GalleryHolderBase subclass is ignored, keeping the
        // previous layout.
        if( GalleryHolderBase.class.isAssignableFrom( galley.getHolderClass() ))
            mGalleyLayout = galley;
    }
    public void  changeGalleryOrientation( int orientation ) {
        if (mOrientation != orientation) {
            this.mOrientation = orientation;

            // Horizontal galleries fill the parent's width and wrap their height, and vertical
            // ones the reverse.
            if( orientation == HORIZONTAL) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width =  ViewGroup.LayoutParams.MATCH_PARENT; params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  setLayoutParams(params);
            }
            else {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width =  ViewGroup.LayoutParams.WRAP_CONTENT; params.height = ViewGroup.LayoutParams.MATCH_PARENT;  setLayoutParams(params);
            }


            // Square items get the cell size on both axes, five cells per row by default.
            mLayoutManager = new EqualDivideILinearLayoutManager( getContext(), mOrientation, false);
            mLayoutManager.setSquareItem( true );
            setLayoutManager(mLayoutManager);

        }
    }
    private void notifyDataSetChanged(){ if( mAdapter != null ) mAdapter.notifyDataSetChanged();
                                         isDataReachedEndEventFired = false; }
    private void notifyItemRangeRemove( int start, int toIndex ){ if( mAdapter != null ) mAdapter.notifyItemRangeRemoved(start, toIndex);
                                                                  isDataReachedEndEventFired = false; }
    private void notifyItemChanged( int pos ){ if( mAdapter != null ) mAdapter.notifyItemChanged(pos ); }
    private void notifyItemChanged(int position, Object payloads){ if( mAdapter != null ) mAdapter.notifyItemChanged(position, payloads); }

    public DataControl data(){
        return mDataList;
    }
    public interface DataControl
    {
        void addItem( Object obj );
        void addList( List<?> list);
        void addList( List<?> list, boolean clear );
        void clear();
        void setSelect( int pos, boolean alsoScrollTo);
        void update( int pos );
    }

    private boolean isDataReachedEndEventFired = false;
    private class GalleryScrollListener extends OnScrollListener {
        int scrollState = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Fires only when scrolling stops, at most once until a refresh or removal clears the
            // flag. Example: 10 items and last fully visible position 9 send 10 once.
            if( newState == RecyclerView.SCROLL_STATE_IDLE && !isDataReachedEndEventFired
                && mDataReachEndListener != null
                && checkLastVisibleItemPositionAtEndOfList() )
            {
                isDataReachedEndEventFired = true;
                mDataReachEndListener.OnDataEndReached( mDataList.size() );//fire Event
            }

            // scrollState starts at 0, the idle state, so a first idle report is not forwarded; a
            // fling reports true on drag, skips settling and reports false on idle.
            if( scrollState != newState ){ //only change when newState is different
              scrollState  = newState;

              switch ( newState ){
                case RecyclerView.SCROLL_STATE_IDLE: if(mGalleryScrollListenr != null) mGalleryScrollListenr.OnGalleryScroll(false); break;
                case RecyclerView.SCROLL_STATE_DRAGGING: if(mGalleryScrollListenr != null) mGalleryScrollListenr.OnGalleryScroll(true); break;
                case RecyclerView.SCROLL_STATE_SETTLING: break;
              }
            }

        }
    }

    private OnGalleryScrollListener mGalleryScrollListenr;
    private RecyclerView.OnScrollListener           mGalleryScroll;

    private class GalleySimpleAdapter                extends RecyclerView.Adapter<GalleryHolderBase> implements View.OnClickListener

    {
        @Override
        public GalleryHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            GalleryHolderBase   bvh = null;

            // The holder class needs a constructor taking only a View and must be top-level or
            // static nested; any failure is logged and yields a null holder.
            Class cls =  mGalleyLayout.getHolderClass();

            View v;
            try {
                v = LayoutInflater.from( parent.getContext() ).inflate( mGalleyLayout.getResId(), parent, false);

                try {
                    bvh = (GalleryHolderBase) cls.getDeclaredConstructor( View.class  ).newInstance( v );
                } catch (java.lang.InstantiationException|
                        java.lang.reflect.InvocationTargetException e ) {
                    e.printStackTrace();
                    bvh = null;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();                         //if you put adapter inside the holder or fragment / or other java object you will fall in a constructor exception
                    Log.i("QBU_Base", "NoSuchMethodException, If you declare your custom holder as inner class, " +
                            "try to make it \"public static\"");
                    bvh = null;
                }


            }catch (Exception e ) {  e.printStackTrace(); bvh = null;}

            return bvh;
        }
        @Override
        public void onBindViewHolder( GalleryHolderBase holder, int position) {
           GalleryItemWrapper wrapper = mDataList.get( position );
            // The tag records which wrapper the holder shows, so onDataBind runs only for a
            // different item, while selection is refreshed on every bind.
            if( wrapper != holder.itemView.getTag() ) {
                holder.itemView.setTag( wrapper );
                holder.onDataBind(wrapper.attached); }

            holder.onItemGetSelectionFocus( wrapper.attached, mDataList.isSelectIndex( position ));
            // The adapter handles clicks itself and finds the item through the tag set above.
            holder.itemView.setOnClickListener(this);
        }
        @Override
        public void onBindViewHolder( @NonNull GalleryHolderBase holder, int position, @NonNull List<Object> payloads) {
            // Only this class's update payload takes the data-only path; any other payload list
            // falls back to a full bind.
            if ( !payloads.isEmpty() && (int)payloads.get(0) == updateInternal )
                 holder.onDataBind( mDataList.get( position ).attached );
             else super.onBindViewHolder( holder, position, payloads );
        }
        @Override
        public int  getItemCount() { return mDataList.size(); }
        @Override
        public long getItemId(int position) { return mDataList.getItemId(position); }

        @Override
        public void onClick(View v) {
            if( mOnItemClickListener != null ) {
                GalleryItemWrapper wrapper = (GalleryItemWrapper)(v.getTag());
                mOnItemClickListener.onItemClick( wrapper.index, wrapper.attached );
            }
        }
    }//--------------------------------------------------------------------------------------------------------------------------------------------------------
    public static abstract class GalleryHolderBase extends RecyclerView.ViewHolder {

        public Object             attached = null;
        public GalleryHolderBase( View item ) { super(item); }

        public abstract void  onDataBind( Object obj );

        /**
         * Called on every full bind with whether this position is the selected one.
         */
        public abstract void  onItemGetSelectionFocus( Object obj, boolean isItemSelected );//High light effect, RectFrame or play some animation when been selected

    }

    public void setOnItemClickListener( OnItemClickListener    listener    ) { mOnItemClickListener    = listener; }
    public void setOnDataEndReachedListener( OnDataEndReachedListener listener) { mDataReachEndListener      = listener; }
    public void setScrollStateListener( OnGalleryScrollListener listener) { mGalleryScrollListenr      = listener; }

}
