/*
 * Turns a flat list of OrgBean rows into linked Nodes, lays them out in pre-order (each parent
 * followed by its subtree), and shows only the nodes whose ancestors are all expanded. The
 * ListView's item clicks toggle a node; icons and the visible list are then recomputed from
 * mAllNodes, and the adapter tells the list to redraw. Subclasses supply the row view, and getView
 * indents it by depth.
 */
package com.melmerel.treeview.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.quarelor.ntrsj.R;

import com.melmerel.treeview.bean.OrgBean;
import com.melmerel.treeview.utils.Node;

/**
 * Base adapter of the tree list. It turns the OrgBean rows into linked Nodes (a row's parent is
 * the department whose id equals its pId; rows without one are roots), shows the nodes whose
 * ancestors are all expanded, and expands or collapses a node when its row is tapped. Subclasses
 * draw one row in getConvertView.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * Called after a tapped row has been toggled, so the node passed in already shows its new
     * expanded state.
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    /** Every node, parents before their children. */
    protected List<Node> mAllNodes;
    /** The nodes now visible. */
    protected List<Node> mNodes;

    /**
     * Optional; when null, a tap only expands or collapses.
     */
    private OnTreeNodeClickListener mListener;

    public void setOnTreeNodeClickLitener(OnTreeNodeClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The rows are read once here; later changes to datas do not reach the adapter.
     */
    public TreeListViewAdapter(Context context, ListView mTree, List<OrgBean> datas,
            int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        this.mContext = context;
        this.mTree = mTree;
        this.mInflater = LayoutInflater.from(context);
        // Must run before filtering, because visibility depends on the links and expend flags set
        // while building.
        this.mAllNodes = buildSortedNodes(datas, defaultExpandLevel);
        this.mNodes = filterVisibleNodes(mAllNodes);

        // Replaces any item click listener already on the ListView.
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views too. Example: with one header, a tap at
                // position 3 is visible node 2; taps on headers or past the last node are ignored.
                int index = position - TreeListViewAdapter.this.mTree.getHeaderViewsCount();
                if (index < 0 || index >= mNodes.size()) {
                    return;
                }
                // Toggling first keeps index valid: only the node's descendants, listed after it,
                // join or leave mNodes, so the node stays at the same index.
                expandOrCollapse(index);
                if (mListener != null) {
                    mListener.onClick(mNodes.get(index), index);
                }
            }
        });
    }

    /** Toggles a non-leaf node and refreshes the visible rows. */
    public void expandOrCollapse(int position) {
        // position indexes the visible list mNodes, not mAllNodes.
        Node n = mNodes.get(position);
        // Leaves have nothing to show or hide, so a tap on one changes nothing and triggers no
        // redraw.
        if (n != null && !n.isLeaf()) {
            n.setExpend(!n.isExpend());
            // Recomputed over all nodes, because collapsing also clears expend on every
            // descendant.
            refreshIcons();
            mNodes = filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    public List<Node> getAllNodes() {
        return mAllNodes;
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across expanding and collapsing.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 16 dp per tree level in pixels. Example: density 2 gives 32 px, so a level-3 node gets
        // 96 px of left padding; this replaces any padding the subclass set on the row.
        int indent = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        convertView.setPadding(node.getLevel() * indent, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /**
     * Three passes: wrap each bean and index departments by id, link each node to its parent or
     * make it a root, then list the roots' subtrees in pre-order.
     */
    private List<Node> buildSortedNodes(List<OrgBean> datas, int defaultExpandLevel) {
        List<Node> nodes = new ArrayList<Node>();
        Map<String, Node> departs = new HashMap<String, Node>();
        if (datas != null) {
            for (OrgBean bean : datas) {
                Node node = new Node(bean);
                nodes.add(node);
                // Persons and null ids are never indexed; with duplicate department ids the first
                // row wins.
                if (node.getType() != 0 && node.getId() != null && !departs.containsKey(node.getId())) {
                    departs.put(node.getId(), node);
                }
            }
        }
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            Node parent = node.getpId() == null ? null : departs.get(node.getpId());
            // Self-parents and links that would close a loop make the node a root. Example:
            // department A with pId B, then B with pId A: A goes under B, then B finds A below it
            // and stays a root.
            if (parent != null && parent != node && !isAncestor(node, parent)) {
                node.setParent(parent);
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }
        // Roots and children keep their input order, so the result lists parents before their
        // children.
        List<Node> result = new ArrayList<Node>();
        for (Node root : roots) {
            addNode(result, root, defaultExpandLevel, 1);
        }
        refreshIcons(result);
        return result;
    }

    private static boolean isAncestor(Node node, Node candidate) {
        for (Node p = candidate; p != null; p = p.getParent()) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    private void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        // Roots count as level 1 here. Example: defaultExpandLevel 1 expands only the roots,
        // showing roots and their children; 0 or less shows only roots.
        if (defaultExpandLevel >= currentLevel) {
            node.setExpend(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    private void refreshIcons() {
        refreshIcons(mAllNodes);
    }

    /**
     * Leaves get no arrow, expanded nodes the up arrow, collapsed nodes the down arrow.
     */
    private static void refreshIcons(List<Node> nodes) {
        for (Node node : nodes) {
            if (node.isLeaf()) {
                node.setIcon(-1);
            } else if (node.isExpend()) {
                node.setIcon(R.drawable.arror_up);
            } else {
                node.setIcon(R.drawable.arror_down);
            }
        }
    }

    /**
     * Keeps the pre-order of the input, so visible rows stay in tree order.
     */
    private static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isParentExpend()) {
                result.add(node);
            }
        }
        return result;
    }
}
