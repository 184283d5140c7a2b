/*
 * Holds one custom ad's display text, image and video URLs, target app details, rating, weight and
 * minimum and maximum RAM values.
 */
package com.example.ad_lib.sdk.bean

data class CustomAdConfig(
    var adDescription:String,
    var adTitle:String,
    var appIconUrl:String,
    var appName:String,
    var backgroundUrl:String,
    var bannerUrl:String,
    var deepLink:String,
    var packName:String,
    var privacyUrl:String,
    var rating:Float,
    var videoUrl:String,
    var weight:Double,
    var minRam:Double,
    var maxRam:Double
)
