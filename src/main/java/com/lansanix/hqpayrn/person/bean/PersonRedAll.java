/*
 * Wraps the list of PersonRedBean day groups; the getter returns the same list, not a copy.
 */
package com.lansanix.hqpayrn.person.bean;

import java.util.ArrayList;

public final class PersonRedAll {

    private final ArrayList<PersonRedBean> reddatas;

    public PersonRedAll(ArrayList<PersonRedBean> reddatas) {
        this.reddatas = reddatas;
    }

    public final ArrayList<PersonRedBean> getReddatas() {
        return reddatas;
    }
}
