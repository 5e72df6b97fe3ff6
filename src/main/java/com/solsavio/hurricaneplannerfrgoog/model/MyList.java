/*
 * Plain mutable holder for one list row: every field has a getter and setter with no checks,
 * defaults or derived values, so the code that reads and writes the table decides what the fields
 * hold. Title and status each sit beside their own Delta and Lmd fields, while the four counters
 * at the end describe the list as a whole.
 */
package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * A list, as read from hpln_my_lists.
 */
public class MyList {
    /**
     * Numeric row id, kept apart from the string link id; the tests reorder, copy and duplicate
     * lists by this number but add and find categories and items by the link id.
     */
    private long id;
    /**
     * String key that other rows point at; hpln_user_list rows carry it in ML_ID, and categories
     * and items are added under it.
     */
    private String myListsLinkId;
    /**
     * Position value with no Delta or Lmd beside it here, unlike title and status.
     */
    private int order;
    /**
     * Every long field starts at 0 and every String field at null until set, since nothing in this
     * class assigns them.
     */
    private long maxDelta;
    private String title;
    private long titleDelta;
    private long titleLmd;
    private int status;
    private long statusDelta;
    private long statusLmd;
    private long currentLatestClientDelta;
    private long clientDeltaSentToServer;
    private long clientDeltaSyncedWithServer;
    private long serverDeltaAlreadySyncedWithClient;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTitleDelta() {
        return titleDelta;
    }

    public void setTitleDelta(long titleDelta) {
        this.titleDelta = titleDelta;
    }

    public long getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(long titleLmd) {
        this.titleLmd = titleLmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStatusDelta() {
        return statusDelta;
    }

    public void setStatusDelta(long statusDelta) {
        this.statusDelta = statusDelta;
    }

    public long getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(long statusLmd) {
        this.statusLmd = statusLmd;
    }

    public long getCurrentLatestClientDelta() {
        return currentLatestClientDelta;
    }

    public void setCurrentLatestClientDelta(long currentLatestClientDelta) {
        this.currentLatestClientDelta = currentLatestClientDelta;
    }

    public void setClientDeltaSentToServer(long clientDeltaSentToServer) {
        this.clientDeltaSentToServer = clientDeltaSentToServer;
    }

    public long getClientDeltaSyncedWithServer() {
        return clientDeltaSyncedWithServer;
    }

    public void setClientDeltaSyncedWithServer(long clientDeltaSyncedWithServer) {
        this.clientDeltaSyncedWithServer = clientDeltaSyncedWithServer;
    }

    public long getServerDeltaAlreadySyncedWithClient() {
        return serverDeltaAlreadySyncedWithClient;
    }

    public void setServerDeltaAlreadySyncedWithClient(long serverDeltaAlreadySyncedWithClient) {
        this.serverDeltaAlreadySyncedWithClient = serverDeltaAlreadySyncedWithClient;
    }
}
