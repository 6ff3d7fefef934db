/*
 * Gson holder for a success flag and error code; a fresh instance is unsuccessful with error 0.
 */
package net.soltarel.littlefairy.core.data;

import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("success")
    public boolean success = false;
    @SerializedName("err")
    public int error = 0;

    public static Result getInstance() {
        return new Result();
    }
}
