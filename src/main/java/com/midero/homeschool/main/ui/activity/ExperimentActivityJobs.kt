/*
 * Two coroutine experiments that log the current thread and start delayed work on the Default
 * dispatcher through ExperimentActivity helpers. viewModelScopeJob suspends through its two
 * withContext blocks in turn, while its launch calls start children that run alongside, and
 * globalScopeJob only launches one child and returns at once.
 */
package com.midero.homeschool.main.ui.activity

import com.midero.homeschool.util.EmptyHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * viewModelScope 中的协程实验：先挂起执行，再并行 launch 与串行 withContext 延时任务
 * @receiver CoroutineScope
 */
suspend fun CoroutineScope.viewModelScopeJob(activity: ExperimentActivity) {
    EmptyHolder.d("viewModelScope：${Thread.currentThread().name}")
    activity.nestedThread()
    // Not awaited: this child keeps running in the receiver scope while the function moves on.
    this@viewModelScopeJob.launch(context = Dispatchers.Default) {
        activity.delayThread(5000, "viewModelScope-delay5000")
    }
    withContext(context = Dispatchers.Default) {
        activity.delayThread(2000, "delayThread1")
    }
    withContext(context = Dispatchers.Default) {
        activity.delayThread(500, "delayThread2")
    }
    this@viewModelScopeJob.launch(context = Dispatchers.Default) {
        activity.delayThread(2000, "delayThread3")
    }
}

/**
 * GlobalScope 中的协程实验：launch 一个延时任务
 * @receiver CoroutineScope
 */
fun CoroutineScope.globalScopeJob(activity: ExperimentActivity) {
    EmptyHolder.d("GlobalScope：${Thread.currentThread().name}")
    this@globalScopeJob.launch(context = Dispatchers.Default) {
        activity.delayThread(5000, "GlobalScope--delay5000")
    }
}
