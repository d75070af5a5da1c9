package com.b2b.rajan.Fragments;

/**
 * Full talktime plans of the chosen operator.
 */
public class FullTTFragment extends PlanPageFragment {

    public FullTTFragment() {
        super("fulltt");
    }
}
