/*
 * Holds one recharge plan: amount, validity and description, all strings fixed at construction.
 */
package com.b2b.rajan.Model;

/**
 * One recharge plan of an operator.
 */
public class PlanModel {

    private String amount;
    private String validity;
    private String description;

    /**
     * amount is the value PlanPageFragment's selectPlan can hand to the recharge form, so it stays
     * text as the server sent it.
     */
    public PlanModel(String amount, String validity, String description) {
        this.amount = amount;
        this.validity = validity;
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public String getValidity() {
        return validity;
    }

    public String getDescription() {
        return description;
    }
}
