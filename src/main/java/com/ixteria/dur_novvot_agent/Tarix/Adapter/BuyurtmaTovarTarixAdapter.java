/*
 * Shows order-history entries (BuyurtmaTarixNote) as rows with name, the amount in sum and
 * dollars, and time, reading each row from the list at bind time. Click and long-click listeners
 * are not constructor arguments: init must set them before the user touches a row, because
 * ViewHolder.onClick and onLongClick read the adapter's fields at that moment. A bind error is
 * handed to Splash.XATOLIK_YOZISH with the adapter's context rather than propagating.
 */
package com.ixteria.dur_novvot_agent.Tarix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Notes.BuyurtmaTarixNote;

import java.util.List;

public class BuyurtmaTovarTarixAdapter extends RecyclerView.Adapter<BuyurtmaTovarTarixAdapter.ViewHolder> {
    private List<BuyurtmaTarixNote> list;
    private ItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private Context context;

    public BuyurtmaTovarTarixAdapter(Context context, List<BuyurtmaTarixNote> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_tarix, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            BuyurtmaTarixNote object = list.get(position);
            holder.txt_nomi.setText(object.getNomi());
            // Commas are turned into dots before formatting, so "1500,5" reaches the formatter as
            // "1500.5". Both amounts go through the same replacement.
            holder.txt_summa.setText(String.format("%s сум,  %s $", Decimal_formatter.getDecimalFormattedString(object.getSumma_sum().replaceAll(",", ".")),
                    Decimal_formatter.getDecimalFormattedString(object.getSumma_val().replaceAll(",", "."))));
            holder.txt_vaqt.setText(object.getVaqti());
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, context);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        AppCompatTextView txt_nomi, txt_summa, txt_vaqt;

        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_nomi);
            txt_summa = itemView.findViewById(R.id.txt_summa);
            txt_vaqt = itemView.findViewById(R.id.txt_vaqt);
            init(itemClickListener, itemLongClickListener);
            itemView.setOnClickListener(this::onClick);
            itemView.setOnLongClickListener(this::onLongClick);

        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(view, getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View view) {
            itemLongClickListener.onItemLongClicked(view, getAdapterPosition());
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire for the same gesture.
            return true;
        }
    }


    /**
     * Both listeners are replaced together, so passing null for one of them clears it.
     */
    public void init(ItemClickListener itemClickListener, OnItemLongClickListener onItemLongClickListener) {
        BuyurtmaTovarTarixAdapter.this.itemClickListener = itemClickListener;
        BuyurtmaTovarTarixAdapter.this.itemLongClickListener = onItemLongClickListener;
    }



    public interface OnItemLongClickListener {
        void onItemLongClicked(View view, int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
