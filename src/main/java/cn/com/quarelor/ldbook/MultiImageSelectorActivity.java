/*
 * Builds its whole screen in code: a top bar with back, a title and a done button, over a
 * three-column grid of the device's pictures. onCreate reads the limit, mode and already-picked
 * paths from the intent and loads every picture path into images. It then binds an adapter that
 * draws each path with a numbered badge, taken from the path's place in selected. Grid taps edit
 * selected, then updateDone and notifyDataSetChanged refresh the button and the badges. finishWith
 * turns selected into the result, and images does not change after loadImages.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the phone's gallery. Extras: "max_select_count", "select_count_mode"
 * (0 single, 1 multi), "default_list" (paths already picked), "show_camera" (ignored). Returns
 * RESULT_OK with "select_result" (ArrayList of paths).
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Picture paths in gallery order; filled once by loadImages and read by position in both the
     * adapter and the tap handler.
     */
    private final List<String> images = new ArrayList<String>();
    /**
     * Chosen paths in the order they were tapped; a path's index plus one is its badge number, so
     * removing one renumbers those after it. It may hold default paths that are not in images;
     * those still count toward max and are returned.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    /**
     * Upper bound on selected.size() in multi mode; 9 when the caller sets no extra. A value of 1
     * behaves like single mode in the tap handler.
     */
    private int max;
    private int mode;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        ArrayList<String> defaults = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            selected.addAll(defaults);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith();
            }
        });
        bar.addView(back);
        // Zero width with weight 1 lets the title take the space left between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(4);
        grid.setVerticalSpacing(4);
        // Zero height with weight 1 gives the grid all the height below the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs synchronously before the adapter exists, so the grid's first layout already sees
        // the full list.
        loadImages();
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell;
                // Cells are square at a third of the grid width, so a width of 1080 gives 360.
                // Before the grid is laid out its width is 0, and the 200-pixel fallback below is
                // used instead.
                int size = parent.getWidth() / 3;
                // New cells hold the picture at child 0 and the badge at child 1; the recycled
                // branch and the binding below rely on that order.
                if (convertView == null) {
                    cell = new FrameLayout(MultiImageSelectorActivity.this);
                    SimpleDraweeView image = new SimpleDraweeView(MultiImageSelectorActivity.this);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView mark = new TextView(MultiImageSelectorActivity.this);
                    mark.setTextColor(0xffffffff);
                    mark.setBackgroundColor(0xff1fb254);
                    mark.setPadding(8, 2, 8, 2);
                    cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                } else {
                    cell = (FrameLayout) convertView;
                }
                cell.setLayoutParams(new android.widget.AbsListView.LayoutParams(size > 0 ? size : 200, size > 0 ? size : 200));
                String path = images.get(position);
                ((SimpleDraweeView) cell.getChildAt(0)).setImageURI(Uri.fromFile(new File(path)));
                TextView mark = (TextView) cell.getChildAt(1);
                // The badge shows the 1-based pick order: the third path picked has index 2 and
                // reads 3. An unpicked path gets index -1 and its badge is hidden.
                int index = selected.indexOf(path);
                mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
                mark.setText(String.valueOf(index + 1));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Single mode, or a limit of one, replaces any earlier pick and returns at once,
                // so the done button is not needed.
                if (mode == MODE_SINGLE || max == 1) {
                    selected.clear();
                    selected.add(path);
                    finishWith();
                    return;
                }
                // Multi mode toggles: a picked path is removed, and a new one is added unless max
                // is reached. With max 9 and nine picked, tapping a tenth only shows the toast.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                updateDone();
                // A removal can renumber the badges of other cells, so the whole grid is redrawn.
                adapter.notifyDataSetChanged();
            }
        });
        // The first label already counts the default picks from the intent.
        updateDone();
    }

    private void updateDone() {
        // The label reads picked/limit, e.g. 2/9. The button is disabled while nothing is picked,
        // so done can't return an empty list.
        done.setText("完成(" + selected.size() + "/" + max + ")");
        done.setEnabled(!selected.isEmpty());
    }

    private void loadImages() {
        Cursor c = null;
        try {
            // Reads only the file path column of pictures larger than zero bytes, newest added
            // first.
            c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">0", null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // Rows whose file no longer exists on disk are dropped.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        } catch (Exception e) {
            // Any failure keeps the paths read before it and only shows a toast.
            Toast.makeText(this, "无法读取相册", Toast.LENGTH_SHORT).show();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void finishWith() {
        Intent data = new Intent();
        // A fresh list is put into the result, so later changes to selected don't reach it.
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
        setResult(RESULT_OK, data);
        finish();
    }
}
