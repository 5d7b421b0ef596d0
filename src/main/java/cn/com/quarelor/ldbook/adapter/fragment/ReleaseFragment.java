/*
 * Builds an article from a cover image plus an ordered list of text, image and video items, then
 * passes a combined content string and the files to upload to FileSetActivity. The items live in
 * `list`, and ItemAdapter copies them into its own rows each time its addAll runs. Items arrive
 * from the option buttons, from picker results handled in onActivityResult, and from EventBus
 * events: TextEvent sets the title or an item's text, and SetCoverEvent sets the cover. In edit
 * mode getData loads an existing article from the server; otherwise a bundled drawable is written
 * to the cache as the cover. combine must run right before FileSetActivity is started, because it
 * rebuilds msgContentStr and tempList from the current state.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import cn.com.quarelor.oa.tools.Constant;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.FileSetActivity;
import cn.com.quarelor.ldbook.ImagesGridActivity;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.event.BaseEvent;
import cn.com.quarelor.ldbook.event.TextEvent;
import cn.com.quarelor.ldbook.model.ContentBean;
import cn.com.quarelor.ldbook.model.ImageItem;
import cn.com.quarelor.ldbook.model.ParagraphModel;
import cn.com.quarelor.ldbook.tools.AndroidImagePicker;
import cn.com.quarelor.ldbook.tools.FileUtils;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Utils;

import com.activeandroid.util.Log;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment-发布自媒体
 */
