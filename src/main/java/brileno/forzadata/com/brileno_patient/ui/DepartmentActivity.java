/*
 * Lists the doctors of one department in one hospital. initData reads both names from the Intent
 * extras and requests the doctor list from a URL built from them. The response callback replaces
 * doctors and only then attaches the adapter and click handler. initWidget shows both names, so
 * initData must already have set them.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.SearchDoctorAdapter;
import brileno.forzadata.com.brileno_patient.domain.SearchDoctor;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.SearchDoctorCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.SearchDoctorResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/***
 * 查看科室
 *
 */
public class DepartmentActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.department)
    private TextView department_txt;
    @BindView(id = R.id.list_view)
    private ListView listView;
    private SearchDoctorAdapter adapter;
    /**
     * Starts empty and is replaced by the list from the response. The click handler indexes into
     * whichever list is current at the time of the tap.
     */
    private List<SearchDoctor> doctors = new ArrayList<>();

    private String hospital;
    private String department;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_department);
    }

    @Override
    public void initData() {
        super.initData();
        // Requires extras on the Intent; a missing key leaves the name null.
        hospital = getIntent().getExtras().getString("hospital");
        department = getIntent().getExtras().getString("department");

        // Hospital and department are each converted with toUtf8String, then joined with a slash
        // after Constant.HOSPITAL.
        VolleyHttp.getInstance().get(Constant.HOSPITAL + StringUtils.toUtf8String(hospital) + "/" + StringUtils.toUtf8String(department), new SearchDoctorCallBack() {
            @Override
            public void onSuccess(SearchDoctorResult entity) {
                doctors = entity.getDoctors();
                // The list gets its adapter only here, so it stays empty until a response arrives,
                // and stays empty if the request fails.
                initListView();
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }
        });
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        department_txt.setText(department);
    }

    private void initListView() {
        adapter = new SearchDoctorAdapter(listView, doctors);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only doctors marked advanced open a detail page, which receives their account id
                // under "id". Taps on other doctors do nothing.
                if (doctors.get(i).isAdvanced()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id",doctors.get(i).getAccountId());
                    showActivity(aty,DoctorInfoActivity.class,bundle);
                }
            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        // The title bar shows the hospital, while the department goes in its own text view.
        titleBar.setTitle(hospital);

        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
