/*
 * Builds the home tab: search and scan shortcuts, a five-item service gallery, an auto-scrolling
 * banner with five indicator dots and a hot-doctor list. onCreateView binds the views, then
 * initView wires the shortcuts and initHeaderView sets up the gallery and the banner. The doctor
 * list stays empty until a caller passes data to initHotDoctor. The gallery cycles through five
 * services by taking its position modulo 5, which picks the image, title, hint text, button label
 * and target screen from parallel arrays. The banner reads image URLs from the shared
 * Constant.imageIdList and fills it from saved preferences when it is empty; each action button
 * and doctor tap sends logged-out users to LoginActivity first.
 */
package brileno.forzadata.com.brileno_patient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.GalleryAdapter;
import brileno.forzadata.com.brileno_patient.adapter.HotDoctorAdapter;
import brileno.forzadata.com.brileno_patient.adapter.ImagePagerAdapter;
import brileno.forzadata.com.brileno_patient.domain.CustomPicture;
import brileno.forzadata.com.brileno_patient.domain.Doctor;
import brileno.forzadata.com.brileno_patient.ui.ConsultationActivity;
import brileno.forzadata.com.brileno_patient.ui.DoctorActivity;
import brileno.forzadata.com.brileno_patient.ui.DoctorInfoActivity;
import brileno.forzadata.com.brileno_patient.ui.ExaminationActivity;
import brileno.forzadata.com.brileno_patient.ui.LoginActivity;
import brileno.forzadata.com.brileno_patient.ui.MipcaCaptureActivity;
import brileno.forzadata.com.brileno_patient.ui.OperationActivity;
import brileno.forzadata.com.brileno_patient.ui.ReservationActivity;
import brileno.forzadata.com.brileno_patient.ui.SearchActivity;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.view.AutoScrollViewPager;
import brileno.forzadata.com.brileno_patient.view.BaseFragment;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;

public class HomePageFragment extends BaseFragment {
    @BindView(id = R.id.hot_doctor)
    private ListView hot_doctor;

    private HotDoctorAdapter adapter;

    Context ctx;

    /**
     * Starts empty and is replaced by initHotDoctor; item taps index into it, so it must be the
     * same list the adapter shows.
     */
    List<Doctor> mData = new ArrayList<Doctor>();

    private RelativeLayout dot_layout;//点布局
    private ImageView dot1, dot2, dot3, dot4, dot5;//点
    private AutoScrollViewPager viewPager; //轮播图
    /**
     * Holds dot1 to dot5 in order so initDots can highlight one by index.
     */
    ImageView[] dots;

    private Gallery gallery;
    /**
     * imgs, titles and txts are parallel five-entry arrays indexed by gallery position modulo 5,
     * in the same order as the screens chosen in the press button's switch.
     */
    private int[] imgs = {
            R.drawable.consultation_press, R.drawable.person_doctor_press, R.drawable.registration_press, R.drawable.examination_press, R.drawable.operation_press
    };
    private String[] titles = {
            "麟康诊室", "咨询私人医生", "预约诊疗", "快捷检查", "名医主刀"
    };
    private int[] txts = {
            R.string.consultation_hint, R.string.person_doctor_hint, R.string.registration_hint, R.string.examination_hint, R.string.operation_hint
    };

