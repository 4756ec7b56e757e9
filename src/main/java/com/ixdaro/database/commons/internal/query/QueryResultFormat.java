/*
 * Holds a record format in both its plain and dictionarized forms, together with the dictionaries
 * keyed by field name. Each factory method takes whichever form the caller has and derives the
 * other through IRecordFormat.dictionarize or undictionarize, using a provider that puts the
 * name-keyed dictionaries in field-index order. Lombok generates the getters, equals, hashCode,
 * toString and the protected all-fields constructor.
 */
package com.ixdaro.database.commons.internal.query;

import com.ixdaro.database.api.query.IQueryResultFormat;
import com.selsaren.dic.IDictionary;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.impl.IDictionaryProvider;
import com.selsaren.util.impl.QfsArrays;

import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class QueryResultFormat implements IQueryResultFormat {

  private final IRecordFormat plainFormat;

  private final IRecordFormat dictionarizedFormat;

  private final Map<String, IDictionary<Object>> dictionaries;

  public static QueryResultFormat fromPlainFormat(
      IRecordFormat format,
      Map<String, IDictionary<Object>> dictionaries) {
    // The provider is built from the plain format, so dictionaries are matched to fields by the
    // plain format's field names.
    IRecordFormat dictionarizedFormat =
        IRecordFormat.dictionarize(
            format, new QueryResultDictionaryProvider(format, dictionaries));
    return new QueryResultFormat(format, dictionarizedFormat, dictionaries);
  }

  public static QueryResultFormat fromDictionarizedFormat(
      IRecordFormat format,
      Map<String, IDictionary<Object>> dictionaries) {
    // Here the provider is built from the dictionarized format, so its field names are the ones
    // looked up in the map.
    IRecordFormat plainFormat =
        IRecordFormat.undictionarize(
            format, new QueryResultDictionaryProvider(format, dictionaries));
    return new QueryResultFormat(plainFormat, format, dictionaries);
  }

  @Override
  public Optional<IDictionary<Object>> getDictionary(String selectedField) {
    // A field name missing from the map, or mapped to null, yields an empty Optional.
    return Optional.ofNullable(dictionaries.get(selectedField));
  }

  @Override
  public IRecordFormat getDictionarizedRecordFormat() {
    return dictionarizedFormat;
  }

  @Override
  public IRecordFormat getPlainRecordFormat() {
    return plainFormat;
  }

  /** Dictionary provider ensuring that dictionaries are in the same field order than the format. */
  private static class QueryResultDictionaryProvider implements IDictionaryProvider {

    private final IDictionary<Object>[] dictionaries;

    @SuppressWarnings("unchecked")
    private QueryResultDictionaryProvider(
        IRecordFormat format,
        Map<String, IDictionary<Object>> dictionaries) {
      // The array has one slot per field, so a field's position indexes it directly; for three
      // fields with a dictionary only on the second, it holds null, dictionary, null.
      this.dictionaries = (IDictionary<Object>[])
          QfsArrays.genericArray(IDictionary.class, format.getFieldCount());
      IntStream.range(0, format.getFieldCount())
          .forEach(index -> this.dictionaries[index] = dictionaries.get(format.getFieldName(index)));
    }

    @Override
    public IDictionary<?> getDictionary(int fieldIndex) {
      return dictionaries[fieldIndex];
    }

  }
}
