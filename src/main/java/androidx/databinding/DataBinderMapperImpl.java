package androidx.databinding;

/**
 * The application mapper DataBindingUtil instantiates: the app module's mapper, which brings in
 * the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.evvador.DataBinderMapperImpl());
  }
}
