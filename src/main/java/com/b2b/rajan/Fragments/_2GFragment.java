package com.b2b.rajan.Fragments;

/**
 * 2G data plans of the chosen operator.
 */
public class _2GFragment extends PlanPageFragment {

    public _2GFragment() {
        super("2g");
    }
}
