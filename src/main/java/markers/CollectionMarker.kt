package markers

/**
 * Marks a collection type; it has no members.
 */
interface CollectionMarker
