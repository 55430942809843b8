/*
 * Marker annotation for fields, kept at runtime so reflection can read it.
 */
package annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldMarker
