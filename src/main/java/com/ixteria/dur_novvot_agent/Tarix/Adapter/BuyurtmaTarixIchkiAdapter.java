/*
 * Binds a list of KorzinaNote order lines to rows of item_buy_tarix_ichki, one row per list
 * element, showing name, time, a quantity-and-price line and a total in both currencies.
 * onCreateViewHolder inflates a row and hands the constructor's listener to each ViewHolder, and
 * onBindViewHolder fills the row from list.get(position). The list is stored by reference, not
 * copied, so the caller must notify the adapter after changing it. Taps reach the
 * ItemClickListener through ViewHolder.onClick.
 */
package com.ixteria.dur_novvot_agent.Tarix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.KorzinaNote;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.R;

import java.util.List;

public class BuyurtmaTarixIchkiAdapter extends RecyclerView.Adapter<BuyurtmaTarixIchkiAdapter.ViewHolder> {
    private List<KorzinaNote> list;
    private ItemClickListener itemClickListener;
    private Context context;

    public BuyurtmaTarixIchkiAdapter(Context context, List<KorzinaNote> list, ItemClickListener itemClickListener) {
        this.list = list;
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_tarix_ichki, parent, false);
        return new ViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KorzinaNote object = list.get(position);

        holder.txt_trx_nomi.setText(object.getTovar_nomi());
        holder.txt_trx_sana.setText(object.getVaqti());

        String narxi = Decimal_formatter.getDecimalFormattedString(object.getNarxi());

        // Block type "2" shows the raw count times the price. For example, count "3" and price "12
        // 000" give "3 x 12 000  сум  дан ". The currency label is " $ " only when NarxTuri is
        // "2".
        if (object.getBlokTuri().equals("2")) {
            holder.txt_trx_xisob.setText(String.format("%s x %s  %s  дан ", object.getSoni(), narxi,
                    object.getNarxTuri().equals("2") ? " $ " : " сум "));

        } else {
            // If a count fails to parse, txt_trx_xisob is cleared, so a recycled holder does not
            // keep another line's count.
            try {
                float donasi = Float.parseFloat(object.getSoni());
                float blokdagi_soni = Float.parseFloat(object.getTovar_blokdagi_soni());
                // Other block types show the count converted to blocks with one decimal, and the
                // decimal separator follows the default locale. For example, count "12" with 6 per
                // block gives "2.0". A zero per-block count does not throw, because float division
                // yields Infinity, and String.format prints that as text.
                holder.txt_trx_xisob.setText(String.format("%s дона   %s  %s  дан ", String.format("%.1f", donasi / blokdagi_soni), narxi,
                        object.getNarxTuri().equals("2") ? " $ " : " сум "));
            } catch (Exception ignored) {
                holder.txt_trx_xisob.setText("");
            }
        }
        // The total always lists both the sum and the dollar amount, whatever NarxTuri is.
        holder.txt_trx_tovar_summ.setText(String.format("%s сум,  %s  $",
                Decimal_formatter.getDecimalFormattedString(object.getSummaa_sum()),
                Decimal_formatter.getDecimalFormattedString(object.getSummaa_val())));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_trx_nomi, txt_trx_sana, txt_trx_firma, txt_trx_xisob, txt_trx_tovar_summ;
        ItemClickListener itemClickListener;

        ViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            txt_trx_nomi = itemView.findViewById(R.id.txt_trx_nomi);
            txt_trx_sana = itemView.findViewById(R.id.txt_trx_sana);
            txt_trx_xisob = itemView.findViewById(R.id.txt_trx_xisob);
            txt_trx_tovar_summ = itemView.findViewById(R.id.txt_trx_tovar_summ);
            itemView.setOnClickListener(this);
            this.itemClickListener = itemClickListener;

        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has been
            // removed but not yet laid out, so the listener can receive -1.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());

        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
