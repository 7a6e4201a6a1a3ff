package com.lanmetro.base.ui.widget.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of QBU_TreeView: a value, its child nodes, and whether it is open and checked. The path
 * of a node is its name under its parent's path, each folder ending in "/".
 */
public class QBU_TreeNode<T extends QBU_LayoutItem> {
    private T value;
    private QBU_TreeNode parent = null;
    private List<QBU_TreeNode> childList = new ArrayList<>();
    private boolean isExpanded = false;
    private boolean isChecked = false;
    private int level = 0;

    public QBU_TreeNode(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public QBU_TreeNode getParent() {
        return parent;
    }

    public List<QBU_TreeNode> getChildNodes() {
        return childList;
    }

    /**
     * The child gets this node as parent and sits one level deeper.
     */
    public void addChild(QBU_TreeNode node) {
        node.parent = this;
        node.level = this.level + 1;
        childList.add(node);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNodeName() {
        return value != null && value.getName() != null ? value.getName() : "";
    }

    public String getPath() {
        String name = getNodeName();
        String path = parent == null ? name : parent.getPath() + (name.startsWith("/") ? name.substring(1) : name);
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * The folder that holds this node's children.
     */
    public String getParentDir() {
        return getPath();
    }

    /**
     * True when every child, and every child's children, is checked; a node without children
     * counts as fully checked.
     */
    public boolean isChildAllChecked() {
        for (QBU_TreeNode child : childList) {
            if (!child.isChecked() || !child.isChildAllChecked()) return false;
        }
        return true;
    }

    /**
     * True when the node has children and none of them is checked.
     */
    public boolean isChildAllUnChecked() {
        if (childList.isEmpty()) return false;
        for (QBU_TreeNode child : childList) {
            if (child.isChecked()) return false;
        }
        return true;
    }

    public boolean isChildPartialChecked() {
        return !childList.isEmpty() && !isChildAllChecked() && !isChildAllUnChecked();
    }
}
