package com.b2b.rajan.Fragments;

/**
 * Other plans of the chosen operator.
 */
public class OtherPlanFragment extends PlanPageFragment {

    public OtherPlanFragment() {
        super("other");
    }
}
