/*
 * Shows a list of area codes in a RecyclerView, one row per AreaCode with its number and name, and
 * reports taps to a single OnItemClickListener with the row's position. Rows are inflated from a
 * layout found by name, and the view holder finds its two text views by name in the same context.
 */
package com.vallaria.overseasdk.usercenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaria.overseasdk.usercenter.bean.AreaCode;
import com.vallaria.support.utils.ResourceUtil;

import java.util.List;

/**
 * 用户中心-国家区号列表适配器
 */
public class AreaAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AreaCode> areaCodes;
    /**
     * Read at bind time: rows bound while this is null get no click handler, so it has to be set
     * before rows are bound.
     */
    OnItemClickListener itemClickListener;

    public AreaAdapter(Context context, List<AreaCode> areaCodes) {
        this.context = context;
        this.areaCodes = areaCodes;
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, so a null list throws here.
        return areaCodes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ResourceUtil.findLayoutIdByName(context, "mc_area_item_layout"), parent, false);
        return new AreaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        final AreaViewHolder viewHolder = (AreaViewHolder) holder;
        viewHolder.numView.setText(areaCodes.get(i).getNum());
        viewHolder.nameView.setText(areaCodes.get(i).getName());

        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onClick(viewHolder.itemView, i);
                }
            });
        }
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
    
    final class AreaViewHolder extends RecyclerView.ViewHolder {
        TextView numView;
        TextView nameView;

        AreaViewHolder(View itemView) {
            super(itemView);
            numView = (TextView) itemView.findViewById(ResourceUtil.findViewIdByName(context, "tv_area_num"));
            nameView = (TextView) itemView.findViewById(ResourceUtil.findViewIdByName(context, "tv_area_name"));
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
