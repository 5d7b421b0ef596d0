/*
 * Provides the list machinery for OA screens. It builds the view, runs the subclass's request(),
 * and keeps allItems with everything delivered through showItems() and shownItems with the items
 * whose row title or text contains the search text. applyFilter() rebuilds shownItems after each
 * delivery or keystroke, then refreshes the adapter and the empty text. RowAdapter and the click
 * handler read only shownItems, so list positions refer to filtered rows. Subclasses supply the
 * row texts, icon, optional note and click behaviour.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled OA list screen (layout oa_normal_listview, rows oa_contact_item): subclasses load the
 * rows in request() and hand them to showItems(); rows show an icon, a title and a second line;
 * the search bar (when searchable()) filters on both texts. The title comes from argument
 * "title"; the home action closes the screen.
 */
abstract class SimpleListFragment<T> extends BaseFragment {

    /**
     * Set from argument "title" in onCreate; a subclass may change it in its own onCreate after
     * super, before onCreateView shows it.
     */
    protected String title;
    /**
     * Every row of the last successful delivery.
     */
    protected final List<T> allItems = new ArrayList<T>();
    /**
     * Filtered subset of allItems; its indices are the list positions.
     */
    private final List<T> shownItems = new ArrayList<T>();
    /**
     * Null until onCreateView, which applyFilter checks before touching views.
     */
    private RowAdapter adapter;
    private TextView emptyView;
    /**
     * Trimmed search text; "" means every row passes.
     */
    private String filter = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        title = args.getString("title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                // The title is also given to the home action as its message text.
                return title;
            }
        });
        changeTitle(title);
        View root = inflater.inflate(R.layout.oa_normal_listview, container, false);
        View searchBar = root.findViewById(R.id.search_bar);
        // Without searchable(), the bar stays in the layout but hidden.
        if (searchable()) {
            final EditText search = (EditText) root.findViewById(R.id.search);
            final ImageView clear = (ImageView) root.findViewById(R.id.search_delete);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so spaces alone filter nothing; the clear icon shows only for a
                    // non-empty filter.
                    filter = s.toString().trim();
                    clear.setVisibility(filter.length() > 0 ? View.VISIBLE : View.GONE);
                    applyFilter();
                }
            });
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting "" fires afterTextChanged, which resets the filter, hides the icon
                    // and shows all rows again.
                    search.setText("");
                }
            });
        } else {
            searchBar.setVisibility(View.GONE);
        }
        ListView listView = (ListView) root.findViewById(android.R.id.list);
        emptyView = new TextView(getActivity());
        // Padding in raw pixels, not dp.
        emptyView.setPadding(0, 60, 0, 60);
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setTextColor(0xff999999);
        emptyView.setText(R.string.oa_no_data);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView, new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shownItems, so the tapped item is right even while a filter is
                // active.
                onRowClick(shownItems.get(position));
            }
        });
        initLoadImg((TextView) root.findViewById(R.id.load));
        // Runs before request(); applyFilter keeps the empty text hidden while loadView is
        // visible.
        applyFilter();
        // Called on each view creation; subclasses answer with showItems or showFailure.
        request();
        return root;
    }

    /** Replaces the rows. */
    protected void showItems(List<T> items) {
        // null counts as no rows; the items are copied into allItems, so later changes to the
        // caller's list do not reach it.
        dismissLoadImg();
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
        applyFilter();
    }

    /** Ends a failed load: toast and an empty list. */
    protected void showFailure() {
        // allItems is left as it is, so rows from an earlier successful load remain; the empty
        // text appears only if none pass the filter.
        dismissLoadImg();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
        }
        applyFilter();
    }

    private void applyFilter() {
        shownItems.clear();
        for (T item : allItems) {
            // Case-sensitive substring match on title or second line, e.g. filter "报告" keeps
            // "周报告", but "Report" does not match "report".
            if (TextUtils.isEmpty(filter) || contains(rowTitle(item)) || contains(rowText(item))) {
                shownItems.add(item);
            }
        }
        // Before onCreateView, only shownItems is rebuilt.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The empty text shows only when no row passes and loading is not visible, so "no
            // data" does not appear during a load.
            emptyView.setVisibility(shownItems.isEmpty() && (loadView == null
                    || loadView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
        }
    }

    private boolean contains(String text) {
        // A null text never matches.
        return text != null && text.contains(filter);
    }

    /**
     * Subclasses return true to get the search bar.
     */
    protected boolean searchable() {
        return false;
    }

    protected abstract void request();

    protected abstract String rowTitle(T item);

    protected abstract String rowText(T item);

    protected abstract int rowIcon(T item);

    /** A short note at the row's right (e.g. a date); null for none. */
    protected String rowNote(T item) {
        return null;
    }

    protected abstract void onRowClick(T item);

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public T getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the filtered list, so an item's id changes when the filter
            // does.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_contact_item, parent, false);
            }
            T item = shownItems.get(position);
            ((ImageView) convertView.findViewById(R.id.img)).setImageResource(rowIcon(item));
            ((TextView) convertView.findViewById(R.id.title)).setText(rowTitle(item));
            TextView text = (TextView) convertView.findViewById(R.id.text);
            String second = rowText(item);
            text.setText(second);
            // An empty or null second line or note collapses its view instead of leaving a blank
            // line.
            text.setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);
            TextView note = (TextView) convertView.findViewById(R.id.num);
            String noteText = rowNote(item);
            note.setText(noteText);
            note.setVisibility(TextUtils.isEmpty(noteText) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
