// Stand-in for IronSource LevelPlay: AdInfo (the code reads nothing from it).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
