/*
 * Plain mutable holder for one row that links an account, by emailId, to a list, by myListsLinkId,
 * with getters and setters only. Order, ownerStatus, status and appId each come with their own
 * Delta and Lmd fields, so this row carries per-account values apart from the list's own row.
 */
package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * A share of a list with one account, as read from hpln_user_list.
 */
public class UserList {
    private long id;
    private String emailId;
    /**
     * Same string key as MyList's link id; the tests read this table by it through the ML_ID
     * column.
     */
    private String myListsLinkId;
    private long maxDelta;
    /**
     * This account's position for the list; updateOrderForAllMyLists in BrowseAndReorderTest
     * writes it to UL_ORDER, where Trip set to 1 reads back as "1".
     */
    private int order;
    private long orderDelta;
    private long orderLmd;
    /**
     * Kept apart from status below, each with its own Delta and Lmd pair, so one can be set
     * without touching the other's fields.
     */
    private int ownerStatus;
    private long ownerStatusDelta;
    private long ownerStatusLmd;
    private int status;
    private long statusDelta;
    private long statusLmd;
    /**
     * An int code tracked like the others, with its own Delta and Lmd; the class does not check
     * its range.
     */
    private int appId;
    private long appIdDelta;
    private long appIdLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getOrderDelta() {
        return orderDelta;
    }

    public void setOrderDelta(long orderDelta) {
        this.orderDelta = orderDelta;
    }

    public long getOrderLmd() {
        return orderLmd;
    }

    public void setOrderLmd(long orderLmd) {
        this.orderLmd = orderLmd;
    }

    public int getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(int ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public long getOwnerStatusDelta() {
        return ownerStatusDelta;
    }

    public void setOwnerStatusDelta(long ownerStatusDelta) {
        this.ownerStatusDelta = ownerStatusDelta;
    }

    public long getOwnerStatusLmd() {
        return ownerStatusLmd;
    }

    public void setOwnerStatusLmd(long ownerStatusLmd) {
        this.ownerStatusLmd = ownerStatusLmd;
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

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getAppIdDelta() {
        return appIdDelta;
    }

    public void setAppIdDelta(long appIdDelta) {
        this.appIdDelta = appIdDelta;
    }

    public long getAppIdLmd() {
        return appIdLmd;
    }

    public void setAppIdLmd(long appIdLmd) {
        this.appIdLmd = appIdLmd;
    }
}
