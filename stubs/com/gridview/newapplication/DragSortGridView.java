/* Small stand-in for the DragSortGridView library (com.gridview.newapplication), written for this project. */
package com.gridview.newapplication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * A grid whose tiles can be dragged to a new place. With drag model {@link #DRAG_BY_LONG_CLICK}
 * a long press picks a tile up; with {@link #DRAG_WHEN_TOUCH} touching it does. While dragging,
 * a copy of the tile follows the finger and the adapter is told each time the finger passes
 * over another tile.
 */
public class DragSortGridView extends FrameLayout {
    public static final int DRAG_WHEN_TOUCH = 0;
    public static final int DRAG_BY_LONG_CLICK = 1;

    private final GridView gridView;
    private DragAdapter adapter;
    private int dragModel = DRAG_BY_LONG_CLICK;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private View floatView;
    private float lastX;
    private float lastY;

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(android.R.color.transparent);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dragModel == DRAG_BY_LONG_CLICK) {
                    startDrag(position, view);
                    return true;
                }
                return false;
            }
        });
    }

    public void setDragModel(int dragModel) {
        this.dragModel = dragModel;
    }

    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }

    public void setAdapter(DragAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    public GridView getGridView() {
        return gridView;
    }

    private void startDrag(int position, View itemView) {
        if (adapter == null || position == AdapterView.INVALID_POSITION) {
            return;
        }
        dragPosition = position;
        floatView = adapter.copyView(position, null, this);
        LayoutParams lp = new LayoutParams(itemView.getWidth(), itemView.getHeight());
        floatView.setAlpha(0.7f);
        floatView.setX(itemView.getLeft() + gridView.getLeft());
        floatView.setY(itemView.getTop() + gridView.getTop());
        addView(floatView, lp);
        itemView.setVisibility(View.INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private boolean isDragging() {
        return dragPosition != AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            if (dragModel == DRAG_WHEN_TOUCH) {
                int position = gridView.pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != AdapterView.INVALID_POSITION) {
                    startDrag(position, gridView.getChildAt(position - gridView.getFirstVisiblePosition()));
                }
            }
        }
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDragging()) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (floatView != null) {
                    floatView.setX(floatView.getX() + ev.getX() - lastX);
                    floatView.setY(floatView.getY() + ev.getY() - lastY);
                }
                lastX = ev.getX();
                lastY = ev.getY();
                int position = gridView.pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
                    adapter.onDataModelMove(dragPosition, position);
                    dragPosition = position;
                    adapter.notifyDataSetChanged();
                    hideDragged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
            default:
                return true;
        }
    }

    private void hideDragged() {
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    int pos = gridView.getFirstVisiblePosition() + i;
                    gridView.getChildAt(i).setVisibility(pos == dragPosition ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    private void stopDrag() {
        dragPosition = AdapterView.INVALID_POSITION;
        if (floatView != null) {
            removeView(floatView);
            floatView = null;
        }
        for (int i = 0; i < gridView.getChildCount(); i++) {
            gridView.getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}
