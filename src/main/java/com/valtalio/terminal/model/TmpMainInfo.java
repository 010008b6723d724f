/*
 * Response type exposing lists of BannerEntity and TmpContentEntity through getters; both fields
 * are package-private and stay null until assigned.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class TmpMainInfo extends ResInfo {
    List<BannerEntity> banners;
    List<TmpContentEntity> contents;

    public List<BannerEntity> getBanners() {
        return banners;
    }

    public List<TmpContentEntity> getContents() {
        return contents;
    }

}
