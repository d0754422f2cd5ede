/*
 * Shows Press_royh_list items through a BaseAdapter, one row per item with its Nomi, and narrows
 * the rows by a case-insensitive substring search. The filter always searches temp_array, the list
 * given to the constructor, and publishResults swaps menu_lists to the result. getCount, getItem
 * and getView then read that current list. filters is non-null only while a non-empty query is
 * active.
 */
package com.ixteria.dur_novvot_agent.MainMenuWindow.royh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixteria.dur_novvot_agent.R;

import java.util.ArrayList;

public class RoyhatAdapter extends BaseAdapter implements Filterable {
    Context context;
    int layout;
    /**
     * menu_lists is the list currently shown and temp_array is the unfiltered source; both start
     * as the same list object the caller passes in.
     */
    ArrayList<Press_royh_list> menu_lists;
    ArrayList<Press_royh_list> filters = null;
    ArrayList<Press_royh_list> temp_array ;
    CustomFilter customFilter;

    public RoyhatAdapter(Context context, int layout, ArrayList<Press_royh_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        this.temp_array = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        if (filters==null){
            return menu_lists.size();
        }else{
            return filters.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (filters==null){
            return menu_lists.get(position);
        }else{
            return filters.get(position);
        }
    }

    /**
     * Ids are row positions, so they change when filtering changes the rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        if (customFilter==null){
            customFilter = new CustomFilter();
        }
        return customFilter ;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder = new ViewHolder();
        // A row is inflated only when there is no view to recycle; a recycled row must carry the
        // ViewHolder tag set here, and the layout must contain txt_nomi.
        if (row == null){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(layout,null);

            holder.txt_nomi = row.findViewById(R.id.txt_nomi);
            row.setTag(holder);
        }else {
            holder = (ViewHolder) row.getTag();
        }

        // After filtering, menu_lists is the filtered list, so positions match getCount.
        final Press_royh_list royh_list = menu_lists.get(position);

        holder.txt_nomi.setText(royh_list.getNomi());

        return row;
    }

    public class ViewHolder {
        TextView txt_nomi;

    }

    class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            if(constraint != null && constraint.length()>0){
                constraint = constraint.toString().toUpperCase();

                ArrayList<Press_royh_list> filters = new ArrayList<>();

                // Example: items Apple, pear and Grape with query "ap" become "AP"; APPLE and
                // GRAPE contain it and PEAR does not, so two rows remain.
                for(int i=0;i<temp_array.size();i++){
                    if(temp_array.get(i).getNomi().toUpperCase().contains(constraint)){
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
            // The fields change here, on the UI thread, so getCount and getView read the same list.
            menu_lists = (ArrayList<Press_royh_list>)results.values;
            // This is an identity check: only the temp_array object returned for an empty query
            // clears filters, while a match list holding every item is a new list and keeps
            // filters set.
            filters = menu_lists == temp_array ? null : menu_lists;
            notifyDataSetChanged();
        }
    }
}
