/*
 * Groups one device record with lists of pages, logins and events into a single object. It has no
 * ORMLite annotations and DBHelper creates no table for it, so it exists only in memory.
 */
package com.ixdalio.rx.rongxueanalytics.entity;

import java.util.List;

public class RXLog {
    private RXDeviceInfo device;
    /**
     * The setters store the given lists by reference, so later changes to a passed list show
     * through the getters.
     */
    private List<RXPage> pages;
    private List<RXLoginInfo> loginInfos;
    private List<RXEvent> events;

    public RXDeviceInfo getDevice() {
        return device;
    }

    public void setDevice(RXDeviceInfo device) {
        this.device = device;
    }

    public List<RXPage> getPages() {
        return pages;
    }

    public void setPages(List<RXPage> pages) {
        this.pages = pages;
    }

    public List<RXLoginInfo> getLoginInfos() {
        return loginInfos;
    }

    public void setLoginInfos(List<RXLoginInfo> loginInfos) {
        this.loginInfos = loginInfos;
    }

    public List<RXEvent> getEvents() {
        return events;
    }

    public void setEvents(List<RXEvent> events) {
        this.events = events;
    }
}
