/*
 * Lists nearby charging communities, one row per map, showing name, address and a used/total
 * outlet count. Rows are recycled through a `ViewHolder` stored in the row's tag.
 */
package com.tellerel.chargingrattan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

import java.util.List;
import java.util.Map;

/**
 * 附近充电站列表
 */
public class NearbyDeviceQueryAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView tv_community_name;
        TextView tv_community_address;
        TextView tv_outlet_count;
    }

    private Context context;
    private List<Map<String, String>> communities;

    public NearbyDeviceQueryAdapter(Context context, List<Map<String, String>> communities) {
        this.context = context;
        this.communities = communities;
    }

    @Override
    public int getCount() {
        return communities.size();
    }

    @Override
    public Object getItem(int position) {
        return communities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is given; its holder is cached in the
        // tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_nearby_device, null);
            holder.tv_community_name = convertView.findViewById(R.id.tv_community_name);
            holder.tv_community_address = convertView.findViewById(R.id.tv_community_address);
            holder.tv_outlet_count = convertView.findViewById(R.id.tv_outlet_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> community = communities.get(position);
        holder.tv_community_name.setText(community.get("community_name"));
        holder.tv_community_address.setText(community.get("community_address"));
        // The two counts are joined as strings, not parsed, so used "3" and total "10" show as "已用
        // 3 / 共 10".
        holder.tv_outlet_count.setText("已用 " + community.get("used") + " / 共 " + community.get("total"));
        return convertView;
    }
}
