// Stand-in for IronSource LevelPlay: Placement (the code reads nothing from it).
package com.ironsource.mediationsdk.model;

public class Placement {
}
