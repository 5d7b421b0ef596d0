/*
 * Small stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), written for this project.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * A list adapter whose rows are SwipeLayouts: views are made by generateView and filled by
 * fillValues; in Single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<SwipeLayout> layouts = new HashSet<SwipeLayout>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void closeAllItems() {
        for (SwipeLayout l : layouts) {
            l.close(false);
        }
    }

    public void closeAllExcept(SwipeLayout keep) {
        for (SwipeLayout l : layouts) {
            if (l != keep) {
                l.close(true);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            View s = v.findViewById(getSwipeLayoutResourceId(position));
            if (s instanceof SwipeLayout) {
                final SwipeLayout swipe = (SwipeLayout) s;
                layouts.add(swipe);
                swipe.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            closeAllExcept(layout);
                        }
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                    }
                });
            }
        }
        // The library remembers which positions are open and reopens or closes a recycled row to
        // match; this stub keeps no per-position state, so a reused row keeps whatever open offset
        // it last had.
        fillValues(position, v);
        return v;
    }
}
