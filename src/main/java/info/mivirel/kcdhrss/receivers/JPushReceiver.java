/*
 * Handles push broadcasts by action: registration is ignored, custom messages and notifications
 * are only logged, and opening a notification starts MessagesActivity in a new task.
 */
package info.mivirel.kcdhrss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import info.mivirel.kcdhrss.activities.MessagesActivity;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // 注册事件不做处理
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "收到了通知: " + intent.getDataString());
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "用户点击打开了通知: " + intent.getDataString());
            // A receiver is not an activity, so starting one from its context needs
            // FLAG_ACTIVITY_NEW_TASK; nothing from the notification is passed to the new screen.
            Intent i = new Intent(context, MessagesActivity.class);  //自定义打开的界面
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            // Any other action only lands in the log.
            Log.d("JPush", "Unhandled intent - " + intent.getAction());
        }
    }

}
