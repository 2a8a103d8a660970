/*
 * Shows the community tab: a title bar, three consultation entries, a cooperation-apply link and a
 * list of institutions fetched from the server. Views are bound by annotation in onCreateView, and
 * the institution list loads only when refresh() runs. That call issues the request, installs a
 * fresh adapter and wires item taps to the institution detail screen. Taps on the entries go
 * through onClick, which sends logged-out users to login and, for the three consultation entries,
 * also checks the create-order permission before opening the target screen.
 */
package brileno.forzadata.com.brileno_patient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.InstitutionAdapter;
import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.ui.CommunityOutpatientActivity;
import brileno.forzadata.com.brileno_patient.ui.CooperationApplyActivity;
import brileno.forzadata.com.brileno_patient.ui.ImageTextOrVideoActivity;
import brileno.forzadata.com.brileno_patient.ui.InstitutionDetailActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PermissionMamnager;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.InstitutionListCallBack;
import brileno.forzadata.com.brileno_patient.view.BaseFragment;
import brileno.forzadata.com.brileno_patient.view.TitleBar;
import brileno.forzadata.com.brileno_patient.view.window.SingleButtonPopupWindow;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class CommunityFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Root view used as the anchor when the permission popup is shown.
	 */
	@BindView(id = R.id.rootLayout)
	private LinearLayout rootLayout;	 // 根布局
	/**
	 * Fields marked click = true are the views whose ids onClick handles.
	 */
	@BindView(click = true, id = R.id.community_ll_image_text )
	private LinearLayout image_text;
	@BindView(click = true, id = R.id.community_ll_video)
	private LinearLayout video;
	@BindView(click = true, id = R.id.community_ll_outpatient)
	private LinearLayout outpatient;
	@BindView(click = true, id = R.id.community_tv_apply)
	private TextView apply;
	@BindView(id = R.id.community_lv_institution)
	private ListView institution;		    // 机构列表
	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
    /**
     * Sent as the "status" extra so ImageTextOrVideoActivity can tell image-text (1) from video
     * (2) consultation.
     */
    private int TO_IMAGE_TEXT = 1;  // 转向图文问医生的标识
    private int TO_VIDEO = 2;       // 转向视频问医生的标识
	/**
	 * Set only through setCtx and returned by getCtx; null until setCtx runs.
	 */
	Context ctx;

	/**
	 * Assigned only when the list request succeeds; item taps read from it, which can happen only
	 * once it is attached to the ListView.
	 */
	private InstitutionAdapter adapter;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brileno_fragment_community, container, false);
        // Must run before initTitle, because titleBar and the other annotated fields stay null
        // until the layout is bound.
        AnnotateUtil.initBindView(this, view);
        initTitle();
		return view;
	}
	/**
	 * Runs on every refresh: it reattaches the item listener, requests the list again and replaces
	 * the adapter with one over the new entities.
	 */
	private void initSchool(){
		institution.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Passes the tapped institution's name and id under the keys
				// InstitutionDetailActivity reads.
				bundle.putString("InstitutionName", adapter.getItem(position).getName());
				bundle.putLong("InstitutionId",adapter.getItem(position).getId());
				showActivity(getActivity(), InstitutionDetailActivity.class, bundle);
			}
		});
		VolleyHttp.getInstance().get(Constant.COMMUNITY_SCHOOL, new InstitutionListCallBack() {
			@Override
			public void onSuccess(List<Institution> entity) {
				adapter = new InstitutionAdapter(getActivity(), entity);
				institution.setAdapter(adapter);
				// Resizes the ListView to the total height of its rows once the adapter is set.
				UIHelper.setListViewHeightBasedOnChildren(institution);
			}

			@Override
			public void onFailed(String message) {
				// On failure any earlier adapter stays in place and a toast shows the message.
				ViewInject.toast(message);
			}
		}, null);
	}

	private void initTitle()
	{
		titleBar.setMode(TitleBar.TitleBarMode.ONLY_TITLE);
		titleBar.setTitle(getString(R.string.main_community));
	}

	@Override
	public Context getCtx() {
		return ctx;
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void refresh() {
		// The institution list is loaded here rather than in lazyLoad, which is empty, so nothing
		// appears until refresh is called.
		initSchool();
	}


	@Override
	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void onClick(View v) {
		// The three consultation cases share one gate: logged out goes to login, lacking
		// create-order permission shows a one-button popup, and otherwise the target screen opens.
		switch (v.getId()) {
		case R.id.community_ll_image_text:  // 图文问诊
            if(PreferenceUtils.getLogoutStatus(getActivity())) {
                UIHelper.create().skipToLogin(getActivity());
            } else {
                if (!PermissionMamnager.getPermissionMamnager().hasPermissionForCreateOrder()) {
                    // The popup uses the image-text title and content strings, and the video and
                    // outpatient cases reuse the same ones.
                    SingleButtonPopupWindow.createWindow(rootLayout, getActivity(),
                            getString(R.string.community_image_text), getString(R.string.community_image_text_window_content), getString(R.string.cancel), null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", TO_IMAGE_TEXT); // 图文问诊的标识
                    showActivity(getActivity(), ImageTextOrVideoActivity.class, bundle);
                }
            }
			break;
		case R.id.community_ll_video:       // 视频咨询
            if(PreferenceUtils.getLogoutStatus(getActivity())) {
                UIHelper.create().skipToLogin(getActivity());
            } else {
                if(!PermissionMamnager.getPermissionMamnager().hasPermissionForCreateOrder()) {
                    SingleButtonPopupWindow.createWindow(rootLayout, getActivity(),
                            getString(R.string.community_image_text), getString(R.string.community_image_text_window_content), getString(R.string.cancel), null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", TO_VIDEO);  // 视频咨询的标识
                    showActivity(getActivity(), ImageTextOrVideoActivity.class, bundle);
                }
            }
			break;
        case R.id.community_ll_outpatient:  //线下门诊
            if(PreferenceUtils.getLogoutStatus(getActivity())) {
                UIHelper.create().skipToLogin(getActivity());
            } else {
                if (!PermissionMamnager.getPermissionMamnager().hasPermissionForCreateOrder()) {
                    SingleButtonPopupWindow.createWindow(rootLayout, getActivity(),
                            getString(R.string.community_image_text), getString(R.string.community_image_text_window_content), getString(R.string.cancel), null);
                } else {
                    showActivity(getActivity(), CommunityOutpatientActivity.class);
                }
            }
            break;
            // Applying for cooperation needs only a login, with no permission check.
            case R.id.community_tv_apply:
                if (PreferenceUtils.getLogoutStatus(getActivity())) {
                    UIHelper.create().skipToLogin(getActivity());
                } else {
                    showActivity(getActivity(), CooperationApplyActivity.class);
                }
                break;
		}
	}
}
