/*
 * Lets the user pick one of four options, numbered 0 to 3 (gk, sm, bfkj, bgsk), and returns the
 * choice to the caller as result code 2008 with the extras "index", "skykIdsStr" and
 * "skykNamesStr". Options 2 and 3 each expand a list built from the WorkGroupBiaoQianPojo rows
 * whose pid is the current user id. Tapping a row flips and saves its isSelected flag,
 * long-pressing it deletes it, and its edit icon opens EditBiaoQianActivity2. A last row in each
 * list opens ChooseTreeFragment, whose answer comes back through onActivityResult (result code
 * 9996) or one of the two EventBus handlers; these either save the picked people as a new selected
 * label or keep their ids and names in skykIdsStr/skykNamesStr. State shared across methods is
 * indexA (the ticked option), look (which list header was tapped last) and the "open"/"close" tags
 * on the two list containers, which decide whether the next dealBfkjBq/dealBgskBq call expands or
 * collapses its list.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.fragment.ChooseTreeFragment;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ChooseBiaoQEvent;
import cn.com.quarelor.ldbook.event.WorkGroupEvent;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the four option headers; the back button, send button and list
 * rows use anonymous listeners.
 */
public class SkykActivity extends Activity implements View.OnClickListener
{

    private TextView backBtn;
    private TextView sendBtn;
    /**
     * dealBfkjBq turns rightImg1 up and dealBgskBq turns rightImg2 up when they expand their
     * lists; collapsing, deleting a label and choosing option 0 turn both arrows down.
     */
    private ImageView rightImg1;
    private ImageView rightImg2;

    private RelativeLayout gkRela;
    private RelativeLayout smRela;
    private RelativeLayout bfkjRela;
    private RelativeLayout bgskRela;

    /**
     * Tick marks for the four options; for indexes 0 to 3, dealIndex leaves exactly one of them
     * visible.
     */
    private ImageView gkImg;
    private ImageView smImg;
    private ImageView bfkjImg;
    private ImageView bgskImg;

