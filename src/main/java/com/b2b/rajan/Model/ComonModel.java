package com.b2b.rajan.Model;

/** Built by Fundtransfer; it reads nothing from it. */
public class ComonModel {
}
