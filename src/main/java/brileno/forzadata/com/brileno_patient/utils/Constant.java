/*
 * Process-wide static holder with three kinds of content. It has server endpoint strings built
 * from BASE_SERVER_URL, preference key names, and mutable values and flags shared between screens.
 * Nothing here is persisted, so every non-final field returns to its initial value when the
 * process restarts. StartPageActivity writes IS_FIRST_IN, TOKEN and AccountId. WebViewActivity
 * uses AGREEMENT_URL as its default page.
 */
package brileno.forzadata.com.brileno_patient.utils;

import android.app.Dialog;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.domain.CustomPicture;
import brileno.forzadata.com.brileno_patient.domain.RealName;

public class Constant {
    /**
     * Static, so one dialog instance can be reached from any screen. Nothing in this class
     * creates, shows or clears these dialogs.
     */
    public static Dialog DIALOG;
    public static Dialog PROGRESS_DIALOG;

    /**
     * These keys are final, unlike most fields below, so they cannot be reassigned at run time.
     */
    public static final String OBJECT_ID = "objectId";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";

    public static final String APP_RESTART = "app_restart";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * httpCachePath and imgCachePath both start with saveFolder's value, so all three name one
     * top-level folder. They are relative paths with no leading slash.
     */
    public static final String httpCachePath = "BrileNo_Patient/httpCache";
    public static final String imgCachePath = "BrileNo_Patient/imageCache";
    public static final String saveFolder = "BrileNo_Patient";
    /**
     * The capacity of 10 only sizes the backing array. The list starts empty and can grow past 10.
     * Being static, its contents persist across screens until someone clears them.
     */
    public static List<String> imageIdList = new ArrayList<String>(10);
    /**
     * Null until some caller assigns it.
     */
    public static List<CustomPicture> cps;
     /**
      * Not final. Every endpoint below is concatenated from it once, during class initialisation.
      * Reassigning it later leaves all derived URLs on the old base, so a base change has to be
      * made here.
      */
     public static String BASE_SERVER_URL = "http://server.example";
    public static String HOT_DOCTOR = BASE_SERVER_URL + "/api/apppatient/hotdoctors";
    public static String RECOMMEND_HOSPITAL = BASE_SERVER_URL + "/api/apppatient/recommendHospital";
    /**
     * Endpoints ending in a slash, such as CITY, HOSPITAL and SERVICES, yield a path segment from
     * whatever string is concatenated after them.
     */
    public static String CITY = BASE_SERVER_URL + "/api/apppatient/city/";
    public static String HOSPITAL = BASE_SERVER_URL + "/api/apppatient/hospitals/";
    public static String SEARCH_IN_CITY = BASE_SERVER_URL + "/api/apppatient/searchInCity";
    public static String SERVICES = BASE_SERVER_URL + "/api/apppatient/services/";
    public static String SETPERSONDOCTOR = BASE_SERVER_URL + "/api/apppatient/setPersonDoctor/";
    public static String PATIENT_ME = BASE_SERVER_URL + "/api/apppatient/me";
    public static String UPDATE_HEADIMG = BASE_SERVER_URL + "/api/apppatient/headimg";
    public static String FIRST_PAGE = BASE_SERVER_URL + "/api/web/restgeneral/firstPageBannerPatient";//动态图
    public static String LOGIN = BASE_SERVER_URL + "/api/apppatient/login";
    public static String REGISTER_GET_CODE = BASE_SERVER_URL + "/api/auth/requestSmsCodePatientCheckUserNotExist";
    public static String FORGETPWD_GET_CODE = BASE_SERVER_URL + "/api/auth/requestSmsCodePatientCheckUserExist";
    public static String RESET_PWD = BASE_SERVER_URL + "/api/apppatient/resetPwd";
    public static String UPDATE_PWD = BASE_SERVER_URL + "/api/apppatient/updatePwd";
    public static String REGISTER = BASE_SERVER_URL + "/api/apppatient/register";
    public static String SET_PHONE = BASE_SERVER_URL + "/api/apppatient/setPhone";
    public static String CERTIFICATION = BASE_SERVER_URL + "/api/apppatient/realname";
    public static String RESERVATION_REGISTRATION = BASE_SERVER_URL + "/api/apppatient/addhao";
    public static String DOCTOR = BASE_SERVER_URL + "/api/apppatient/doctor";
    public static String PERSON_DOCTOR = BASE_SERVER_URL + "/api/apppatient/personalDoctors";
    public static String FEEDBACK = BASE_SERVER_URL + "/api/feedback";
    public static String DEALS = BASE_SERVER_URL + "/api/apppatient/deals";
    public static String DEAL_INFO = BASE_SERVER_URL + "/api/apppatient/dealid/";
    public static String DEAL_RATE = BASE_SERVER_URL + "/api/apppatient/dealRate/";
    public static String CANCEL_DEAL = BASE_SERVER_URL + "/api/apppatient/updateDeal/5/";
    public static String APPOINTMENT = BASE_SERVER_URL + "/api/apppatient/yuyue";
    public static String CHK_DEAL = BASE_SERVER_URL + "/api/apppatient/chkDealDetail/";
    public static String PAY = BASE_SERVER_URL + "/api/apppatient/pay/";
    /**
     * Must stay declared above the four fields built from it. Static initialisers run top to
     * bottom, and an earlier field that read it through the class name would see null and get a
     * string starting with "null".
     */
    public static String DOWNLOAD_SERVER_URL = BASE_SERVER_URL + "/web";
    public static String AGREEMENT_URL = DOWNLOAD_SERVER_URL + "/general/agreement";
    public static String SHARE_EXPIRE = DOWNLOAD_SERVER_URL + "/general/weixinShareExpire";
    public static String DOWNLOAD = DOWNLOAD_SERVER_URL + "/general/download/androidRyb";
    public static String CHECK_VERSION = DOWNLOAD_SERVER_URL + "/general/appVersionName";
    public static String DOWNLOAD_SHARE = BASE_SERVER_URL + "/static/patientdownload";

