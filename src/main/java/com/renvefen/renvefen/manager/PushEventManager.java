/*
 * Keeps one shared list of PushEventListener objects and hands each pushed string to all of them.
 * Callers take the instance from getInstance, add listeners with setListener, fire them with
 * onTrigger and drop them with onDetach. All three work on mListeners, which never holds two equal
 * listeners.
 */
package com.renvefen.renvefen.manager;

import com.renvefen.renvefen.event.PushEventListener;

import java.util.ArrayList;

/**
 * 描述:(自定义推动事件监听类管理类)
 */
public class PushEventManager {
    /**
     * 维护一个简单的观察者模式事件监听列表
     */
    private ArrayList<PushEventListener> mListeners;

    /**
     * 懒汉单例模式构造函数
     */
    private PushEventManager() {
        mListeners = new ArrayList<>();
    }

    /**
     * 单例对象实例
     */
    private static volatile PushEventManager mInstance = null;

    /**
     * 双重锁单例模式的静态方法
     *
     * @return 返回单例对象
     */
    public static PushEventManager getInstance() {
        // The outer check avoids locking once the manager exists. The inner check stops two
        // threads that both saw null from each creating a manager.
        if (mInstance == null) {
            synchronized (PushEventManager.class) {
                if (mInstance == null) {
                    mInstance = new PushEventManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 对外暴露的接口，添加监听器
     */
    public void setListener(PushEventListener eventListener) {
        // 判断是否已经添加过此监听器，如果没有则添加
        if (!mListeners.contains(eventListener)) {
            mListeners.add(eventListener);
        }
    }

    /**
     * 对外暴露的接口，触发监听器回调的方法
     */
    public void onTrigger(String msg) {
        if (!mListeners.isEmpty()) {
            for (PushEventListener listener : mListeners) {
                // Calls go out in registration order.
                listener.onPushEvent(msg);
            }
        }
    }

    /**
     * 对外暴露的接口，解绑监听广播
     */
    public void onDetach(PushEventListener eventListener) {
        if (mListeners.contains(eventListener)) {
            mListeners.remove(eventListener);
        }
    }
}
