/*
 * Sends the messaging service two messages: a data-only one, whose work is run by WorkManager and
 * must end in success, and one carrying a notification title, which is expected to throw.
 */
package com.example.ad_lib.firebase

import android.os.Bundle
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Behind

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    @Test
    fun dataMessageRunsTheWorkerAndNotificationMeetsTheHiddenServiceName() {
        Behind.start()
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("score", "1") }))
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        // drain blocks until the work queued so far has run on WorkManager's background thread, so
        // finished() is read only after doWork returned.
        work.drain()
        // Success is compared by class, as two success() calls give different objects.
        assertEquals(ListenableWorker.Result.success().javaClass, work.finished().single().javaClass)
        // the notification manager is asked for by its hidden name (""), so the system gives none
        val notification = RemoteMessage(Bundle().apply { putString("gcm.notification.title", "hi") })
        assertThrows(NullPointerException::class.java) { service.onMessageReceived(notification) }
    }
}
