/*
 * Gives a ViewPager2 its two pages and hands the order screen's InterBuyurtma, taken in the
 * constructor, to each basket fragment it creates.
 */
package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Korzina.Fragment_korzina;
import com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout.Savdo.Fragment_savdo;

/**
 * Pages of the order screen: 0 is the product list, 1 is the basket.
 */
public class TabAdapter extends FragmentStateAdapter {
    private InterBuyurtma interBuyurtma;

    public TabAdapter(FragmentActivity fragmentActivity, InterBuyurtma interBuyurtma) {
        super(fragmentActivity);
        this.interBuyurtma = interBuyurtma;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                // A new basket fragment is built each time the pager asks for page 1, and each one
                // stores the callback in Fragment_korzina's static field again.
                return new Fragment_korzina(interBuyurtma);
            default:
                return new Fragment_savdo();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the cases in createFragment; a third page would get the product
        // list through default.
        return 2;
    }
}
