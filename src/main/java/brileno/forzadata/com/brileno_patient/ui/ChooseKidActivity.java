/*
 * Shows, in a grid, the kids of a Classes object passed in the "classes" extra, and returns the
 * tapped kid to the caller. Picking a kid puts it in the "kid" extra with RESULT_OK and finishes.
 * The back button finishes without setting a result.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.ChooseKidGridViewAdapter;
import brileno.forzadata.com.brileno_patient.domain.Classes;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 选择班级中的宝宝
 */
public class ChooseKidActivity extends KJActivity {
    @BindView(id = R.id.title_bar)
    private TitleBar titleBar;
    @BindView(id = R.id.choose_child_gv)
    private GridView choose_child_gv;
    private ChooseKidGridViewAdapter adapter;
    private Classes classes;

    @Override
    public void setRootView() {
        setContentView(R.layout.brileno_choose_kid);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // This requires an extras bundle that holds "classes". The classes field must be set here,
        // before initTitle and initGridView, because both read it.
        classes = (Classes) getIntent().getExtras().getSerializable("classes");
        initTitle();
        initGridView();
    }

    private void initGridView() {
        adapter = new ChooseKidGridViewAdapter(aty, classes.getKids());
        choose_child_gv.setAdapter(adapter);
        choose_child_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // position indexes the same list that was handed to the adapter, so the tapped
                // cell and the returned kid match.
                bundle.putSerializable("kid",classes.getKids().get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    private void initTitle() {
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(classes.getName() + "班学生花名册");
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
