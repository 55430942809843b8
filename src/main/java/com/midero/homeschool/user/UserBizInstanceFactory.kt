/*
 * Supplies a new UserBiz on every invoke; no instance is cached.
 */
package com.midero.homeschool.user

internal object UserBizInstanceFactory : Function0<UserBiz> {

    override fun invoke(): UserBiz {

        return UserBiz()
    }
}
