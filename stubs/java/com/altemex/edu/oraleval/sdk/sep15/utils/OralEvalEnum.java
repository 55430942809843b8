// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// where an evaluation is scored.
package com.altemex.edu.oraleval.sdk.sep15.utils;

public enum OralEvalEnum {
    OnlineCH, OnlineEN, Offline
}
