/* Small stand-in for the DragSortGridView library (com.gridview.newapplication), written for this project. */
package com.gridview.newapplication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a {@link DragSortGridView}: moves its data when a tile is dragged onto another
 * position, and supplies the floating copy of the dragged tile.
 */
public abstract class DragAdapter extends BaseAdapter {

    /** Moves the item at {@code from} so that it ends up at {@code to}. */
    public abstract void onDataModelMove(int from, int to);

    /** The view that follows the finger while the item at {@code position} is dragged. */
    public View copyView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
