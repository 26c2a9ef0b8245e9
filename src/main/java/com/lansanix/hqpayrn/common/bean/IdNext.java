/*
 * Tree node from Next that also carries a fixed integer id set at construction.
 */
package com.lansanix.hqpayrn.common.bean;

public class IdNext extends Next {
    private int id;


    public IdNext(int id, String name) {
        super(name);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
