/*
 * Shows SavdoNote products in item_sotuv rows with name, сум and $ prices, stock, an optional
 * per-block price line and a Glide image, and filters them by name. It holds the constructor list
 * twice: temp_array stays the full source, while mData is replaced by each filter result and is
 * what rows and clicks read. filters is null while the full source is shown and otherwise holds
 * the same list as mData, and getItemCount counts whichever applies. A row tap sends the SavdoNote
 * at its adapter position in mData to the ItemClickListener.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.ixteria.dur_novvot_agent.Decimal_formatter;
import com.ixteria.dur_novvot_agent.MainActivity;
import com.ixteria.dur_novvot_agent.R;
import com.ixteria.dur_novvot_agent.Splash;

import java.util.ArrayList;
import java.util.List;

public class SavdoAdapter extends RecyclerView.Adapter<SavdoAdapter.ViewHolder>implements Filterable {


    /**
     * Starts as the source list and is replaced in publishResults; onBindViewHolder and onClick
     * index into it.
     */
    private List<SavdoNote> mData;
    ArrayList<SavdoNote> filters = null;
    /**
     * Every search scans this full list, so each query filters all products, not the previous
     * result.
     */
    private List<SavdoNote> temp_array ;
    /**
     * Created on the first getFilter call and reused after that.
     */
    CustomFilter customFilter;
    private ItemClickListener mClickListener;
    Context context ;

    // data is passed into the constructor
    SavdoAdapter(List<SavdoNote> data, Context context) {
        this.temp_array = data;
        this.mData = data;
        this.context = context ;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sotuv, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SavdoNote object = mData.get(position);
        holder.txt_s_nomi.setText(object.getTovar_nomi());
        // The сум price goes through Decimal_formatter and gets the som string appended; the $
        // price below is shown as stored.
        holder.txt_s_narx_som.setText(Decimal_formatter.getDecimalFormattedString(object.getNarxi_sum_naqt()) + " "+holder.itemView.getContext().getString(R.string.som));

        holder.txt_s_narx_val.setText(object.getNarxi_val_naqt() + " $");
        // Only for user type "2": the сум price shows when getCanTovarNarx returns "0" for the
        // trimmed product id and is hidden with INVISIBLE otherwise; for other types its
        // visibility is left as it is.
        if(MainActivity.getTuri(context).equals("2")){
            if (MainActivity.getCanTovarNarx(context,object.getTovar_id().trim()).equals("0"))
            {
                holder.txt_s_narx_som.setVisibility(View.VISIBLE);
            }else {
                holder.txt_s_narx_som.setVisibility(View.INVISIBLE);
            }
        }
        holder.txt_qoldiq.setText("Колдик: "+object.getQoldiq()+" "+holder.itemView.getContext().getString(R.string.kg_dona));
        // This line is shown only when getBlokdagi_soni is neither empty nor "1". It shows
        // getNarxi_sum_naqt times that value with no decimals: 2500 * 12 gives "30000". On a parse
        // failure the error is logged and the line is hidden.
        if(!(object.getBlokdagi_soni().isEmpty() || object.getBlokdagi_soni().equals("1"))){
            try{

                double sum = Double.parseDouble(object.getNarxi_sum_naqt()), blok_soni=Double.parseDouble(object.getBlokdagi_soni());

                holder.txt_sotib_olingan.setText("Дона нархи : "+Decimal_formatter.getDecimalFormattedString(String.format("%.0f" ,(blok_soni*sum)))+" "+holder.itemView.getContext().getString(R.string.som));
                holder.txt_sotib_olingan.setVisibility(View.VISIBLE);
            }catch (Exception er){Splash.XATOLIK_YOZISH(er , context); holder.txt_sotib_olingan.setVisibility(View.GONE);}
        }else {
            holder.txt_sotib_olingan.setVisibility(View.GONE);
        }

        // The image name is trimmed and given a .png suffix after the base URL: rasmi " 42 " gives
        // the base URL plus "42.png". The product icon shows while loading and on error, and
        // SIZE_ORIGINAL loads the image at its full size.
        String url_image = Splash.getBaseImageUrl() +  object.getRasmi().trim()+".png";
        Glide.with(context)
                .load(url_image)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(R.drawable.icon_prodct)
                .placeholder(R.drawable.icon_prodct)
                .into( holder.img_tovar);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // filters is non-null only after a search with text, and then holds the same list as
        // mData.
        if (filters == null){
            return mData.size();
        }else {
            return filters.size() ;
        }

    }

    @Override
    public Filter getFilter() {
        if (customFilter == null){
            customFilter = new CustomFilter();


        }
        return customFilter;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_s_nomi, txt_qoldiq, txt_sotib_olingan , txt_s_narx_som, txt_s_narx_val;
        ImageView img_tovar;

        ViewHolder(View itemView) {
            super(itemView);
            txt_s_nomi =  itemView.findViewById(R.id.txt_s_nomi);
            txt_qoldiq =  itemView.findViewById(R.id.txt_qoldiq);
            txt_sotib_olingan =  itemView.findViewById(R.id.txt_sotib_olingan);
            txt_s_narx_som =  itemView.findViewById(R.id.txt_s_narx_som);
            img_tovar =  itemView.findViewById(R.id.img_tovar);
            txt_s_narx_val =  itemView.findViewById(R.id.txt_s_narx_val);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            try {
                // Negative positions, which RecyclerView gives to rows without a current adapter
                // position, are skipped. The item comes from mData, so after a search it is the
                // filtered item; the third argument is getPosition.
                if (mClickListener != null && getAdapterPosition()>=0) mClickListener.onItemClick(view, mData.get(getAdapterPosition()), getPosition());
            }catch (Exception er) { Splash.XATOLIK_YOZISH(er, context); }
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; with null, taps are ignored.
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, SavdoNote product , int listposition);
    }







    class CustomFilter extends android.widget.Filter{


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Case-insensitive substring match on getTovar_nomi, using default-locale
            // upper-casing. This runs on the Filter's worker thread, so the matches are gathered
            // in a local list; filters and mData change only in publishResults on the main thread.
            if(constraint != null && constraint.length()>0){
                // Upper-cased once so each name, also upper-cased, is compared without case: "ol"
                // matches both "Olma" and "Holva".
                constraint = constraint.toString().toUpperCase();
                ArrayList<SavdoNote> filters = new ArrayList<>();
                for(int i = 0 ; i< temp_array.size(); i++){
                    if(temp_array.get(i).getTovar_nomi().toUpperCase().contains(constraint)){

                        SavdoNote object = temp_array.get(i);
                        filters.add(object);
                    }
                }
                results.count= filters.size();
                results.values = filters;
            }else {
                // Null or empty text restores the full source list; publishResults clears filters.
                results.count = temp_array.size();
                results.values = temp_array;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mData = (ArrayList<SavdoNote>) results.values;
            // Compares by identity: an empty query returns temp_array itself, so filters goes back
            // to null; otherwise filters and mData share the new list. With 40 products and 3
            // matches getItemCount gives 3, and clearing the text gives 40 again.
            filters = results.values == temp_array ? null : (ArrayList<SavdoNote>) results.values;
            // Redraws every row, since the whole list may have changed.
            notifyDataSetChanged();

        }
    }
}
