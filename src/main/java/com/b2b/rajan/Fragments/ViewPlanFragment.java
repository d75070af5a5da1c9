package com.b2b.rajan.Fragments;

/**
 * Every plan of the chosen operator.
 */
public class ViewPlanFragment extends PlanPageFragment {

    public ViewPlanFragment() {
        super("");
    }
}
