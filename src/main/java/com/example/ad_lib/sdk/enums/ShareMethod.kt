/*
 * Share destinations: four named apps, or the system.
 */
package com.example.ad_lib.sdk.enums

/** Where a share goes. */
enum class ShareMethod {
    Type_WhatsApp,
    Type_FaceBook,
    Type_Twitter,
    Type_Messenger,
    Type_System
}
