/*
 * Flattens a tree of QBU_TreeNode into RecyclerView rows. rootNodes holds the roots, and
 * notifyData rebuilds displayNodes as a depth-first walk that descends only into expanded nodes;
 * every adapter position indexes that list. A toggle click is only recorded and reported through
 * toggleClick, and the node opens or closes only when lastToggleClickToggle is called afterwards,
 * which lets a subclass load children in between. A check click sets the node's whole subtree and,
 * under the two parent-check flags, its ancestors, then redraws every row; lookups by check state
 * walk the full tree, hidden nodes included.
 */
package com.lanmetro.base.ui.widget.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a list: each root node, followed by the children of every open node, indented
 * by level. A row's view type is the layout id of its node, served by the binder of that layout.
 * Checking a node checks or unchecks all of its children; with the parent-check flags, the
 * parents follow (a parent is checked while any child is).
 */
public abstract class QBU_TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list; notifyData replaces its contents but not the nodes themselves.
     */
    private final List<QBU_TreeNode> rootNodes = new ArrayList<>();
    /**
     * Rows in display order, each node followed by its children when expanded; it must be rebuilt
     * after any change to roots or expansion, since positions index it.
     */
    private final List<QBU_TreeNode> displayNodes = new ArrayList<>();
    /**
     * Matched to rows by layout id, with the first binder as the fallback, so this list must hold
     * at least one binder.
     */
    private final List<QBU_TreeViewBinder> viewBinders;
    /**
     * When true, unchecking a node also unchecks each ancestor whose children are then all
     * unchecked.
     */
    private boolean changeParentCheck = false;
    /**
     * When true, checking a node also checks every ancestor up to the root.
     */
    private boolean changeParentCheckWhenChecked = false;
    /**
     * Set by the latest toggle click and kept until the next one; the holder and view may by then
     * belong to a recycled row.
     */
    private QBU_TreeNode lastToggleNode = null;
    private QBU_TreeViewBinder.ViewHolder lastToggleHolder = null;
    private View lastToggleView = null;

    public QBU_TreeViewAdapter(List<QBU_TreeNode> nodes, List<? extends QBU_TreeViewBinder> viewBinders) {
        this.viewBinders = new ArrayList<QBU_TreeViewBinder>(viewBinders);
        // Fills displayNodes before the adapter is ever attached.
        notifyData(nodes);
    }

    /**
     * A toggle view was clicked; is_expand tells whether the node is about to open.
     */
    public abstract void toggleClick(QBU_TreeViewBinder.ViewHolder holder, View view, boolean is_expand, QBU_TreeNode node);

    public abstract void toggled(QBU_TreeViewBinder.ViewHolder holder, View view, boolean is_expand, QBU_TreeNode node);

    public abstract void checked(QBU_TreeViewBinder.ViewHolder holder, View view, boolean is_checked, QBU_TreeNode node);

    public abstract void itemClick(QBU_TreeViewBinder.ViewHolder holder, View view, QBU_TreeNode node);

    public void setChangeParentCheck(boolean changeParentCheck) {
        this.changeParentCheck = changeParentCheck;
    }

    public void setChangeParentCheckWhenChecked(boolean changeParentCheckWhenChecked) {
        this.changeParentCheckWhenChecked = changeParentCheckWhenChecked;
    }

    /**
     * Takes the given root nodes (the list is copied) and rebuilds the shown rows.
     */
    public void notifyData(List<QBU_TreeNode> nodes) {
        // rootNodes itself is passed by lastToggleClickToggle; clearing it first would empty the
        // very list being copied.
        if (nodes != rootNodes) {
            rootNodes.clear();
            // A null list leaves no roots and so no rows.
            if (nodes != null) rootNodes.addAll(nodes);
        }
        displayNodes.clear();
        for (QBU_TreeNode node : rootNodes) addDisplayNode(node);
        notifyDataSetChanged();
    }

    private void addDisplayNode(QBU_TreeNode node) {
        displayNodes.add(node);
        if (node.isExpanded()) {
            // A collapsed node adds itself but none of its descendants, whatever their own
            // expanded flags.
            for (Object child : node.getChildNodes()) addDisplayNode((QBU_TreeNode) child);
        }
    }

    public void removeAllNodes() {
        rootNodes.clear();
        displayNodes.clear();
        notifyDataSetChanged();
    }

    /**
     * Opens or closes the node whose toggle was clicked last.
     */
    public void lastToggleClickToggle() {
        if (lastToggleNode == null) return;
        // Flips the node's current state, so two calls in a row leave it as it was.
        boolean expand = !lastToggleNode.isExpanded();
        lastToggleNode.setExpanded(expand);
        // Rebuilding from the roots places the opened node's children right after it.
        notifyData(rootNodes);
        toggled(lastToggleHolder, lastToggleView, expand, lastToggleNode);
    }

    private QBU_TreeViewBinder binderOf(int layoutId) {
        for (QBU_TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == layoutId) return binder;
        }
        // With no binder at all, get(0) throws IndexOutOfBoundsException.
        return viewBinders.get(0);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the node's layout resource id, which onCreateViewHolder inflates
        // directly.
        return displayNodes.get(position).getValue().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderOf(viewType).createViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final QBU_TreeNode node = displayNodes.get(position);
        final QBU_TreeViewBinder.ViewHolder treeHolder = (QBU_TreeViewBinder.ViewHolder) holder;
        QBU_LayoutItem item = node.getValue();
        // Example: a node at level 2 on a density 2.0 screen gets round(2 * 20 * 2.0) = 80 px of
        // left padding; the other paddings are kept.
        int indent = Math.round(node.getLevel() * 20 * holder.itemView.getResources().getDisplayMetrics().density);
        holder.itemView.setPadding(indent, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());

        // An id of 0 means the row has no such view, as QBU_LeafViewBinder returns for its toggle.
        View toggleView = item.getToggleId() != 0 ? holder.itemView.findViewById(item.getToggleId()) : null;
        if (toggleView != null) {
            // Listeners are set on every bind, replacing those left on this recycled holder by the
            // node it showed before.
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded so that lastToggleClickToggle can act on this node later.
                    lastToggleNode = node;
                    lastToggleHolder = treeHolder;
                    lastToggleView = v;
                    // Passes the state the node would move to; the node itself is not changed
                    // here.
                    toggleClick(treeHolder, v, !node.isExpanded(), node);
                }
            });
        }
        View checkView = item.getCheckedId() != 0 ? holder.itemView.findViewById(item.getCheckedId()) : null;
        if (checkView != null) {
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is derived from the node, not from the clicked view's own
                    // state.
                    boolean isChecked = !node.isChecked();
                    setCheckedWithChildren(node, isChecked);
                    // Starts at the parent, because the node and its subtree were already set.
                    updateParentCheck(node.getParent(), isChecked);
                    // A full refresh, since the changed subtree and ancestors may be spread over
                    // any rows.
                    notifyDataSetChanged();
                    checked(treeHolder, v, isChecked, node);
                }
            });
        }
        View clickView = item.getClickId() != 0 ? holder.itemView.findViewById(item.getClickId()) : null;
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(treeHolder, v, node);
                }
            });
        }
        // Uses the binder that matches the layout id the holder was created for.
        binderOf(getItemViewType(position)).bindViewHolder(holder, position, node);
    }

    private void setCheckedWithChildren(QBU_TreeNode node, boolean checked) {
        node.setChecked(checked);
        for (Object child : node.getChildNodes()) setCheckedWithChildren((QBU_TreeNode) child, checked);
    }

    /**
     * Stops at the first ancestor left unchanged: with changeParentCheck, unchecking a child whose
     * parent still has another checked child ends here and that parent stays checked.
     */
    private void updateParentCheck(QBU_TreeNode parent, boolean childChecked) {
        while (parent != null) {
            if (childChecked && changeParentCheckWhenChecked) {
                parent.setChecked(true);
            } else if (!childChecked && changeParentCheck && parent.isChildAllUnChecked()) {
                parent.setChecked(false);
            } else {
                return;
            }
            parent = parent.getParent();
        }
    }

    private void collect(QBU_TreeNode node, boolean isChecked, List<QBU_TreeNode> out) {
        // Pre-order: a node is added before its children, expanded or not.
        if (node.isChecked() == isChecked) out.add(node);
        for (Object child : node.getChildNodes()) collect((QBU_TreeNode) child, isChecked, out);
    }

    /**
     * All nodes, open or not, whose check state is isChecked.
     */
    public ArrayList<QBU_TreeNode> getItemList(boolean isChecked) {
        ArrayList<QBU_TreeNode> list = new ArrayList<>();
        for (QBU_TreeNode node : rootNodes) collect(node, isChecked, list);
        return list;
    }

    /**
     * Paths from QBU_TreeNode.getPath, each ending in "/", in the same order as getItemList.
     */
    public ArrayList<String> getItemPath(boolean isChecked) {
        ArrayList<String> paths = new ArrayList<>();
        for (QBU_TreeNode node : getItemList(isChecked)) paths.add(node.getPath());
        return paths;
    }

    /**
     * The data of those nodes; nodes without data are left out.
     */
    public ArrayList<Object> getItemDataList(boolean isChecked) {
        ArrayList<Object> dataList = new ArrayList<>();
        for (QBU_TreeNode node : getItemList(isChecked)) {
            Object data = node.getValue().getData();
            if (data != null) dataList.add(data);
        }
        return dataList;
    }
}
