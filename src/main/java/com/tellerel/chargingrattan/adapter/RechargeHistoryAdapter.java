/*
 * Lists the card numbers that were recharged, one string per row, in the order of the caller's
 * list.
 */
package com.tellerel.chargingrattan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

import java.util.List;

/**
 * 充值过的卡号列表
 */
public class RechargeHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<String> cards;

    public RechargeHistoryAdapter(Context context, List<String> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_card_number;
        // Each row has a single text view, so the `TextView` itself is stored as the tag instead
        // of a holder object.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recharge_history, null);
            tv_card_number = convertView.findViewById(R.id.tv_card_number);
            convertView.setTag(tv_card_number);
        } else {
            tv_card_number = (TextView) convertView.getTag();
        }
        tv_card_number.setText(cards.get(position));
        return convertView;
    }
}
