/*
 * Holds one top-level anonymous a_2.a_3<Any> instance, reachable from Java through the
 * DescriptorHolder class.
 */
@file:JvmName("DescriptorHolder")

package reflection

import kotlin.reflect.jvm.internal.impl.descriptors.a_2

val typeToken: a_2.a_3<Any> =
    object : a_2.a_3<Any>() {
    }
