/*
 * Shows the area codes in a vertical RecyclerView. When a row is tapped, the dialog closes and
 * posts that code as an AreaCodeEvent on the default EventBus. The constructor builds the content,
 * back button and adapter, so the dialog is ready once show is called, and subscribers such as
 * BindPhoneDialog receive the choice.
 */
package com.vallaria.overseasdk.usercenter.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallaria.overseasdk.usercenter.adapter.AreaAdapter;
import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.overseasdk.usercenter.bean.AreaCodeEvent;
import com.vallaria.support.utils.ResourceUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 国家区号列表Dialog
 */
public final class AreaCodeDialog extends BaseDialog {

    private List<AreaCode> areaCodes;
    private RecyclerView recyclerView;
    private AreaAdapter adapter;

    public AreaCodeDialog(@NonNull Context context, List<AreaCode> areaCodes) {
        super(context);
        this.areaCodes = areaCodes;

        setContentView(ResourceUtil.findLayoutIdByName(context, "mc_dialog_select_area"));
        initBackButton(context);

        recyclerView = (RecyclerView) findViewById(ResourceUtil.findViewIdByName(context, "rv_area"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new AreaAdapter(context, this.areaCodes);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AreaAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes the same list that was handed to the adapter, so the posted
                // code is the one shown in the tapped row.
                AreaCodeDialog.this.dismiss();
                // 更新当前的国家区号
                EventBus.getDefault().post(new AreaCodeEvent(AreaCodeDialog.this.areaCodes.get(position)));
            }
        });
    }
}
