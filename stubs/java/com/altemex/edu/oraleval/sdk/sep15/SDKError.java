// Stand-in for the oral-evaluation SDK, which no public registry serves: an evaluation error with
// its category, code and cause.
package com.altemex.edu.oraleval.sdk.sep15;

public class SDKError {
    public enum Category {
        Network, Device, Server, Unknown_word
    }

    public final Category category;
    public final int errno;
    public final Throwable exp;

    public SDKError(Category category, int errno, Throwable exp) {
        this.category = category;
        this.errno = errno;
        this.exp = exp;
    }

    @Override
    public String toString() {
        return "SDKError{" + category + ", " + errno + ", " + exp + "}";
    }
}
