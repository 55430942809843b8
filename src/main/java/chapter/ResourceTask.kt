/*
 * Holds a priority and an optional HttpResponse listener, and nests an abstract Runnable base
 * whose subclasses supply run.
 */
package chapter

import httpresult.HttpResponse

class ResourceTask(val priority: Int, val listener: HttpResponse?, taskUrl: String){

    abstract class MessageRunnable(name: String): Runnable

}
