package com.pellevex.altivario;

import android.content.Context;

/**
 * A checkpoint within a session. Value class
 *
 */
public class Checkpoint
{	private int type;
    private long start; //Start time of the checkpoint
    private long end; //End time of the checkpoint
    private String label;

    private boolean live; //Whether this checkpoint represents a dynamic snapshot of a session that is currently running

    /**
     * A live checkpoint has type 4 and both start and end at Long.MAX_VALUE.
     */
    public Checkpoint (Context context)
    {   this (context, 4, Long.MAX_VALUE, Long.MAX_VALUE, context.getString(R.string.chkpt_live));
        live = true;
    }

    public Checkpoint (Context context, int checkinType, long start, long end, String label)
    {   type = checkinType;
        this.start = start;
        this.label = label;
        this.end = end;
        live = false;
    }

    long getStart() { return start; }

    long getEnd() { return end; }

    String getLabel() { return label; }

    int getType() { return type; }

    /**
     * Also true for any checkpoint whose start is Long.MAX_VALUE, even one built by the second
     * constructor.
     */
    boolean isLive()
    {   return live || start == Long.MAX_VALUE;
    }
}
