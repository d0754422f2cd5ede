/*
 * Lists payment-history entries (TolovTarixNote) with shop name, a single amount and time. Each
 * entry's turi picks the currency: "0" and "2" show Summa_sum with " сум", and "1" and "3" show
 * Summa_val with " $". The click listener comes from the constructor and can later be replaced
 * through setClickListener.
 */
package com.ixteria.dur_novvot_agent.Tarix.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;
import com.ixteria.dur_novvot_agent.Tarix.Notes.TolovTarixNote;

import java.util.List;

public class TolovTarixAdapter extends RecyclerView.Adapter<TolovTarixAdapter.ViewHolder> {
    private List<TolovTarixNote> list;
    Context context;

    private ItemClickListener mClickListener;

    public TolovTarixAdapter(Context context, List<TolovTarixNote> list, ItemClickListener clickListener) {
        this.list = list;
        this.context = context;
        this.mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tolov_tarix_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            TolovTarixNote object = list.get(position);
            holder.txt_nomi.setText(object.getDokon_nomi());

            // A turi outside "0".."3" matches no case and leaves txt_summa unchanged, so a
            // recycled row keeps its old amount. A null turi throws inside the switch and goes to
            // the catch.
            switch (object.getTuri()) {
                case "0":
                case "2":
                    holder.txt_summa.setText(Decimal_formatter.getDecimalFormattedString(object.getSumma_sum()) + " сум");
                    break;
                case "1":
                case "3":
                    holder.txt_summa.setText(Decimal_formatter.getDecimalFormattedString(object.getSumma_val()) + " $");
                    break;
            }


            holder.txt_vaqt.setText(object.getVaqti());
        } catch (Exception e) {
            // Any error is logged with the context, and the bind of this row stops at the failing
            // step.
            Splash.XATOLIK_YOZISH(e, context);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_nomi, txt_summa, txt_vaqt;

        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_nomi);
            txt_summa = itemView.findViewById(R.id.txt_summa);
            txt_vaqt = itemView.findViewById(R.id.txt_vaqti);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The null check lets the adapter be built without a listener, in which case taps are
            // ignored.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    void setClickListener(ItemClickListener itemClickListener) {
        // ViewHolder.onClick reads mClickListener at tap time, so a new listener also applies to
        // rows already created.
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