    /**
     * Currently ticked option, 0 to 3, written by dealIndex and sent back as the "index" extra;
     * options 2 and 3 need a selected label or a direct pick before the send button lets the user
     * leave.
     */
    private int indexA = 0;
    /**
     * Comma-separated ids and the matching names of people picked directly rather than through a
     * saved label; emptied by doAllNoSel and whenever a pick is turned into a new label.
     */
    private String skykIdsStr = "";
    private String skykNamesStr = "";
    /**
     * Each list container carries a String tag, "open" or "close"; deal*Bq expands the list when
     * the tag is "close" and collapses it otherwise, so callers that want a rebuild rather than a
     * toggle set "close" first.
     */
    private LinearLayout bfkjLinearContent;
    private LinearLayout bgskLinearContent;
    /**
     * Last person set received from the picker; each handler assigns it and then reads it within
     * the same call.
     */
    private NoticeList targetNotice = null;
    /**
     * Set to 1 when the bfkj header is tapped and 2 when the bgsk header is tapped; the
     * WorkGroupEvent handler uses it to choose which list to rebuild.
     */
    private int look = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skyk);
        // Registered here and unregistered in onDestroy, so both onUserEvent handlers receive
        // events while the activity exists.
        EventBus.getDefault().register(this);
        backBtn = (TextView)findViewById(R.id.backBtn);
        rightImg1 = (ImageView)findViewById(R.id.rightImg1);
        rightImg2 = (ImageView)findViewById(R.id.rightImg2);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // For options 2 and 3 the back button checks the saved labels; with none selected
                // it asks before leaving and, on OK, returns option 0 with empty strings. In every
                // other case it finishes without calling setResult.
                if (indexA == 2 || indexA == 3)
                {
                    // Every label of the current user is read fresh from the database, because
                    // list taps save selections there instead of keeping them in memory.
                    List<WorkGroupBiaoQianPojo> allTags = new Select().from(WorkGroupBiaoQianPojo.class)
                            .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                    List<WorkGroupBiaoQianPojo> selectedTags = new ArrayList<WorkGroupBiaoQianPojo>();
                    for (int i = 0; i < allTags.size(); i++)
                    {
                        WorkGroupBiaoQianPojo label = allTags.get(i);
                        if (label.isSelected())
                        {
                            selectedTags.add(label);
                        }
                    }
                    if (selectedTags.size() < 1)
                    {
                        new TwDialogBuilder(SkykActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(
                                        "目前没有标签,将自动默认为公开,假如入有其他修改请先点击取消后再点击完成按钮,是否确定退出?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent intent = new Intent();
                                        intent.putExtra("index", 0);
                                        intent.putExtra("skykIdsStr", "");
                                        intent.putExtra("skykNamesStr", "");
                                        // Same result code 2008 as the send button, so the caller
                                        // reads both results the same way.
                                        setResult(2008, intent);
                                        finish();
                                        // Runs after finish so the screen closes with the
                                        // push-left animation.
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    // Cancel only closes the dialog, leaving the user on this
                                    // screen to change the choice.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                    }
                                }).create().show();
                    }
                    else
                    {
                        finish();
                    }
                }
                else
                {
                    finish();
                }
            }
        });
        sendBtn = (TextView)findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Options 2 and 3 are blocked unless at least one saved label is selected or a
                // direct pick is held; for example, no ticked label and skykIdsStr "" shows the
                // toast and keeps the screen open.
                if (indexA == 2 || indexA == 3)
                {
                    List<WorkGroupBiaoQianPojo> allTags = new Select().from(WorkGroupBiaoQianPojo.class)
                            .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                    List<WorkGroupBiaoQianPojo> selectedTags = new ArrayList<WorkGroupBiaoQianPojo>();
                    for (int i = 0; i < allTags.size(); i++)
                    {
                        WorkGroupBiaoQianPojo label = allTags.get(i);
                        if (label.isSelected())
                        {
                            selectedTags.add(label);
                        }
                    }
                    if (selectedTags.size() < 1 && skykIdsStr.length() < 1)
                    {
                        ToastUtil.showMessage(getApplicationContext(), "至少选择一个标签");
                        return;
                    }
                }
                // Options 0 and 1 skip the check and send the option together with whatever id and
                // name strings are currently held.
                Intent intent = new Intent();
                intent.putExtra("index", indexA);
                intent.putExtra("skykIdsStr", skykIdsStr);
                intent.putExtra("skykNamesStr", skykNamesStr);
                setResult(2008, intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // Read before initViews, which clears them when indexB is 0 or 1 and otherwise reads them
        // again from the same extras.
        skykIdsStr = getIntent().getStringExtra("skykIdsStr");
        skykNamesStr = getIntent().getStringExtra("skykNamesStr");
        initViews();
    }

    /**
     * Binds the option views, applies the option passed in and, for options 2 and 3, opens the
     * matching list at once.
     */
    private void initViews()
    {
        gkImg = (ImageView)findViewById(R.id.gkImg);
        smImg = (ImageView)findViewById(R.id.smImg);
        bfkjImg = (ImageView)findViewById(R.id.bfkjImg);
        bgskImg = (ImageView)findViewById(R.id.bgskImg);
        // The "index" extra is applied first, but dealIndex(indexB) below overwrites indexA, so
        // "indexB" decides the final option; e.g. index 3 with indexB 0 ends on option 0 with all
        // selections cleared.
        indexA = getIntent().getIntExtra("index", 0);
        dealIndex(indexA);
        gkRela = (RelativeLayout)findViewById(R.id.gkRela);
        smRela = (RelativeLayout)findViewById(R.id.smRela);
        bfkjRela = (RelativeLayout)findViewById(R.id.bfkjRela);
        bgskRela = (RelativeLayout)findViewById(R.id.bgskRela);
        gkRela.setOnClickListener(this);
        smRela.setOnClickListener(this);
        bfkjRela.setOnClickListener(this);
        bgskRela.setOnClickListener(this);
        bfkjLinearContent = (LinearLayout)findViewById(R.id.bfkjLinearContent);
        // Both lists start collapsed, so the first deal*Bq call expands its list.
        bfkjLinearContent.setTag("close");
        bgskLinearContent = (LinearLayout)findViewById(R.id.bgskLinearContent);
        bgskLinearContent.setTag("close");
        int indexB = getIntent().getIntExtra("indexB", 0);
        // For option 0 or 1 every saved label is deselected in the database and the direct pick is
        // dropped, just as tapping those headers does.
        if (indexB == 0 || indexB == 1)
        {
            doAllNoSel();
        }
        else
        {
            skykIdsStr = getIntent().getStringExtra("skykIdsStr");
            skykNamesStr = getIntent().getStringExtra("skykNamesStr");
        }
        dealIndex(indexB);

        if (indexB == 2)
        {
            dealBfkjBq();
        }
        if (indexB == 3)
        {
            dealBgskBq();
        }
    }

    /**
     * Stores the option in indexA and shows only its tick; for values outside 0 to 3 only indexA
     * changes. Only index 0 also turns both arrows down; for the other options deal*Bq sets the
     * arrows.
     */
    private void dealIndex(int index)
    {
        indexA = index;
        if (index == 0)
        {
            rightImg1.setImageResource(R.drawable.noticegodown);
            rightImg2.setImageResource(R.drawable.noticegodown);
            gkImg.setVisibility(View.VISIBLE);
            smImg.setVisibility(View.INVISIBLE);
            bfkjImg.setVisibility(View.INVISIBLE);
            bgskImg.setVisibility(View.INVISIBLE);
        }
        else if (index == 1)
        {
            gkImg.setVisibility(View.INVISIBLE);
            smImg.setVisibility(View.VISIBLE);
            bfkjImg.setVisibility(View.INVISIBLE);
            bgskImg.setVisibility(View.INVISIBLE);
        }
        else if (index == 2)
        {
            gkImg.setVisibility(View.INVISIBLE);
            smImg.setVisibility(View.INVISIBLE);
            bfkjImg.setVisibility(View.VISIBLE);
            bgskImg.setVisibility(View.INVISIBLE);
        }
        else if (index == 3)
        {
            gkImg.setVisibility(View.INVISIBLE);
            smImg.setVisibility(View.INVISIBLE);
            bfkjImg.setVisibility(View.INVISIBLE);
            bgskImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Choosing gk or sm collapses and empties both lists and clears every selection, so no
            // label and no direct pick are returned for these options.
            case R.id.gkRela:
                bfkjLinearContent.setTag("close");
                bgskLinearContent.setTag("close");
                bfkjLinearContent.removeAllViews();
                bgskLinearContent.removeAllViews();
                doAllNoSel();
                dealIndex(0);
                break;
            case R.id.smRela:
                bfkjLinearContent.setTag("close");
                bgskLinearContent.setTag("close");
                bfkjLinearContent.removeAllViews();
                bgskLinearContent.removeAllViews();
                doAllNoSel();
                dealIndex(1);
                break;
            // look records which list the picker was opened from, so a later WorkGroupEvent
            // rebuilds that list.
            case R.id.bfkjRela:
                look = 1;
                // Only the other list is collapsed here; dealBfkjBq toggles this one, so tapping
                // the header while its list is open closes it.
                bgskLinearContent.removeAllViews();
                bgskLinearContent.setTag("close");
                List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class)
                        .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                // Saved labels or a held direct pick mean there is something to list; otherwise
                // the person picker opens at once. Because && binds tighter than ||, this reads as
                // (labels exist) || (both strings non-empty).
                if (datas != null && datas.size() > 0 || (skykIdsStr.length() > 0 && skykNamesStr.length() > 0))
                {
                    // indexA still holds the previous option here, since dealIndex(2) runs last,
                    // so selections are cleared only when switching in from another option and not
                    // when the same header is tapped again.
                    if (indexA != 2)
                    {
                        doAllNoSel();
                    }
                    dealBfkjBq();
                }
                else
                {
                    // The picker receives the held ids split on commas, plus code "990"; e.g.
                    // "12,34" becomes {"12","34"}, while "" becomes a one-element array holding
                    // "".
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("ids", skykIdsStr.split(","));
                    bundle.putString("model", "notice");
                    bundle.putString("code", "990");
                    FragmentUtil.navigateToInNewFragment(this, ChooseTreeFragment.class, bundle);
                }
                dealIndex(2);
                break;
            case R.id.bgskRela:
                // Mirrors the bfkj branch for the bgsk list, with look set to 2.
                look = 2;
                bfkjLinearContent.removeAllViews();
                bfkjLinearContent.setTag("close");
                List<WorkGroupBiaoQianPojo> savedTags = new Select().from(WorkGroupBiaoQianPojo.class)
                        .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                if (savedTags != null && savedTags.size() > 0 || (skykIdsStr.length() > 0 && skykNamesStr.length() > 0))
                {
                    if (indexA != 3)
                    {
                        doAllNoSel();
                    }
                    dealBgskBq();
                }
                else
                {
                    // Unlike the bfkj branch, no "code" is put in the bundle; the result handlers
                    // treat any request code or type other than 990/"990" as belonging to the bgsk
                    // list.
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("ids", skykIdsStr.split(","));
                    bundle.putString("model", "notice");
                    FragmentUtil.navigateToInNewFragment(this, ChooseTreeFragment.class, bundle);
                }
                dealIndex(3);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the whole selection: every saved label is deselected and both direct pick strings are
     * emptied.
     */
    private void doAllNoSel()
    {
        doDbNoSel();// 标签都不选
        skykIdsStr = "";
        skykNamesStr = "";
    }

    /**
     * 功能描述：所有标签都不选
     */
    private void doDbNoSel()
    {
        // Each label of the current user is saved one at a time with isSelected false; when the
        // user has no labels, nothing is written.
        List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class)
                .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
        if (datas != null && datas.size() > 0)
        {
            for (int i = 0; i < datas.size(); i++)
            {
                WorkGroupBiaoQianPojo label = datas.get(i);
                label.setIsSelected(false);
                label.save();
            }
        }
    }

    /**
     * Handles two results: 9996 carries a person pick, and EditBiaoQianActivity2.RESULT_CHANGED
     * asks for the list of the current option to be redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 9996)
        {
            // hasBq: 是否需要保存为标签,false为不保存,true为保存
            boolean hasBq = data.getBooleanExtra("hasBq", false);
            String bqName = data.getStringExtra("biaoqian");
            targetNotice = (NoticeList)data.getSerializableExtra("tid");
            if (targetNotice != null)
            {
                // targetNotice.getTids()得到的是一个字符串jsonarray数组
                String tmpSkykIdsStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
                // With hasBq the pick becomes a new saved label: already selected, owned by the
                // current user and keyed by a cid taken from the current time in milliseconds. The
                // direct pick strings are then emptied because the label now holds those people.
                if (hasBq)
                {
                    WorkGroupBiaoQianPojo bqPojo = new WorkGroupBiaoQianPojo();
                    bqPojo.setPids(tmpSkykIdsStr);
                    bqPojo.setPnames(targetNotice.getPersonNames());
                    bqPojo.setPid(MyApp.getInstance().getAccount().getUserid());
                    bqPojo.setCid("" + System.currentTimeMillis());
                    bqPojo.setName(bqName);
                    bqPojo.setIsSelected(true);
                    bqPojo.save();
                    skykIdsStr = "";
                    skykNamesStr = "";
                }
                else
                {
                    // Without hasBq the people are kept only in memory as the direct pick, in the
                    // same stripped id form.
                    skykIdsStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
                    skykNamesStr = targetNotice.getPersonNames();
                    if (skykIdsStr.length() > 0 && skykNamesStr.length() > 0)
                    {

                    }
                }
                // Both tags are forced to "close" so that the call below rebuilds its list instead
                // of collapsing it.
                bfkjLinearContent.setTag("close");
                bgskLinearContent.setTag("close");
                // Request code 990 rebuilds the bfkj list; any other request code rebuilds the
                // bgsk list.
                if (requestCode == 990)
                {
                    dealBfkjBq();
                }
                else
                {
                    dealBgskBq();
                }
            }
        }
        else if (resultCode == EditBiaoQianActivity2.RESULT_CHANGED)
        {
            // Only the list of the current option is rebuilt; for options 0 and 1 nothing is
            // redrawn.
            if (indexA == 2)
            {
                bfkjLinearContent.setTag("close");
                dealBfkjBq();
            }
            if (indexA == 3)
            {
                bgskLinearContent.setTag("close");
                dealBgskBq();
            }
        }
    }

    /**
     * Toggles the bfkj list. When its tag is "close" it builds one row per saved label, adds a
     * last picker row and tags itself "open"; otherwise it stays empty and tags itself "close".
     */
    @SuppressLint("NewApi")
    private void dealBfkjBq()
    {
        // Rows are removed first on every call, so both the expand path and the collapse path
        // start from an empty container.
        bfkjLinearContent.removeAllViews();
        if (bfkjLinearContent.getTag().equals("close"))
        {
            // The up arrow on rightImg1 marks the bfkj list as the open one, and rightImg2 is
            // turned down.
            rightImg1.setImageResource(R.drawable.noticegoup);
            rightImg2.setImageResource(R.drawable.noticegodown);
            bfkjLinearContent.setTag("open");
            List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class).where("pid = ?",
                    MyApp.getInstance().getAccount().getUserid()).execute();
            for (int i = 0; i < datas.size(); i++)
            {
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_skyk_row, null);
                RelativeLayout gkRela = (RelativeLayout)itemView.findViewById(R.id.gkRela);
                ImageView editImg = (ImageView)itemView.findViewById(R.id.editImg);
                ImageView bqImg = (ImageView)itemView.findViewById(R.id.bqImg);
                TextView titleText = (TextView)itemView.findViewById(com.facebook.stetho.R.id.title);
                TextView subTitleText = (TextView)itemView.findViewById(R.id.subtitle);
                WorkGroupBiaoQianPojo model = datas.get(i);
                // The tick reflects the stored isSelected value when the row is built.
                if (model.isSelected())
                {
                    bqImg.setImageResource(R.drawable.imcheckseled);
                }
                else
                {
                    bqImg.setImageResource(R.drawable.btn_im_uncheck);
                }
                titleText.setText(model.getName());
                subTitleText.setText(model.getPnames());
                bfkjLinearContent.addView(itemView);
                // This gkRela is the row's own view, not the activity field of the same name. Its
                // tag holds the label's cid so the row handlers can look the label up again.
                gkRela.setTag(model.getCid());

                gkRela.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        // Deletion is confirmed first; on OK the label with this row's cid is
                        // deleted, the tag is forced to "close" and the list is rebuilt without
                        // it.
                        new TwDialogBuilder(SkykActivity.this).setTitle(R.string.attention)
                                .setMessage("是否删除此标签?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        WorkGroupBiaoQianPojo m = new Select().from(WorkGroupBiaoQianPojo.class)
                                                .where("cid=?", view.getTag()).executeSingle();
                                        m.delete();
                                        bfkjLinearContent.setTag("close");
                                        rightImg1.setImageResource(R.drawable.noticegodown);
                                        rightImg2.setImageResource(R.drawable.noticegodown);
                                        dealBfkjBq();
                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire.
                        return true;
                    }
                });
                gkRela.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The label is read again by cid instead of using the loop's model, so the
                        // toggle acts on the stored value. The icon changes in place and the
                        // change is saved without rebuilding the list.
                        WorkGroupBiaoQianPojo m = new Select().from(WorkGroupBiaoQianPojo.class)
                                .where("cid=?", view.getTag()).executeSingle();
                        // bqImg is looked up inside the tapped row, so only that row's icon
                        // changes.
                        ImageView bqImg = (ImageView)view.findViewById(R.id.bqImg);

                        if (m.isSelected())
                        {
                            m.setIsSelected(false);
                            bqImg.setImageResource(R.drawable.btn_im_uncheck);
                        }
                        else
                        {
                            m.setIsSelected(true);
                            bqImg.setImageResource(R.drawable.imcheckseled);
                        }
                        m.save();
                    }
                });

                editImg.setTag(model.getCid());
                editImg.setOnClickListener(new View.OnClickListener()
                {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            // Opens the label editor with request code 9, passing the cid,
                            // "notice" and the label's name; any exception here, for example when
                            // no label matches the cid, shows a toast instead.
                            WorkGroupBiaoQianPojo model = new Select().from(WorkGroupBiaoQianPojo.class)
                                    .where("cid = ?", (String)view.getTag()).executeSingle();
                            Intent intent = new Intent(SkykActivity.this, EditBiaoQianActivity2.class);
                            intent.putExtra("id", (String)view.getTag());
                            intent.putExtra("model", "notice");
                            intent.putExtra("modelname", model.getName());
                            startActivityForResult(intent, 9);
                        }
                        catch (Exception e)
                        {
                            ToastUtil.showMessage(SkykActivity.this, "编辑失败");
                            e.printStackTrace();
                        }
                    }
                });
            }

            // 加上从通讯录选择
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_skyk_txl_row, null);
            TextView titleText = (TextView)itemView.findViewById(com.facebook.stetho.R.id.title);
            TextView subTitleText = (TextView)itemView.findViewById(R.id.subtitle);
            // The picker row is added last. It shows the direct pick's names under its title, or
            // hides the subtitle when there are none.
            if (!TextUtils.isEmpty(skykNamesStr))
            {
                titleText.setText("从通讯录选择");
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(skykNamesStr);
            }
            else
            {
                titleText.setText("从通讯录选择");
                subTitleText.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    Bundle bundle = new Bundle();
                    // This row sends the held ids as a single "mmids" string, unlike the header
                    // path which sends an "ids" array; code "990" sends the answer to the bfkj
                    // list.
                    bundle.putString("mmids", skykIdsStr);
                    bundle.putString("model", "notice");
                    bundle.putString("code", "990");
                    FragmentUtil.navigateToInNewFragment(SkykActivity.this, ChooseTreeFragment.class, bundle);
                }
            });
            bfkjLinearContent.addView(itemView);
        }
        else
        {
            // A call while the list is open collapses it: the container stays empty and both
            // arrows point down.
            bfkjLinearContent.setTag("close");
            rightImg1.setImageResource(R.drawable.noticegodown);
            rightImg2.setImageResource(R.drawable.noticegodown);
        }
    }

    /**
     * Same toggle as dealBfkjBq, for the bgsk list. It differs in these points: selected ticks use
     * the red icon, rightImg2 gets the up arrow, the edit intent has no "modelname" and the picker
     * row passes no "code".
     */
    private void dealBgskBq()
    {
        bgskLinearContent.removeAllViews();
        if (bgskLinearContent.getTag().equals("close"))
        {
            rightImg1.setImageResource(R.drawable.noticegodown);
            rightImg2.setImageResource(R.drawable.noticegoup);
            bgskLinearContent.setTag("open");
            List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class).where("pid = ?",
                    MyApp.getInstance().getAccount().getUserid()).execute();
            for (int i = 0; i < datas.size(); i++)
            {
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_skyk_row, null);
                ImageView bqImg = (ImageView)itemView.findViewById(R.id.bqImg);
                RelativeLayout gkRela = (RelativeLayout)itemView.findViewById(R.id.gkRela);
                ImageView editImg = (ImageView)itemView.findViewById(R.id.editImg);
                TextView titleText = (TextView)itemView.findViewById(com.facebook.stetho.R.id.title);
                TextView subTitleText = (TextView)itemView.findViewById(R.id.subtitle);
                WorkGroupBiaoQianPojo model = datas.get(i);
                if (model.isSelected())
                {
                    // The red tick sets selected labels in this list apart from those in the bfkj
                    // list.
                    bqImg.setImageResource(R.drawable.imcheckseledred);
                }
                else
                {
                    bqImg.setImageResource(R.drawable.btn_im_uncheck);
                }
                titleText.setText(model.getName());
                subTitleText.setText(model.getPnames());
                bgskLinearContent.addView(itemView);
                gkRela.setTag(model.getCid());
                // Same confirmed delete as in the bfkj list, followed by a forced rebuild of this
                // list.
                gkRela.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        new TwDialogBuilder(SkykActivity.this).setTitle(R.string.attention)
                                .setMessage("是否删除此标签?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        WorkGroupBiaoQianPojo m = new Select().from(WorkGroupBiaoQianPojo.class)
                                                .where("cid=?", view.getTag()).executeSingle();
                                        m.delete();
                                        bgskLinearContent.setTag("close");
                                        rightImg1.setImageResource(R.drawable.noticegodown);
                                        rightImg2.setImageResource(R.drawable.noticegodown);
                                        dealBgskBq();
                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
                        return true;
                    }
                });
                // Same in-place toggle as in the bfkj list, saved at once.
                gkRela.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        WorkGroupBiaoQianPojo m = new Select().from(WorkGroupBiaoQianPojo.class)
                                .where("cid=?", view.getTag()).executeSingle();
                        ImageView bqImg = (ImageView)view.findViewById(R.id.bqImg);

                        if (m.isSelected())
                        {
                            m.setIsSelected(false);
                            bqImg.setImageResource(R.drawable.btn_im_uncheck);
                        }
                        else
                        {
                            m.setIsSelected(true);
                            bqImg.setImageResource(R.drawable.imcheckseledred);
                        }
                        m.save();
                    }
                });

                editImg.setTag(model.getCid());
                editImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The editor receives only the cid and "notice", with the same request
                        // code 9 as in the bfkj list.
                        Intent intent = new Intent(SkykActivity.this, EditBiaoQianActivity2.class);
                        intent.putExtra("id", (String)view.getTag());
                        intent.putExtra("model", "notice");
                        startActivityForResult(intent, 9);
                    }
                });
            }

            // 加上从通讯录选择
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_skyk_txl_row, null);
            TextView titleText = (TextView)itemView.findViewById(com.facebook.stetho.R.id.title);
            TextView subTitleText = (TextView)itemView.findViewById(R.id.subtitle);
            if (!TextUtils.isEmpty(skykNamesStr))
            {
                titleText.setText("从通讯录选择");
                subTitleText.setVisibility(View.VISIBLE);
                subTitleText.setText(skykNamesStr);
            }
            else
            {
                titleText.setText("从通讯录选择");
                subTitleText.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Bundle bundle = new Bundle();
                    // Opens the picker with the held ids as "mmids" and no "code", so the answer
                    // is routed to the bgsk list.
                    bundle.putString("mmids", skykIdsStr);
                    bundle.putString("model", "notice");
                    FragmentUtil.navigateToInNewFragment(SkykActivity.this, ChooseTreeFragment.class, bundle);
                }
            });
            bgskLinearContent.addView(itemView);
        }
        else
        {
            // Collapsing leaves the container empty and turns both arrows down.
            bgskLinearContent.setTag("close");
            rightImg1.setImageResource(R.drawable.noticegodown);
            rightImg2.setImageResource(R.drawable.noticegodown);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key works like the back button. For options 2 and 3 with no selected
        // label it shows the same confirmation and returns true so the key press goes no further;
        // in all other cases the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (indexA == 2 || indexA == 3))
        {
            List<WorkGroupBiaoQianPojo> allTags = new Select().from(WorkGroupBiaoQianPojo.class)
                    .where("pid=?", MyApp.getInstance().getAccount().getUserid()).execute();
            List<WorkGroupBiaoQianPojo> selectedTags = new ArrayList<WorkGroupBiaoQianPojo>();
            for (int i = 0; i < allTags.size(); i++)
            {
                WorkGroupBiaoQianPojo label = allTags.get(i);
                if (label.isSelected())
                {
                    selectedTags.add(label);
                }
            }
            if (selectedTags.size() < 1)
            {
                new TwDialogBuilder(SkykActivity.this).setTitle(R.string.attention)
                        .setMessage("目前没有标签,将自动默认为公开,假如入有其他修改请先点击取消后再点击完成按钮,是否确定退出?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent = new Intent();
                                intent.putExtra("index", 0);
                                intent.putExtra("skykIdsStr", "");
                                intent.putExtra("skykNamesStr", "");
                                setResult(2008, intent);
                                finish();
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                            }
                        }).create().show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on an EventBus background thread, so the database write and field updates happen off
     * the main thread, while the list rebuild is posted with runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(ChooseBiaoQEvent event)
    {
        NoticeList noticeList = event.noticeList;
        String name = event.biaoqian;
        boolean bq = event.hasBq;
        Logger.w("eeeeeee=====" + name + bq + noticeList + "");
        // hasBq: 是否需要保存为标签,false为不保存,true为保存
        boolean hasBq = event.hasBq;
        String bqName = event.biaoqian;
        targetNotice = event.noticeList;
        if (targetNotice != null)
        {
            // targetNotice.getTids()得到的是一个字符串jsonarray数组
            String tmpSkykIdsStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
            // A saved label takes the place of the direct pick, exactly as in onActivityResult.
            if (hasBq)
            {
                WorkGroupBiaoQianPojo bqPojo = new WorkGroupBiaoQianPojo();
                bqPojo.setPids(tmpSkykIdsStr);
                bqPojo.setPnames(targetNotice.getPersonNames());
                bqPojo.setPid(MyApp.getInstance().getAccount().getUserid());
                bqPojo.setCid("" + System.currentTimeMillis());
                bqPojo.setName(bqName);
                bqPojo.setIsSelected(true);
                bqPojo.save();
                skykIdsStr = "";
                skykNamesStr = "";
            }
            else
            {
                skykIdsStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
                skykNamesStr = targetNotice.getPersonNames();
                if (skykIdsStr.length() > 0 && skykNamesStr.length() > 0)
                {

                }
            }
            // Tags are forced to "close" so that the posted call rebuilds its list instead of
            // toggling it shut.
            bfkjLinearContent.setTag("close");
            bgskLinearContent.setTag("close");
            // Type "990" rebuilds the bfkj list; any other type rebuilds the bgsk list.
            if (event.type.equals("990"))
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealBfkjBq();
                    }
                });

            }
            else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealBgskBq();
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus holds no reference to the activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same handling as the ChooseBiaoQEvent handler, but it is delivered on the main thread and
     * routed by look instead of a type: 1 rebuilds the bfkj list and any other value the bgsk
     * list. Since it already runs on the main thread, runOnUiThread runs the rebuild at once.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(WorkGroupEvent event)
    {
        // hasBq: 是否需要保存为标签,false为不保存,true为保存
        boolean hasBq = event.isHasBq();
        String bqName = event.getBiaoqian();
        targetNotice = event.getNoticeList();
        if (targetNotice != null)
        {
            // targetNotice.getTids()得到的是一个字符串jsonarray数组
            String tmpSkykIdsStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
            // A new label is saved as selected with a time-based cid, and the direct pick is
            // emptied because the label now holds those people.
            if (hasBq)
            {
                WorkGroupBiaoQianPojo bqPojo = new WorkGroupBiaoQianPojo();
                bqPojo.setPids(tmpSkykIdsStr);
                bqPojo.setPnames(targetNotice.getPersonNames());
                bqPojo.setPid(MyApp.getInstance().getAccount().getUserid());
                bqPojo.setCid("" + System.currentTimeMillis());
                bqPojo.setName(bqName);
                bqPojo.setIsSelected(true);
                bqPojo.save();
                skykIdsStr = "";
                skykNamesStr = "";
            }
            else
            {
                // Without hasBq the picked people become the direct pick shown in the picker row's
                // subtitle.
                skykIdsStr = targetNotice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
                skykNamesStr = targetNotice.getPersonNames();
                if (skykIdsStr.length() > 0 && skykNamesStr.length() > 0)
                {

                }
            }
            // Both tags are forced to "close" before the rebuild, as in the other two result
            // paths.
            bfkjLinearContent.setTag("close");
            bgskLinearContent.setTag("close");
            if (look == 1)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealBfkjBq();
                    }
                });

            }
            else
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealBgskBq();
                    }
                });

            }
        }
    }
}
