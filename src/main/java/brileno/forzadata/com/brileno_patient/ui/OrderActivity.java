/*
 * Shows the user's orders in a pull-to-refresh list filtered by one of five status tabs. The
 * starting status comes from the launching intent. Tab clicks, pull gestures and a resume after a
 * flagged change all go through onRefresh, which calls initDeals with the current status.
 * initDeals highlights the matching tab underline, builds the request URL and fetches the list.
 * Its callback swaps the new list into mDatas, feeds it to a single reused adapter and toggles the
 * empty-state views, while item clicks read mDatas by position to open OrderInfoActivity for the
 * chosen order.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.OrderAdapter;
import brileno.forzadata.com.brileno_patient.domain.Deal;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.OrderListCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.OrderListResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 我的订单列表页
 *
 */
public class OrderActivity extends KJActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(id = R.id.order_listview)
    private ListView listView;
    @BindView(id = R.id.order_refresh)
    private SwipeRefreshLayout order_refresh;
    /**
     * Empty-state image and text, shown only when the last successful load returned no orders.
     */
    @BindView(id = R.id.empty)
    private ImageView empty;
    @BindView(id = R.id.empty_txt)
    private TextView empty_txt;
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    /**
     * Underline bars under the five tabs; for a known status code initDeals colours exactly one of
     * them with app_color and the rest white.
     */
    @BindView(id = R.id.view_all)
    private View view_all;
    @BindView(id = R.id.view_no_payment)
    private View view_no_payment;
    @BindView(id = R.id.view_pending)
    private View view_pending;
    @BindView(id = R.id.view_completed)
    private View view_completed;
    @BindView(id = R.id.view_accepted)
    private View view_accepted;
    /**
     * Tab buttons; click = true routes their taps to widgetClick.
     */
    @BindView(click = true, id = R.id.no_payment)
    private LinearLayout no_payment;
    @BindView(click = true, id = R.id.pending)
    private LinearLayout pending;
    @BindView(click = true, id = R.id.all)
    private LinearLayout all;
    @BindView(click = true, id = R.id.accepted)
    private LinearLayout accepted;
    @BindView(click = true, id = R.id.completed)
    private LinearLayout completed;

    /**
     * Replaced, not filled, by each successful load; the item click handler reads it by position,
     * so it has to stay the same list the adapter shows.
     */
    private List<Deal> mDatas = new ArrayList<>();// 订单数据源
    /**
     * Created on the first successful load and reused afterwards through upDateList.
     */
    private OrderAdapter adapter; // 订单适配器
    /**
     * Current filter code, kept between refreshes so a pull gesture reloads the tab that is
     * already selected.
     */
    private int status; // 订单状态
    private String url; // 接口

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_order);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();

        // A missing "status" extra gives 0 from Bundle.getInt, which selects the no-payment tab.
        status = getIntent().getExtras().getInt("status");

        order_refresh.setOnRefreshListener(this);
        // The refresh listener is attached before the first load, and the spinner is shown by hand
        // because calling onRefresh directly does not start it.
        listViewPreference();
        ViewInject.showRefreshView(order_refresh);
        onRefresh();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        initTitle();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Each tab maps to its status code: all 10, no payment 0, pending 9, accepted 2, completed
        // 4. An unmatched id keeps the current status and just reloads it.
        switch (v.getId()){
            case R.id.all:
                status = 10;
                break;
            case R.id.no_payment:
                status = 0;
                break;
            case R.id.pending:
                status = 9;
                break;
            case R.id.accepted:
                status = 2;
                break;
            case R.id.completed:
                status = 4;
                break;
        }
        // Same spinner-then-load pair as in initData, so the request callbacks always have a
        // spinner to stop.
        ViewInject.showRefreshView(order_refresh);
        onRefresh();
    }

    /**
     * 初始化订单信息
     *
     * @param state 状态码
     */
    private void initDeals(int state) {
        // By default the code is appended as a path segment, e.g. state 9 gives Constant.DEALS +
        // "/9"; the all tab overrides this below.
        url = Constant.DEALS + "/" + state;
        // 设置显示出下划线
        switch (state) {
            case 10:
                view_all.setBackgroundColor(getResources().getColor(R.color.app_color));
                view_no_payment.setBackgroundColor(getResources().getColor(R.color.white));
                view_completed.setBackgroundColor(getResources().getColor(R.color.white));
                view_pending.setBackgroundColor(getResources().getColor(R.color.white));
                view_accepted.setBackgroundColor(getResources().getColor(R.color.white));
                // Code 10 requests the unfiltered list, so no status segment is appended.
                url = Constant.DEALS;
                break;
            case 0:
                view_all.setBackgroundColor(getResources().getColor(R.color.white));
                view_no_payment.setBackgroundColor(getResources().getColor(R.color.app_color));
                view_completed.setBackgroundColor(getResources().getColor(R.color.white));
                view_pending.setBackgroundColor(getResources().getColor(R.color.white));
                view_accepted.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 2:
                view_all.setBackgroundColor(getResources().getColor(R.color.white));
                view_no_payment.setBackgroundColor(getResources().getColor(R.color.white));
                view_completed.setBackgroundColor(getResources().getColor(R.color.white));
                view_pending.setBackgroundColor(getResources().getColor(R.color.white));
                view_accepted.setBackgroundColor(getResources().getColor(R.color.app_color));
                break;
            case 9:
                view_all.setBackgroundColor(getResources().getColor(R.color.white));
                view_no_payment.setBackgroundColor(getResources().getColor(R.color.white));
                view_completed.setBackgroundColor(getResources().getColor(R.color.white));
                view_pending.setBackgroundColor(getResources().getColor(R.color.app_color));
                view_accepted.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 4:
                view_all.setBackgroundColor(getResources().getColor(R.color.white));
                view_no_payment.setBackgroundColor(getResources().getColor(R.color.white));
                view_completed.setBackgroundColor(getResources().getColor(R.color.app_color));
                view_pending.setBackgroundColor(getResources().getColor(R.color.white));
                view_accepted.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            // An unknown code leaves the underline colours as they were but still requests the URL
            // with the code appended.
            default:
                break;
        }

        // 订单请求
        VolleyHttp.getInstance().get(url, new OrderListCallBack() {
            @Override
            public void onSuccess(OrderListResult entity) {
                // The field now points at the server's list instead of copying into the old one.
                mDatas = entity.getDeals();
                // 当mDatas的长度为0的时候加载空白页
                if (mDatas.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    empty_txt.setVisibility(View.VISIBLE);
                } else {
                    empty.setVisibility(View.GONE);
                    empty_txt.setVisibility(View.GONE);
                }
                // The adapter is built once; later loads hand it the new list so the ListView
                // keeps the same adapter.
                if (adapter == null) {
                    adapter = new OrderAdapter(aty, mDatas);
                    listView.setAdapter(adapter);
                } else {
                    adapter.upDateList(mDatas);
                }
                // Stops the spinner started either by showRefreshView or by the pull gesture.
                order_refresh.setRefreshing(false);
            }

            @Override
            public void onFailed(String message) {
                // On failure the previous list and empty-state views stay as they were; only the
                // message is shown and the spinner stopped.
                ViewInject.toast(message);
                order_refresh.setRefreshing(false);
            }
        });
    }



    /**
     * 给ListView设置的监听器
     */
    private void listViewPreference() {
        // 点击条目事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDatas, which matches what the adapter was given on the last
                // load.
                long dealId = mDatas.get(position).getId();
                Bundle bundle = new Bundle();
                bundle.putLong("id", dealId);
                // OrderInfoActivity receives the order id under the key "id".
                showActivity(aty, OrderInfoActivity.class, bundle);
            }
        });
    }

    /**
     * 装配标题栏
     */
    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.mine_order));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 订单有变化时，刷新一下页面
     */
    @Override
    public void onResume() {
        super.onResume();
        // Constant.CHANGE_ORDER is a shared flag set by other screens, such as RateActivity after
        // a successful rating, to ask for a reload when this list comes back into view.
        if (Constant.CHANGE_ORDER) {
            ViewInject.showRefreshView(order_refresh);
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 重新加载
     */
    public void onRefresh() {
        // Runs both when SwipeRefreshLayout reports a pull gesture and when called directly above;
        // it always reloads the current status.
        initDeals(status);
    }
}
