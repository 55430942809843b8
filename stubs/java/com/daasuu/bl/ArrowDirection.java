// Stand-in for BubbleLayout (com.daasuu.bl, not served by Maven Central): the side of the bubble
// its arrow points out of.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
