// Stand-in for IronSource LevelPlay: ISBannerSize.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER");

    private final String description;

    /**
     * This stub builds a size from a description string, unlike LevelPlay, whose custom banner
     * size takes a width and a height.
     */
    public ISBannerSize(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
