package com.ixteria.dur_novvot_agent.BuyurtmaFragment.TabLayout;

/**
 * Lets the basket tab show or hide the order screen's pay button.
 */
public interface InterBuyurtma {
    void visible();
    void invisible();
}
