/*
 * Settings screen with rows for changing the password, picking the font size, switching message
 * sound and switching push. The password row opens only when the "isonline" flag in the
 * LOGIN_PREFERENCE preferences is true. The sound switch is stored there under "audio", defaulting
 * to on, and is also passed to MediaPlayService. The push switch only flips its selected state and
 * stores nothing. The screen closes itself on a FinishMainTabEvent and reapplies the app font
 * scale on every resume.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.util.ActivityCollector;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MineSettingActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackClick();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return "我的设置";
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * 返回！
     */
    private void onBackClick() {
        finish();
    }

    /*布局控件*/
    private RelativeLayout btn_change_pwd ;
    private RelativeLayout btn_text_size ;
    private ImageView btn_msg_sound;
    private ImageView btn_push_set ;
    /**
     * The LOGIN_PREFERENCE preferences, read for the sound switch and written when it is toggled.
     */
    private SharedPreferences loginshare;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        EventBus.getDefault().register(this);
        loginshare = getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // Registers this screen with ActivityCollector in addition to subscribing to the event
        // bus.
        ActivityCollector.addActivity(this);
        initView();
    }

    private void initView() {
        btn_change_pwd = (RelativeLayout) findViewById(R.id.btn_change_pwd);
        btn_text_size = (RelativeLayout) findViewById(R.id.btn_text_size);
        btn_msg_sound = (ImageView) findViewById(R.id.btn_msg_sound);
        btn_push_set = (ImageView) findViewById(R.id.btn_push_set);
        
        btn_change_pwd.setOnClickListener(this);
        btn_text_size.setOnClickListener(this);
        btn_msg_sound.setOnClickListener(this);
        btn_push_set.setOnClickListener(this);
        
        // A missing "audio" key counts as on, so sound starts selected on a fresh install.
        boolean state = loginshare.getBoolean("audio", true);
        if (state) {
            btn_msg_sound.setSelected(true);
        } else {
            btn_msg_sound.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_change_pwd:  //修改密码
                boolean isOnLine = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("isonline", false);
                if (isOnLine) {// 判断当前用户是否在线，只有在线才能修改密码
                    startActivity( new Intent(MineSettingActivity.this, SetPasswordActivity.class));
                    overridePendingTransition(cn.com.quarelor.ntrsj.R.anim.push_left_in, cn.com.quarelor.ntrsj.R.anim.push_left_out);
                } else {
                    ToastUtil.showMessage(this, cn.com.quarelor.ntrsj.R.string.need_login_tip);
                }
                break;
            case R.id.btn_text_size:
            	Intent intent = new Intent(this,FontSizeActivity.class);
                startActivity(intent);
                overridePendingTransition(cn.com.quarelor.ntrsj.R.anim.push_left_in, cn.com.quarelor.ntrsj.R.anim.push_left_out);
                break;
            case R.id.btn_msg_sound:
                // Flips the icon first, then writes that new state to preferences with a
                // synchronous commit and to MediaPlayService, so all three agree.
                btn_msg_sound.setSelected(!btn_msg_sound.isSelected());
                SharedPreferences.Editor editor = loginshare.edit();
                editor.putBoolean("audio", btn_msg_sound.isSelected());
                editor.commit();
                MediaPlayService.getInstance().setAudioCheckedFlag(btn_msg_sound.isSelected());
                break;
            case R.id.btn_push_set:
                // Only the selected state changes here. Nothing is saved, so the switch resets
                // when the screen is recreated.
                btn_push_set.setSelected(!btn_push_set.isSelected());
                break;
            default:
                break;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FinishMainTabEvent event) {
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        // Runs on every resume, including the return from FontSizeActivity, so the current font
        // scale is applied again.
        MyApp.getInstance().initFontScale(this);
    }
    
}
