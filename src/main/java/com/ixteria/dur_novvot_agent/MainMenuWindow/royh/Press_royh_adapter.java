package com.ixteria.dur_novvot_agent.MainMenuWindow.royh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.dur_novvot_agent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView list of Press_royh_list rows that can be narrowed by a text filter. filters stays
 * null while no filter is active.
 */
public class Press_royh_adapter extends RecyclerView.Adapter<Press_royh_adapter.ViewHolder> implements Filterable {
    private List<Press_royh_list> mData;
    List<Press_royh_list> menu_lists;
    List<Press_royh_list> temp_array;
    List<Press_royh_list> filters = null;
    private ItemClickListener mClickListener;
    CustomFilter customFilter;
    // data is passed into the constructor
    public Press_royh_adapter(List<Press_royh_list> data) {
        // All three fields start as the same list object. temp_array keeps the full list that
        // every filter pass searches, while mData is later swapped for the filtered result.
        this.mData = data;
        this.temp_array = data;
        this.menu_lists = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_royh, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Press_royh_list object = mData.get(position);
        holder.txt_nomi.setText(object.getNomi());
        holder.txt_kodi.setText(object.getId());
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null filters means the full list is showing. Otherwise the count follows the last
        // filter result.
        if (filters==null){
            return mData.size();
        }else{
            return filters.size();
        }
    }

    public Object getItem(int position) {
        if (filters==null){
            return menu_lists.get(position);
        }else{
            return filters.get(position);
        }
    }

    @Override
    public Filter getFilter() {
        if (customFilter==null){
            customFilter = new CustomFilter();
        }
        return customFilter ;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_nomi,txt_kodi;

        ViewHolder(View itemView) {
            super(itemView);
            txt_nomi = itemView.findViewById(R.id.txt_nomi);
            txt_kodi = itemView.findViewById(R.id.txt_kodi);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position counts within the list currently shown, whether it is filtered or not.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // Matching is case-insensitive on both name and id: "ab" becomes "AB" and matches a
            // row named "Abdu". Every row needs a non-null Nomi and Id here.
            if(constraint != null && constraint.length()>0){
                constraint = constraint.toString().toUpperCase();

                List<Press_royh_list> filters = new ArrayList<>();

                // Each pass searches temp_array, the full list. Typing more letters therefore
                // never searches only the previous result.
                for(int i=0;i<temp_array.size();i++){
                    if(temp_array.get(i).getNomi().toUpperCase().contains(constraint)||temp_array.get(i).getId().toUpperCase().contains(constraint)){
                        filters.add(temp_array.get(i));
                    }
                }
                results.count=filters.size();
                results.values=filters;
            }else {
                // A null or empty query restores the full list; publishResults then clears filters.
                results.count=temp_array.size();
                results.values=temp_array;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rows bound after this come from the filter result. The fields change here, on the UI
            // thread, so the count and the rows always come from the same list.
            mData =(ArrayList<Press_royh_list>)results.values;
            filters = mData == temp_array ? null : mData;
            notifyDataSetChanged();
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for row clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
