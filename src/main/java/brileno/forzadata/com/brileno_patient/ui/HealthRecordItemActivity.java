/*
 * Shows one hospital visit record passed as the "profile" extra: visit type, date, department and
 * doctor, hospital, a description and up to eight photos. initData unpacks the record into descs
 * and pictures. initWidget relies on profile already being set, fills the text views, and calls
 * initLine to show the description and photos for the current type. type only ever holds 0 here,
 * so the first detail's description and pictures are the ones shown.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Detail;
import brileno.forzadata.com.brileno_patient.domain.HospitalProfile;
import brileno.forzadata.com.brileno_patient.domain.Picture;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class HealthRecordItemActivity extends KJActivity implements View.OnClickListener {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.status)
    private TextView status;
    @BindView(id = R.id.time)
    private TextView time;
    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.hospital)
    private TextView hospital;
    @BindView(id = R.id.desc)
    private TextView desc;

    @BindView(id = R.id.img_1, click = true)
    private ImageView img_1;
    @BindView(id = R.id.img_2, click = true)
    private ImageView img_2;
    @BindView(id = R.id.img_3, click = true)
    private ImageView img_3;
    @BindView(id = R.id.img_4, click = true)
    private ImageView img_4;
    @BindView(id = R.id.img_5, click = true)
    private ImageView img_5;
    @BindView(id = R.id.img_6, click = true)
    private ImageView img_6;
    @BindView(id = R.id.img_7, click = true)
    private ImageView img_7;
    @BindView(id = R.id.img_8, click = true)
    private ImageView img_8;

    private HospitalProfile profile;

    private int img_num;
    /**
     * Index into descs and pictures that selects which detail is shown.
     */
    private int type = 0;
    /**
     * Holds the descriptions of the first three details. Entries stay empty when the profile has
     * fewer details, or when its first detail has no picture list.
     */
    private String[] descs = {"", "", ""};
    private List<Picture> pictures0 = new ArrayList<>();
    /**
     * Receives only pictures0, at index 0, which matches type 0.
     */
    private List<List<Picture>> pictures = new ArrayList<>();

    private List<ImageView> imgs = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_health_record_item_aty);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        initImageView();
        // Visit status 0 is shown as a first visit, and any other value as a follow-up.
        if (profile.getVisitStatus() == 0) {
            status.setText("初诊");
        } else {
            status.setText("复诊");
        }
        // The Date constructor reads visitTime as milliseconds since the epoch.
        time.setText(DateUtil.fortmat2yyyy_MM_dd(new Date(profile.getVisitTime())));
        if (StringUtils.isEmpty(profile.getDocName())) {
            name.setText(profile.getDepartment());
        } else {
            name.setText(profile.getDepartment() + "/" + profile.getDocName());
        }
        hospital.setText(profile.getHospital());
        initLine();
    }

    @Override
    public void initData() {
        super.initData();
        profile = (HospitalProfile) getIntent().getExtras().getSerializable("profile");
        // Nothing is unpacked unless a first detail exists and has a picture list; otherwise
        // pictures0 stays empty and initImage loads no images.
        if (profile.getDetails().size() > 0 && profile.getDetails().get(0).getPictures() != null) {
            pictures0 = profile.getDetails().get(0).getPictures();
            for (int i = 0; i < profile.getDetails().size(); i++) {
                // Only indices 0 to 2 fit in descs, so later details are skipped.
                if (i <= 2) {
                    descs[i] = profile.getDetails().get(i).getOpDesc();
                }
            }
            pictures.add(pictures0);

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.op_desc_1:
                // Redraws only when the type actually changes.
                if (type != 0) {
                    type = 0;
                    initLine();
                }
                break;
            default:
                break;
        }
    }

    private void initLine() {
        desc.setText(descs[type]);
        initImage();
    }

    private void initImage() {
        switch (type) {
            case 0:
                img_num = pictures0.size();
                break;
            default:
                break;
        }
        // All eight views are cleared first, so photos from an earlier type do not remain. The
        // first img_num views then receive the picture URLs in order; for example, three pictures
        // fill img_1 to img_3.
        for (int i = 0; i < imgs.size(); i++) {
            imgs.get(i).setImageBitmap(null);
        }
        for (int i = 0; i < img_num; i++) {
            ImageLoader.getInstance().displayImage(pictures.get(type).get(i).getPicUrl(), imgs.get(i));
        }
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle("病例详情");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initImageView() {
        imgs.add(img_1);
        imgs.add(img_2);
        imgs.add(img_3);
        imgs.add(img_4);
        imgs.add(img_5);
        imgs.add(img_6);
        imgs.add(img_7);
        imgs.add(img_8);
        // Runs before initWidget sets the texts; initLine later calls initImage again.
        initImage();
    }
}
