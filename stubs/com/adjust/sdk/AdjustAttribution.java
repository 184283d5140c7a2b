// Stand-in for the Adjust Android SDK (v4 API): only the members this project calls.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String campaign;
    public String creative;

    @Override
    public String toString() {
        return "AdjustAttribution(adid=" + adid + ", campaign=" + campaign + ", creative=" + creative + ")";
    }
}
