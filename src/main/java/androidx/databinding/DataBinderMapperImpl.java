/*
 * Adds the app module's layout mapper to the merged mapper that every binding lookup goes through.
 */
package androidx.databinding;

/** The mapper that DataBindingUtil loads, as the data binding compiler writes it. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.hmas.ijjnews.DataBinderMapperImpl());
  }
}
