package com.selsaren.store.record;

import com.ixdaro.annotations.DeprecatedApi;
import com.ixdaro.type.IFieldType;
import com.selsaren.dic.IDictionary;
import com.selsaren.store.Types;
import com.selsaren.store.record.impl.IDictionaryProvider;
import com.selsaren.store.record.impl.RecordFormat;

import gnu.trove.TIntCollection;

import java.io.Externalizable;
import java.util.List;

/**
 * Interface of a record format, which is meta data explaining how fields are laid in some records.
 *
 * <p>A field is identified by a unique identifier. A field has a name, a {@link IFieldType type},
 * and a value.
 */
public interface IRecordFormat extends Externalizable {

  /** @return {@link List} of the field names. */
  List<String> getFieldNames();

  /**
   * @param fieldIds Ids of the fields to include
   * @return The string describing the field names. Calling this method will build a new string at
   *     each call
   */
  default String getFieldNames(final TIntCollection fieldIds) {
    // Joins the names in the collection's iteration order, separated by commas. An empty
    // collection gives an empty string. For ids {0, 2} over fields a, b, c the result is "a,c".
    final StringBuilder string = new StringBuilder();
    fieldIds.forEach(
        (f) -> {
          // The comma goes before every name but the first, so there is never a leading or
          // trailing separator.
          if (string.length() > 0) {
            string.append(",");
          }
          string.append(getFieldName(f));
          // Returning false would stop the Trove iteration early and drop the remaining names.
          return true;
        });
    return string.toString();
  }

  /** @return Number of fields in this record format. */
  int getFieldCount();

  /**
   * @param fieldId Field id
   * @return Field name.
   */
  String getFieldName(int fieldId);

  /**
   * @param fieldName name of a field
   * @return Field id. <code>-1</code> if the field id is not in the format.
   * @hidden
   */
  int getFieldIndex(String fieldName);

  /**
   * @param fieldId id of a field
   * @return Content class for the given field
   * @hidden
   */
  Class<?> getContentClass(int fieldId);

  /**
   * Retrieves the type of a field given its index.
   * @param fieldId The index of the field.
   * @return The type of the field with the given index.
   */
  int getType(int fieldId);

  /**
   * Returns the default value of the given field.
   *
   * @param fieldId the id of the field whose default value is asked
   * @return the default value of the given field.
   */
  Object getDefault(int fieldId);

  /**
   * Retrieves the type of a field given its index.
   * @param fieldId The index of the field.
   * @return The type of the field with the given index.
   */
  @DeprecatedApi(
          forRemoval = "6.1.0",
          rationale = "Use #getType(int) or getDefault(int) instead."
  )
  IFieldType getFieldType(int fieldId);

  /**
   * Indicates if a vector can use the default value for the field to avoid editing the vector.
   *
   * @param fieldId The field to test the value for
   * @param value The value to test
   * @return <code>true</code> if the writer will avoid writing the value, <code>false</code>
   *     otherwise.
   */
  @SuppressWarnings("static-method")
  boolean useDefault(int fieldId, Object value);

  /**
   * Creates a new writable record with this format. By default, the fields take the value given in
   * the format.
   *
   * @return Writable record.
   */
  IWritableRecord newRecord();

  /**
   * Creates a new record with this format. Use it only for testing.
   *
   * @param values values of the record.
   * @return Record.
   */
  IRecord newRecord(Object... values);

  /**
   * Resets the value of the given field of the record to be the default value for the field.
   *
   * @param record The writable record.
   * @param fieldId The field id to reset.
   */
  void writeDefault(IWritableRecord record, int fieldId);

  /**
   * Resets the value for the given block and fields to the default ones.
   *
   * @param block The block to write in
   * @param offset The offset of the first record to write.
   * @param fieldIds The field ids to reset.
   * @param length The number of records to write.
   * @return The final index in the offset block.
   */
  int writeDefault(
      final IWritableRecordBlock<?> block,
      final int offset,
      final int[] fieldIds,
      final int length);

  /**
   * @param format The format in which the fields are looked up
   * @param selectedFields The names of the selected fields
   * @return Field IDs corresponding to selected field names.
   */
  static int[] getFieldIndexes(
      final IRecordFormat format, final List<String> selectedFields)
      throws IllegalArgumentException {
    // The result keeps the order of selectedFields, and a name listed twice yields its id twice.
    // An empty list gives an empty array.
    final int[] fieldIndexes = new int[selectedFields.size()];
    int i = 0;

    for (final String fieldName : selectedFields) {
      final int id = format.getFieldIndex(fieldName);

      // Fails on the first unknown name. The message lists every field of the format, so the valid
      // names show up in the error.
      if (id == -1) {
        throw new IllegalArgumentException(
            fieldName + " does not exist in: " + format.getFieldNames());
      }

      fieldIndexes[i] = id;
      ++i;
    }

    return fieldIndexes;
  }

