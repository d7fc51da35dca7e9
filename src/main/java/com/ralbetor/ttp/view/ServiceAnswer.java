package com.ralbetor.ttp.view;

/**
 * An answer of the payment and coupon service: the code a ("100" for success), the message b, and
 * c, the message of a successful answer, null otherwise.
 */
final class ServiceAnswer {
    String a;
    String b;
    String c;
}
