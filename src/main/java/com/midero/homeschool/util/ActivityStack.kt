/*
 * Tracks live activities in one stack, the top being the newest pushed, so code can find, finish
 * or unwind to a screen by label. Callers push and remove activities themselves; the finish
 * helpers take activities off the stack before finishing them.
 */
package com.midero.homeschool.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.midero.homeschool.BaseActivity
import com.midero.homeschool.hasLabel
import java.util.Stack

object ActivityStack {
    val instance: ActivityStack
        get() = this

    private val activities = Stack<Activity>()

    fun getActivityStack(): Stack<Activity> = activities

    fun getTopActivity(): Activity? = if (activities.isEmpty()) null else activities.peek()

    fun pushActivity(activity: Activity) {
        // Removing first keeps each activity in the stack once, moved to the top if it is already
        // present.
        activities.remove(activity)
        activities.push(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        activity.finish()
    }

    /**
     * lastOrNull scans from the top, since a Stack's last element is the one peek returns.
     */
    fun findActivityByLabel(label: String): BaseActivity? =
        activities.lastOrNull { it is BaseActivity && it.hasLabel(label) } as BaseActivity?

    /**
     * Finishes the activities above the topmost one labelled label; false, finishing none, when
     * no activity has that label.
     */
    fun finishActivitiesUntil(label: String): Boolean {
        val target = findActivityByLabel(label) ?: return false
        // Finishes from the top down, leaving the target in place.
        while (activities.isNotEmpty() && activities.peek() !== target) {
            activities.pop().finish()
        }
        return true
    }

    fun finishActivitiesUntilMain(): Boolean = finishActivitiesUntil("MainActivity")

    /**
     * requestCode < 0 starts without a result; finishSelf closes the starting activity.
     */
    fun startActivity(context: Context, cls: Class<*>, bundle: Bundle? = null, requestCode: Int = -1,
                      finishSelf: Boolean = false) {
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        if (context is Activity) {
            if (requestCode >= 0) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
            // Only an Activity context can be finished here.
            if (finishSelf) finishActivity(context)
        } else {
            // Starting from a non-activity context needs a new task, and requestCode is ignored
            // there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
