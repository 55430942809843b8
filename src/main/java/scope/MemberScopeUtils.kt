/*
 * Merges collections into insertion-ordered sets and removes null scopes and MemberScope.Empty
 * scopes from a list.
 */
package scope

import java.util.LinkedHashSet
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

fun <T> Collection<T>?.union(other: Collection<T>): Collection<T>? {
    // An empty other returns the receiver as is, even when it is null; a LinkedHashSet receiver is
    // changed in place, and any other receiver is copied first.
    return when {
        other.isEmpty() -> this
        this === null -> other
        this is LinkedHashSet -> this.apply { addAll(other) }
        else -> LinkedHashSet(this).apply { addAll(other) }
    }
}

fun Iterable<MemberScope?>.nonEmptyScopes(): SmartList<MemberScope> {
    return filterNotNull().filterTo(SmartList(), { it !== MemberScope.Empty })
}
