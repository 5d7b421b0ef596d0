/*
 * Lets a user reset a password, or set one on first use when the intent carries a "title" extra,
 * by phone number and a verification code. Tapping the countdown view runs IfFirst, which asks the
 * server whether the login name exists and needs a reset, and then getCode fetches a code whose
 * encoded form is kept in code_s. Pressing submit runs input, which checks the typed code against
 * code_s and validates both password fields before forgetPass sends the new password. On success a
 * LoginFirstEvent is posted on the EventBus and the activity closes.
 */
package cn.com.quarelor.ldbook;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.event.LoginFirstEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.CountDownTextView;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends BaseActivity implements
        ConfigureTitleBar, View.OnClickListener {

    EditText userphone, password, password2, code;
    CountDownTextView code_time;
    Button submit;
    /**
     * Editor for the FIRST_LOGIN preferences; forgetPass writes first=1 through it only in
     * first-use mode.
     */
    SharedPreferences.Editor first_login;
    RelativeLayout rela_code;
    /**
     * Set true when the typed code matches code_s; input refuses to submit while it is false.
     */
    private boolean if_code = false;
    /**
     * Holds the result field returned by getCode. It starts as "-1", which contains '-' and so can
     * never equal a standard Base64 string, so no typed code matches before a code has been
     * fetched.
     */
    String code_s = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_forget_activity);
        // The editor is taken once here and reused later by the forgetPass success callback.
        first_login = this.getSharedPreferences("FIRST_LOGIN", MODE_PRIVATE)
                .edit();
        initView();
    }

    public void initView() {
        rela_code = (RelativeLayout) findViewById(R.id.rela_code);
        userphone = (EditText) findViewById(R.id.userphone);
        code = (EditText) findViewById(R.id.code);
        password = (EditText) findViewById(R.id.password);
        password2 = (EditText) findViewById(R.id.password2);
        code_time = (CountDownTextView) findViewById(R.id.code_time);
        // The countdown lasts 60000 ms, that is 60 seconds, once started by IfFirst or getCode.
        code_time.setCountDownMillis(60000);
        code_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness of the raw text is checked here; IfFirst reads the trimmed value
                // again, so input of only spaces passes this check and reaches the server as an
                // empty name.
                String loginName = userphone.getText().toString();
                if (TextUtils.isEmpty(loginName)) {
                    ToastUtil.showMessage(ForgetPassActivity.this,
                            "请先输入手机号");
                } else {
                    IfFirst();
                }
            }
        });
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // In first-use mode the password fields start disabled with no input type; IfFirst enables
        // them only when the server reports needReset as true.
        if (getIntent().getStringExtra("title") != null) {
            password.setInputType(InputType.TYPE_NULL);
            password.setEnabled(false);
            password2.setInputType(InputType.TYPE_NULL);
            password2.setEnabled(false);
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        if (getIntent().getStringExtra("title") != null) {
            return "首次使用";
        } else {
            return "忘记密码";
        }
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    // 获取验证码
    public void getCode() {
        String username = userphone.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showMessage(this, "请先填写正确的手机账号");
        } else {
            Md5.encode(this.getNowDateStr() + "zhengxietong");
            // CODE_ADDRESS is a format string from Constant; its placeholder is filled with the
            // trimmed phone number.
            String url = Constant.getValue("CODE_ADDRESS");
            url = String.format(url, username);
            OkHttpUtils.getInstance()
                    .get()
                    .url(url)
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            try {
                                // Newlines are stripped before parsing; if parsing fails, code_s
                                // keeps its earlier value and the countdown still starts.
                                String rr = response.replaceAll("\\n", "");
                                JSONObject jsonObject = new JSONObject(rr);
                                code_s = jsonObject.getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            code_time.start();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                        }
                    });
        }
    }

    /**
     * Formats the current date in the device's default time zone as an eight-digit yyyyMMdd
     * string.
     */
    public String getNowDateStr() {

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(d);

    }

    // 提交填写信息
    public void forgetPass() {
        String phone = userphone.getText().toString().trim();
        String pass = password.getText().toString().trim();
        String pass2 = password2.getText().toString().trim();
        // Both values are passed through Uri.encode, so characters such as '&' or '+' in a
        // password cannot split or alter the query string.
        final String url = Constant.getValue("TrueIDS")
                + "user/forgetPwd?loginName=%s&pwd=%s";
        OkHttpUtils.getInstance()
                .get()
                .url(String.format(url, Uri.encode(phone), Uri.encode(pass2)))
                .build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Logger.w("=====" + response);
                        // In first-use mode first=1 is committed synchronously before the event is
                        // posted; both branches post the same LoginFirstEvent with the phone and
                        // new password for whichever subscriber handles it.
                        if (getIntent().getStringExtra("title") != null) {
                            first_login.putInt("first", 1).commit();
                            EventBus.getDefault().post(
                                    new LoginFirstEvent(phone, pass2));
                        } else {
                            EventBus.getDefault().post(
                                    new LoginFirstEvent(phone, pass2));
                        }
                        ToastUtil.showMessage(ForgetPassActivity.this, "提交成功！");
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // On failure only a toast is shown and the activity stays open so the user
                        // can submit again.
                        ToastUtil.showMessage(ForgetPassActivity.this, "提交失败！");
                    }
                });
    }

    /**
     * Checks the trimmed login name with the server. If isExist is "false", the user is told the
     * account does not exist. If needReset is "true", the password fields are unlocked and a code
     * is requested. Otherwise a code is requested only in forgot-password mode, while first-use
     * mode tells the user to log in from the home page and closes.
     */
    public void IfFirst() {
        String loginName = userphone.getText().toString().trim();
        final String url = Constant.getValue("TrueIDS")
                + "user/checkLoginName?loginName=%s";
        OkHttpUtils.getInstance()
                .get()
                .url(String.format(url, loginName))
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        super.onSuccess(obj);
                        try {
                            // needReset is read before isExist, so a response lacking needReset
                            // throws JSONException and none of the branches run.
                            String needReset = obj.getString("needReset");
                            if (obj.getString("isExist").equals("false")) {
                                ToastUtil.showMessage(ForgetPassActivity.this,
                                        "用户不存在");
                            } else if (needReset.equals("true")) {
                                password.setInputType(InputType.TYPE_CLASS_TEXT);
                                password.setEnabled(true);
                                password2
                                        .setInputType(InputType.TYPE_CLASS_TEXT);
                                password2.setEnabled(true);
                                // The countdown is started here at once and started again when
                                // getCode succeeds.
                                code_time.start();
                                getCode();
                            } else {
                                if (getIntent().getStringExtra("title") == null) {
                                    code_time.start();
                                    getCode();
                                } else {
                                    ToastUtil.showMessage(
                                            ForgetPassActivity.this,
                                            "您已设置过密码，请于首页直接登录");
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                input();
                break;
        }
    }

    /**
     * Runs checks in a fixed order and shows only the first failing message: code, phone, empty
     * password, spaces, digit, checkPassword, empty confirmation, then equality. forgetPass runs
     * only when every check passes.
     */
    public void input() {
        String phone = userphone.getText().toString().trim();
        String pass = password.getText().toString().trim();
        String pass2 = password2.getText().toString().trim();
        String code_num = code.getText().toString().trim();
        // The typed code is Base64-encoded without line breaks and compared with code_s; for
        // example, typing 1234 matches only if the server returned MTIzNA==.
        if (code_s.equals(Base64.encodeToString((code_num).getBytes(),
                Base64.NO_WRAP))) {
            if_code = true;
        }
        if (!if_code) {
            ToastUtil.showMessage(this, "校验码不正确");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(this, "手机号码不能为空");
        } else if (TextUtils.isEmpty(pass)) {
            ToastUtil.showMessage(this, "密码不能为空");
        } else if (pass.indexOf(" ") != -1) {
            ToastUtil.showMessage(this, "密码不能有空格");
        } else if (!UtilsHelper.isContainNumber(pass)) {
            String msg = getString(R.string.pwd_incorrect);
            ToastUtil.showMessage(this, msg);
        } else if (!UtilsHelper.checkPassword(pass)) {
            String msg = getString(R.string.pwd_incorrect);
            // When checkPassword rejects the password, its length picks the message. Under 8
            // characters (e.g. abc12, length 5) gives pwd_min_six, over 16 gives pwd_max_sixty,
            // and otherwise pwd_incorrect remains.
            if (pass.length() < 8) {
                msg = getString(R.string.pwd_min_six);
            } else if (pass.length() > 16) {
                msg = getString(R.string.pwd_max_sixty);
            } else if (!UtilsHelper.checkPassword(pass)) {
                msg = getString(R.string.pwd_incorrect);
            }
            ToastUtil.showMessage(this, msg);
        } else if (TextUtils.isEmpty(pass2)) {
            ToastUtil.showMessage(this, "再次输入密码不能为空");
        } else if (!pass.equals(pass2)) {
            ToastUtil.showMessage(this, "密码两次输入不一致");
        } else {
            forgetPass();
        }
    }
}
