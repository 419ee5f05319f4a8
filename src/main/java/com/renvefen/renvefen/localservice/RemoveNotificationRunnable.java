/*
 * Cancels, when run, the upload service's current wifi-ready notification, reading the stored id
 * only at run time.
 */
package com.renvefen.renvefen.localservice;

class RemoveNotificationRunnable implements Runnable {

    final UploadToQiniuService service;
    RemoveNotificationRunnable(UploadToQiniuService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.removeNotification(service.m_wifiready_notify_id);
    }
}
