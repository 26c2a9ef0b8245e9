/*
 * Named tree node: addNext attaches a child and links it back to its parent, and calculationNexts
 * returns the child list, which subclasses fill lazily.
 */
package com.lansanix.hqpayrn.common.bean;

import java.util.ArrayList;

public class Next {
    /**
     * 空对象
     */
    public static final Next empty = new Next("");

    /**
     * calculationNexts returns this same list, not a copy.
     */
    protected ArrayList<Next> nexts = new ArrayList<>();

    private Next parent;

    private String name;

    public Next(String name) {
        this.name = name;
    }

    public void addNext(Next next) {
        if (next != null) {
            next.setParent(this);
            this.nexts.add(next);
        }
    }


    public ArrayList<Next> calculationNexts() {

        return this.nexts;
    }

    public String getName() {
        return name;
    }

    public Next getParent() {
        return parent;
    }

    public void setParent(Next parent) {
        this.parent = parent;
    }

}
