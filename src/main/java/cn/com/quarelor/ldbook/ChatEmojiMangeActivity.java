package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import de.greenrobot.event.EventBus;

/**
 * The user's favourite stickers: add one from the gallery, long-press to delete. Changes rebuild
 * the emoji panel (EmojiEvent "gridview").
 */
public class ChatEmojiMangeActivity extends Activity {

    private static final int PICK = 1;

    private final List<EmojiFavPojo> items = new ArrayList<EmojiFavPojo>();
    private BaseAdapter adapter;

    /** Copies a file; false when it fails. */
    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream os = null;
        try {
            File out = new File(dst);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            in.close();
            os.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(os);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("我的表情");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        Button add = new Button(this);
        add.setText("添加");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatEmojiMangeActivity.this, OneImageSelectorActivity.class);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, PICK);
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(add);
        root.addView(bar);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleDraweeView image = convertView instanceof SimpleDraweeView ? (SimpleDraweeView) convertView
                        : new SimpleDraweeView(ChatEmojiMangeActivity.this);
                int size = (int) (80 * getResources().getDisplayMetrics().density);
                image.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
                EmojiFavPojo item = items.get(position);
                String path = item.getThumbPath() != null && new File(item.getThumbPath()).exists()
                        ? item.getThumbPath() : item.getPath();
                image.setImageURI(Uri.fromFile(new File(path)));
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(ChatEmojiMangeActivity.this).setMessage("删除这个表情？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EmojiFavPojo item = items.remove(position);
                                new File(item.getPath()).delete();
                                item.delete();
                                changed();
                            }
                        }).show();
                return true;
            }
        });
        load();
    }

    private void load() {
        items.clear();
        items.addAll(new Select().from(EmojiFavPojo.class)
                .where("userid=?", MyApp.getInstance().getAccount().getUserid()).<EmojiFavPojo>execute());
        adapter.notifyDataSetChanged();
    }

    private void changed() {
        adapter.notifyDataSetChanged();
        Smilies.updateImojiList();
        EventBus.getDefault().post(new EmojiEvent("gridview"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        String src = paths.get(0);
        File dst = new File(FileUtil.getBasePath2(), "fav_" + System.currentTimeMillis() + "_" + new File(src).getName());
        if (!copyFile(src, dst.getAbsolutePath())) {
            return;
        }
        ImageLoaderPro.LocalThumb thumb = ImageLoaderPro.createThumbImage(dst.getAbsolutePath());
        EmojiFavPojo efp = new EmojiFavPojo();
        efp.setUserid(MyApp.getInstance().getAccount().getUserid());
        efp.setKey("fav##fav");
        efp.setMid(MyApp.getInstance().getAccount().getCid());
        efp.setPath(dst.getAbsolutePath());
        if (thumb != null) {
            efp.setThumbwidth(thumb.w);
            efp.setThumbheight(thumb.h);
            efp.setThumbPath(thumb.thumbPath);
        }
        efp.setOneid(System.currentTimeMillis() + "");
        efp.setIsGif(src.toLowerCase().endsWith(".gif"));
        efp.save();
        items.add(efp);
        changed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
