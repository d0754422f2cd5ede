/*
 * Binds a list of KorzinaNote cart items to item_korzina rows and passes row taps, with the
 * adapter position, to an optional ItemClickListener. Each bind picks one of two quantity texts by
 * getBlokTuri: "2" shows the count times the price, and any other value shows getSoni divided by
 * getTovar_blokdagi_soni. The sum line may be hidden per product when MainActivity.getTuri is "2".
 * The list given to the constructor is kept as is, so the caller's later changes to it show after
 * a notify call.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;

import java.util.List;

public class KorzinaAdapter extends RecyclerView.Adapter<KorzinaAdapter.ViewHolder> {


    /**
     * Read by position in onBindViewHolder and by size in getItemCount; there is no filtering, so
     * adapter positions map straight to this list.
     */
    private List<KorzinaNote> mData;
    /**
     * Null until setClickListener is called; onClick checks for null before forwarding.
     */
    private ItemClickListener mClickListener;

    /**
     * Passed to MainActivity.getTuri and getCanTovarNarx on every bind.
     */
    Context context ;
    // data is passed into the constructor
    KorzinaAdapter(  Context context ,List<KorzinaNote> data) {
        this.context = context ;
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_korzina, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final KorzinaNote object = mData.get(position);
        holder.txt_ko_nomi.setText(object.getTovar_nomi());
        // getBlokTuri must not be null here, since equals is called on it.
        if(object.getBlokTuri().equals("2")){
            holder.txt_blok_soni.setText("");
            // The label after the price is " $ " when getNarxTuri is "2", otherwise " сум ". For
            // soni "3" the text starts with "3 x " followed by the formatted price.
            holder.txt_ko_xisob.setText(String.format("%s x %s  %s  дан ",object.getSoni() ,Decimal_formatter.getDecimalFormattedString(object.getNarxi()) , object.getNarxTuri().equals("2") ? " $ " : " сум "));
        }else {

            // If either value fails to parse, the exception is ignored and both texts are
            // blanked, so a recycled holder shows nothing of the item it held before.
            try{
                float son = Float.parseFloat(object.getSoni()), blokdagi_soni = Float.parseFloat(object.getTovar_blokdagi_soni());
                holder.txt_blok_soni.setText(String.format("Товар жами куби:  %s куб", object.getSoni()));
                // The block count is shown with one decimal in the default locale: soni "6" over
                // blokdagi_soni "4" gives 1.5, shown as "1.5 дона", or "1,5" where a comma is the
                // decimal mark.
                holder.txt_ko_xisob.setText(String.format("%s дона   %s  %s  дан ", String.format("%.1f", son / blokdagi_soni) ,Decimal_formatter.getDecimalFormattedString(object.getNarxi()) , object.getNarxTuri().equals("2") ? " $ " : " сум "));

            }catch (Exception er){ holder.txt_blok_soni.setText(""); holder.txt_ko_xisob.setText(""); }
        }
        holder.txt_ko_sana.setText(object.getVaqti());

        holder.txt_ko_tovar_summ.setText(String.format("%s сум,  %s  $", Decimal_formatter.getDecimalFormattedString( object.getSummaa_sum()),Decimal_formatter.getDecimalFormattedString(object.getSummaa_val())));
        // Visibility changes only for user type "2"; for other types the view keeps whatever
        // visibility it already has.
        if(MainActivity.getTuri(context).equals("2")){
            // A result of "0" for the trimmed product id shows the sum; any other value hides it
            // with INVISIBLE, so the row keeps its space.
            if (MainActivity.getCanTovarNarx(context,object.getTovar_id().trim()).equals("0"))
            {
                holder.txt_ko_tovar_summ.setVisibility(View.VISIBLE);
            }else {
                holder.txt_ko_tovar_summ.setVisibility(View.INVISIBLE);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_ko_nomi , txt_blok_soni ,txt_ko_xisob  , txt_ko_tovar_summ  ,
                txt_ko_sana  ;

        ViewHolder(View itemView) {
            super(itemView);
            txt_ko_nomi = itemView.findViewById(R.id.txt_ko_nomi);
            txt_blok_soni = itemView.findViewById(R.id.txt_blok_soni);
            txt_ko_xisob = itemView.findViewById(R.id.txt_ko_xisob);

            txt_ko_tovar_summ =   itemView.findViewById(R.id.txt_ko_tovar_summ);
            txt_ko_sana = itemView.findViewById(R.id.txt_ko_sana);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) while the row has no current
            // adapter position; it is passed on as given.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }



    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
