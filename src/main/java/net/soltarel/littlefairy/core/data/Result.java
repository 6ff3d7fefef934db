package net.soltarel.littlefairy.core.data;

import h7.c_2;

/**
 * Outcome of a request; it defaults to a failure with error 0.
 */
public class Result {

    @c_2("success")
    public boolean success = false;
    @c_2("err")
    public int error = 0;

    public static Result getInstance() {
        return new Result();
    }
}
