package com.priledor.style.picscollage;

/**
 * The structure info table of HyperStructureProvider: one row a structure, with its content, the
 * time it was stored and how long it stays valid (ms).
 */
public final class StructureContract {
    public static final String TABLE = "STRUCTURE_INFO_TABLE";

    public static final class Columns {
        public static final String NAME = "name";
        public static final String CONTENT = "content";
        public static final String VALID_PERIOD = "valid_period";
        public static final String TIMESTAMP = "timestamp";
    }

    private StructureContract() {
    }
}
