/*
 * Shows recent contacts from MsgService in a list and opens a one-to-one session with the tapped
 * contact. The fragment registers on the default EventBus in onCreate and unregisters in
 * onDestroy, so a MessageListRefreshEvent posted while it lives reloads the list through
 * refresh(). onCreateView binds the views, builds the adapter and does the first refresh. refresh
 * queries the recent contacts, hands them to the adapter and shows the empty label when there are
 * none.
 */
package brileno.forzadata.com.brileno_patient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.session.SessionHelper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import de.greenrobot.event.EventBus;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.event.MessageListRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.view.BaseFragment;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 消息：云信最近联系人列表，点击重新打开会话
 */
public class MessageFragment extends BaseFragment {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.list_view)
    private ListView listView;
    @BindView(id = R.id.empty)
    private TextView empty;

    private Context ctx;
    private ContactAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here means events can arrive before the first view exists; refresh drops
        // those through its null-adapter check.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from calling onEvent on a destroyed
        // fragment and from keeping a reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brileno_fragment_message, container, false);
        // Fills the @BindView fields from the inflated view; titleBar, listView and empty stay
        // null until this runs.
        AnnotateUtil.initBindView(this, view);
        titleBar.setMode(TitleBar.TitleBarMode.ONLY_TITLE);
        titleBar.setTitle("消息");
        adapter = new ContactAdapter(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem(position) maps the tapped row back to its RecentContact in the list last
                // given to adapter.refresh.
                SessionHelper.startP2PSession(getActivity(), adapter.getItem(position).getContactId());
            }
        });
        refresh();
        return view;
    }

    /**
     * EventBus matches this handler by the name onEvent and its MessageListRefreshEvent parameter
     * type.
     */
    public void onEvent(MessageListRefreshEvent event) {
        refresh();
    }

    @Override
    public void refresh() {
        // Before onCreateView there is no list yet; onCreateView refreshes it.
        if (adapter == null) return;
        List<RecentContact> contacts = MsgService.queryRecentContacts();
        adapter.refresh(contacts);
        // Zero contacts shows the empty label, and any contact hides it.
        empty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getCtx() {
        // The fragment never sets ctx itself; this returns whatever setCtx last stored, or null
        // before that.
        return ctx;
    }

    @Override
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Nothing loads lazily; the list loads in onCreateView and on refresh events.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Binds each RecentContact to an item_message row and starts with null data, so rows appear
     * only once refresh supplies a list.
     */
    static class ContactAdapter extends KJAdapter<RecentContact> {

        ContactAdapter(AbsListView view) {
            super(view, null, R.layout.item_message);
        }

        @Override
        public void convert(AdapterHolder helper, RecentContact contact, boolean isScrolling) {
            // Falls back to the contact id when the name is null, so the row still identifies the
            // contact.
            helper.setText(R.id.message_item_name, contact.getName() != null ? contact.getName() : contact.getContactId());
            helper.setText(R.id.message_item_time, DateUtil.getConverstionTimeStr(contact.getTime()));
        }
    }
}
