/*
 * Inflates view_title_bar into itself, keeps references to six of its children, then uses setMode
 * to switch the visibility of the optional parts together while the other setters change text,
 * images and listeners. setLeftText and setRightText also force their view visible, so call
 * setMode first: a later setMode hides the left text again and, in most modes, the right text too.
 */
package brileno.forzadata.com.brileno_patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;

/**
 * 标题栏: back button (id img_left), left text, title, right text, right image and share button.
 * setMode chooses which of them show; setLeftText shows the left text in any mode.
 */
public class TitleBar extends RelativeLayout {

    /**
     * Every mode except ONLY_TITLE and RIGHT_BUTTON shows the back button, so SHARE and
     * IMAGE_RIGHT_BUTTON include it as well.
     */
    public enum TitleBarMode {
        ONLY_TITLE, LEFT_BUTTON, RIGHT_BUTTON, BOTH_BUTTONS, SHARE, IMAGE_RIGHT_BUTTON
    }

    private TextView left;
    private TextView leftText;
    private TextView title;
    private TextView rightText;
    private ImageView rightImage;
    private ImageView share;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        setBackgroundColor(getResources().getColor(R.color.app_color));
        // The view with id img_left is cast to TextView, so the layout must declare a TextView or
        // subclass there or this cast throws ClassCastException.
        left = (TextView) findViewById(R.id.img_left);
        leftText = (TextView) findViewById(R.id.tb_left_txt);
        title = (TextView) findViewById(R.id.tb_title);
        rightText = (TextView) findViewById(R.id.tb_right_txt);
        rightImage = (ImageView) findViewById(R.id.tb_right_img);
        share = (ImageView) findViewById(R.id.tb_share);
        // Starting in ONLY_TITLE hides the back button, left text, right text, right image and
        // share button, leaving only the title until a caller picks a mode.
        setMode(TitleBarMode.ONLY_TITLE);
    }

    public void setMode(TitleBarMode mode) {
        left.setVisibility(mode == TitleBarMode.ONLY_TITLE || mode == TitleBarMode.RIGHT_BUTTON ? GONE : VISIBLE);
        // Hidden in every mode; only setLeftText makes it visible again.
        leftText.setVisibility(GONE);
        // Shown only for RIGHT_BUTTON and BOTH_BUTTONS; BOTH_BUTTONS is the one mode that shows it
        // together with the back button.
        rightText.setVisibility(mode == TitleBarMode.RIGHT_BUTTON || mode == TitleBarMode.BOTH_BUTTONS ? VISIBLE : GONE);
        rightImage.setVisibility(mode == TitleBarMode.IMAGE_RIGHT_BUTTON ? VISIBLE : GONE);
        share.setVisibility(mode == TitleBarMode.SHARE ? VISIBLE : GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * Sets the drawable only; the image stays hidden unless the mode is IMAGE_RIGHT_BUTTON.
     */
    public void setRightImage(int resId) {
        rightImage.setImageResource(resId);
    }

    /**
     * Replaces the app_color background set in the constructor, for this layout only, not its
     * children.
     */
    public void setLayoutColor(int color) {
        setBackgroundColor(color);
    }

    public void setLeftOnClickListener(View.OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setLeftTextClickListener(View.OnClickListener l) {
        leftText.setOnClickListener(l);
    }

    public void setRightOnClickListener(View.OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    public void setImgRightClickListener(View.OnClickListener l) {
        rightImage.setOnClickListener(l);
    }

    public void setShareClickListener(View.OnClickListener l) {
        share.setOnClickListener(l);
    }
}
