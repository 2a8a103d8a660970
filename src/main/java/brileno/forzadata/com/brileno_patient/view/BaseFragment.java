package brileno.forzadata.com.brileno_patient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments; MainActivity calls refresh() when a tab is shown.
 */
public abstract class BaseFragment extends Fragment {

    public abstract Context getCtx();

    /**
     * The context the fragment works with; the tabs keep it themselves.
     */
    public void setCtx(Context ctx) {
    }

    protected abstract void lazyLoad();

    public abstract void refresh();

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(extras);
        aty.startActivity(intent);
    }
}
