/*
 * Interface for writing values keyed by an int field number, where every method can throw
 * zzbn.zzc. Scalar writers take one value. List writers take the field number, a List and, for
 * numeric, boolean and enum lists, a boolean packed flag. Nested content goes through writeObject,
 * through the MessageSchema-driven methods, or through writeMapEntries with MapEntryMetadata. The
 * group-based methods are deprecated.
 */
package com.priledor.style.picscollage;

import com.google.android.gms.internal.clearcut.zzbb;
import com.google.android.gms.internal.clearcut.zzbn;

import java.util.List;
import java.util.Map;

public interface FieldWriter {
    /**
     * Returns an int position; the interface fixes neither its unit nor whether it grows or
     * shrinks as values are written.
     */
    int getPosition();

    void writeInt32(int fieldNumber, int value) throws zzbn.zzc;

    void writeEnum(int fieldNumber, int value) throws zzbn.zzc;

    /**
     * Each numeric, boolean and enum list writer has this shape: field number, boxed List, then
     * the caller's packed flag.
     */
    void writeInt32List(int fieldNumber, List<Integer> list, boolean packed) throws zzbn.zzc;

    void writeInt64(int fieldNumber, long value) throws zzbn.zzc;

    void writeInt64List(int fieldNumber, List<Long> list, boolean packed) throws zzbn.zzc;

    void writeUInt32List(int fieldNumber, List<Integer> list, boolean packed) throws zzbn.zzc;

    void writeUInt64List(int fieldNumber, List<Long> list, boolean packed) throws zzbn.zzc;

    void writeString(int fieldNumber, String value) throws zzbn.zzc;

    void writeBool(int fieldNumber, boolean value) throws zzbn.zzc;

    void writeBoolList(int fieldNumber, List<Boolean> list, boolean packed) throws zzbn.zzc;

    void writeEnumList(int fieldNumber, List<Integer> list, boolean packed) throws zzbn.zzc;

    void writeFixed32(int fieldNumber, int value) throws zzbn.zzc;

    void writeFixed32List(int fieldNumber, List<Integer> list, boolean packed) throws zzbn.zzc;

    void writeUInt32(int fieldNumber, int value) throws zzbn.zzc;

    void writeFixed64(int fieldNumber, long value) throws zzbn.zzc;

    void writeFixed64List(int fieldNumber, List<Long> list, boolean packed) throws zzbn.zzc;

    void writeFloat(int fieldNumber, float value) throws zzbn.zzc;

    void writeFloatList(int fieldNumber, List<Float> list, boolean packed) throws zzbn.zzc;

    void writeUInt64(int fieldNumber, long value) throws zzbn.zzc;

    void writeDouble(int fieldNumber, double value) throws zzbn.zzc;

    void writeDoubleList(int fieldNumber, List<Double> list, boolean packed) throws zzbn.zzc;

    void writeSFixed32List(int fieldNumber, List<Integer> list, boolean packed) throws zzbn.zzc;

    void writeSFixed32(int fieldNumber, int value) throws zzbn.zzc;

    void writeSFixed64List(int fieldNumber, List<Long> list, boolean packed) throws zzbn.zzc;

    void writeSInt32List(int fieldNumber, List<Integer> list, boolean packed) throws zzbn.zzc;

    void writeSInt32(int fieldNumber, int value) throws zzbn.zzc;

    void writeSInt64List(int fieldNumber, List<Long> list, boolean packed) throws zzbn.zzc;

    void writeSFixed64(int fieldNumber, long value) throws zzbn.zzc;

    void writeBytes(int fieldNumber, zzbb value) throws zzbn.zzc;

    void writeSInt64(int fieldNumber, long value) throws zzbn.zzc;

    /**
     * String lists take no packed flag, unlike the numeric lists above.
     */
    void writeStringList(int fieldNumber, List<String> list) throws zzbn.zzc;

    <K, V> void writeMapEntries(int fieldNumber, MapEntryMetadata<K, V> metadata, Map<K, V> map) throws zzbn.zzc;

    /**
     * Deprecated group markers; writeGroupList and writeGroupWithSchema below are deprecated with
     * them.
     */
    @Deprecated
    void writeGroupStart(int fieldNumber) throws zzbn.zzc;

    @Deprecated
    void writeGroupEnd(int fieldNumber) throws zzbn.zzc;

    @Deprecated
    void writeGroupList(int fieldNumber, List<?> list, MessageSchema schema) throws zzbn.zzc;

    /**
     * writeObject takes no schema, so the implementation decides how to write the value;
     * writeObjectWithSchema and writeMessageList pass a MessageSchema explicitly.
     */
    void writeObject(int fieldNumber, Object value) throws zzbn.zzc;

    void writeObjectWithSchema(int fieldNumber, Object value, MessageSchema schema) throws zzbn.zzc;

    void writeMessageList(int fieldNumber, List<?> list, MessageSchema schema) throws zzbn.zzc;

    @Deprecated
    void writeGroupWithSchema(int fieldNumber, Object value, MessageSchema schema) throws zzbn.zzc;

    /**
     * Like writeStringList, takes no packed flag; each element is a zzbb.
     */
    void writeBytesList(int fieldNumber, List<zzbb> list) throws zzbn.zzc;
}
