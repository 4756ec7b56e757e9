/*
 * Describes a record layout as four parallel arrays indexed by field id. A transient name-to-id
 * map is rebuilt by index() after construction and after readExternal. Records it creates hold
 * their values in a plain Object array, which is either a copy of the defaults or the array the
 * caller passes.
 */
package com.selsaren.store.record.impl;

import com.ixdaro.type.FieldType;
import com.ixdaro.type.IFieldType;
import com.selsaren.store.record.IRecord;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IWritableRecord;
import com.selsaren.store.record.IWritableRecordBlock;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A record format given by the names, defaults, content classes and types of its fields. */
public class RecordFormat implements IRecordFormat {

    private static final long serialVersionUID = 1L;

    protected String[] names;
    protected Object[] defaults;
    protected Class<?>[] contentClasses;
    /**
     * Entry i of each of the four arrays describes field id i, so all four must have the length of
     * names.
     */
    protected int[] types;
    /** Field id by name. */
    protected transient Map<String, Integer> indexes;

    /** Required for deserialization. */
    public RecordFormat() {}

    public RecordFormat(
            final String[] names, final Object[] defaults, final Class<?>[] contentClasses, final int[] types) {
        this.names = names;
        this.defaults = defaults;
        this.contentClasses = contentClasses;
        this.types = types;
        index();
    }

    /**
     * When two fields share a name, the later field id wins, because put replaces the earlier
     * entry.
     */
    private void index() {
        this.indexes = new HashMap<>(names.length);
        for (int i = 0; i < names.length; i++) {
            this.indexes.put(names[i], i);
        }
    }

    @Override
    public List<String> getFieldNames() {
        // The returned list cannot be modified, and List.of throws on any null name.
        return List.of(names);
    }

    @Override
    public int getFieldCount() {
        return names.length;
    }

    @Override
    public String getFieldName(final int fieldId) {
        return names[fieldId];
    }

    @Override
    public int getFieldIndex(final String fieldName) {
        // An unknown name gives -1 rather than null, through getOrDefault.
        return indexes.getOrDefault(fieldName, -1);
    }

    @Override
    public Class<?> getContentClass(final int fieldId) {
        return contentClasses[fieldId];
    }

    @Override
    public int getType(final int fieldId) {
        return types[fieldId];
    }

    @Override
    public Object getDefault(final int fieldId) {
        return defaults[fieldId];
    }

    @Override
    public IFieldType getFieldType(final int fieldId) {
        return FieldType.of(types[fieldId], contentClasses[fieldId], defaults[fieldId]);
    }

    @Override
    public boolean useDefault(final int fieldId, final Object value) {
        // Objects.equals treats two nulls as equal, so a null value matches a null default.
        return Objects.equals(defaults[fieldId], value);
    }

    @Override
    public IWritableRecord newRecord() {
        // The defaults are cloned so that writes to the new record leave this format's defaults
        // unchanged. The clone is shallow, so mutable default objects stay shared.
        return new Record(defaults.clone());
    }

    @Override
    public IRecord newRecord(final Object... values) {
        // The passed array becomes the record's storage as is, so later changes to that array show
        // through the record.
        return new Record(values);
    }

    @Override
    public void writeDefault(final IWritableRecord record, final int fieldId) {
        record.write(fieldId, defaults[fieldId]);
    }

    @Override
    public int writeDefault(
            final IWritableRecordBlock<?> block, final int offset, final int[] fieldIds, final int length) {
        // Fills the listed fields of records offset through offset + length - 1 and returns the
        // first index past them. For example, offset 4 and length 3 fill records 4, 5 and 6 and
        // return 7. A length of zero writes nothing and returns offset.
        for (int r = offset; r < offset + length; r++) {
            for (final int f : fieldIds) {
                block.write(r, f, defaults[f]);
            }
        }
        return offset + length;
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        // This order (names, defaults, content classes, types) must match the reads in
        // readExternal.
        out.writeObject(names);
        out.writeObject(defaults);
        out.writeObject(contentClasses);
        out.writeObject(types);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        names = (String[]) in.readObject();
        defaults = (Object[]) in.readObject();
        contentClasses = (Class<?>[]) in.readObject();
        types = (int[]) in.readObject();
        // indexes is transient, so it is rebuilt here from the names just read.
        index();
    }

    @Override
    public String toString() {
        return "RecordFormat " + Arrays.toString(names);
    }

    /** A record holding its values in an array. */
    protected static class Record implements IWritableRecord {

        protected final Object[] values;

        protected Record(final Object[] values) {
            this.values = values;
        }

        @Override
        public Object read(final int fieldId) {
            return values[fieldId];
        }

        @Override
        public void write(final int fieldId, final Object value) {
            values[fieldId] = value;
        }
    }
}
