/*
 * Mutable value object holding two int fields, each read and written through a plain getter and
 * setter with no checks.
 */
package com.mirivan.gamesdk.api.vo;

public class FhMoneyItemVO {

    int feihuobi_num ;

    public int getFeihuobi_num() {
        return feihuobi_num;
    }

    public void setFeihuobi_num(int feihuobi_num) {
        this.feihuobi_num = feihuobi_num;
    }

    public int getFeihuobi_money() {
        return feihuobi_money;
    }

    public void setFeihuobi_money(int feihuobi_money) {
        this.feihuobi_money = feihuobi_money;
    }

    /**
     * Both fields start at 0 until their setter is called.
     */
    int feihuobi_money ;
}
