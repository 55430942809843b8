/*
 * Empty class, and its companion object declares no members.
 */
package com.midero.homeschool.activities.biz

class ActivityBiz {
    companion object {
    }
}
