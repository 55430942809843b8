/*
 * Typed get and put over SharedPreferences. A null file uses the package's default file,
 * packageName plus "_preferences". put picks the editor method from the value's runtime type,
 * stores any other type as its toString, and removes the key when the value is null. Every write
 * uses apply, so it reaches disk asynchronously.
 */
package preference

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {

    private fun prefs(ctx: Context, file: String?): SharedPreferences =
        ctx.getSharedPreferences(file ?: ctx.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * The stored value when one of default's type is stored under key, else default.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(ctx: Context, key: String, default: T, file: String? = null): T {
        val sp = prefs(ctx, file)
        // A missing key returns default without attempting a typed read.
        if (!sp.contains(key)) return default
        return try {
            // The read type follows default. For example, get(ctx, "n", 0) reads an Int; if a Long
            // is stored under "n", the read throws ClassCastException, which the catch turns into
            // 0.
            when (default) {
                is Boolean -> sp.getBoolean(key, default) as T
                is Int -> sp.getInt(key, default) as T
                is Long -> sp.getLong(key, default) as T
                is Float -> sp.getFloat(key, default) as T
                else -> (sp.getString(key, default as String?) ?: default) as T
            }
        } catch (e: ClassCastException) {
            default
        }
    }

    fun put(ctx: Context, key: String, value: Any?, file: String? = null) {
        val editor = prefs(ctx, file).edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun remove(ctx: Context, key: String, file: String? = null) {
        prefs(ctx, file).edit().remove(key).apply()
    }

    fun clear(ctx: Context, file: String? = null) {
        prefs(ctx, file).edit().clear().apply()
    }
}
