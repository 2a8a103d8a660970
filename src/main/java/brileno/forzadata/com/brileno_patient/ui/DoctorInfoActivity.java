/*
 * Shows one doctor's profile, weekly clinic schedule and up to seven bookable services. The id
 * comes from the intent's "id" extra. An optional serializable "bean" of type DoctorInfoResult can
 * preload the doctor and services; without it, initData fetches them from Constant.DOCTOR plus "/"
 * and the id before calling initView. initView picks one of two layouts: id 204 gets a logo with
 * most fields hidden, and any other id gets the full profile. Both layouts then reset the service
 * grid and fill it. The setting button toggles private-doctor status through a confirmed POST, msg
 * starts a P2P chat session, and each service slot opens DealServiceActivity.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.domain.Schedule;
import brileno.forzadata.com.brileno_patient.domain.Services;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.BooleanCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.DoctorInfoCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.DoctorInfoResult;
import brileno.forzadata.com.brileno_patient.view.ScheduleView;
import brileno.forzadata.com.brileno_patient.view.ServiceView;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.widget.RoundImageView;

public class DoctorInfoActivity extends KJActivity{
    @BindView(id = R.id.back, click = true)
    private ImageView back;

    @BindView(id = R.id.head_photo, click = true)
    private RoundImageView head_photo;

    @BindView(id = R.id.hospital)
    private TextView hospital;

    @BindView(id = R.id.department)
    private TextView department;

    @BindView(id = R.id.name)
    private TextView name;

    @BindView(id = R.id.skill)
    private TextView skill;

    @BindView(id = R.id.setting)
    private TextView setting;

    @BindView(id = R.id.msg)
    private TextView msg;

    @BindView(id = R.id.line_1_1)
    private View line_1_1;

    @BindView(id = R.id.line_1_2)
    private View line_1_2;

    @BindView(id = R.id.line_1_3)
    private View line_1_3;

    @BindView(id = R.id.line_h)
    private View line_h;

    @BindView(id = R.id.line_2_1)
    private View line_2_1;

    @BindView(id = R.id.line_2_2)
    private View line_2_2;

    @BindView(id = R.id.line_2_3)
    private View line_2_3;

    @BindView(id = R.id.line)
    private View line;

    /**
     * Slots filled in the order service1..service7, so service i of the response goes into slot i.
     */
    private List<ServiceView> serviceViews = new ArrayList<ServiceView>();

    /**
     * The order matters: initCutLine shows the first num entries. The list holds line_1_1,
     * line_1_2, line_1_3, line_h, line_2_1, line_2_2 and line_2_3.
     */
    private List<View> lines = new ArrayList<View>();

    @BindView(id = R.id.service1)
    private ServiceView service1;

    @BindView(id = R.id.service2)
    private ServiceView service2;

    @BindView(id = R.id.service3)
    private ServiceView service3;

    @BindView(id = R.id.service4)
    private ServiceView service4;

    @BindView(id = R.id.service5)
    private ServiceView service5;

    @BindView(id = R.id.service6)
    private ServiceView service6;

    @BindView(id = R.id.service7)
    private ServiceView service7;

    @BindView(id = R.id.morning)
    private LinearLayout morning;

    @BindView(id = R.id.afternoon)
    private LinearLayout afternoon;

    @BindView(id = R.id.layout_service1)
    private LinearLayout layout_service1;

    @BindView(id = R.id.layout_service2)
    private LinearLayout layout_service2;

    @BindView(id = R.id.week)
    private LinearLayout week;

    @BindView(id = R.id.brileno)
    private TextView brileno_2;


    /**
     * Read from the extras. It drives the 204 layout check and the fetch URL, and it is passed as
     * "doctorId" to DealServiceActivity.
     */
    private long id;

    @BindView(id = R.id.weekday_am)
    private ScheduleView weekday_am;
    @BindView(id = R.id.weekday_pm)
    private ScheduleView weekday_pm;
    @BindView(id = R.id.monday_am)
    private ScheduleView monday_am;
    @BindView(id = R.id.monday_pm)
    private ScheduleView monday_pm;
    @BindView(id = R.id.tuesday_am)
    private ScheduleView tuesday_am;
    @BindView(id = R.id.tuesday_pm)
    private ScheduleView tuesday_pm;
    @BindView(id = R.id.wednesday_am)
    private ScheduleView wednesday_am;
    @BindView(id = R.id.wednesday_pm)
    private ScheduleView wednesday_pm;
    @BindView(id = R.id.thursday_am)
    private ScheduleView thursday_am;
    @BindView(id = R.id.thursday_pm)
    private ScheduleView thursday_pm;
    @BindView(id = R.id.friday_am)
    private ScheduleView friday_am;
    @BindView(id = R.id.friday_pm)
    private ScheduleView friday_pm;
    @BindView(id = R.id.saturday_am)
    private ScheduleView saturday_am;
    @BindView(id = R.id.saturday_pm)
    private ScheduleView saturday_pm;


    /**
     * Null until it comes from the bean or the fetch. The non-204 branch of initView and every
     * click listener dereference it.
     */
    private Doctor doctor;

    private List<Services> services = new ArrayList<Services>();
    private List<Schedule> schedules = new ArrayList<Schedule>();

    private Dialog dialog;

    /**
     * Local copy of the doctor's private-doctor flag, read by settingListener and initFooterText.
     * It is flipped only after the server confirms a change.
     */
    private boolean isPerson;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_doctor_info);
    }

    /**
     * Returns false when id is not positive. getLong gives 0 for a missing key, so a missing id
     * also returns false. The bean is read in both cases but used only for a positive id.
     */
    @Override
    protected boolean initIntent() {
        boolean isAll = true;
        id = getIntent().getExtras().getLong("id");
        DoctorInfoResult doctorInfoResult = (DoctorInfoResult) getIntent().getSerializableExtra("bean");
        if (id <= 0) {
            isAll = false;
        }else{
            if (doctorInfoResult != null) {
                doctor = doctorInfoResult.getDoctor();
                services = doctorInfoResult.getServices();
            }
        }
        return isAll;
    }

    @Override
    public void initData() {
        super.initData();
        // A preloaded doctor skips the network request and goes straight to initView.
        if(doctor == null ){
            Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty, getResources().getString(R.string.send_request), false);
            // The URL is the base, a slash, then the id; for example, id 12 gives Constant.DOCTOR
            // + "/12".
            VolleyHttp.getInstance().get(Constant.DOCTOR+ "/" +id, new DoctorInfoCallBack() {
                @Override
                public void onSuccess(DoctorInfoResult entity) {
                    doctor = entity.getDoctor();
                    // May replace the list with null, which initServicesTable treats as having no
                    // services.
                    services = entity.getServices();
                    initView();
                }

                @Override
                public void onFailed(String message) {
                    // On failure initView is not run, so the views keep their layout defaults.
                    ViewInject.toast(message);
                }
            });
        }else{
            initView();
        }

    }

    @Override
    public void initWidget() {
        super.initWidget();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void initView() {
        // The 204 branch shows a fixed logo and the brileno label and hides the name, schedule,
        // setting and msg views. It never reads doctor, so it also works when doctor holds no
        // usable data.
        if (id == 204) {
            head_photo.setImageResource(R.drawable.doctor_logo);
            brileno_2.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            hospital.setVisibility(View.GONE);
            week.setVisibility(View.GONE);
            morning.setVisibility(View.GONE);
            afternoon.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            setting.setVisibility(View.GONE);
            department.setVisibility(View.GONE);
            msg.setVisibility(View.GONE);

        } else {
            brileno_2.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            hospital.setVisibility(View.VISIBLE);
            department.setVisibility(View.VISIBLE);
            week.setVisibility(View.VISIBLE);
            morning.setVisibility(View.VISIBLE);
            afternoon.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            setting.setVisibility(View.VISIBLE);
            msg.setVisibility(View.VISIBLE);
            String imgUrl  = doctor.getPhoto();
            // Must be set before initFooterText below, which reads it to choose the label.
            isPerson = doctor.getIsPersonal();
            ImageLoader.getInstance().displayImage(imgUrl, head_photo, ImageLoaderKit.DoctorheadImageOption);
            initFooterText();
            setting.setOnClickListener(settingListener);
            msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The session account is the doctor id as text; for example, id 12 becomes
                    // "12".
                    SessionHelper.startP2PSession(aty, ""+doctor.getId());
                }
            });
            initText();
            schedules = doctor.getSchedules();
            initSchedules();

        }
            // Order is required: initDefaultServiceTable hides every slot and fills serviceViews
            // and lines, which initServicesTable then indexes.
            initDefaultServiceTable();
            initServicesTable();
    }

    /**
     * Builds a confirmation prompt from the hint plus the doctor's name plus to_person, with a
     * body that asks for the opposite of the current flag. Confirming posts the body to
     * Constant.SETPERSONDOCTOR followed by the doctor id. For example, with isPerson false the
     * prompt uses person_confirm and the body is {"isSetDoctor": true}.
     */
    View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String hint1 = doctor.getName() + getString(R.string.to_person);
            final JSONObject json = new JSONObject();
            String hint = "";
            if(isPerson){
                hint = getString(R.string.person_cancel);
            }else{
                hint = getString(R.string.person_confirm);
            }

            try  {
                // JSONObject.put declares a checked JSONException, hence the try block.
                json.put("isSetDoctor", !isPerson);
                dialog = UIHelper.create().getCommonDialogView(aty, hint + hint1,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewInject.showProgressDialog(DoctorInfoActivity.this);
                        VolleyHttp.getInstance().postJson(Constant.SETPERSONDOCTOR + doctor.getId(), json, new BooleanCallBack() {
                            @Override
                            public void onSuccess(Boolean entity) {
                                // A false reply leaves the dialog open and the flag and label
                                // unchanged.
                                if (entity) {
                                    dialog.cancel();
                                    isPerson = !isPerson;
                                    initFooterText();
                                }
                            }

                            @Override
                            public void onFailed(String message) {
                                ViewInject.toast(aty, message);
                            }
                        });

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Maps dayInWeek 1 to 7 onto the weekday, monday, tuesday and later rows in that order; any
     * other value is ignored. For example, {dayInWeek: 3, morning: true, afternoon: false} sets
     * only tuesday_am. A schedule entry can fill both its morning and afternoon cells.
     */
    private void initSchedules(){
        for(int i=0;i<schedules.size();i++){
            Schedule schedule = schedules.get(i);
            String locate = schedule.getLocate();
            switch (schedule.getDayInWeek()) {
                case 1:
                    if(schedule.getMorning()){
                        weekday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        weekday_pm.setPlace(locate,1);
                    }
                    break;
                case 2:
                    if(schedule.getMorning()){
                        monday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        monday_pm.setPlace(locate,1);
                    }
                    break;
                case 3:
                    if(schedule.getMorning()){
                        tuesday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        tuesday_pm.setPlace(locate,1);
                    }
                    break;
                case 4:
                    if(schedule.getMorning()){
                        wednesday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        wednesday_pm.setPlace(locate,1);
                    }
                    break;
                case 5:
                    if(schedule.getMorning()){
                        thursday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        thursday_pm.setPlace(locate,1);
                    }
                    break;
                case 6:
                    if(schedule.getMorning()){
                        friday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        friday_pm.setPlace(locate,1);
                    }
                    break;
                case 7:
                    if(schedule.getMorning()){
                        saturday_am.setPlace(locate,1);
                    }
                    if(schedule.getAfternoon()){
                        saturday_pm.setPlace(locate,1);
                    }
                    break;
            }
        }
    }



    /**
     * Resets the grid: all seven separators and both service rows become GONE. The seven slots
     * become INVISIBLE, so unused slots keep their space in a visible row.
     */
    private void initDefaultServiceTable() {
        lines.add(line_1_1);
        lines.add(line_1_2);
        lines.add(line_1_3);
        lines.add(line_h);
        lines.add(line_2_1);
        lines.add(line_2_2);
        lines.add(line_2_3);

        for(int i=0;i<lines.size();i++) {
            lines.get(i).setVisibility(View.GONE);
        }
        layout_service1.setVisibility(View.GONE);
        layout_service2.setVisibility(View.GONE);
        serviceViews.add(service1);
        serviceViews.add(service2);
        serviceViews.add(service3);
        serviceViews.add(service4);
        serviceViews.add(service5);
        serviceViews.add(service6);
        serviceViews.add(service7);
        for(int i=0;i<serviceViews.size();i++) {
            serviceViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows at most seven services, one per slot, and ignores the rest; for example, 9 services
     * fill slots 0 to 6 and 3 services fill slots 0 to 2. Null or empty input leaves the grid as
     * reset.
     */
    private void initServicesTable() {
        if (services == null || services.size() == 0)
            return;
        int num = 0;
        if(services.size() >= 7){
            num = 7;
        }else{
            num = services.size();
        }
        initCutLine(num);
        for(int i=0;i<num;i++) {
            final Services service = services.get(i);
            String service_name = service.getName();
            ServiceView serviceView = serviceViews.get(i);
            serviceView.setVisibility(View.VISIBLE);
            serviceView.setServiceName(service_name);
            serviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    // The id from the intent, not doctor.getId(), is what goes out as "doctorId".
                    bundle.putLong("doctorId", id);
                    bundle.putString("photo", doctor.getPhoto());
                    bundle.putString("name", doctor.getName());
                    // getJob() is dereferenced three times here, so a doctor without a job would
                    // throw at tap time.
                    bundle.putString("title", doctor.getJob().getTitle());
                    bundle.putString("department", doctor.getJob().getDepartment());
                    bundle.putString("hospital", doctor.getJob().getHospital());
                    bundle.putInt("service_id", service.getId());
                    bundle.putString("service_name", service.getName());
                    bundle.putDouble("service_price", service.getPrice());
                    showActivity(aty, DealServiceActivity.class, bundle);
                }
            });

            initImg(serviceView,service_name);

        }
    }


    /**
     * Any value StringUtils.isEmpty flags is shown as an empty string. The name line joins name
     * and title with three spaces.
     */
    private void initText(){
        String temp_name = doctor.getName();
        if(StringUtils.isEmpty(temp_name)){temp_name = "";}
        String temp_title = doctor.getJob().getTitle();
        if(StringUtils.isEmpty(temp_title)){temp_title = "";}
        String temp_hospital = doctor.getJob().getHospital();
        if(StringUtils.isEmpty(temp_hospital)){temp_hospital = "";}
        String temp_department = doctor.getJob().getDepartment();
        if(StringUtils.isEmpty(temp_department)){temp_department = "";}
        String temp_skill = doctor.getDescription();
        if(StringUtils.isEmpty(temp_skill)){temp_skill = "";}
        name.setText(temp_name+"   "+temp_title);
        hospital.setText(temp_hospital);
        department.setText(temp_department);
        skill.setText(temp_skill);
    }


    /**
     * num is at most 7, the size of lines, so every index is in range. num 3 shows line_1_1 to
     * line_1_3 and only the first row. num 4 shows the first four, then hides line_h again. num 5
     * keeps line_h and shows line_2_1 and both rows.
     */
    private void initCutLine(int num){
        for(int i=0;i<num;i++) {
            lines.get(i).setVisibility(View.VISIBLE);
        }
        if(num==4){
            line_h.setVisibility(View.GONE);
        }
        if(num<=4){
            layout_service1.setVisibility(View.VISIBLE);
        }else{
            layout_service1.setVisibility(View.VISIBLE);
            layout_service2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Four fixed service names get their own icons and every other name gets service_other.
     * Comparing from the literal side means a null name also falls through to the default.
     */
    private void initImg(ServiceView serviceView,String name){
        int service_img = R.drawable.service_other;
        if("图文咨询".equals(name)){
            service_img = R.drawable.by_consulting;
        }else if("电话咨询".equals(name)){
            service_img = R.drawable.tel_consulting;
        }else if("专属面诊".equals(name)){
            service_img = R.drawable.exclusive_obviating;
        }else if("专家会诊".equals(name)){
            service_img = R.drawable.experts_consultation;
        }
       serviceView.setServiceImg(service_img);
    }

    /**
     * Called from initView and again after a confirmed toggle, so the label follows isPerson.
     */
    private void initFooterText(){
        if(isPerson){
            setting.setText("取消私人医生");
        }else{
            setting.setText("设为私人医生");
        }
    }
}
