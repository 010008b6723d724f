package com.valtalio.terminal.model;

import java.util.List;

/**
 * One row of the home feed: its view type, and the banners (header row) or the content (card row).
 */
public class TmpWrapMainInfo {
    int viewType;
    List<BannerEntity> banners;
    TmpContentEntity contents;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<BannerEntity> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
    }

    public TmpContentEntity getContents() {
        return contents;
    }

    public void setContents(TmpContentEntity contents) {
        this.contents = contents;
    }
}
