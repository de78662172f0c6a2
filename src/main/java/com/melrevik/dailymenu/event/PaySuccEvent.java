/*
 * Plain data holder for one pay type int, fixed at construction because it has no setter.
 */
package com.melrevik.dailymenu.event;

public class PaySuccEvent {

    private int payType;

    public PaySuccEvent(int payType) {
        this.payType = payType;
    }
    public int getPayType() {
        return payType;
    }
}
