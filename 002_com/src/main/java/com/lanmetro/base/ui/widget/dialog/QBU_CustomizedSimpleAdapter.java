/*
 * Extends SimpleAdapter so that, after the standard data binding, each row is styled further.
 * Every row gets the shared click listener and a holder tag with its position. An optional text
 * appearance and gravity are applied, and rows that have an icon swap the descriptor texts for an
 * icon layout. Icons match rows by position, so with 2 icons and 5 rows, rows 0 and 1 show icons
 * and rows 2 to 4 show text.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanmetro.base.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBU_CustomizedSimpleAdapter extends SimpleAdapter {
    /**
     * Set as the click listener on every row view; null leaves rows without one.
     */
    private View.OnClickListener selectConnectOnItemClick = null;
    /**
     * Stays -1 until setTextAppearance is called; only a positive id is applied.
     */
    private int textResID = -1;
    private Context context = null;
    /**
     * Icon resource ids indexed by row position; addAll copies them, so later changes to the
     * caller's list have no effect.
     */
    private ArrayList<Integer> arrayItemIconList = new ArrayList<>();
    private int mItemTextViewGravity = Gravity.CENTER;

    public QBU_CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.arrayItemIconList.clear();
    }

    /**
     * A null or empty icon list leaves every row in the text layout.
     */
    public QBU_CustomizedSimpleAdapter(Context context, List<? extends Map<String, ?>> data, List<Integer> listIcons, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.arrayItemIconList.clear();
        if ((listIcons != null) && (listIcons.size() > 0)) {
            this.arrayItemIconList.addAll(listIcons);
        }
    }

    /**
     * Read in getView, so it affects rows bound after this call.
     */
    public void setTextViewGravity(int gravity)
    {
        mItemTextViewGravity = gravity;
    }

    /**
     * A new holder is made on each call, so a recycled view's tag always carries its current
     * position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View v = super.getView(position, view, parent);
        if (v != null) {
            v.setOnClickListener(this.selectConnectOnItemClick);
            QBU_UtilViewHolder viewholder = new QBU_UtilViewHolder();
            viewholder.position = position;
            v.setTag(viewholder);

            TextView masterDescriptor = (TextView) v.findViewById(R.id.textView_MasterDescriptor);
            TextView slaveDescriptor = (TextView) v.findViewById(R.id.textView_SlaveDescriptor);

            ImageView icon = (ImageView)v.findViewById(R.id.imageview_Icon);
            TextView iconDescriptor = (TextView)v.findViewById(R.id.textView_IconDescriptor);
            LinearLayout iconLayout = (LinearLayout)v.findViewById(R.id.linearlayout_Icon);

            if (this.textResID > 0) {
                if (masterDescriptor != null) {
                    masterDescriptor.setTextAppearance(this.context, this.textResID);
                    masterDescriptor.setGravity(mItemTextViewGravity);
                }

                if (slaveDescriptor != null) {
                    slaveDescriptor.setTextAppearance(this.context, this.textResID);
                    slaveDescriptor.setGravity(mItemTextViewGravity);
                }
            }

            // Items with an icon show the icon layout instead of the plain descriptors
            if ((this.arrayItemIconList != null) && (position < this.arrayItemIconList.size())) {
                if (iconLayout != null) {
                    iconLayout.setVisibility(View.VISIBLE);
                }

                if (icon != null) {
                    // The icon is applied as the background, not the image source.
                    icon.setBackgroundResource(this.arrayItemIconList.get(position));
                }

                if (iconDescriptor != null) {
                    // Copies the master text that super.getView just bound, so the icon row shows
                    // the same label.
                    iconDescriptor.setText(masterDescriptor.getText());
                }

                if (slaveDescriptor != null) {
                    slaveDescriptor.setVisibility(View.GONE);
                }

                if (masterDescriptor != null) {
                    masterDescriptor.setVisibility(View.GONE);
                }
            } else {
                // The views are shown or hidden in both branches because a recycled row may come
                // back with the other layout's visibility.
                if (iconLayout != null) {
                    iconLayout.setVisibility(View.GONE);
                }

                if (masterDescriptor != null) {
                    masterDescriptor.setGravity(mItemTextViewGravity);
                    masterDescriptor.setVisibility(View.VISIBLE);
                }

                if (slaveDescriptor != null) {
                    // A row whose secondary text is empty hides that view, so it takes no space.
                    if (!slaveDescriptor.getText().equals("")) {
                        slaveDescriptor.setGravity(mItemTextViewGravity);
                        slaveDescriptor.setVisibility(View.VISIBLE);
                    } else {
                        slaveDescriptor.setVisibility(View.GONE);
                    }
                }
            }
        }
        return v;
    }

    /**
     * Applies only to rows bound after the call.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.selectConnectOnItemClick = listener;
    }

    /**
     * Style resource applied to both descriptor views; a value of 0 or less turns styling off.
     */
    public void setTextAppearance(int id) {
        this.textResID = id;
    }
}