    /**
     * An absolute address not derived from BASE_SERVER_URL, so changing the base does not move it.
     */
    public static String IMG_LOGO = "http://www.server.example/image/patient/patient_logo.jpg";

    public static String DOC_SERVICE = BASE_SERVER_URL + "/api/apppatient/createDeaDocService";
    public static String SHORT_CUT_DEAL = BASE_SERVER_URL + "/api/apppatient/createShortCutDeal";
    public static String SURGEON_ORDER = BASE_SERVER_URL + "/api/apppatient/createSurgeonOrder";
    public static String OFFICE_ORDER = BASE_SERVER_URL + "/api/apppatient/createOfficeOrder";
    public static String GT_HOSPITAL = BASE_SERVER_URL + "/api/apppatient/gtHospital";

    public static String HEALTH_PROFILE = BASE_SERVER_URL + "/api/apppatient/healthProfile";
    public static String ADD_HEALTH_PROFILE = BASE_SERVER_URL + "/api/apppatient/addHealthProfile";
    public static String ADD_HOSPITAL_PROFILE = BASE_SERVER_URL + "/api/apppatient/addHospitalProfile";
    public static String DEL_HOSPITAL_PROFILE = BASE_SERVER_URL + "/api/apppatient/delHospitalProfile";

   /*云信*/
    //获取云信的accid和token
    public static String YUNXIN = BASE_SERVER_URL + "/api/doctor/yunxin/yunxinacc";

    public static String YUNXINAccNo = BASE_SERVER_URL + "/api/doctor/toyunxin/";


    public static String COMMUNITY_SCHOOL = BASE_SERVER_URL + "/api/apppatient/institution";
    public static String INSTITUTION_DETAIL = BASE_SERVER_URL + "/api/apppatient/institution/";
    public static String KINDERGARTON_DETAIL = BASE_SERVER_URL + "/api/apppatient/kindergarton/";
    public static String APPLY_INSTITUTION = BASE_SERVER_URL + "/api/apppatient/applyInstitution";
    public static String CLASSES_ADD = BASE_SERVER_URL + "/api/apppatient/addClass";
    public static String CLASSES_DELETE = BASE_SERVER_URL + "/api/apppatient/delClass/";
    public static String HEALTHWATHER_ADD = BASE_SERVER_URL + "/api/apppatient/addHealthKeeper";
    public static String HEALTHWATHER_DELETE = BASE_SERVER_URL + "/api/apppatient/delHealthKeeper";
    public static String TEACHER_ADD = BASE_SERVER_URL + "/api/apppatient/addTeacherForClass";
    public static String TEACHER_DELETE = BASE_SERVER_URL + "/api/apppatient/delTeacherInClass";

