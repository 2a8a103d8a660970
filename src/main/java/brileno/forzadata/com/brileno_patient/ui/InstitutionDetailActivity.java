/*
 * Shows one institution's details: it reads an institution id and name from the launching intent,
 * closes at once when the id is missing, and otherwise fetches that institution by id over HTTP.
 * The response fills a remark, up to three pictures and a height-fitted list of kindergartens.
 * initWidget must already have built the list adapter before the callback reaches fillUI. Each
 * shown picture opens ShowBigPicActivity with the whole URL list and its own index in it, so the
 * pics list and the view tags must stay in step.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.KindergartonAdapter;
import brileno.forzadata.com.brileno_patient.domain.Institution;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.InstitutionCallBack;
import brileno.forzadata.com.brileno_patient.view.ListViewForScrollView;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Description:机构详情
 */
public class InstitutionDetailActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id=R.id.institution_detail_pic1)
    ImageView institution_detail_pic1;
    @BindView(id=R.id.institution_detail_pic2)
    ImageView institution_detail_pic2;
    @BindView(id=R.id.institution_detail_pic3)
    ImageView institution_detail_pic3;
    @BindView(id=R.id.institution_detail_ll)
    LinearLayout institution_detail_ll;
    @BindView(id=R.id.institution_detail_remark)
    TextView institution_detail_remark;
    @BindView(id=R.id.institution_lv_school)
    ListViewForScrollView institution_lv_school;

    /**
     * URLs of the pictures actually shown, in on-screen order. Each fillUI rebuilds the list, and
     * it is handed whole to the big-picture screen.
     */
    private ArrayList<String> pics;

    /**
     * Intent extra keys: the id is read as a long and the name as a string.
     */
    public static final String InstitutionId = "InstitutionId";

    public static final String InstitutionName = "InstitutionName";

    /**
     * Static, so it holds the name of the most recently opened institution across instances.
     * initWidget reads it for the title, so initData must have run first.
     */
    public static String institutionName;

    //机构id
    private long institutionId;

    //列表适配器
    private KindergartonAdapter kindergartonAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_institution);
    }

    @Override
    public void initData() {
        super.initData();
        // A missing extra yields the default 0, which the check below treats as an invalid launch.
        institutionId = getIntent().getLongExtra(InstitutionId, 0);
        institutionName = getIntent().getStringExtra(InstitutionName);
        if (institutionId == 0) {
            ViewInject.toast(getString(R.string.intent_error));
            finish();
        } else {
            // The dialog is kept in the static Constant.PROGRESS_DIALOG, which any class can read,
            // rather than in this activity.
            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty);
            // The id is appended as decimal text to the detail URL, e.g. id 42 gives
            // INSTITUTION_DETAIL followed by "42".
            VolleyHttp.getInstance().get(Constant.INSTITUTION_DETAIL + institutionId, new InstitutionCallBack() {
                @Override
                public void onSuccess(Institution entity) {
                    // A null entity means no usable data, so the screen shows an error and closes
                    // instead of staying empty.
                    if (entity != null) {
                        fillUI(entity);
                    } else {
                        ViewInject.toast(getString(R.string.data_error));
                        finish();
                    }
                }

                @Override
                public void onFailed(String message) {
                    // On failure only the message is shown. The activity stays open and fillUI
                    // never runs, so the detail block is not made visible.
                    ViewInject.toast(message);
                }
            });
        }
    }

    private void fillUI(Institution institution){
        pics = new ArrayList<>();

        // The detail block is made visible only here, once data has arrived.
        institution_detail_ll.setVisibility(View.VISIBLE);
        institution_detail_remark.setText(institution.getRemark());
        // A picture with an empty URL is skipped entirely: no image, no list entry and no click
        // listener, so it cannot be tapped.
        if(!StringUtils.isEmpty(institution.getPic1())){
            pics.add(institution.getPic1());
            ImageLoader.getInstance().displayImage(institution.getPic1(), institution_detail_pic1);
            // The first picture gets no tag. When present it is always at index 0 of pics, and
            // onClick passes 0 for it.
            institution_detail_pic1.setOnClickListener(this);
        }

        if(!StringUtils.isEmpty(institution.getPic2())){
            pics.add(institution.getPic2());
            ImageLoader.getInstance().displayImage(institution.getPic2(), institution_detail_pic2);
            // The tag is this picture's index in pics, which depends on what was added before it.
            // With pic1 empty and pic2 and pic3 present, pic2 gets tag 0 and pic3 tag 1.
            institution_detail_pic2.setTag(pics.size() - 1);
            institution_detail_pic2.setOnClickListener(this);
        }

        if(!StringUtils.isEmpty(institution.getPic3())){
            pics.add(institution.getPic3());
            ImageLoader.getInstance().displayImage(institution.getPic3(), institution_detail_pic3);
            institution_detail_pic3.setTag(pics.size() - 1);
            institution_detail_pic3.setOnClickListener(this);
        }

        // kindergartonAdapter comes from initWidget. The height is computed after refresh, so it
        // is measured from the rows just loaded rather than the old ones.
        kindergartonAdapter.refresh(institution.getKindergartons());
        UIHelper.setListViewHeightBasedOnChildren(institution_lv_school);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(institutionName);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter starts with null data and is filled later by fillUI once the request
        // succeeds.
        kindergartonAdapter = new KindergartonAdapter(institution_lv_school, null, this);
        institution_lv_school.setAdapter(kindergartonAdapter);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first. Only the three picture ids are handled here, and other ids
        // fall through the switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.institution_detail_pic1:
                // Each picture passes the whole URL list under "PICS" and its own start index
                // under "POSITION": the first shown picture is at 0, the others at their tag.
                Bundle bundle=new Bundle();
                bundle.putSerializable("PICS",pics);
                bundle.putInt("POSITION", 0);
                showActivity(this, ShowBigPicActivity.class,bundle);
                break;
            case R.id.institution_detail_pic2:
                Bundle bundle2=new Bundle();
                bundle2.putSerializable("PICS",pics);
                // The tag was stored as an int in fillUI. These cases are reached only for
                // pictures that had a URL, since only those got a listener.
                bundle2.putInt("POSITION", (Integer) v.getTag());
                showActivity(this, ShowBigPicActivity.class,bundle2);
                break;
            case R.id.institution_detail_pic3:
                Bundle bundle3=new Bundle();
                bundle3.putSerializable("PICS",pics);
                bundle3.putInt("POSITION", (Integer) v.getTag());
                showActivity(this, ShowBigPicActivity.class,bundle3);
                break;
        }
    }
}
