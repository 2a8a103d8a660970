/*
 * Lists hospitals by name and opens HospitalActivity for the tapped one. initData loads the
 * recommended list from Constant.RECOMMEND_HOSPITAL. A search, from either the keyboard's search
 * action or the search button, loads Constant.CITY with the encoded city appended. Both paths go
 * through getHospitals, which rebuilds the hospitals array and a fresh adapter from the reply, so
 * the array and the rows on screen match by position.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.SearchHospitalAdapter;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.HttpCallBack;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 搜索医院：先列出推荐医院，输入城市后列出该城市的医院，点击进入医院的科室列表
 */
public class SearchActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.search)
    private EditText search;
    @BindView(id = R.id.search_btn, click = true)
    private ImageView search_btn;
    @BindView(id = R.id.list_view)
    private ListView listView;
    @BindView(id = R.id.empty)
    private TextView empty;

    /**
     * Holds hospital names in list order. Each successful load replaces the whole array, and item
     * clicks index into it by position.
     */
    private String[] hospitals = new String[0];

    /**
     * 医院（RECOMMEND_HOSPITAL 和 CITY 返回的列表元素）
     */
    public static class Hospital {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_search);
    }

    @Override
    public void initData() {
        super.initData();
        // The recommended list appears before the user types anything.
        getHospitals(Constant.RECOMMEND_HOSPITAL);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("搜索医院");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action returns false, so the editor event is never marked as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCity();
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes hospitals, which was rebuilt together with the adapter, so the
                // "hospital" extra carries the tapped row's name.
                bundle.putString("hospital", hospitals[position]);
                showActivity(aty, HospitalActivity.class, bundle);
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        if (v.getId() == R.id.search_btn) {
            searchCity();
        }
    }

    private void searchCity() {
        // trim() makes input of only spaces count as empty, so it shows the prompt instead of
        // sending a request.
        String city = search.getText().toString().trim();
        if (StringUtils.isEmpty(city)) {
            ViewInject.toast("请输入城市");
        } else {
            // The encoded city is appended directly, so Constant.CITY must end exactly where the
            // city value begins.
            getHospitals(Constant.CITY + StringUtils.toUtf8String(city));
        }
    }

    private void getHospitals(String url) {
        Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getString(R.string.send_request), true);
        // 不需要登录，不带令牌
        VolleyHttp.getInstance().get(url, false, new HttpCallBack<List<Hospital>>() {
            @Override
            public void onSuccess(List<Hospital> entity) {
                // A null reply is handled like an empty list: size 0 gives an empty array and
                // shows the empty label.
                int size = entity == null ? 0 : entity.size();
                hospitals = new String[size];
                for (int i = 0; i < size; i++) {
                    hospitals[i] = entity.get(i).getName();
                }
                // A new adapter on each load keeps the rows in step with the freshly built array.
                listView.setAdapter(new SearchHospitalAdapter(aty, hospitals));
                empty.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(String message) {
                // On failure the previous array and rows stay as they were.
                ViewInject.toast(aty, message);
            }
        }, null);
    }
}
