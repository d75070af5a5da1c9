package com.b2b.rajan.Fragments;

/**
 * 3G data plans of the chosen operator.
 */
public class _3GFragment extends PlanPageFragment {

    public _3GFragment() {
        super("3g");
    }
}
