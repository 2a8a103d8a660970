/*
 * Lists Services entries as rows of name plus price, inflated from brileno_operation_item by
 * KJAdapter. upDateList hands a new list to KJAdapter's refresh.
 */
package brileno.forzadata.com.brileno_patient.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.domain.Services;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 检查项目列表的适配器
 */
public class ExaminationAdapter extends KJAdapter<Services> {

    public ExaminationAdapter(Context context, List<Services> datas) {
        super(context, datas, R.layout.brileno_operation_item);
    }

    public void upDateList(List<Services> datas) {
        refresh(datas);
    }

    @Override
    public void convert(AdapterHolder helper, Services services, boolean isScrolling) {
        // The price is cast to int, which drops any fraction: a price of 12.8 shows as (12元). The
        // sign view in this row layout is always hidden here.
        helper.setText(R.id.name, services.getName() + "(" + (int) services.getPrice() + "元)");
        helper.getView(R.id.sign).setVisibility(View.GONE);
    }
}
