package com.ralbetor.ttp.view;

/**
 * An answer of the payment and coupon service: its code ("100" for success), its message, and the
 * result, the message of a successful answer, null otherwise.
 */
final class ServiceAnswer {
    String code;
    String message;
    String result;
}
