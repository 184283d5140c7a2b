/*
 * A WorkManager worker that MyFirebaseMessagingService enqueues for data messages; it only writes
 * a debug log line and returns success, so it is never retried.
 */
package com.example.ad_lib.firebase

import decoder.StringDecoder

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }

    override fun doWork(): Result {
        Log.d(TAG, StringDecoder.decode("", ""))
        return Result.success()
    }
}
