// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// one key/value property of a private-protocol packet.
package proto;

public class Property {
    public final int key;
    public final String value;

    public Property(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
