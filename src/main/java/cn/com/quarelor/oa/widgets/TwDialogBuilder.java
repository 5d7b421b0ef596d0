/*
 * Extends the parent dialog builder and re-declares its chained setters to return this subtype, so
 * a chain can continue into the list methods. Each list method builds a view into listContent, and
 * create() attaches the one set last through setView, but only on its first run, so a list must be
 * set before create() is first called. The pick lists close the dialog through the dialog field,
 * which is filled only by create(). CommentAdapter holds the opinions for both comment lists, and
 * callers update it through getAdapter().
 */
package cn.com.quarelor.oa.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.CommentModel;
import cn.com.quarelor.oa.models.MenuItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The OA side's name for cn.com.quarelor.ldbook.widget.TwDialogBuilder. create() builds the
 * dialog once and returns the same one afterwards, so callers can dismiss it through
 * create().dismiss(). It adds the opinion lists: setItems(list, ...) to pick an opinion (with an
 * "编辑" entry when an edit listener is given) and setEditItems(list, ...) to add, change and
 * delete them; getAdapter() is the shown list.
 */
public class TwDialogBuilder extends cn.com.quarelor.ldbook.widget.TwDialogBuilder {

    /**
     * Built once by create() and null before that, which the click handlers check for.
     */
    private AlertDialog dialog;
    /**
     * Set by setItems(List, ...) and setEditItems; setImageItems leaves it unchanged.
     */
    private CommentAdapter adapter;
    /**
     * The view built by the most recent list method; create() attaches it only when it first
     * builds the dialog.
     */
    private View listContent;

    public TwDialogBuilder(Context context) {
        super(context);
    }

    /**
     * These overrides only call the parent and narrow the return type, so a chain such as
     * setTitle(...).setItems(list, ...) compiles.
     */
    @Override
    public TwDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public TwDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public TwDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public TwDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public TwDialogBuilder setRotate() {
        super.setRotate();
        return this;
    }

    @Override
    public TwDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public TwDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public TwDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        return this;
    }

    /**
     * A pick list of opinions: a tap reports the position to listener and closes the dialog.
     * With editListener, a first row "编辑" calls it.
     */
    public TwDialogBuilder setItems(List<CommentModel> items, final DialogInterface.OnClickListener listener,
            final View.OnClickListener editListener) {
        // Not editable, so rows are plain text with no buttons.
        adapter = new CommentAdapter(items, false, null);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The edit row sits outside the ListView, so list positions still start at 0 with the
        // first opinion.
        if (editListener != null) {
            TextView edit = row("编辑");
            edit.setTextColor(0xff1e88e5);
            edit.setOnClickListener(editListener);
            layout.addView(edit);
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Receives the dialog and the tapped opinion's index into the adapter's list.
                    listener.onClick(dialog, position);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Height 0 with weight 1 lets the list take the space left below the edit row.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listContent = layout;
        return this;
    }

    /**
     * A pick list of menu entries, each row the entry's icon (loaded from its url) and title: a tap
     * reports the position to listener and closes the dialog.
     */
    public TwDialogBuilder setImageItems(final List<MenuItem> items, final DialogInterface.OnClickListener listener) {
        ListView listView = new ListView(getContext());
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list shows no rows.
                return items == null ? 0 : items.size();
            }

            @Override
            public MenuItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call builds a new row and does not reuse convertView.
                MenuItem item = items.get(position);
                // The icon is 36 dp square; e.g. density 2 gives 72 px, and the row's left padding
                // is a third of that, 24 px.
                int size = (int) (36 * getContext().getResources().getDisplayMetrics().density);
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setPadding(size / 3, 0, 0, 0);
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The bundled icon is shown first, and ImageLoader then loads the url into the
                // same view; with an empty url the bundled icon stays.
                icon.setImageResource(R.drawable.oa_main_icon_1);
                if (!TextUtils.isEmpty(item.getIcon())) {
                    ImageLoader.getInstance().displayImage(item.getIcon(), icon);
                }
                layout.addView(icon, new LinearLayout.LayoutParams(size, size));
                layout.addView(row(item.getTitle()), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                return layout;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        listContent = listView;
        return this;
    }

    /**
     * An editable list of opinions. The first row (id text, "新增") adds one; each row has
     * button1 (修改) and button2 (删除), tagged with the row's position; all go to editListener.
     */
    public TwDialogBuilder setEditItems(List<CommentModel> items, DialogInterface.OnClickListener listener,
            View.OnClickListener editListener) {
        // Editable, so each row carries its own change and delete buttons, both bound to
        // editListener.
        adapter = new CommentAdapter(items, true, editListener);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView add = row("＋ 新增");
        // The id text on the add row lets editListener tell it apart from button1 and button2.
        add.setId(R.id.text);
        add.setTextColor(0xff1e88e5);
        add.setOnClickListener(editListener);
        layout.addView(add);
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listContent = layout;
        return this;
    }

    public CommentAdapter getAdapter() {
        return adapter;
    }

    @Override
    public AlertDialog create() {
        // Only the first call builds the dialog and later calls return the same one, so a
        // listContent set after that is never attached.
        if (dialog == null) {
            dialog = super.create();
            if (listContent != null) {
                dialog.setView(listContent);
            }
        }
        return dialog;
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        // 12 dp of padding; e.g. density 3 gives 36 px on each side.
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(16);
        view.setTextColor(0xff333333);
        view.setText(text);
        return view;
    }

    /** The opinions shown by the dialog. It keeps its own list, so the caller's list stays apart. */
    public class CommentAdapter extends BaseAdapter {

        private final List<CommentModel> items;
        private final boolean editable;
        private final View.OnClickListener editListener;

        CommentAdapter(List<CommentModel> items, boolean editable, View.OnClickListener editListener) {
            // Copies the given list, or starts empty when it is null, so addItem and remove change
            // only the shown list and not the caller's.
            this.items = items == null ? new ArrayList<CommentModel>() : new ArrayList<CommentModel>(items);
            this.editable = editable;
            this.editListener = editListener;
        }

        public void addItem(CommentModel model) {
            items.add(model);
            notifyDataSetChanged();
        }

        public void remove(CommentModel model) {
            // List.remove(Object) drops the first element equal to model. If nothing matches, the
            // list is unchanged but the view still refreshes.
            items.remove(model);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CommentModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when an earlier item is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentModel model = items.get(position);
            if (!editable) {
                // Plain rows reuse a recycled TextView when the list offers one; editable rows
                // below are always built new.
                TextView view = convertView instanceof TextView ? (TextView) convertView : row("");
                view.setText(model.getValue());
                return view;
            }
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = row(model.getValue());
            layout.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView change = row("修改");
            change.setId(R.id.button1);
            // The tag is the row's position when the row was built; e.g. tapping 删除 on the third
            // row gives tag 2, which can be passed to getItem. After a remove, the refresh
            // rebuilds the rows, so the tags match the new positions.
            change.setTag(position);
            change.setTextColor(0xff1e88e5);
            change.setOnClickListener(editListener);
            layout.addView(change);
            TextView delete = row("删除");
            delete.setId(R.id.button2);
            delete.setTag(position);
            delete.setTextColor(0xffe53935);
            delete.setOnClickListener(editListener);
            layout.addView(delete);
            return layout;
        }
    }
}
