/*
 * Turns a RecyclerView into a tree list. It builds a QBU_TreeViewAdapter over the node list with
 * root, branch and leaf binders, using the default binders where none are given, and forwards the
 * adapter's toggle, check and click events to a QBU_TreeViewInterface. Callers build nodes with
 * the create methods, add top-level nodes with addTreeNode, and then call notifyDataSetChanged to
 * hand the list to the adapter. The layout ids read from the binders are stamped onto nodes as
 * they are created.
 */
package com.lanmetro.base.ui.widget.treeview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class QBU_TreeView {
    private RecyclerView recyclerView;
    private QBU_TreeViewAdapter adapter;
    /**
     * The same list object is passed to the adapter in initAdapter; addTreeNode and
     * removeAllTreeNode change it in place.
     */
    private List<QBU_TreeNode> list = new ArrayList<>();
    private QBU_TreeViewInterface treeViewInterface;
    /**
     * These stay -1 until initAdapter reads them from the binders, and the create methods only
     * override a node's layout when they are not -1.
     */
    private int rootNodeLayoutId = -1;
    private int branchNodeLayoutId = -1;
    private int leafNodeLayoutId = -1;

    public QBU_TreeView(RecyclerView recyclerView, Context context, QBU_TreeViewInterface treeViewInterface) {
        this.recyclerView = recyclerView;
        this.treeViewInterface = treeViewInterface;
        initAdapter(context, null, null, null);
    }

    public QBU_TreeView(RecyclerView recyclerView, Context context, QBU_TreeViewInterface treeViewInterface, QBU_TreeViewBinder<QBU_RootViewBinder.ViewHolder> rootViewBinder, QBU_TreeViewBinder<QBU_BranchViewBinder.ViewHolder> branchViewBinder, QBU_TreeViewBinder<QBU_LeafViewBinder.ViewHolder> leafViewBinder) {
        this.recyclerView = recyclerView;
        this.treeViewInterface = treeViewInterface;
        initAdapter(context, rootViewBinder, branchViewBinder, leafViewBinder);
    }

    private void initAdapter(Context context,
                             QBU_TreeViewBinder<QBU_RootViewBinder.ViewHolder> rootViewBinder,
                             QBU_TreeViewBinder<QBU_BranchViewBinder.ViewHolder> branchViewBinder,
                             QBU_TreeViewBinder<QBU_LeafViewBinder.ViewHolder> leafViewBinder){
        if (rootViewBinder == null)
            rootViewBinder = new QBU_RootViewBinder();
        if (branchViewBinder == null)
            branchViewBinder = new QBU_BranchViewBinder();
        if (leafViewBinder == null)
            leafViewBinder = new QBU_LeafViewBinder();
        // Stored so the create methods can stamp them onto new nodes. The node classes keep the id
        // in a static field, so it applies to every node of that kind.
        rootNodeLayoutId = rootViewBinder.getLayoutId();
        branchNodeLayoutId = branchViewBinder.getLayoutId();
        leafNodeLayoutId = leafViewBinder.getLayoutId();
        // Binders are passed in the order root, branch, leaf.
        adapter = new QBU_TreeViewAdapter(list, Arrays.asList(new QBU_TreeViewBinder[]{rootViewBinder, branchViewBinder, leafViewBinder})) {
            @Override
            public void toggleClick(QBU_TreeViewBinder.ViewHolder holder, View view, boolean is_expand, QBU_TreeNode node) {
                // The interface hears only about clicks that expand a node. lastToggleClickToggle
                // runs after every toggle click, whether it expands or collapses.
                if (is_expand && treeViewInterface != null)
                    treeViewInterface.toggleClickOpen(holder, view, node);
                adapter.lastToggleClickToggle();
            }

            @Override
            public void toggled(QBU_TreeViewBinder.ViewHolder holder, View view, boolean is_expand, QBU_TreeNode node) {
                View node_mark = holder.findViewById(R.id.ivNode);
                // Rotates the arrow to 90 degrees when expanded and 0 when collapsed, matching
                // QBU_RootViewBinder's binding.
                node_mark.setRotation(is_expand ? 90 : 0);
                if (treeViewInterface != null)
                    treeViewInterface.toggled(holder, view, is_expand, node);
            }

            @Override
            public void checked(QBU_TreeViewBinder.ViewHolder holder, View view, boolean is_checked, QBU_TreeNode node) {
                if (treeViewInterface != null)
                    treeViewInterface.checked(holder, view, is_checked, node);
            }

            @Override
            public void itemClick(QBU_TreeViewBinder.ViewHolder holder, View view, QBU_TreeNode node) {
                if (treeViewInterface != null)
                    treeViewInterface.itemClick(holder, view, node);
            }
        };
        // Without a RecyclerView the adapter still exists, but no layout manager is set and the
        // two parent-check options keep the adapter's own defaults.
        if(recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            setChangeParentCheck(true);
            setChangeParentCheckWhenChecked(true);
        }
    }

    public void setChangeParentCheck(boolean is_change_parent_check){
        if(adapter != null)
            adapter.setChangeParentCheck(is_change_parent_check);
    }

    public void setChangeParentCheckWhenChecked(boolean changeParentCheckWhenChecked){
        if(adapter != null)
            adapter.setChangeParentCheckWhenChecked(changeParentCheckWhenChecked);
    }

    /**
     * Leaves the adapter alone and asks the interface to refresh, so the caller decides how and on
     * which thread the data is reloaded.
     */
    public void notifyDataSetChangedAtThread(){
        if(treeViewInterface != null){
            treeViewInterface.onRefresh();
        }
    }

    /**
     * Hands the current node list to the adapter; additions made through addTreeNode show only
     * after this call.
     */
    public void notifyDataSetChanged(){
        if(adapter != null)
            adapter.notifyData(list);
    }

    public QBU_TreeNode<QBU_RootNode> createRootNode(String name, Object tag) {
        QBU_RootNode rootNode = new QBU_RootNode(name, tag);
        if (rootNodeLayoutId != -1)
            rootNode.setLayoutId(rootNodeLayoutId);
        return new QBU_TreeNode<QBU_RootNode>(rootNode);
    }

    public QBU_TreeNode<QBU_BranchNode> createBranchNode(String name, Object tag) {
        QBU_BranchNode branchNode = new QBU_BranchNode(name, tag);
        if (branchNodeLayoutId != -1)
            branchNode.setLayoutId(branchNodeLayoutId);
        return new QBU_TreeNode<QBU_BranchNode>(branchNode);
    }

    /**
     * Unlike the root and branch factories, this takes no tag, so a leaf's getData() returns null.
     */
    public QBU_TreeNode<QBU_LeafNode> createLeafNode(String name) {
        QBU_LeafNode leafNode = new QBU_LeafNode(name);
        if (leafNodeLayoutId != -1)
            leafNode.setLayoutId(leafNodeLayoutId);
        return new QBU_TreeNode<QBU_LeafNode>(leafNode);
    }

    /**
     * Adds a top-level node without notifying the adapter.
     */
    public void addTreeNode(QBU_TreeNode treeNode) {
        if (list != null) {
            list.add(treeNode);
        }
    }

    /**
     * Clears the adapter's nodes before the shared list.
     */
    public void removeAllTreeNode() {
        adapter.removeAllNodes();
        if (list != null) {
            list.clear();
        }
    }

    /**
     * This query and the two below are delegated to the adapter; isChecked selects which items are
     * returned.
     */
    public ArrayList<String> getItemPath(boolean isChecked) {
        return adapter.getItemPath(isChecked);
    }

    public ArrayList<QBU_TreeNode> getItemList(boolean isChecked) {
        return adapter.getItemList(isChecked);
    }

    public ArrayList<Object> getItemDataList(boolean isChecked) {
        return adapter.getItemDataList(isChecked);
    }
}
