/*
 * Keeps one shared list of UploadQueenCallBack objects and passes each pair of int values to all
 * of them. getInstance returns the single manager, and setListener adds a callback unless an equal
 * one is present. onTrigger calls every callback in registration order, and onDetach removes one.
 */
package com.renvefen.renvefen.manager;

import com.renvefen.renvefen.interfaces.UploadQueenCallBack;

import java.util.ArrayList;

public class UploadQueenManager {
    /**
     * 维护一个简单的观察者模式事件监听列表
     */
    private ArrayList<UploadQueenCallBack> mListeners;

    /**
     * 懒汉单例模式构造函数
     */
    private UploadQueenManager() {
        mListeners=new ArrayList<>();
    }

    /**
     * 单例对象实例
     */
    private static volatile UploadQueenManager mInstance = null;

    /**
     * 双重锁单例模式的静态方法
     *
     * @return 返回单例对象
     */
    public static UploadQueenManager getInstance() {
        // Checked twice so that no lock is taken once the manager is created, and two threads
        // racing on null still build only one; volatile publishes the result.
        if (mInstance == null) {
            synchronized (UploadQueenManager.class) {
                if (mInstance == null) {
                    mInstance = new UploadQueenManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * 对外暴露的接口，添加监听器
     */
    public void setListener(UploadQueenCallBack eventListener) {
        // 判断是否已经添加过此监听器，如果没有则添加
        if (!mListeners.contains(eventListener)) {
            mListeners.add(eventListener);
        }
    }

    /**
     * 对外暴露的接口，触发监听器回调的方法
     */
    public void onTrigger(int msg, int flag) {
        if (!mListeners.isEmpty()) {
            for (UploadQueenCallBack listener : mListeners) {
                listener.onUploadCallBack(msg, flag);
            }
        }
    }

    /**
     * 对外暴露的接口，解绑监听广播
     */
    public void onDetach(UploadQueenCallBack eventListener) {
        if (mListeners.contains(eventListener)) {
            mListeners.remove(eventListener);
        }
    }
}
