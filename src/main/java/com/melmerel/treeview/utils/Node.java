/*
 * Builds one tree row from an OrgBean by copying its fields, then carries the links and view state
 * that TreeListViewAdapter sets: parent, children, icon and the expend flag. getLevel and
 * isParentExpend walk up the parent chain recursively, while collapsing walks down through the
 * children. The parent chain must stay acyclic for these walks to end, which the adapter keeps
 * when it links nodes.
 */
package com.melmerel.treeview.utils;

import java.util.ArrayList;
import java.util.List;

import com.melmerel.treeview.bean.OrgBean;

/**
 * One row of the tree list: a person (type 0) or a department (type 1), with its place in the
 * tree (parent, children, expanded state) and the person data copied from its OrgBean.
 */
public class Node {

    private String id;
    private String pId;
    private String name;
    private int type;
    /**
     * -1 means no arrow; TreeListViewAdapter sets -1 on leaves and a drawable id on other nodes.
     */
    private int icon = -1;
    private boolean checkd;
    private boolean expend;
    private Node parent;
    /**
     * Created at once, so isLeaf and the adapter never meet null; getChildren hands out this live
     * list, so adding to it changes the tree.
     */
    private List<Node> children = new ArrayList<Node>();

    private String subtitle;
    private String uname;
    private String mobile1;
    private String pofficenumber;
    private String email;
    private int levels;
    private String r;
    private String rid;
    private String firstLetter;

    public Node() {
    }

    /**
     * Copies values at build time, so later edits to the bean are not seen; type has no setter and
     * stays fixed from here on (0 with the empty constructor).
     */
    public Node(OrgBean bean) {
        id = bean.getId();
        pId = bean.getpId();
        name = bean.getLable();
        type = bean.getType();
        checkd = bean.isCheckd();
        subtitle = bean.getSubtitle();
        uname = bean.getUname();
        mobile1 = bean.getMobile1();
        pofficenumber = bean.getPofficenumber();
        email = bean.getEmail();
        levels = bean.getLevels();
        r = bean.getR();
        rid = bean.getRid();
        firstLetter = bean.getFirstLetter();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isCheckd() {
        return checkd;
    }

    public void setCheckd(boolean checkd) {
        this.checkd = checkd;
    }

    public boolean isExpend() {
        return expend;
    }

    /** Collapsing a node collapses its whole subtree too. */
    public void setExpend(boolean expend) {
        this.expend = expend;
        // Only collapsing recurses. Example: A, B, C nested and all expanded; collapsing A also
        // sets B and C false, so expanding A again shows B while C stays hidden until B is tapped.
        if (!expend) {
            for (Node child : children) {
                child.setExpend(false);
            }
        }
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /** Depth in the tree, 0 for a root. */
    public int getLevel() {
        // Recursive walk costing one call per ancestor; example: a node under a department under a
        // root has level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /** A node is shown when every ancestor is expanded. */
    public boolean isParentExpend() {
        // Example: root R expanded, child D collapsed, grandchild G: G is hidden because D is not
        // expanded, even though R is.
        return parent == null || (parent.isExpend() && parent.isParentExpend());
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUname() {
        return uname;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getPofficenumber() {
        return pofficenumber;
    }

    public String getEmail() {
        return email;
    }

    public int getLevels() {
        return levels;
    }

    public String getR() {
        return r;
    }

    public String getRid() {
        return rid;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
