/*
 * Wraps one QuanNewInfoBean passed at construction; the package-private field can also be read or
 * replaced by classes in this package.
 */
package com.renvefen.renvefen.event;

import com.renvefen.renvefen.model.QuanNewInfoBean;

public class OnGetNewEvent {
    QuanNewInfoBean quanNewInfoBean;

    public OnGetNewEvent(QuanNewInfoBean quanNewInfoBean) {
        super();
        this.quanNewInfoBean = quanNewInfoBean;
    }

    public QuanNewInfoBean getQuanNewInfoBean() {
        return quanNewInfoBean;
    }

}
