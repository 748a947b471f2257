/*
 * Binds each charging record, a map of string fields, to a reused list row. getView turns the
 * start time into a heading and a date. It maps the numeric charge state to a status label and to
 * whether the duration block and the end-charge button show, then fills in the price, address and
 * duration. The end-charge button opens a confirmation dialog, and its confirm action passes the
 * row's outlet number to the listener given to the constructor. The records list is kept by
 * reference, so each row shows the list's contents at the moment that row is bound.
 */
package com.tellerel.chargingrattan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;
import com.tellerel.chargingrattan.tools.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChargingRecordAdapter extends BaseAdapter {

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder{
        TextView tv_top_time;
        TextView tv_charging_status;
        TextView tv_date;
        LinearLayout ll_charging_duration;
        TextView tv_charge_duration;
        TextView tv_money;
        TextView tv_charge_money;
        TextView tv_charging_location;
        Button btn_unbind;
    };

    private Context context;
    private List<Map<String, String>> records;
    /**
     * Indexed by Date.getDay(), which returns 0 for Sunday through 6 for Saturday, so Sunday must
     * stay first.
     */
    private String[] weekdays = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * May be null, and then the end-charge button does nothing when clicked.
     */
    private UnbindButtonClickListener unbindButtonClickListener;

    public ChargingRecordAdapter(Context context, List<Map<String, String>> records,
                                 UnbindButtonClickListener unbindButtonClickListener) {
        super();
        this.context = context;
        this.records = records;
        this.unbindButtonClickListener = unbindButtonClickListener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; getView reads row data from records by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once; otherwise the holder is taken back from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_charging_record, null);

            holder.tv_top_time = convertView.findViewById(R.id.tv_top_time);
            holder.tv_charging_status = convertView.findViewById(R.id.tv_charging_status);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.ll_charging_duration = convertView.findViewById(R.id.ll_charging_duration);
            holder.tv_charge_duration = convertView.findViewById(R.id.tv_charge_duration);
            holder.tv_money = convertView.findViewById(R.id.tv_money);
            holder.tv_charge_money = convertView.findViewById(R.id.tv_charge_money);
            holder.tv_charging_location = convertView.findViewById(R.id.tv_charging_location);
            holder.btn_unbind = convertView.findViewById(R.id.btn_unbind);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> record = records.get(position);

        // The server time uses a T separator, and replacing it with a space lets the yyyy-MM-dd
        // HH:mm:ss pattern parse it. A missing start_time key throws here.
        String start_time = record.get("start_time").replace("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        StringBuffer sb = new StringBuffer();

        try {
            Date date = sdf.parse(start_time);
            String dateStr = sdfNew.format(date);
            // Splitting on the space gives the date part and the HH:mm part. Splitting the date
            // part on 年 later drops the year and keeps the MM月dd日 part.
            String[] dateSplit = dateStr.split(" ");

            // The first check that returns true picks the heading: weekday plus time, then
            // month-day plus time, otherwise the full date and time with the year.
            if(TimeUtils.isThisWeek(date.getTime())){
                sb.append(weekdays[date.getDay()]).append(" ").append(dateSplit[1]);
                holder.tv_top_time.setText(sb.toString());
            }else if(TimeUtils.isThisYear(date.getTime())){
                sb.append(dateSplit[0].split("年")[1]).append(" ").append(dateSplit[1]);
                holder.tv_top_time.setText(sb.toString());
            }else{
                holder.tv_top_time.setText(dateStr);
            }

            holder.tv_date.setText(dateSplit[0].split("年")[1]);

        } catch (ParseException e) {
            // A time that fails to parse leaves the heading and date text as the row already had
            // them, and binding goes on.
            e.printStackTrace();
        }

        // A missing or non-numeric charged_state throws. Values outside 1 to 4 match no case, so
        // the status, money label and visibilities keep whatever the row had.
        int status = Integer.parseInt(record.get("charged_state"));

        switch (status){
            case 1:
                holder.tv_charging_status.setText("准备充电");
                holder.ll_charging_duration.setVisibility(View.VISIBLE);
                holder.btn_unbind.setVisibility(View.GONE);
                holder.tv_money.setText("冻结金额");
                break;
            case 2:
                holder.tv_charging_status.setText("充电中");
                // Only the charging state hides the duration block and shows the end-charge
                // button.
                holder.ll_charging_duration.setVisibility(View.GONE);
                holder.btn_unbind.setVisibility(View.VISIBLE);
                holder.tv_money.setText("冻结金额");
                break;
            case 3:
                holder.tv_charging_status.setText("充电成功");
                holder.ll_charging_duration.setVisibility(View.VISIBLE);
                holder.btn_unbind.setVisibility(View.GONE);
                holder.tv_money.setText("充电金额");
                break;
            case 4:
                holder.tv_charging_status.setText("充电异常");
                holder.ll_charging_duration.setVisibility(View.VISIBLE);
                holder.btn_unbind.setVisibility(View.GONE);
                holder.tv_money.setText("充电金额");
                break;
        }

        holder.tv_charge_money.setText(record.get("charged_price")+"元");
        holder.tv_charging_location.setText(record.get("community_address"));

        // charged_time must be numeric text; TimeUtils.formatSecond turns it into the duration
        // text.
        double charged_time = Double.parseDouble(record.get("charged_time"));
        holder.tv_charge_duration.setText(TimeUtils.formatSecond(charged_time));

        // A new listener is set on every bind, so a recycled button acts on the record it now
        // shows.
        holder.btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(unbindButtonClickListener != null) {
                    // Read at click time from this row's record, so the dialog ends the charge on
                    // the row that was tapped.
                    final String outletNo = record.get("outlet_no");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("您确认结束本次充电吗？");
                    // Not cancelable, so the user must pick a button; cancel has no listener and
                    // only closes the dialog.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unbindButtonClickListener.unbindClick(outletNo);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            }
        });

        return convertView;
    }

    /**
     * Called after the user confirms ending a charge, with the outlet_no value of that row.
     */
    public interface UnbindButtonClickListener{
        void unbindClick(String outlet_no);
    }
}
