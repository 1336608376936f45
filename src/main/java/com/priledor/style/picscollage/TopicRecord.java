/*
 * Value object holding a name, a numeric key and a creation time. Equality and hashing depend on
 * the key alone, so two records with the same key but different names are equal.
 */
package com.priledor.style.picscollage;

public final class TopicRecord {
    public String name;
    public long key;
    public long createdAt;

    public TopicRecord(long key, String name, long createTime) {
        super();
        // The defaults set here are overwritten by the arguments right away.
        this.key = 0;
        this.name = "";
        this.createdAt = 0;
        this.name = name;
        this.key = key;
        this.createdAt = createTime;
    }

    @Override
    public final boolean equals(Object obj) {
        // Object.equals is identity, so this branch covers a record compared with itself.
        if(super.equals(obj)) {
            return true;
        }

        if(obj instanceof TopicRecord != true) {
            return false;
        }

        if(this.key == ((TopicRecord)obj).key) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit key into an int the same way Long.hashCode does, which keeps it
        // consistent with the key-only equals.
        return (int)(this.key ^ (this.key >>> 32));
    }
}
