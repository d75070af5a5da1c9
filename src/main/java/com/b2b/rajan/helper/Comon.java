package com.b2b.rajan.helper;

/** Built by Fundtransfer; it calls nothing on it. */
public class Comon {
}
