/*
 * Holds one category row in memory with typed values. Each synced value (the myLists link, title,
 * status and order) comes as a triple: the value, a ...Delta long and an ...Lmd long. maxDelta is
 * stored alongside them, and the class only stores these values, computing and checking nothing.
 */
package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * A category of a list, as read from hpln_category.
 */
public class Category {
    /**
     * id and listLinkId carry no Delta or Lmd, unlike myListsLinkId, which has both.
     */
    private long id;
    private String listLinkId;
    private String myListsLinkId;
    private long myListsLinkIdDelta;
    private long myListsLinkIdLmd;
    /**
     * maxDelta is set independently of the per-field deltas, and nothing here keeps it equal to
     * their largest value.
     */
    private long maxDelta;
    private String title;
    private long titleDelta;
    private long titleLmd;
    /**
     * status and order are int while every Delta and Lmd is long. Primitive fields stay 0 and
     * strings null until a setter runs, so a value never set reads as 0.
     */
    private int status;
    private long statusDelta;
    private long statusLmd;
    private int order;
    private long orderDelta;
    private long orderLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getListLinkId() {
        return listLinkId;
    }

    public void setListLinkId(String listLinkId) {
        this.listLinkId = listLinkId;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMyListsLinkIdDelta() {
        return myListsLinkIdDelta;
    }

    public void setMyListsLinkIdDelta(long myListsLinkIdDelta) {
        this.myListsLinkIdDelta = myListsLinkIdDelta;
    }

    public long getMyListsLinkIdLmd() {
        return myListsLinkIdLmd;
    }

    public void setMyListsLinkIdLmd(long myListsLinkIdLmd) {
        this.myListsLinkIdLmd = myListsLinkIdLmd;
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
}
