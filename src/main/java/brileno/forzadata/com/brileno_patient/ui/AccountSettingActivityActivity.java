/*
 * Shows the account settings screen from the session's PatientInfo. It has a real-name status row
 * whose tap opens either the authenticated view or the certification flow. It also has a password
 * row whose content depends on whether the user signed in through a third party. initWidget reads
 * the session once and drives both initStatus and the third-party branch from it.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.domain.PatientInfo;
import brileno.forzadata.com.brileno_patient.domain.RealName;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class AccountSettingActivityActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.rl_status)
    private RelativeLayout rl_status;
    @BindView(id = R.id.change_pwd)
    private RelativeLayout change_pwd;
    @BindView(id = R.id.status)
    private TextView status;
    @BindView(id = R.id.img_pwd)
    private ImageView img_pwd;
    @BindView(id = R.id.txt_pwd)
    private TextView txt_pwd;
    @BindView(id = R.id.phone)
    private TextView phone;
    private PatientInfo patientInfo;
    private RealName realName;
    private boolean isThirdLogin;
    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_account_setting);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // Assumes the session already holds a PatientInfo; it is dereferenced without a null
        // check, and so is getPatient() for users who did not sign in through a third party.
        patientInfo = SessionManager.getInstance().getPatientInfo();
        isThirdLogin = patientInfo.getIsThirdParty();
        realName = patientInfo.getRealName();
        // Status 1 is set only when a RealName exists and its getIdentiti() is non-empty; a null
        // RealName and an empty value both give 2, so a RealName with an empty string still shows
        // the unverified label.
        if (realName != null) {
            if (!StringUtils.isEmpty(realName.getIdentiti()))
                initStatus(1);
            else
                initStatus(2);
        } else
            initStatus(2);
        // For third-party logins no click listener is set on change_pwd, so the row does nothing
        // on tap, and the phone text is replaced by a fixed label.
        if (isThirdLogin) {
            txt_pwd.setVisibility(View.GONE);
            img_pwd.setVisibility(View.GONE);
            phone.setText("第三方登录");
        } else {
            txt_pwd.setVisibility(View.VISIBLE);
            img_pwd.setVisibility(View.VISIBLE);
            phone.setText(patientInfo.getPatient().getPhone());
            change_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity(aty, ChangePasswordActivity.class);
                }
            });
        }
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.account_setting));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 1：已认证，其他：未认证
     */
    private void initStatus(int type) {
        String str;
        // Declared final so the anonymous listener below can capture it; the chosen class decides
        // which screen the status row opens.
        final Class mClass;
        switch (type) {
            case 1:
                str = "已认证";
                mClass = AuthenticatedActivity.class;
                break;
            default:
                str = "未认证";
                // Cleared only on the unverified path, so it is already false before the
                // certification screen can be opened from this row.
                Constant.BEFORE_CERTI = false;
                mClass = CertificationActivity.class;
                break;
        }
        status.setText(str);
        rl_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(aty, mClass);
            }
        });
    }
}
