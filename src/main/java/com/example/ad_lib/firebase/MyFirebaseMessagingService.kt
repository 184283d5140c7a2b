/*
 * Handles Firebase Cloud Messaging events. A message carrying data enqueues a one-time MyWorker
 * through WorkManager, and a message carrying a notification payload is posted as a system
 * notification on the channel named by default_notification_channel_id. One message can trigger
 * both. New registration tokens are logged and, when non-empty, passed to the AdsManager callback.
 */
package com.example.ad_lib.firebase

import decoder.StringDecoder

import ad.callbacks.AdsManager

import analytics.Logger

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.example.ad_lib.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private val TAG = StringDecoder.decode("", "")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.log(StringDecoder.decode("", "") + remoteMessage.from)
        if (remoteMessage.data.isNotEmpty()) {
            Logger.log(StringDecoder.decode("", "") + remoteMessage.from)
            // Each data message enqueues a new, independent work request, and nothing here
            // collapses repeats.
            val workRequest = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
            WorkManager.getInstance(this).beginWith(workRequest).enqueue()
        }
        val notification = remoteMessage.notification
        if (notification != null) {
            Logger.log(StringDecoder.decode("", "") + remoteMessage.from)
            val channelId = this.getString(R.string.default_notification_channel_id)
            val defaultSound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setSound(defaultSound)
            val application = AdsManager.application
            val notificationIntent = AdsManager.pendingIntent
            // Without an intent from AdsManager the notification has no tap action. FLAG_IMMUTABLE
            // stops whoever fires the PendingIntent from changing its intent.
            notificationIntent?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
                builder.setContentIntent(contentIntent)
            }
            val notificationManager = getSystemService(StringDecoder.decode("", "")) as NotificationManager
            val description = StringDecoder.decode("", "")
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Creating a channel that already exists does not duplicate it, so this runs on every
            // message and only the first call creates it.
            val notificationChannel = NotificationChannel(channelId, description, importance)
            notificationManager.createNotificationChannel(notificationChannel)
            // The fixed id of 0 means each new notification replaces the one shown before.
            notificationManager.notify(0, builder.build())
        }
    }

    override fun onNewToken(token: String) {
        Logger.log(StringDecoder.decode("", "") + token)
        // Empty tokens are only logged. Others reach onFCMTokenCallBack with true and null as the
        // other arguments.
        if (!TextUtils.isEmpty(token)) {
            val callBack = AdsManager.callBack
            callBack?.onFCMTokenCallBack(true, token, null)
        }
    }
}
