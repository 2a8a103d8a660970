package brileno.forzadata.com.brileno_patient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.session.SessionHelper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.event.MessageListRefreshEvent;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.view.BaseFragment;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;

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
    private List<RecentContact> contacts = new ArrayList<RecentContact>();
    private ContactAdapter adapter = new ContactAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brileno_fragment_message, container, false);
        AnnotateUtil.initBindView(this, view);
        titleBar.setMode(TitleBar.TitleBarMode.ONLY_TITLE);
        titleBar.setTitle("消息");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SessionHelper.startP2PSession(getActivity(), contacts.get(position).getContactId());
            }
        });
        refresh();
        return view;
    }

    public void onEvent(MessageListRefreshEvent event) {
        refresh();
    }

    @Override
    public void refresh() {
        contacts = MsgService.queryRecentContacts();
        adapter.notifyDataSetChanged();
        if (empty != null) {
            empty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Context getCtx() {
        return ctx;
    }

    @Override
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void lazyLoad() {
    }

    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public RecentContact getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            }
            RecentContact contact = contacts.get(position);
            ((TextView) convertView.findViewById(R.id.message_item_name))
                    .setText(contact.getName() != null ? contact.getName() : contact.getContactId());
            ((TextView) convertView.findViewById(R.id.message_item_time))
                    .setText(DateUtil.getConverstionTimeStr(contact.getTime()));
            return convertView;
        }
    }
}
