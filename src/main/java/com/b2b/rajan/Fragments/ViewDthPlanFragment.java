package com.b2b.rajan.Fragments;

/**
 * DTH packs of the chosen operator.
 */
public class ViewDthPlanFragment extends PlanPageFragment {

    public ViewDthPlanFragment() {
        super("plan");
    }
}