    public static String KID_LIST = BASE_SERVER_URL + "/api/apppatient/kidlist";
    public static String CLASSES_DETAIL = BASE_SERVER_URL + "/api/apppatient/kidclassDetail/";
    public static String KID_ADD = BASE_SERVER_URL + "/api/apppatient/addKid";
    public static String KID_DELETE = BASE_SERVER_URL + "/api/apppatient/delKid";
    public static String AUTH_PHONE = BASE_SERVER_URL + "/api/auth/requestPatientAccountInsTypeByPhone";

    public static String MY_KID_LIST = BASE_SERVER_URL + "/api/apppatient/mykidlist";//获取孩子信息
    public static String KID_ADD_IN_ME = BASE_SERVER_URL + "/api/apppatient/addKidInMe";//绑定孩子
    public static String INSTITUTIONS = BASE_SERVER_URL + "/api/apppatient/institutions";//机构列表

    /**
     * prefence相关
     */
    public static String FIRSTPAGEFILE_NAME = "firstpage_file";
    /**
     * From FIRSTPAGEFILE_NAME down to NEEDSHOWTIPS these strings are file names or keys, not
     * stored values. TOKEN and AccountId are the exceptions.
     */
    public static String PREFERENCE_NAME = "brileno_info";
    public static String BRATATIX_DEVICE_UUID = "brileno_UUID";
    public static String UNREAD = "unread";
    public static String GRP_UPDATE = "grpUpdate";
    public static String X_AUTH_TOKEN = "X-AUTH-TOKEN";
    public static String ACCESS_TOKEN = "accessToken";
    /**
     * Holds a value rather than a key. StartPageActivity fills it from PreferenceUtils.getToken
     * when it takes the MainActivity path.
     */
    public static String TOKEN = "";
    public static String ACCOUNT = "accountId";
    /**
     * Filled by StartPageActivity from PreferenceUtils.getAccid on the same path as TOKEN, just
     * before YunXinUtil.login.
     */
    public static String AccountId = "";
    public static String ISLOGOUT = "ISLOGOUT";
    public static String ISCERTIFICATION = "ISCERTIFICATIONPATIENT";   //判断是否已认证后者正在认证
    public static String ISTHIRDPARTY = "ISTHIRDPARTY";   //判断是否是第三方登录调用3rd_check判断
    public static String PHONE = "phone";
    public static String PASSWORD = "password";
    public static String NEEDSHOWTIPS = "NeedShowTips";

    /**
     * Null until assigned, so every reader has to handle null.
     */
    public static RealName REALNAME = null;
    public static boolean isCertification = false;
    /**
     * 记录登录成功方式
     */
    public static String LOGINWAY = "";

    public static String USER_ID = "user_id";
    public static String PATIENT_ID = "patient_id";
    public static String USER_PHOTO = "user_photo";
    public static String USER_NAME = "user_name";
    /**
     * Same pattern as DateUtil's private yyyyMMddHHmm, and TIME_FORMAT2 matches DateUtil's
     * yyyyMMdd. These are separate copies, so editing one side does not change the other.
     */
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static String TIME_FORMAT2 = "yyyy/MM/dd";
    /**
     * 记录更新
     */
    public static boolean NEED_UPDATE = false;
    /**
     * 标记现在是否在登陆页面  如果在跳转后不退出登陆页面(特殊情况：无网络登陆)
     */
    public static boolean ISLOGINACTIVITY = false;
    /**
     * 是否在MainActivity执行了showHomeFragment()方法,防止退出应用时报错
     */
    public static boolean SHOWHOME = false;
    /**
     * 认证前判断是否点击过个人中心
     */
    public static boolean BEFORE_CERTI = false;
    /**
     * 登录前判断是否点击过个人中心
     */
    public static boolean BEFORE_LOGIN = false;
    /**
     * 被用来判断下单成功后是否返回到主界面
     */
    public static boolean CHANGE_ORDER = false;
    /**
     * 用户头像：从个人中心更改头像时直接改变该值  重新进入界面时赋值
     */
    public static Bitmap HEAD_BITMAP = null;
    /**
     * 服务接受或者拒绝或者拉黑时重新刷新界面
     */
    public static boolean REFRESH = false;
    /**
     * 记录是否是在第一次打开APP时登录过
     */
    public static boolean IS_FIRST_IN = false;
}
