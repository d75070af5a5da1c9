package com.b2b.rajan.Fragments;

/**
 * Top up plans of the chosen operator.
 */
public class TopupPlanFragment extends PlanPageFragment {

    public TopupPlanFragment() {
        super("topup");
    }
}
