/*
 * Gate for an authorization deep link. The intent's data URL is forwarded to LoginActivity when
 * the app is logged out or the "isKick" preference is set. Otherwise an approval page names the
 * requesting appname taken from the URL. Confirming opens callBackScheme with the account's name
 * and username as JSON, then finishes.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebLauncher extends cn.com.quarelor.oa.activity.BaseActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_auth);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences loginshare = this.getSharedPreferences(
                "LOGIN_PREFERENCE", MODE_PRIVATE);    //判断登录状态
        String url = getIntent().getDataString();
        // Either condition alone sends the user to login, and the original URL travels along as
        // the new intent's data.
        final boolean kick = loginshare.getBoolean("isKick", false);
        if (MyApp.getInstance().isLoginOut() || kick) {
            //登录
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            finish();
        } else {

            setHomeAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                }

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.icon_back;
                }

                @Override
                public String getTitleMsg() {
                    return getResources().getString(cn.com.quarelor.oa.R.string.app_name);
                }
            });

            // Utils.URLRequest turns the URL into a map; only "appname" and "callBackScheme" are
            // read, and a missing appname appears as the text null in the title.
            Map<String, String> param = Utils.URLRequest(url);
            TextView titleView = (TextView) findViewById(com.facebook.stetho.R.id.title);
            titleView.setText(String.format("向【%s】提供以下权限即可继续操作", param.get("appname")));

            TextView checkView = (TextView) findViewById(R.id.button1);
            checkView.setText("获取您的公开信息（姓名，电话，头像等）");
            checkView.setSelected(true);
            // The single permission line is shown selected and disabled, so it cannot be unticked.
            checkView.setEnabled(false);

            final String callBackScheme = param.get("callBackScheme");
            findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a callBackScheme the confirm button just closes the page.
                    if (callBackScheme == null) {
                        finish();
                        return;
                    }
                    Map<String, String> param = new HashMap<>();
                    param.put("name", MyApp.getInstance().getAccount().getName());
                    param.put("depart", MyApp.getInstance().getAccount().getUsername());
                    String uri = String.format("%s?data=%s", callBackScheme, new JSONObject(param).toString());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    finish();
                }
            });
        }


    }

}
