/*
 * Abstract mutable collection of any objects that also has the CollectionMarker type.
 */
package collection

import markers.CollectionMarker

abstract class ObjectCollection :
    MutableCollection<Any>,
    CollectionMarker
