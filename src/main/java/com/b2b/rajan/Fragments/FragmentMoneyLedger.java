package com.b2b.rajan.Fragments;

/**
 * The money-wallet counterpart of LedgerFragment: the money wallet's credits and debits, newest
 * first, each with the balance after it (ledgerLink with req_type "2").
 */
public class FragmentMoneyLedger extends LedgerFragment {

    public FragmentMoneyLedger() {
        reqType = "2";
    }
}
