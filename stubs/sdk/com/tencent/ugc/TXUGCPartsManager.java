/*
 * Stand-in for TXUGCPartsManager of the Tencent LiteAV UGC SDK (com.tencent.ugc), whose served jar
 * is left off the class path because its native code cannot load on a desktop JVM. It keeps the
 * parts a recording has produced; since recording needs the licence the licence server stand-in
 * refuses (TXUGCBase), that list stays empty.
 */
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded parts of the current recording.
 */
public class TXUGCPartsManager {

    private final List<String> partPaths = new ArrayList<>();

    public void deleteAllParts() {
        partPaths.clear();
    }
}
