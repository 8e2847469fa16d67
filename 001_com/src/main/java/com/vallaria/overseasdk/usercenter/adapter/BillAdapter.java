/*
 * Shows bill records as RecyclerView rows of payment method, amount, status and order number,
 * taken from each Order in list order. The constructor decides orientation once by comparing
 * screen height with width, and rows are striped only in portrait.
 */
package com.vallaria.overseasdk.usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.bean.Order;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SystemUtils;

import java.util.List;

/**
 * 用户中心-账单查询适配器
 */
public class BillAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Order> orders;
    /**
     * Fixed at construction, so a later rotation does not change it for this adapter instance.
     */
    private boolean portrait;

    public BillAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;

        // Equal height and width count as landscape, since only a strictly greater height sets
        // portrait.
        if (SystemUtils.getScreenHeightSize(context) > SystemUtils.getScreenWidthSize(context)) {
            this.portrait = true;
        } else {
            this.portrait = false;
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceUtil.findLayoutIdByName(context, "mc_bill_item_layout"), parent, false);
        return new BillViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        BillViewHolder viewHolder = (BillViewHolder) holder;
        Order order = orders.get(i);
        viewHolder.paymentView.setText(order.getPaymentMethod());
        viewHolder.amountView.setText(order.getRechargeAmount());
        viewHolder.statusView.setText(order.getPaymentStatus());
        viewHolder.billNumView.setText(order.getOrderNum());

        // Striping alternates by position: odd indices such as 1 and 3 get the light gray color
        // resource, and even ones such as 0 and 2 get white. Both branches set a background, so a
        // recycled row never keeps the other row's color. In landscape no background is set and
        // rows keep the one from the layout.
        if (portrait) {
            if (i % 2 != 0) {
                viewHolder.rowView.setBackgroundResource(ResourceUtil.findColorIdByName(context, "mc_light_gray"));
            } else {
                viewHolder.rowView.setBackgroundColor(Color.WHITE);
            }
        }
    }
    
    final class BillViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView paymentView;
        TextView amountView;
        TextView statusView;
        TextView billNumView;

        /**
         * The row view is kept as rowView so that binding can recolor the whole row.
         */
        BillViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            paymentView = (TextView) rowView.findViewById(ResourceUtil.findViewIdByName(context, "tv_payment"));
            amountView = (TextView) rowView.findViewById(ResourceUtil.findViewIdByName(context, "tv_amount"));
            statusView = (TextView) rowView.findViewById(ResourceUtil.findViewIdByName(context, "tv_status"));
            billNumView = (TextView) rowView.findViewById(ResourceUtil.findViewIdByName(context, "tv_bill_num"));
        }
    }
}
