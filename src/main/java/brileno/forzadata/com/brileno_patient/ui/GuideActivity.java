/*
 * Shows a three-page introductory pager with one indicator dot per page, and shows the entry
 * button only on the last page. Tapping that button stores a first-run flag through
 * PreferenceUtils and replaces this screen with MainActivity. The back key is swallowed, so the
 * button is the only way out.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.GuideAdapter;
import brileno.forzadata.com.brileno_patient.utils.PreferenceUtils;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class GuideActivity extends KJActivity {

    @BindView(id = R.id.view_pager)
    private ViewPager viewPager;
    @BindView(id = R.id.dot1)
    private ImageView dot1;
    @BindView(id = R.id.dot2)
    private ImageView dot2;
    @BindView(id = R.id.dot3)
    private ImageView dot3;
    @BindView(id = R.id.use)
    private TextView use;

    /**
     * Drawable resource ids for the pages, filled by initImgs before the adapter is built.
     */
    private List<Integer> imgs = new ArrayList<>();
    ImageView[] dots;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_guide);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initImgs();
        // Looping is turned off, so positions run from 0 to 2, one per dot.
        viewPager.setAdapter(new GuideAdapter(aty, imgs).setInfiniteLoop(false));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtils.setIsFirstIn(aty, true);
                skipActivity(aty, MainActivity.class);
            }
        });
    }

    private void initImgs() {
        imgs.add(R.drawable.guide1);
        imgs.add(R.drawable.guide2);
        imgs.add(R.drawable.guide3);
        // Built here rather than at field initialisation, since dot1 to dot3 are still null when
        // field initialisers run.
        dots = new ImageView[]{dot1, dot2, dot3};
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the index within the three dots; for example, page 2 lights dots[2]
            // and greys dots[0] and dots[1].
            int j = position % 3;
            for (int i = 0; i < dots.length; i++) {
                ImageView im = dots[i];
                if (i == j) {
                    im.setImageResource(R.drawable.shape_round);
                } else {
                    im.setImageResource(R.drawable.shape_gray);
                }
            }
            // Index 2 is the last page, the only one that shows the entry button.
            if (j == 2) {
                use.setVisibility(View.VISIBLE);
            } else {
                use.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the guide cannot be dismissed with it; other
        // keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super
                .onKeyDown(keyCode, event);
    }

}
