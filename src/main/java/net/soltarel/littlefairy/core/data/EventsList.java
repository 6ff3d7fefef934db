package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * One page of events with offset and total count.
 */
public class EventsList {

    @c_2("offset")
    public int startPos;
    @c_2("count")
    public int totalRows;
    @c_2("rows")
    public Event[] events;

}
