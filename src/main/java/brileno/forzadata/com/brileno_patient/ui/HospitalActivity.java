/*
 * Shows the departments of one hospital and lets the user search that hospital's doctors by
 * keyword, both in the same list view. initData reads the "hospital" extra, fetches the department
 * groups and flattens them into the departments array. It then calls initListView(1) to show them.
 * searchDoctor replaces the list content with doctor results through initListView(2). The mode
 * passed to initListView decides both which adapter is shown and what a row tap opens, so the two
 * views never mix. Touching the layout or starting a search hides the soft keyboard.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.SearchDoctorAdapter;
import brileno.forzadata.com.brileno_patient.adapter.SearchHospitalAdapter;
import brileno.forzadata.com.brileno_patient.domain.SearchDoctor;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.SearchDoctorListCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.StringCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.SearchDoctorResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 医院里的科室列表
 */
public class HospitalActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.layout)
    private LinearLayout layout;
    @BindView(id = R.id.list_view)
    private ListView listView;
    @BindView(id = R.id.search)
    private EditText search;
    @BindView(id = R.id.search_btn)
    private ImageView search_btn;
    @BindView(id = R.id.empty)
    private ImageView empty;

    /**
     * Rebuilt on every department load, unlike the doctor adapter, which is created once and
     * refreshed after that.
     */
    private SearchHospitalAdapter hospitalAdapter;
    private SearchDoctorAdapter doctorAdapter;

    /**
     * Department names from all groups of the response, in one flat array; a row's position
     * indexes straight into it.
     */
    private String[] departments;
    /**
     * Hospital name from the intent; it is used as the title, in the department URL, in the search
     * request and in the extras passed on to DepartmentActivity.
     */
    private String hospital;
    /**
     * Current doctor results; searchDoctor replaces the whole list each time rather than adding to
     * it.
     */
    private List<SearchDoctor> doctors = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_hospital);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // Moves focus from the search field onto the layout and hides the keyboard, so tapping
        // outside the field dismisses typing.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layout.setFocusable(true);
                layout.setFocusableInTouchMode(true);
                layout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the layout's children still get
                // their normal touch handling.
                return false;
            }
        });
        initSearch();
    }

    @Override
    public void initData() {
        super.initData();
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getString(R
                .string.send_request), true);
        // Throws if the activity was started without extras, because getExtras() would return
        // null.
        hospital = getIntent().getExtras().getString("hospital");
        // The name is passed through toUtf8String before being added to the URL, so names with
        // spaces or Chinese characters form a valid request path.
        VolleyHttp.getInstance().get(Constant.HOSPITAL + StringUtils.toUtf8String(hospital), new StringCallBack() {
            @Override
            public void onSuccess(String entity) {
                List<String> strings = new ArrayList<>();
                JSONObject response = null;
                try {
                    response = new JSONObject(entity);
                } catch (JSONException e) {
                    // A reply that is not valid JSON shows a data error and stops, leaving
                    // departments unset and the list unchanged.
                    e.printStackTrace();
                    ViewInject.toast(aty, getString(R.string.data_error));
                    return;
                }
                JSONArray groups = response.optJSONArray("departments");
                // Each group holds a "depart" array, and the names are joined in order; for
                // example, groups [{depart:[A,B]},{depart:[C]}] give the array [A,B,C].
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray departs = groups.optJSONObject(i).optJSONArray("depart");
                    for (int j = 0; j < departs.length(); j++) {
                        strings.add(departs.optString(j));
                    }
                }
                departments = new String[strings.size()];
                for (int i = 0; i < strings.size(); i++) {
                    departments[i] = strings.get(i);
                }
                initListView(1);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }
        });
    }

    /**
     * type 1 shows departments and type 2 shows doctors; the same value is captured by the click
     * listener below, so a tap is read against the data currently shown.
     */
    private void initListView(final int type) {
        // The empty image is hidden first, so a result from an earlier search cannot stay on
        // screen; only mode 2 with no doctors shows it again.
        empty.setVisibility(View.GONE);
        switch (type) {
            case 1:
                hospitalAdapter = new SearchHospitalAdapter(aty, departments);
                empty.setVisibility(View.GONE);
                listView.setAdapter(hospitalAdapter);
                break;
            case 2:
                // The doctor adapter is created on the first search, and later searches refresh it
                // with the new list.
                if (doctorAdapter != null) {
                    doctorAdapter.refresh(doctors);
                } else {
                    doctorAdapter = new SearchDoctorAdapter(listView, doctors);
                }
                if (doctors == null || doctors.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                }
                listView.setAdapter(doctorAdapter);
                break;
        }
        // Runs after the new adapter is set, so it works on the rows now in the list.
        UIHelper.setListViewHeightBasedOnChildren(listView);
        // A new listener is registered each time, replacing the old one, so the mode captured here
        // always matches the adapter just set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (type) {
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putString("hospital", hospital);
                        // The row position maps directly to departments, because
                        // SearchHospitalAdapter is built from that same array.
                        bundle.putString("department", departments[position]);
                        showActivity(aty, DepartmentActivity.class, bundle);
                        break;
                    case 2:
                        // Only doctors marked as advanced open a profile, passing their account
                        // id; taps on other doctors do nothing.
                        if (doctors.get(position).isAdvanced()) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putLong("id", doctors.get(position).getAccountId());
                            showActivity(aty, DoctorInfoActivity.class, bundle2);
                        }
                        break;
                }
            }
        });
    }

    private void initSearch() {
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchDoctor();
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs after the search starts.
                return false;
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDoctor();
            }
        });
    }

    private void searchDoctor() {
        InputMethodManager inputMethodManager = (InputMethodManager) search.getContext
                ().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of whichever view has focus, so this needs
        // a focused view when the search starts.
        inputMethodManager.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        JSONObject value = new JSONObject();
        try {
            // The search is limited to this hospital by sending its name as "value"; the keyword
            // is sent exactly as typed, and an empty keyword is still sent.
            value.put("value", hospital);
            value.put("keyword", search.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyHttp.getInstance().postJson(Constant.SEARCH_IN_CITY, value, new SearchDoctorListCallBack() {
            @Override
            public void onSuccess(List<SearchDoctorResult> entity) {
                // Only the first result group is shown; no group at all shows the empty view.
                doctors = entity.isEmpty() ? new ArrayList<SearchDoctor>() : entity.get(0).getDoctors();
                // Mode 2 swaps the department list for the doctor results and shows the empty
                // image when there are none.
                initListView(2);
            }

            @Override
            public void onFailed(String message) {
                ViewInject.toast(aty, message);
            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        // Uses the current hospital field, so the title is only correct if the field has been set
        // before this runs.
        titleBar.setTitle(hospital);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
