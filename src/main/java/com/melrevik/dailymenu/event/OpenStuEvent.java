/*
 * Plain data holder for three int indexes, passed to the constructor in the order lev, cou, stu
 * and returned unchanged by the getters or the public fields.
 */
package com.melrevik.dailymenu.event;

public class OpenStuEvent {
    public int levIndex;
    public int couIndex;
    public int stuIndex;


    public OpenStuEvent(int levIndex, int couIndex,int stuIndex){
        this.levIndex = levIndex;
        this.couIndex = couIndex;
        this.stuIndex = stuIndex;
    }

    public int getLevIndex() {
        return levIndex;
    }

    public int getCouIndex() {
        return couIndex;
    }

    public int getStuIndex() {
        return stuIndex;
    }
}
