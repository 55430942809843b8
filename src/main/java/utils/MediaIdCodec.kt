package utils

/**
 * Media ids of the browsable tree: a path of categories under the root, then '|' and the track's
 * own id, e.g. "__ALBUM__/p1|a7".
 */
object MediaIdCodec {
    private const val ROOT = "__ROOT__"
    private const val EMPTY_ROOT = "__EMPTY_ROOT__"
    private const val LEAF_SEPARATOR = '|'

    fun getRoot(): String = ROOT

    fun getEmptyRoot(): String = EMPTY_ROOT

    /**
     * The track id of a media id; an id without categories is the track id itself.
     */
    fun extractMusicId(mediaId: String): String? {
        val index = mediaId.indexOf(LEAF_SEPARATOR)
        return if (index >= 0) mediaId.substring(index + 1) else mediaId
    }
}
