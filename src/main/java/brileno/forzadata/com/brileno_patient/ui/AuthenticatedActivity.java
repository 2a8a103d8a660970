/*
 * Shows the signed-in patient's real name and ID card number, taken from the session's patient
 * info, under a title bar whose back button finishes the screen.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.view.View;
import android.widget.TextView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.app.SessionManager;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class AuthenticatedActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;

    @BindView(id = R.id.name)
    private TextView name;
    @BindView(id = R.id.id_card)
    private TextView id_card;
    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_authenticated);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTitle();
        // Patient info and its real-name record must be set, or these calls throw a
        // NullPointerException.
        name.setText(SessionManager.getInstance().getPatientInfo().getRealName().getName());
        id_card.setText(SessionManager.getInstance().getPatientInfo().getRealName().getIdentiti());
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getString(R.string.certification));
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
