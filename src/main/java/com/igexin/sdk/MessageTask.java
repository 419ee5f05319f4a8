/*
 * Runnable that copies fields from a received message object into a fresh data object, wraps it in
 * a task and submits it through the service's processor. Only when submission returns true and the
 * task's e flag is set does it report a code to the service. For messages whose e() is 0 it also
 * passes the message on.
 */
package com.igexin.sdk;

import sdk.b.a.a.e.b.d_2;

class MessageTask implements Runnable {

    final SdkMainService service;
    final sdk.b.a.a.b.k message;
    final String actionId;
    final String taskName;

    MessageTask(SdkMainService service, sdk.b.a.a.b.k message, String actionId,
            String taskName) {
        this.service = service;
        this.message = message;
        this.actionId = actionId;
        this.taskName = taskName;
    }

    public void run() {
        sdk.b.a.a.b.j data = new sdk.b.a.a.b.j();
        data.a(message.e());
        data.a(message.d());
        data.d(message.a());
        // Fixed value 3 is set here; every other field comes from the message.
        data.b(3);
        data.c(message.p());
        data.e(message.b());
        data.a(String.valueOf(message.i()));
        sdk.b.a.a.e.b.b.a task = new sdk.b.a.a.e.b.b.a(message.c(), data);
        d_2 action = new d_2(task);
        boolean processResult = service.b_3.a(action, true, false);
        if (processResult && task.e) {
            int code = sdk.b.a.a.c.l.a().a(task.g, task.f,
                    task.f.i());
            service.a(2, code, actionId, taskName);
            if (message.e() == 0) {
                sdk.c.a.c.a.c("GexinMainService", "\u5f39\u901a\u77e5\u680f");
                service.a(message);
            }
        }
    }
}
