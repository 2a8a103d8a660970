/*
 * Settings screen with three actions: open account settings, open the health record, and log out.
 * Opening the health record checks the session's real-name info first. Without it, the user goes
 * to CertificationActivity with Constant.BEFORE_CERTI set to false. Logging out clears the token
 * both in memory and through PreferenceUtils, records the logout status, sets Constant.SHOWHOME
 * and closes this screen.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 设置：账号设置、健康档案、退出登录
 */
public class SettingActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.rl_account_setting, click = true)
    private RelativeLayout rl_account_setting;
    @BindView(id = R.id.rl_health_record, click = true)
    private RelativeLayout rl_health_record;
    @BindView(id = R.id.logout, click = true)
    private Button logout;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_setting);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("设置");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.rl_account_setting:
                showActivity(aty, AccountSettingActivityActivity.class);
                break;
            case R.id.rl_health_record:
                // 健康档案按实名信息显示，未认证先去认证
                if (SessionManager.getInstance().getPatientInfo().getRealName() == null) {
                    Constant.BEFORE_CERTI = false;
                    showActivity(aty, CertificationActivity.class);
                } else {
                    showActivity(aty, HealthRecordLookActivity.class);
                }
                break;
            case R.id.logout:
                // 清除令牌，回到首页
                Constant.TOKEN = "";
                PreferenceUtils.setToken(aty, "");
                PreferenceUtils.setLogoutStatus(aty, true);
                Constant.SHOWHOME = true;
                // This screen only finishes; the return to home is left to whatever reads
                // Constant.SHOWHOME.
                finish();
                break;
        }
    }
}
