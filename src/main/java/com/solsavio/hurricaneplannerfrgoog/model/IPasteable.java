/*
 * Plain base class holding the values every pasteable kind shares, filled through setters after
 * construction. It declares no abstract methods, so being abstract only stops direct
 * instantiation.
 */
package com.solsavio.hurricaneplannerfrgoog.model;

import android.content.Context;

/**
 * What was marked for copy or move (one row of hpln_copmov), as given back by
 * DBHelper.getPasteable. The subclass tells the kind: PasteableList, PasteableCategory or
 * PasteableItem; getId is the row id that the matching DBHelper.paste* method takes, and
 * getCopyOrMove is the COPY or MOVE value it takes with it.
 */
public abstract class IPasteable {
    private int copyOrMove;
    private long id;
    /**
     * name is a free text label set by the caller, and nothing here ties it to id.
     */
    private String name;
    private Context context;

    public int getCopyOrMove() {
        return copyOrMove;
    }

    public void setCopyOrMove(int copyOrMove) {
        this.copyOrMove = copyOrMove;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
