package com.renvefen.renvefen.interfaces;

/**
 * Listener for page changes. The index passed is zero-based, as noted below.
 */
public interface KwwPageViewChangedInterface {
    /**
     *
     * @param index 那页发生变化 index = 0  表示第一页 以此类推
     */
    void onChanged(int index);
}
