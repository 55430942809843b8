package theme

import com.midero.homeschool.mediaplayer.view.AliyunPlayerView

/**
 * A player view part that restyles itself for the player's theme.
 */
interface ThemeAware {
    fun setTheme(theme: AliyunPlayerView.Theme)
}
