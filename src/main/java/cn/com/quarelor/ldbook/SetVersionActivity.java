/*
 * Lists the stored contact-directory versions for the current account and lets the user act on
 * one, then reloads the list. onCreate creates the adapter, binds the views and calls
 * getContactVersion. That method queries ContactVersionModel rows matching the account's vid and
 * cid, and shows either the list or a no-version text with an update button. Tapping a row opens a
 * DialogCollect; when it is dismissed, the static C.CONTACT_VERSION_OPERATE_TYPE selects what
 * follows. The update button logs in through another dialog and reloads afterwards. Each of these
 * paths sets result code 1 with an "isRed" extra and broadcasts zwtx_action_refersh_department.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.AddressBookVersionAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.widget.DialogCollect;
import cn.com.quarelor.ldbook.widget.DialogUpdate;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;

import java.util.List;

/**
 *
 * 通讯录版本设置
 */
public class SetVersionActivity extends BaseActivity implements
        ConfigureTitleBar {

    /**
     * The activity itself, kept so the anonymous listeners and dialogs can use it as their
     * Context.
     */
    private Context context;
    private AddressBookVersionAdapter versionAdapter;
    private ListView versionListView;
    private TextView noVersionTextView;

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.update_txl);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_version);
        context = this;

        // The adapter must exist before getAllView attaches it to the list, and getContactVersion
        // needs the views that getAllView looks up.
        versionAdapter = new AddressBookVersionAdapter(context);
        getAllView();
        getContactVersion();
    }

    // =================================
    // 获取控件
    private void getAllView() {

        versionListView = (ListView) findViewById(R.id.set_version_activity_listview);
        noVersionTextView = (TextView) findViewById(R.id.set_version_activity_noversion);

        versionListView.setAdapter(versionAdapter);
        versionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Reset to 0 before the dialog opens. If nothing changes the value while the
                // dialog is open, the dismiss handler falls through to the default case and does
                // nothing.
                C.CONTACT_VERSION_OPERATE_TYPE = 0;

                final ContactVersionModel contactVersion = versionAdapter
                        .getItem(position);

                DialogCollect dialogCollect = new DialogCollect(context,
                        R.style.newdialog, 10, contactVersion);
                dialogCollect.show();

                dialogCollect
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Log.i("test", "ContactVersion.buttontype "
                                        + C.CONTACT_VERSION_OPERATE_TYPE);

                                // The value is read only when the dialog is dismissed, so the
                                // action follows whatever was stored while it was open.
                                switch (C.CONTACT_VERSION_OPERATE_TYPE) {
                                    // Case 1 clears the contacts cache, reloads the list, scrolls
                                    // back to the tapped row, broadcasts the refresh and returns
                                    // isRed true.
                                    case 1:
                                        // 清空通讯录缓存
                                        IMCache.getInstance()
                                                .clearContactsCache();

                                        // 重新初始化列表
                                        getContactVersion();

                                        // 选中默认版本
                                        versionListView.setSelection(position);

                                        // 发送广播让显示信息
                                        sendBroadcast(new Intent(
                                                "zwtx_action_refersh_department"));

                                        Intent intent = new Intent();
                                        intent.putExtra("isRed", true);
                                        setResult(1, intent);
                                        break;
                                    // Case 2 first returns the tapped version's vid with isRed
                                    // false and broadcasts the refresh. It then offers an update
                                    // only when the network is available.
                                    case 2:
                                        Intent intent2 = new Intent();
                                        intent2.putExtra("vid",
                                                contactVersion.getVid());
                                        intent2.putExtra("isRed", false);
                                        setResult(1, intent2);

                                        // 发送广播让显示信息
                                        sendBroadcast(new Intent(
                                                "zwtx_action_refersh_department"));

                                        // 显示升级框
                                        if (InternetTool
                                                .haveInternet(context)) {
                                            // The version id is turned into a string with "" +
                                            // before it goes to DialogUpdate. When that dialog
                                            // closes, the list is reloaded and the tapped position
                                            // selected again.
                                            DialogUpdate dialogUpdate = new DialogUpdate(
                                                    context,
                                                    R.style.newdialog,
                                                    contactVersion.getVtype(),
                                                    "" + contactVersion.getVid());
                                            dialogUpdate.show();
                                            dialogUpdate
                                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(
                                                                DialogInterface dialog) {
                                                            // 重新初始化列表
                                                            getContactVersion();

                                                            // 选中默认版本
                                                            versionListView
                                                                    .setSelection(position);
                                                        }
                                                    });
                                        } else {
                                            // When offline, a DialogCollect shows the
                                            // check_net_state message instead of the update
                                            // dialog.
                                            DialogCollect dialogCollect = new DialogCollect(
                                                    context,
                                                    R.style.newdialog,
                                                    2,
                                                    getString(R.string.check_net_state));
                                            dialogCollect.show();
                                        }

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        });
    }

    // =================================
    // 获取所有通讯录版本
    private void getContactVersion() {
        // ActiveAndroid fills the two ? placeholders in order with the account's vid and cid. The
        // result is the full list of matching rows, which may be empty.
        List<ContactVersionModel> versions = new Select()
                .from(ContactVersionModel.class)
                .where("vid = ? and vcid=?",
                        new Object[]{
                                MyApp.getInstance().getAccount().getVid(),
                                MyApp.getInstance().getAccount().getCid()})
                .execute();
        // With no rows, the list is hidden and the update button shown; with rows, the reverse
        // happens.
        if (versions.isEmpty()) {
            noVersionTextView.setVisibility(View.VISIBLE);
            versionListView.setVisibility(View.GONE);
            findViewById(R.id.set_version_activity_update).setVisibility(
                    View.VISIBLE);
        } else {
            noVersionTextView.setVisibility(View.GONE);
            versionListView.setVisibility(View.VISIBLE);
            // The adapter is cleared before the new rows are added, so repeated reloads do not
            // duplicate entries.
            versionAdapter.clear();
            versionAdapter.addItems(versions);
            findViewById(R.id.set_version_activity_update).setVisibility(
                    View.GONE);
        }
    }

    // 点击事件
    public void onViewClick(View v) {
        // Only the update button's id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.set_version_activity_update:
                login();
                break;
            default:
                break;
        }
    }

    // =================================
    // 登录
    private void login() {
        // When offline, only a toast is shown and no dialog opens.
        if (!InternetTool.haveInternet(context)) {
            Toast.makeText(context, getString(R.string.check_net_state),
                    Toast.LENGTH_SHORT).show();
        } else {
            final DialogCollect dialogCollect = new DialogCollect(context,
                    R.style.newdialog, 11);
            dialogCollect.show();

            // Whatever the dialog's outcome, dismissing it returns isRed false, broadcasts the
            // refresh and reloads the list.
            dialogCollect.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent();
                    intent.putExtra("isRed", false);
                    setResult(1, intent);

                    // 发送广播让显示信息
                    sendBroadcast(new Intent(
                            "zwtx_action_refersh_department"));

                    getContactVersion();

                }
            });
        }
    }

}
