/*
 * Carries no data; the constructor does nothing.
 */
package com.renvefen.renvefen.event;

public class LocalFavClickedEvent {

    public LocalFavClickedEvent() {
        //暂时不传递收藏个数的信息
    }
}
