package chapter

/**
 * Sticky signal asking the screen that takes it to check again: MainActivity opens login,
 * ChineseCharacterDirActivity reads the VIP status again.
 */
class ChapterEvent
