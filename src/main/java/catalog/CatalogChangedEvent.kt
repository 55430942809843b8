package catalog

/**
 * A catalogue picked in the catalogue panel; the web page that opened the panel is told the id.
 */
class CatalogChangedEvent(val catalogId: String)
