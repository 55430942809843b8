// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// private-protocol packets. A packet is its type, its property count and each property as key,
// length and UTF-8 text. A voice frame is a 4-byte type (2), a 4-byte payload length, the opus
// payload and a 4-byte end mark.
package proto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public class Packet {
    public static final int VOICE = 2;
    private static final int HEAD = 8;
    private static final int END_MARK = 0x7e7e7e7e;

    private final int type;
    private final Set<Property> properties;

    public Packet(int type, Set<Property> properties) {
        this.type = type;
        this.properties = properties;
    }

    public byte[] toBytes() {
        int size = 8;
        byte[][] values = new byte[properties.size()][];
        int i = 0;
        for (Property p : properties) {
            values[i] = p.value == null ? new byte[0] : p.value.getBytes(StandardCharsets.UTF_8);
            size += 8 + values[i].length;
            i++;
        }
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.putInt(type).putInt(properties.size());
        i = 0;
        for (Property p : properties) {
            bb.putInt(p.key).putInt(values[i].length).put(values[i]);
            i++;
        }
        return bb.array();
    }

    /** Starts a voice frame at the buffer's start, leaving room for the length. */
    public static void beginFrame(ByteBuffer bb) {
        bb.putInt(VOICE).putInt(0);
    }

    public static void endFrame(ByteBuffer bb) {
        bb.putInt(END_MARK);
    }

    /** Writes the payload length into the frame's head. */
    public static void completeFrame(ByteBuffer bb) {
        bb.putInt(4, bb.position() - HEAD - 4);
    }
}
