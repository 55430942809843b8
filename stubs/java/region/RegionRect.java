// Stand-in for the cvkit image library's region type (not served by any registry): a rectangle
// in image pixels, x/y of its top-left corner and its width/height.
package region;

public class RegionRect {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public RegionRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
