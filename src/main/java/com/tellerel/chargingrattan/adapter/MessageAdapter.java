/*
 * Shows message-centre entries, one row per alarm map, filling four text views with the alarm
 * date, community address, outlet number and alarm reason. The row views are cached in a
 * `ViewHolder` kept in the row tag, so recycled rows skip repeated lookups.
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
 * 消息中心列表
 */
public class MessageAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView tv_alarm_date;
        TextView tv_community_address;
        TextView tv_outlet_client_no;
        TextView tv_alarm_reason;
    }

    private Context context;
    private List<Map<String, String>> messages;

    public MessageAdapter(Context context, List<Map<String, String>> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, the layout is inflated and its views are cached in the holder;
        // otherwise the cached holder is taken from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_message, null);
            holder.tv_alarm_date = convertView.findViewById(R.id.tv_alarm_date);
            holder.tv_community_address = convertView.findViewById(R.id.tv_community_address);
            holder.tv_outlet_client_no = convertView.findViewById(R.id.tv_outlet_client_no);
            holder.tv_alarm_reason = convertView.findViewById(R.id.tv_alarm_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> message = messages.get(position);
        String date = message.get("alarm_date");
        // A missing date shows as empty text. A value with a T between date and time shows a space
        // in its place, so "dateTtime" becomes "date time".
        holder.tv_alarm_date.setText(date == null ? "" : date.replace("T", " "));
        holder.tv_community_address.setText(message.get("community_address"));
        // The outlet number is prefixed with a fixed label and concatenated as is, so a missing
        // key appears as the text "null" after the label.
        holder.tv_outlet_client_no.setText("插座编号：" + message.get("outlet_client_no"));
        holder.tv_alarm_reason.setText(message.get("alarm_reason"));
        return convertView;
    }
}