  /**
   * Computes the types of the fields of the format after undictionarization. If a field is
   * dictionarized, the corresponding type is "undictionarized". If a field is not dictionarized,
   * the type of the field is used.
   *
   * @return The types of the fields after undictionarization.
   * @see #undictionarize(IRecordFormat, IDictionaryProvider)
   */
  default int[] getNonDictionarizedTypes() {
    // Index i of the result is the type of field i. Fields that are not dictionarized keep their
    // type unchanged.
    final int fieldCount = getFieldCount();
    final int[] nonDicTypes = new int[fieldCount];
    for (int i = 0; i < fieldCount; i++) {
      final int type = getType(i);
      nonDicTypes[i] = Types.isDictionary(type) ? Types.undictionarize(type) : type;
    }
    return nonDicTypes;
  }

  /**
   * @param format the format is going to be undictionarized
   * @param dictionaries The dictionary provider. It must have a dictionary for each dictionarized
   *     field of the format. (Doesn't have to be a Map).
   * @return The corresponding undictionarized record format.
   * @see #dictionarize(IRecordFormat, IDictionaryProvider)
   */
  static IRecordFormat undictionarize(
      final IRecordFormat format, final IDictionaryProvider dictionaries) {
    // Names, content classes and field order are copied as they are, so a field id means the same
    // field in both formats.
    final int fieldCount = format.getFieldCount();
    final String[] names = new String[fieldCount];
    final int[] types = new int[fieldCount];
    final Object[] defaultValues = new Object[fieldCount];
    final Class<?>[] contentClasses = new Class<?>[fieldCount];
    for (int i = 0; i < fieldCount; i++) {
      names[i] = format.getFieldName(i);
      final int previousType = format.getType(i);
      types[i] = Types.undictionarize(previousType);
      contentClasses[i] = format.getContentClass(i);
      // The provider is indexed by field id and must return a dictionary for every dictionarized
      // field. For those fields, the stored default must be an Integer position, since it is
      // unboxed before the dictionary read.
      final Object defaultValue = format.getDefault(i);
      // if the field is dictionarized, the default value is a position to read from the dictionary
      defaultValues[i] =
              Types.isDictionary(previousType)
                      ? dictionaries.getDictionary(i).read((int) defaultValue)
                      : defaultValue;
    }
    return new RecordFormat(names, defaultValues, contentClasses, types);
  }

  /**
   * @param format the format is going to be dictionarized
   * @param dictionaries The dictionary provider. Fields without a dictionary are left as they are.
   *     (Doesn't have to be a Map).
   * @return The corresponding dictionarized record format.
   * @see #undictionarize(IRecordFormat, IDictionaryProvider)
   */
  static IRecordFormat dictionarize(
          final IRecordFormat format, final IDictionaryProvider dictionaries) {
    // Names, content classes and field order are kept, so field ids mean the same field in both
    // formats.
    final int fieldCount = format.getFieldCount();
    final String[] names = new String[fieldCount];
    final int[] types = new int[fieldCount];
    final Object[] defaultValues = new Object[fieldCount];
    final Class<?>[] contentClasses = new Class<?>[fieldCount];
    for (int i = 0; i < fieldCount; i++) {
      names[i] = format.getFieldName(i);
      contentClasses[i] = format.getContentClass(i);

      // A null dictionary leaves the field as it is. The provider is indexed by field id, the same
      // index the format uses.
      final IDictionary<Object> dic = (IDictionary<Object>) dictionaries.getDictionary(i);
      if (dic != null) {
        final int previousType = format.getType(i);
        types[i] = Types.dictionarize(previousType);
        final Object defaultValue = format.getDefault(i);
        // An already dictionarized field keeps its default, which is already a position. Otherwise
        // the plain default is replaced by its position in the dictionary.
        defaultValues[i] =
          Types.isDictionary(previousType)
            ? defaultValue
            : dic.getPosition(defaultValue);
      } else {
        // No need to dictionarize it
        types[i] = format.getType(i);
        defaultValues[i] = format.getDefault(i);
      }
    }

    return new RecordFormat(names, defaultValues, contentClasses, types);
  }
}
