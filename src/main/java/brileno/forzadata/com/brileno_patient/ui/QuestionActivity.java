/*
 * Shows one help question and its answer, chosen by the integer "num" extra. Two feedback buttons
 * each show a toast and close the screen.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 具体的问答界面
 *
 */
public class QuestionActivity extends KJActivity {

    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.question)
    private TextView question;
    @BindView(id = R.id.answer)
    private TextView answer;
    @BindView(click = true, id = R.id.is_settled)
    private LinearLayout is_settled;
    @BindView(click = true, id = R.id.is_not_settled)
    private LinearLayout is_not_settled;

    /**
     * Question number from the intent; 1 to 7 map to the string pairs question1/answer1 through
     * question7/answer7.
     */
    private int num;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_question);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        initTitle();
        Bundle bundle = getIntent().getExtras();
        // num must be read before initView, which switches on it; a missing extra gives 0.
        num = bundle.getInt("num");
        initView();
        // Both answers to whether the problem was solved end the screen; they differ only in the
        // toast text.
        is_settled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewInject.toast("谢谢您的使用");
                finish();
            }
        });
        is_not_settled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewInject.toast("如果没能解决您遇到的问题，您可以打电话给客服咨询");
                finish();
            }
        });
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Any value outside 1 to 7, including the 0 from a missing extra, reaches default and
        // leaves both text views with their layout text.
        switch (num) {
            case 1:
                question.setText(getString(R.string.question1));
                answer.setText(getString(R.string.answer1));
                break;
            case 2:
                question.setText(getString(R.string.question2));
                answer.setText(getString(R.string.answer2));
                break;
            case 3:
                question.setText(getString(R.string.question3));
                answer.setText(getString(R.string.answer3));
                break;
            case 4:
                question.setText(getString(R.string.question4));
                answer.setText(getString(R.string.answer4));
                break;
            case 5:
                question.setText(getString(R.string.question5));
                answer.setText(getString(R.string.answer5));
                break;
            case 6:
                question.setText(getString(R.string.question6));
                answer.setText(getString(R.string.answer6));
                break;
            case 7:
                question.setText(getString(R.string.question7));
                answer.setText(getString(R.string.answer7));
                break;
            default:
                break;
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // The back button in the title bar simply finishes, like the two feedback buttons.
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.help_feedback));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
