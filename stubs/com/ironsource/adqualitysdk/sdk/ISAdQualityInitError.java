// Stand-in for IronSource Ad Quality: ISAdQualityInitError (the stand-in's init never fails).
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityInitError {
}
