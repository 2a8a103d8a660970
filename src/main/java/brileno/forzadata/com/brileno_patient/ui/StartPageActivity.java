/*
 * Splash screen: it shows the start layout, initialises VolleyHttp, and posts one task that runs a
 * second later. That task reads the saved first-in flag into Constant.IS_FIRST_IN. When the flag
 * is false it opens GuideActivity. Otherwise it loads the stored token and account id into
 * Constant, calls YunXinUtil.login and opens MainActivity. It finishes the splash in both cases.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Intent;
import android.os.Handler;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.AppContext;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.YunXinUtil;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.utils.KJLoger;

public class StartPageActivity extends KJActivity{
    /**
     * One reused Intent whose target class is set inside the delayed task, just before
     * startActivity.
     */
    Intent intent=new Intent();
    /** Holds the delayed start, dropped when the splash is destroyed before it runs. */
    private final Handler handler = new Handler();
    @Override
    public void setRootView() {

        setContentView(R.layout.brileno_start_page);
           VolleyHttp.init(this);  //注意：全局初始化

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KJLoger.debug("start");
                Constant.IS_FIRST_IN = PreferenceUtils
                        .getIsFirstIn(aty);
                if(!Constant.IS_FIRST_IN){
                    intent.setClass(aty,GuideActivity.class);
                }else {
                    // TOKEN and AccountId are filled before YunXinUtil.login, which takes no
                    // arguments, and before MainActivity is started.
                    Constant.TOKEN = PreferenceUtils.getToken(AppContext.ctx);
                    Constant.AccountId = PreferenceUtils.getAccid(AppContext.ctx);
                    YunXinUtil.login();
                    intent.setClass(aty,MainActivity.class);
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
