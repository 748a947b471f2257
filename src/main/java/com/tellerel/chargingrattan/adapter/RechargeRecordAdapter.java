/*
 * Binds each recharge record, a map of string fields, to a reused list row. getView turns
 * latest_update into a heading and a date in the same way as the charging-record list. It then
 * fills in the amount, the object name, the pay method chosen by record_type, and the remark.
 * Looked-up views are kept in a holder stored in each row's tag, so recycled rows reuse them.
 */
package com.tellerel.chargingrattan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.tools.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RechargeRecordAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> rechargeRecords;
    /**
     * Indexed by Date.getDay(), where 0 is Sunday, so the order must not change.
     */
    private String[] weekdays = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    static class ViewHolder {
        TextView tv_top_time;
        TextView tv_date;
        TextView tv_money;
        TextView tv_pay_method;
        TextView tv_object;
        TextView tv_recharge_des;
    }

    public RechargeRecordAdapter(Context context, List<Map<String, String>> rechargeRecords) {

        this.context = context;
        this.rechargeRecords = rechargeRecords;
    }

    @Override
    public int getCount() {
        return rechargeRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its views only when there is no row to recycle.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_recharge_record, null);

            holder.tv_top_time = convertView.findViewById(R.id.tv_top_time);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_pay_method = convertView.findViewById(R.id.tv_pay_method);
            holder.tv_object = convertView.findViewById(R.id.tv_object);
            holder.tv_recharge_des = convertView.findViewById(R.id.tv_recharge_des);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> rechargeRecord = rechargeRecords.get(position);

        // Replacing the T lets the yyyy-MM-dd HH:mm:ss pattern parse the server time. A missing
        // latest_update throws.
        String latest_update = rechargeRecord.get("latest_update").replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        StringBuffer sb = new StringBuffer();

        try {
            Date date = sdf.parse(latest_update);
            String dateStr = sdfNew.format(date);
            String[] dateSplit = dateStr.split(" ");

            // The first true check wins: this week shows the weekday and HH:mm, this year shows
            // MM月dd日 and HH:mm, and anything older shows the full formatted string.
            if (TimeUtils.isThisWeek(date.getTime())) {
                sb.append(weekdays[date.getDay()]).append(" ").append(dateSplit[1]);
                holder.tv_top_time.setText(sb.toString());
            } else if (TimeUtils.isThisYear(date.getTime())) {
                sb.append(dateSplit[0].split("年")[1]).append(" ").append(dateSplit[1]);
                holder.tv_top_time.setText(sb.toString());
            } else {
                holder.tv_top_time.setText(dateStr);
            }

            // Splitting on 年 keeps the month-day part that follows the year.
            holder.tv_date.setText(dateSplit[0].split("年")[1]);

        } catch (ParseException e) {
            // If parsing fails, the two time fields keep the text the row already had.
            e.printStackTrace();
        }

        // The amount is shown as given, with no unit added.
        holder.tv_money.setText(rechargeRecord.get("record_amount"));

        // Only the value 1 names an object, the app name; other values show none. A non-numeric value throws.
        if(Integer.parseInt(rechargeRecord.get("record_object"))==1){
            holder.tv_object.setText(context.getString(R.string.app_name));
        }else{
            holder.tv_object.setText("");
        }

        // A missing or non-numeric record_type throws NumberFormatException.
        int recordType = Integer.parseInt(rechargeRecord.get("record_type"));

        // Only 0 and 1 are mapped. Any other type shows no pay method.
        if(recordType == 0){
            holder.tv_pay_method.setText("微信");
        }else if(recordType == 1){
            holder.tv_pay_method.setText("支付宝");
        }else{
            holder.tv_pay_method.setText("");
        }

        // The remark is shown as given.
        holder.tv_recharge_des.setText(rechargeRecord.get("record_remark"));

        return convertView;
    }
}
