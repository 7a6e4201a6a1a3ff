package com.lanmetro.base.ui.widget.recycleview.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import java.lang.reflect.InvocationTargetException;

/**
 * Base adapter that builds view holders by reflection from the layout and holder class a subclass
 * returns for each view type.
 */
public abstract class QBU_BaseRecycleViewAdapter extends RecyclerView.Adapter< QBU_BaseViewHolder >
{
    protected boolean isActionMode = false;
    @Override
    public QBU_BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        QBU_BaseViewHolder   bvh = null;

        Class   cls =  getHolderClassByViewType( viewType );
        View v = null;
        try {
            v = LayoutInflater.from( parent.getContext() ).inflate( getResIdByViewType(viewType), parent, false);

            try {
                    // Only top-level or static nested holders have a plain (View) constructor.
                    return (QBU_BaseViewHolder) cls.getDeclaredConstructor( View.class  ).newInstance( v );

            } catch (NoSuchMethodException e) {
                    //if you put adapter inside the holder or fragment / or other java object you will fall in a constructor exception
                    // because Java Reference *this pointer*: In Java, every inner, non-static class has an immediately enclosing instance
                    // So if you want to use this, It means you will have to have a reference to the enclosing class instance (i.e. outer this),
                    // and you will have to pass that enclosing instance to the constructor inside newInstance
            }

            try {
                    // An inner holder takes its enclosing instance as a hidden first constructor
                    // argument. The runtime class of getEnclosingClassInstance must match that
                    // parameter type exactly. If it returns null, a plain holder is used.
                    if( getEnclosingClassInstance() != null )
                        bvh = (QBU_BaseViewHolder) cls.getDeclaredConstructor( getEnclosingClassInstance().getClass(), View.class  ).newInstance( getEnclosingClassInstance(), v );
                    else
                        bvh = new  QBU_BaseViewHolder( v );
            } catch (NoSuchMethodException e) {
                   e.printStackTrace();
                    Log.i("QBU_Base", "NoSuchMethodException, If you declare your custom holder as inner class, " +
                                   "try to make it \"public static\" or you could provide its enclose class parent through getEnclosingClassInstance()");
                    // Falls back to a plain holder so the row still shows its inflated layout.
                    bvh = new  QBU_BaseViewHolder( v );
            }


        }catch (InvocationTargetException e )
            {  e.printStackTrace(); bvh = new  QBU_BaseViewHolder( v );}
        catch (InstantiationException e )
            {  e.printStackTrace(); bvh = new  QBU_BaseViewHolder( v );}
        catch (IllegalAccessException e )
            {  e.printStackTrace(); bvh = new  QBU_BaseViewHolder( v );}
        catch (Exception e )
            {  throw new RuntimeException( e ); }

        return bvh;
    }


    @LayoutRes
    protected abstract int     getResIdByViewType( int viewType );
    protected abstract Class   getHolderClassByViewType( int viewType );

    protected abstract void OnEnteringActionMode();
    protected abstract void OnLeaveActionMode();

    /**
     * The enter and leave hooks run only on an actual change, but the data set is refreshed every
     * time.
     */
    public  void setActionMode( boolean yes ){
        if( isActionMode != yes){
            this.isActionMode = yes;
            if( isActionMode ) OnEnteringActionMode();
            else OnLeaveActionMode();
        }
        notifyDataSetChanged();
    }
    public boolean isActionMode(){ return isActionMode; }

    public void    selectAll( boolean yes ){ }

    /**
     * Override this when holders are non-static inner classes of the returned object.
     */
    protected Object getEnclosingClassInstance(){ return null; }

}
