/*
 * Wraps the option_print_barcode_fragment layout. It holds final references to a price list, a
 * quantity field, and a template spinner, plus a bindable OptionPrintBarcode value from the
 * fragment's companion. Static inflate and bind factories build or attach the binding through
 * ViewDataBinding, each keyed to that layout id. The public non-deprecated overloads only add the
 * default component before delegating. setOptionPrintBarcode is abstract, leaving the propagation
 * of a new value to a concrete subclass.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.fragments.printbarcodedialog.OptionPrintBarcodeFragment.Companion.OptionPrintBarcode;
import com.google.android.material.textfield.TextInputLayout;

public abstract class OptionPrintBarcodeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView listPricePerSalesMethod;

  /**
   * This is the TextInputLayout wrapper, not the edit text itself. Reading or writing the typed
   * quantity goes through its inner EditText, which can be null if the layout holds none.
   */
  @NonNull
  public final TextInputLayout quantity;

  @NonNull
  public final Spinner spinnerTemplates;

  /**
   * Null until set. getOptionPrintBarcode returns this field directly.
   */
  @Bindable
  protected OptionPrintBarcode mOptionPrintBarcode;

  /**
   * The three views are of distinct types, so the positional arguments cannot be swapped silently.
   */
  protected OptionPrintBarcodeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView listPricePerSalesMethod, TextInputLayout quantity, Spinner spinnerTemplates) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listPricePerSalesMethod = listPricePerSalesMethod;
    this.quantity = quantity;
    this.spinnerTemplates = spinnerTemplates;
  }

  public abstract void setOptionPrintBarcode(@Nullable OptionPrintBarcode optionPrintBarcode);

  @Nullable
  public OptionPrintBarcode getOptionPrintBarcode() {
    return mOptionPrintBarcode;
  }

  @NonNull
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates into an optional parent. When root is null, attachToRoot has no parent to attach
    // to.
    return ViewDataBinding.<OptionPrintBarcodeFragmentBinding>inflateInternal(inflater, R.layout.option_print_barcode_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static OptionPrintBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The parent-less variant always passes null and false, so the root comes back detached.
    return ViewDataBinding.<OptionPrintBarcodeFragmentBinding>inflateInternal(inflater, R.layout.option_print_barcode_fragment, null, false, component);
  }

  public static OptionPrintBarcodeFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static OptionPrintBarcodeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to a view inflated from option_print_barcode_fragment and casts the result to this
    // type.
    return (OptionPrintBarcodeFragmentBinding)bind(component, view, R.layout.option_print_barcode_fragment);
  }
}
