// Stand-in for the oral-evaluation SDK (no public registry serves it; the scoring server can't be had):
// the encoded audio frames of the running evaluation, read in order by each consumer.
package com.altemex.edu.oraleval.sdk.sep15.utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class Store {
    public static final Store instance = new Store();

    public enum Consumer {
        offline, onlineHttp, onlinePriv
    }

    public final Frames opus = new Frames();

    public static class Frames {
        private final List<byte[]> frames = new ArrayList<>();
        private final EnumMap<Consumer, Integer> read = new EnumMap<>(Consumer.class);

        public synchronized void add(byte[] frame) {
            frames.add(frame);
        }

        public synchronized int size() {
            return frames.size();
        }

        /** Frame index as taken by consumer; remembers how far each consumer has read. */
        public synchronized byte[] get(int index, Consumer consumer) {
            Integer last = read.get(consumer);
            if (last == null || index > last) {
                read.put(consumer, index);
            }
            return frames.get(index);
        }

        public synchronized void clear() {
            frames.clear();
            read.clear();
        }
    }
}
