package com.b2b.rajan.Fragments;

/**
 * DTH add-on packs of the chosen operator.
 */
public class ViewAddonFragment extends PlanPageFragment {

    public ViewAddonFragment() {
        super("addon");
    }
}
