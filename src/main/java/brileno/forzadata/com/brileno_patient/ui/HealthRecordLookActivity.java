/*
 * Loads the health profile from the server and shows it in a list, where tapping any row but the
 * first opens an edit screen for that row. The request runs in initData, and its success callback
 * builds the adapter and attaches the click handler, so rows stay unclickable until data arrives.
 * The shared flag Constant.REFRESH links this screen to others: onResume reloads the profile only
 * while that flag is true, and a successful load clears it.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.HealthProfileAdapter;
import brileno.forzadata.com.brileno_patient.domain.HealthProfile;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.HealthProfileCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 健康档案 查看/修改
 */
public class HealthRecordLookActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.list_view)
    private ListView listView;
    private HealthProfileAdapter adapter;
    /**
     * Holds the most recent profile from the server; each row click passes it to the edit screen,
     * so it must be set before the listener is attached.
     */
    private HealthProfile data;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_health_record_look);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
    }

    @Override
    public void initData() {
        super.initData();
        VolleyHttp.getInstance().get(Constant.HEALTH_PROFILE, new HealthProfileCallBack() {
            @Override
            public void onSuccess(HealthProfile entity) {
                data = entity;
                adapter = new HealthProfileAdapter(aty, data);
                listView.setAdapter(adapter);
                // Clearing the flag here, after a successful load, stops onResume from fetching
                // again until some other code sets it back to true.
                Constant.REFRESH = false;
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 is excluded from editing; any other tap sends the whole profile
                        // plus the row index as "num", so the edit screen can tell which field to
                        // change.
                        if (position != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", data);
                            bundle.putInt("num", position);
                            showActivity(aty, HealthRecordChangeActivity.class, bundle);
                        }
                    }
                });
            }

            // A failed request is ignored: no adapter is set and the list stays empty.
            @Override
            public void onFailed(String message) {

            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.health_records));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the shared flag was raised, so returning from a screen that changed
        // nothing does not trigger another request.
        if (Constant.REFRESH) {
            initData();
        }
    }
}
