/*
 * Fetches the patient's doctors with a VolleyHttp GET and shows them in a swipe-to-refresh list.
 * Tapping a row, or the separate brileno row, opens DoctorInfoActivity with the chosen id in a
 * Bundle under "id". Both the first load in initData and each pull gesture go through onRefresh to
 * refresh. Each successful response replaces mdatas, which the row click handler later reads by
 * position. The adapter is created once and then reused for later responses.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.PersonDoctorAdapter;
import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.DoctorResultCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.DoctorResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * Lists the patient's doctors from Constant.PERSON_DOCTOR, and pull to refresh reloads them. The
 * entry with id 204 never appears in the list. It is reached only through the separate brileno row.
 */
public class DoctorActivity extends KJActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Replaced, not mutated in place, on each successful response. The row click handler indexes
     * it by position, so it must hold the same list and order the adapter was last given.
     */
    private List<Doctor> mdatas = new ArrayList<Doctor>();
    /**
     * Stays null until the first response that has at least one doctor.
     */
    private PersonDoctorAdapter adapter;

    @BindView(id = R.id.brileno, click = true)
    private RelativeLayout brileno_2;

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;


    @BindView(id = R.id.pulltorefresh_list)
    private ListView listView;

    @BindView(id = R.id.doctor_refreshLayout)
    private SwipeRefreshLayout doctor_refreshLayout;



    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_doctor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
            // Shows the spinner by hand so the first load looks like a pull. Both refresh
            // callbacks turn it off again.
            ViewInject.showRefreshView(doctor_refreshLayout);
            onRefresh();
        // The request is asynchronous, so the click listener is in place before any rows can
        // appear.
        listViewPreference();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        brileno_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed id that refresh removes from the list and that DoctorInfoActivity checks
                // to choose its reduced layout.
                long id = 204;
                Bundle bundle = new Bundle();
                bundle.putLong("id", id);
                showActivity(aty, DoctorInfoActivity.class, bundle);
            }
        });
        // Registers this activity so the pull gesture calls onRefresh.
        doctor_refreshLayout.setOnRefreshListener(this);

    }



    private void listViewPreference() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Relies on position matching mdatas, which holds because the adapter is given
                // this same list.
                long id_doctor = mdatas.get(position).getId();
                Bundle bundle = new Bundle();
                bundle.putLong("id", id_doctor);
                showActivity(aty, DoctorInfoActivity.class, bundle);
            }
        });
    }


    private void refresh() {
        VolleyHttp.getInstance().get(Constant.PERSON_DOCTOR , new DoctorResultCallBack() {
            @Override
            public void onSuccess(DoctorResult entity) {
                // The list is replaced rather than merged, so each refresh shows only the latest
                // response.
                // A null list shows as an empty one, so the adapter drops the old rows.
                mdatas = entity.getDoctors() != null ? entity.getDoctors() : new ArrayList<Doctor>();
                // Removes entries whose id is 204, and later entries shift down by one; for
                // example, ids [5, 204, 9] become [5, 9].
                for (int i=0; i<mdatas.size(); i++){
                    if (mdatas.get(i).getId() == 204){
                        mdatas.remove(i);
                    }
                }
                // An empty first response creates no adapter, so the list stays blank. Once an
                // adapter exists, every later response goes through upDateList, even an empty one.
                // For example, responses [], then [5], then [] give no adapter, then a new adapter
                // with one row, then an update to zero rows.
                if(adapter != null || mdatas.size()!=0){
                    if (adapter == null) {
                        adapter = new PersonDoctorAdapter(aty, mdatas);
                        listView.setAdapter(adapter);
                    }
                    else{
                        adapter.upDateList(mdatas);
                    }
                }
                doctor_refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(message);
                // The spinner is stopped on failure too, or it would keep spinning after the
                // toast.
                doctor_refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The title text comes from the activity's own title, and the left button closes the screen.
     */
    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getTitle().toString());
        titleBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Called both by the pull gesture and directly from initData.
     */
    @Override
    public void onRefresh() {
        refresh();
    }
}