public class ReleaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds its own copy of the items; every change to `list` is pushed through adapter.addAll,
     * which replaces the adapter's contents rather than appending to them.
     */
    private ItemAdapter adapter;
    /**
     * The three fixed request codes route picker results in onActivityResult; dynamic_code uses
     * position + 10000, so it stays clear of these values.
     */
    public static final int REQ_IMAGE = 1433;
    public static final int REQ_VIDEO = 1434;
    public static final int REQ_CORVER_IMAGE = 1435;
    private TextView addTitleView;
    private SimpleDraweeView image;
    private EditText introduction;
    private ListView listView;
    private ImageView addView;
    private LinearLayout optionView;
    /**
     * Request code for replacing the image of one existing item, set to position + 10000 when that
     * item's icon is tapped. onActivityResult subtracts 10000 to find the item again, so the item
     * at position 2 uses code 10002.
     */
    private int dynamic_code = 0;
    /**
     * Stays false only when no arguments are passed; once arguments exist, a missing "isEdit" key
     * reads as true (see onCreate).
     */
    private boolean isEdit = false;
    private String messageId = "";

    /**
     * Order matters: an item's index here is its adapter position, the position sent back in
     * TextEvent, and its paragraph order in combine.
     */
    private List<ContentBean> list = new ArrayList<>();

    //拼接后的内容串
    private String msgContentStr = "";
    /**
     * Stays null until initView writes the default cover or getData succeeds; the submit button
     * refuses to continue while it is null.
     */
    private ContentBean coverBean;
    //待上次那个文件集合
    private List<ParagraphModel> tempList = new ArrayList<>();

    /**
     * Parsed from a JSON string inside the server response in getData; it is only read there.
     */
    private JSONArray msgcontentarr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, so text typed in AddTextFragment still
        // reaches onUserEvent while this fragment is off screen; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // The default of true applies only when arguments exist but lack the key.
            isEdit = getArguments().getBoolean("isEdit", true);
            messageId = getArguments().getString("messageId");
        }
        // Created here, before any view exists, so that initView can attach it to the ListView and
        // add the default cover item.
        adapter = new ItemAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release, null);
        initView(view);
        return view;
    }

    /**
     * Wires the header and toolbar views, then fills the item list either from the server (edit
     * mode) or with a default cover.
     */
    public void initView(View view) {
        ImageView input_version = (ImageView) view.findViewById(R.id.input_version);
        // The back button closes the whole host activity, not just this fragment.
        input_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ImageView add_img = (ImageView) view.findViewById(R.id.add_img);
        // Checks title, then introduction, then cover, stopping at the first failure. The cover is
        // null in edit mode until getData has finished, which is why that case shows the
        // load-failure toast.
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(addTitleView.getText().toString().trim())) {
                    Utils.showToast("标题不能为空", getActivity());
                } else if (TextUtils.isEmpty(introduction.getText().toString().trim())) {
                    Utils.showToast("导读不能为空", getActivity());
                } else if (coverBean == null) {
                    Utils.showToast("加载失败", getActivity());
                } else {
                    //合并所有添加的数据为一个内容串
                    combine();
                    // combine has just refreshed msgContentStr and tempList, so these extras
                    // reflect the current screen.
                    Intent intent = new Intent(getActivity(), FileSetActivity.class);
                    intent.putExtra("msgTitle", addTitleView.getText().toString());
                    intent.putExtra("introduction", introduction.getText().toString());
                    intent.putExtra("musicid", "");
                    intent.putExtra("msgContentStr", msgContentStr);
                    intent.putExtra("fileMap", (Serializable) tempList);
                    startActivity(intent);
                    // The activity is finished once the next screen is started, so returning from
                    // FileSetActivity does not come back to this editor.
                    getActivity().finish();
                }
            }
        });

        // The header holds the cover, title, music button and introduction and scrolls with the
        // items. ItemAdapter positions are counted without the header.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_content_listview, null);
        image = (SimpleDraweeView) headerView.findViewById(cn.com.quarelor.word.R.id.image);
        addTitleView = (TextView) headerView.findViewById(R.id.addTitleView);
        ImageView addMusicView = (ImageView) headerView.findViewById(R.id.addMusicView);
        ImageView editCoverView = (ImageView) headerView.findViewById(R.id.editCoverView);
        introduction = (EditText) headerView.findViewById(R.id.introduction);
        listView = (ListView) view.findViewById(cn.com.quarelor.word.R.id.listView);
        listView.addHeaderView(headerView);

        ImageView addTextView = (ImageView) view.findViewById(R.id.addTextView);
        ImageView addImgView = (ImageView) view.findViewById(R.id.addImgView);
        ImageView addVideoView = (ImageView) view.findViewById(R.id.addVideoView);
        addView = (ImageView) view.findViewById(R.id.addView);
        optionView = (LinearLayout) view.findViewById(R.id.optionView);

        addTitleView.setOnClickListener(this);
        addMusicView.setOnClickListener(this);
        editCoverView.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        addImgView.setOnClickListener(this);
        addVideoView.setOnClickListener(this);
        addView.setOnClickListener(this);

        // Sets only the underline flag on the title's paint.
        addTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        listView.setAdapter(adapter);

        //加载编辑已发布文档
        if (isEdit) {
            getData();
        } else {//加载默认封面
            int id = this.getResources().getIdentifier("top_pic_31", "drawable", getActivity().getPackageName());
            Uri uri = Uri.parse("res:///" + id);
            image.setImageURI(uri);
            Resources res = this.getResources();
            BitmapDrawable d = (BitmapDrawable) res.getDrawable(id);
            Bitmap img = d.getBitmap();
            // The cover bitmap is written as a JPEG at quality 100 only when cover.jpg is not
            // already in the cache, so an existing file is reused as is.
            String path = FileUtils.getExternalCacheDirectory(getActivity()) + "/cover.jpg";
            File file = new File(path);
            if (!file.exists()){
                try {
                    OutputStream os = new FileOutputStream(path);
                    img.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                }catch (Exception e){
                    Log.e("TAG", "", e);
                }
            }

            // The same cached file becomes both the cover and the first image item, which is why a
            // new cover from REQ_CORVER_IMAGE also updates list.get(0).
            coverBean = new ContentBean(new File(path).getAbsolutePath(), "", 0);
            list.add(addItem(1, 0, new File(path).getAbsolutePath()));
            adapter.addAll(list);
        }
    }


    /**
     * Handles the title, cover and add-item buttons; text edits and pick results come back later
     * through onUserEvent and onActivityResult.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addTitleView:
                // Position -1 tells onUserEvent that the returned TextEvent is for the title, not
                // for an item.
                Bundle args = new Bundle();
                args.putInt("position", -1);
                args.putString("title", "编辑标题");
                FragmentUtil.navigateToInNewFragment(getActivity(), AddTextFragment.class, args);
                break;
            case R.id.addMusicView:
                break;
            case R.id.editCoverView:
                //图片拍照或从相册获取，并裁剪
                AndroidImagePicker.getInstance().setSelectMode(0);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                final Intent intent = new Intent();
                intent.putExtra("isCrop", true);
                intent.setClass(getActivity(), ImagesGridActivity.class);
                getActivity().startActivityForResult(intent, REQ_CORVER_IMAGE);
                break;
            case R.id.addTextView:
                // A text item starts with the text icon and empty content; its text is filled in
                // later by tapping the row.
                list.add(addItem(0, R.drawable.icon_text_big, null));
                adapter.addAll(list);
                break;
            case R.id.addImgView:
                //图片拍照或从相册获取
                AndroidImagePicker.getInstance().setSelectMode(1);
                AndroidImagePicker.getInstance().setShouldShowCamera(true);
                Intent imgIntent = new Intent();
                imgIntent.setClass(getActivity(), ImagesGridActivity.class);
                getActivity().startActivityForResult(imgIntent, REQ_IMAGE);
                break;
            case R.id.addVideoView:
                //视频选取
                Intent i = new Intent(
                        Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                i.setType("video/*");
                getActivity().startActivityForResult(i, REQ_VIDEO);
                break;
            case R.id.addView:
                // Swaps the plus button for the option panel; nothing in this fragment hides the
                // panel again.
                addView.setVisibility(View.GONE);
                optionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 合并所有添加的数据为一个内容串，并收集待上传的文件
     */
    private void combine() {
        //清空集合
        tempList.clear();
        //先将封面文件放入集合
        File coverFile;
        // A temporary path, set after cropping or by SetCoverEvent, takes priority over the
        // original image path.
        if (TextUtils.isEmpty(coverBean.getTempPath())) {
            coverFile = new File(coverBean.getImgpath());
        } else {
            coverFile = new File(coverBean.getTempPath());
        }
        // The upload name is "file" + index + the original extension. Since tempList was just
        // cleared, the cover is always file0. The file name must contain a dot, or substring(-1)
        // throws.
        ParagraphModel coverModel = new ParagraphModel("file" + tempList.size() + coverFile.getName().substring(coverFile.getName().lastIndexOf(".")), coverFile);
        tempList.add(coverModel);

        StringBuffer buffer = new StringBuffer();
        buffer.append("@cover@");
        //遍历其它小条目
        for (ContentBean bean : list) {
            switch (bean.getType()) {
                case 0:
                    buffer.append("#paragraph#");
                    buffer.append(bean.getContent());
                    break;
                case 1:
                    buffer.append("#paragraph#");
                    buffer.append("@img@");
                    if (!TextUtils.isEmpty(bean.getContent())) {
                        buffer.append("#text#");
                        buffer.append(bean.getContent());
                    }
                    File imgFile = new File(bean.getImgpath());
                    ParagraphModel imgModel = new ParagraphModel("file" + tempList.size() + imgFile.getName().substring(imgFile.getName().lastIndexOf(".")), imgFile);
                    tempList.add(imgModel);
                    break;
                case 2:
                    buffer.append("#paragraph#");
                    buffer.append("@video@");
                    if (!TextUtils.isEmpty(bean.getContent())) {
                        buffer.append("#text#");
                        buffer.append(bean.getContent());
                    }
                    File videoFile = new File(bean.getImgpath());
                    ParagraphModel videoModel = new ParagraphModel("file" + tempList.size() + videoFile.getName().substring(videoFile.getName().lastIndexOf(".")), videoFile);
                    tempList.add(videoModel);
                    break;
            }
        }
        msgContentStr = buffer.toString();
    }


    /**
     * 添加小条目
     *
     * @param type    0:文字，1:图片，2:视频
     * @param resId   图标资源id
     * @param imgPath 文件路径
     */
    private ContentBean addItem(int type, int resId, String imgPath) {
        ContentBean bean = null;
        if (type == 0) {
            bean = new ContentBean(resId, "", type);
        } else if (type == 1) {
            if (resId != 0) {
                bean = new ContentBean(resId, "", type);
            } else {
                bean = new ContentBean(imgPath, "", type);
            }
        } else if (type == 2) {
            bean = new ContentBean(imgPath, "", type);
        }

        return bean;
    }

    /**
     * Each branch changes `list` and then pushes the whole list to the adapter. The requestCode is
     * compared against the fixed codes first and against dynamic_code last.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                //相机拍照
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {
                    list.add(addItem(1, 0, data.getStringExtra("photoPath")));
                }
                //相册选取
                else if (data != null && data.getSerializableExtra("images") != null) {
                    List<String> resultList = (List<String>) data.getSerializableExtra("images");
                    for (String s : resultList)
                        list.add(addItem(1, 0, s));
                } else {
                    List<ImageItem> resultList = AndroidImagePicker.getInstance().getSelectedImages();
                    if (resultList.size() > 0) {
                        for (int i = 0; i < resultList.size(); i++) {
                            list.add(addItem(1, 0, resultList.get(i).path));
                        }
                    }
                }
                // Runs even when no source gave a path, which just redraws the same items.
                adapter.addAll(list);
            }
        } //视频选取
        else if (requestCode == REQ_VIDEO) {
            if (getActivity() != null
                    && resultCode == Activity.RESULT_OK) {
                Uri selectedVideo = data.getData();
                String[] filePathColumn = {MediaStore.Video.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedVideo, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                list.add(addItem(2, R.drawable.icon_text_big, cursor.getString(columnIndex)));
                adapter.addAll(list);
                cursor.close();
            }
        } //封面添加
        else if (requestCode == REQ_CORVER_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                //清除缓存
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {
                    // Fresco caches images by URI, so the old entry is evicted before the new
                    // cover is shown.
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromCache(Uri.parse(data.getStringExtra("photoPath")));
                }
                //相机拍照
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {
                    // combine prefers tempPath, so the new cover is the file that will be
                    // uploaded.
                    coverBean.setTempPath(data.getStringExtra("photoPath"));
                    image.setImageURI(Uri.parse("file://" + data.getStringExtra("photoPath")));
                    if (list.size() > 0)
                        list.get(0).setImgpath(data.getStringExtra("photoPath"));
                }
                adapter.addAll(list);
            }
        } else if (requestCode == dynamic_code) {
            if (resultCode == Activity.RESULT_OK) {//显示新的图片
                //相机拍照
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("photoPath"))) {
                    list.get(dynamic_code - 10000).setImgpath(data.getStringExtra("photoPath"));
                }
                //相册选取
                else if (data != null && data.getSerializableExtra("images") != null) {
                    List<String> resultList = (List<String>) data.getSerializableExtra("images");
                    for (String s : resultList)
                        list.get(dynamic_code - 10000).setImgpath(s);
                } else {
                    List<ImageItem> resultList = AndroidImagePicker.getInstance().getSelectedImages();
                    if (resultList.size() > 0) {
                        for (int i = 0; i < resultList.size(); i++) {
                            list.get(dynamic_code - 10000).setImgpath(resultList.get(i).path);
                        }
                    }
                }
                adapter.addAll(list);
            }
        }
    }

    /**
     * 加载编辑已发布文章内容
     */
    private void getData() {
        String url = Constant.getValue("TRUECMS_HOST") + "/TrueCMS/articleController/getArticleContent.do?messageId=" + Uri.encode(messageId);
        OkHttpUtils okHttpUtils = OkHttpUtils.getInstance();
        okHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject array) {
                super.onSuccess(array);
                try {
                    //获取发布人信息
                    JSONObject msgAll = array.getJSONObject("msgAll");
                    image.setImageURI(Constant.getValue("TRUECMS_HOST") + msgAll.getString("headImg"));
                    // The cover path becomes an http URL here. Later, bindView sees "http" in it
                    // and loads it as a remote image instead of a local file.
                    coverBean = new ContentBean(Constant.getValue("TRUECMS_HOST") + msgAll.getString("headImg"), "", 0);
                    //获取发布内容
                    JSONObject msgAllMap = array.getJSONObject("msgAllMap");
                    addTitleView.setText(msgAllMap.getString("msgtitle"));
                    introduction.setText(msgAllMap.getString("introduction"));

                    // The item array arrives as a JSON string inside msgAllMap and must be parsed
                    // a second time.
                    msgcontentarr = new JSONArray(msgAllMap.getString("msgcontentarr"));//内容，添加的小条目数组

                    if (msgcontentarr != null) {
                        for (int i = 0; i < msgcontentarr.length(); i++) {
                            //每个小条目对象
                            JSONObject object = msgcontentarr.getJSONObject(i);
                            String type = object.getString("type");
                            ContentBean bean = null;
                            if (type.equals("text")) {
                                bean = addItem(0, R.drawable.icon_text_big, null);
                                bean.setContent(object.getString("text"));
                            } else if (type.equals("img")) {
                                // Image and video entries both read their path from the "img" key,
                                // and both carry a caption under "text".
                                bean = addItem(1, 0, Constant.getValue("TRUECMS_HOST") + object.getString("img"));
                                bean.setContent(object.getString("text"));
                            } else if (type.equals("video")) {
                                bean = addItem(2, R.drawable.icon_text_big, Constant.getValue("TRUECMS_HOST") + object.getString("img"));
                                bean.setContent(object.getString("text"));
                            }
                            list.add(bean);
                            // Refreshes the adapter after each item, so rows appear as they are
                            // parsed.
                            adapter.addAll(list);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast("加载失败", getActivity());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(TextEvent event) {
        if (event.getPosition() == -1) {
            if (!TextUtils.isEmpty(event.getContent())) {
                addTitleView.setText(event.getContent());
            }
        } else {
            if (!TextUtils.isEmpty(event.getContent())) {
                list.get(event.getPosition()).setContent(event.getContent());
                adapter.addAll(list);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SetCoverEvent event) {
        coverBean.setImgpath(event.getImgpath());
        coverBean.setTempPath(event.getTempath());
        Uri uri = Uri.parse(String.format("file://%s", coverBean.getTempPath()));
        //更换缓存里的图片
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(uri);
        image.setImageURI(uri);
    }

    /**
     * Keeps its own dataList alongside the fragment's `list`; both hold the same beans, and the
     * close button removes from both so that their positions stay the same.
     */
    private class ItemAdapter extends EnhancedAdapter<ContentBean> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        public void addAll(List<ContentBean> items) {
            dataList.clear();
            super.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        protected View newView(Context context, int position, ViewGroup viewgroup) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_edit_content, null);
            ViewHolder holder = new ViewHolder();
            holder.closeView = (ImageView) view.findViewById(R.id.closeView);
            holder.iconView = (SimpleDraweeView) view.findViewById(R.id.iconView);
            holder.contentView = (TextView) view.findViewById(R.id.contentView);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context,
                                final int position) {
            // Type 0 shows its icon resource. Types 1 and 2 treat any path containing "http" as a
            // URL and anything else as a local file.
            ViewHolder holder = (ViewHolder) view.getTag();
            final ContentBean bean = dataList.get(position);
            if (bean.getType() == 0) {
                //图片显示
                Uri uri = Uri.parse("res:///" + bean.getResId());
                holder.iconView.setImageURI(uri);
            } else if (bean.getType() == 1) {
                if (bean.getImgpath().contains("http"))
                    holder.iconView.setImageURI(bean.getImgpath());
                else
                    holder.iconView.setImageURI(Uri.parse("file://" + bean.getImgpath()));
            } else if (bean.getType() == 2) {
                if (bean.getImgpath().contains("http"))
                    holder.iconView.setImageURI(bean.getImgpath());
                else
                    holder.iconView.setImageURI(Uri.parse("file://" + bean.getImgpath()));
            }

            // Rows are reused, so the text is always set, to "" when empty, and the hint then
            // shows instead.
            if (!TextUtils.isEmpty(dataList.get(position).getContent())) {
                holder.contentView.setText(dataList.get(position).getContent());
            } else {
                holder.contentView.setText("");
                holder.contentView.setHint("点击添加文字");
            }
            // Only image items react to an icon tap. The chosen position is stored in dynamic_code
            // so that onActivityResult knows which item to update; position 4 gives 10004.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.getType() == 1) {
                        dynamic_code = position + 10000;
                        AndroidImagePicker.getInstance().setSelectMode(0);
                        AndroidImagePicker.getInstance().setShouldShowCamera(true);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ImagesGridActivity.class);
                        getActivity().startActivityForResult(intent, dynamic_code);
                    }
                }
            });
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row position goes to AddTextFragment and comes back in the TextEvent, so
                    // the text lands on the same item.
                    Bundle args = new Bundle();
                    args.putInt("position", position);
                    args.putString("title", "编辑内容");
                    if (!TextUtils.isEmpty(bean.getContent())) {
                        args.putString("text", bean.getContent());
                    }
                    FragmentUtil.navigateToInNewFragment(getActivity(), AddTextFragment.class, args);
                }
            });
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was captured when the row was bound. notifyDataSetChanged rebinds
                    // the rows, so rows after the removed one get their new positions.
                    dataList.remove(position);
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Views of one row, stored as its tag by newView.
         */
        class ViewHolder {
            ImageView closeView;
            SimpleDraweeView iconView;
            TextView contentView;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the EventBus deliveries that started in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries a cover change as two paths. The handler copies both into coverBean; tempath is the
     * one shown and the one combine prefers.
     */
    public static class SetCoverEvent extends BaseEvent {

        public SetCoverEvent(String imgpath, String tempath) {
            this.imgpath = imgpath;
            this.tempath = tempath;
        }

        private String imgpath;
        private String tempath;

        public String getImgpath() {
            return imgpath;
        }

        public void setImgpath(String imgpath) {
            this.imgpath = imgpath;
        }

        public String getTempath() {
            return tempath;
        }

        public void setTempath(String tempath) {
            this.tempath = tempath;
        }
    }
}
