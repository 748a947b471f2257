/*
 * Shows bound physical cards in a list, one row per card map, with each row's unbind button
 * handing that card's map back through `UnBindClickListener`. The caller owns the list: the
 * adapter reads it on every `getCount` and `getView` and never copies it, so changes to it appear
 * after the caller notifies the adapter.
 */
package com.tellerel.chargingrattan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tellerel.chargingrattan.R;

import java.util.List;
import java.util.Map;

/**
 * 已绑定的实体卡列表，每行一个解绑按钮
 */
public class BindedCardAdapter extends BaseAdapter {

    /**
     * Holds the three row views after the first inflate, so recycled rows skip repeated
     * `findViewById` lookups.
     */
    static class ViewHolder {
        TextView tv_card_no;
        TextView tv_card_state;
        Button btn_unbind_card;
    }

    private Context context;
    private List<Map<String, String>> bindedCards;
    private UnBindClickListener listener;

    public BindedCardAdapter(Context context, List<Map<String, String>> bindedCards, UnBindClickListener listener) {
        this.context = context;
        this.bindedCards = bindedCards;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return bindedCards.size();
    }

    @Override
    public Object getItem(int position) {
        return bindedCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null `convertView` means no recycled row exists, so a new row is inflated and its
        // holder is stored as the tag; otherwise the holder stored earlier is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_binded_card, null);
            holder.tv_card_no = convertView.findViewById(R.id.tv_card_no);
            holder.tv_card_state = convertView.findViewById(R.id.tv_card_state);
            holder.btn_unbind_card = convertView.findViewById(R.id.btn_unbind_card);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener below can capture the map of this position.
        final Map<String, String> bindedCard = bindedCards.get(position);
        holder.tv_card_no.setText(bindedCard.get("card_no"));
        // Only the exact string "1" counts as bound; any other value or a missing key shows the
        // unbound text.
        holder.tv_card_state.setText("1".equals(bindedCard.get("state")) ? "已绑定" : "未绑定");
        // A fresh listener is set on each bind because a recycled row may still carry a listener
        // tied to a card shown earlier.
        holder.btn_unbind_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.unBind(bindedCard);
            }
        });
        return convertView;
    }

    /**
     * Receives the whole row map, not just the card number, so the caller can read any field when
     * unbinding.
     */
    public interface UnBindClickListener {
        void unBind(Map<String, String> bindedCard);
    }
}