    private ImageView press_img;
    private TextView press_title;
    private TextView press_txt;
    private Button press_button;
    private GalleryAdapter galleryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brileno_fragment_home_page, container, false);
        AnnotateUtil.initBindView(this, view);
        initView(view);
        hot_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(PreferenceUtils.getLogoutStatus(getActivity())) {
                    showActivity(getActivity(), LoginActivity.class);
                } else {
                    // The position maps straight into mData because the adapter was built over the
                    // same list.
                    long doctorId = mData.get(position).getId();
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", doctorId);
                    showActivity(getActivity(), DoctorInfoActivity.class, bundle);
                }
            }
        });
        return view;
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void refresh()
    {
    }

    /**
     * Replaces the data and the adapter in one step, then resizes the ListView to the height of
     * all its rows.
     */
    public void initHotDoctor(List<Doctor> list) {
        mData = list;
        adapter = new HotDoctorAdapter(hot_doctor, mData);
        hot_doctor.setAdapter(adapter);
        UIHelper.setListViewHeightBasedOnChildren(hot_doctor);
    }

    @BindView(id = R.id.scan)
    private ImageView scan;
    /**
     * scan is bound by annotation, so this must run after initBindView, as onCreateView ensures.
     */
    private void initView(View view) {
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(getActivity(), MipcaCaptureActivity.class);
            }
        });
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(getActivity(), SearchActivity.class);
            }
        });
        initHeaderView(view);

    }

    //初始化GallaryView
    private void initHeaderView(View view) {
        gallery = (Gallery) view.findViewById(R.id.gallery);
        press_button = (Button) view.findViewById(R.id.press_button);
        press_img = (ImageView) view.findViewById(R.id.press_img);
        press_title = (TextView) view.findViewById(R.id.press_title);
        press_txt = (TextView) view.findViewById(R.id.press_txt);

        DisplayMetrics dm = new DisplayMetrics();
        // The screen metrics are handed to GalleryAdapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Falls back to the hosting activity when setCtx was not called before the view was built.
        if (ctx == null) {
            ctx = getActivity();
        }
        galleryAdapter = new GalleryAdapter(getActivity(), dm);
        gallery.setAdapter(galleryAdapter);
        // Starts far from both ends so the user can fling either way; 1073741822 % 5 is 2, so the
        // first item shown is the third service.
        gallery.setSelection(1073741822);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // 选中项离两端过近时跳回中部,保持同一张图
                int selection = position;
                // Near the low end the selection jumps back to the middle with the same remainder:
                // for example, position 9,999,998 (remainder 3) becomes 1073741823, which shows
                // the same service.
                if (selection < 10000000) {
                    selection = 1073741820 + (position % 5);
                }

                // The same reset applies above the upper bound, and a single pass always lands far
                // below it, so the loop body runs at most once.
                while (selection > 2137483647) {
                    selection = 1073741820 + (position % 5);
                }

                // The jump happens only when the index changed; the rest of this method uses
                // position, whose remainder equals the new selection's, so the panel content is
                // the same either way.
                if (position != selection) {
                    gallery.setSelection(selection);
                }
                press_img.setBackground(getResources().getDrawable(imgs[position % 5]));
                press_title.setText(titles[position % 5]);
                press_txt.setText(getString(txts[position % 5]));
                // Only the private-doctor entry (remainder 1) reads as consult; the others read as
                // book.
                if (position % 5 == 1) {
                    press_button.setText("我要咨询");
                } else {
                    press_button.setText("我要预约");
                }

                // The button's listener is replaced on each selection and captures this position,
                // so the button always opens the screen for the item currently selected.
                final int finalPosition = position;
                press_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(PreferenceUtils.getLogoutStatus(getActivity())) {
                            showActivity(getActivity(), LoginActivity.class);
                        } else {
                            Class<?> cls = null;
                            // Remainders 0 to 4 map in order to the consultation, doctor,
                            // reservation, examination and operation screens.
                            switch (finalPosition % 5) {
                                case 0:
                                    cls = ConsultationActivity.class;
                                    break;
                                case 1:
                                    cls = DoctorActivity.class;
                                    break;
                                case 2:
                                    cls = ReservationActivity.class;
                                    break;
                                case 3:
                                    cls = ExaminationActivity.class;
                                    break;
                                case 4:
                                    cls = OperationActivity.class;
                                    break;
                                default:
                                    break;
                            }
                            showActivity(getActivity(), cls);
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        dot_layout = (RelativeLayout) view.findViewById(R.id.dot_layout);
        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot2 = (ImageView) view.findViewById(R.id.dot2);
        dot3 = (ImageView) view.findViewById(R.id.dot3);
        dot4 = (ImageView) view.findViewById(R.id.dot4);
        dot5 = (ImageView) view.findViewById(R.id.dot5);
        dots = new ImageView[]{dot1, dot2, dot3, dot4, dot5};
        initAutoScrollViewPager();
    }

    //初始化轮播图
    public void initAutoScrollViewPager() {
        // Constant.imageIdList is shared static state; once it is filled, later calls reuse it
        // without reading preferences.
        if (Constant.imageIdList!= null && !Constant.imageIdList.isEmpty()) {
            initBannerViewPager();
        } else {
            Constant.cps = PreferenceUtils.getBanner(getActivity());
            // When getBanner returns null, the pager gets no adapter and auto-scroll never starts.
            if (Constant.cps != null) {
                ArrayList<String> paths = new ArrayList<String>();
                for(CustomPicture cp : Constant.cps) {
                    paths.add(cp.getPic_url());
                }
                Constant.imageIdList = paths;
                initBannerViewPager();
            }
        }
    }

    private void  initBannerViewPager() {
        // The infinite loop lets the page index keep growing, which is why onPageSelected reduces
        // it modulo 5.
        viewPager.setAdapter(new ImagePagerAdapter(getActivity(), Constant.imageIdList).setInfiniteLoop(true));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Sets the auto-scroll interval to 3000 before starting; initDots(0) then marks the first
        // dot.
        viewPager.setInterval(3000);
        viewPager.startAutoScroll();
        initDots(0);
    }

    //初始化点
    private void initDots(int index) {
        // Exactly one dot, the one at index, gets the round drawable; all the others get the gray
        // one.
        for (int i = 0; i < dots.length; i++) {

            ImageView dot = dots[i];

            if (i == index) {
                dot.setImageResource(R.drawable.shape_round);

            } else {

                dot.setImageResource(R.drawable.shape_gray);
            }
            // Reveals the dot row; each pass sets the same value.
            dot_layout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public Context getCtx() {
        // Returns the hosting activity, not the ctx field set by setCtx.
        return getActivity();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int postion) {
            // For example, page 7 highlights the dot at index 2.
            int pos = postion % 5;
            initDots(pos);

        }

    }

    /**
     * Exposes the gallery's action button so callers can anchor a tip on it; it is null until
     * initHeaderView has run.
     */
    public View getShowTipsTargetView() {
        return press_button;
    }

}
