/*
 * Binds the create_barcode_fragment layout: final references to the barcode and quantity input
 * layouts and the template spinner, plus one bindable CreateBarcode that a concrete subclass sets
 * through setCreateBarcode. The static inflate and bind overloads all resolve to this layout id
 * and return the binding typed as this class.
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

import com.evvador.R;
import com.evvador.fragments.printbarcodedialog.CreateBarcodeFragment.Companion.CreateBarcode;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CreateBarcodeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout barcode;

  @NonNull
  public final TextInputLayout quantity;

  @NonNull
  public final Spinner spinnerTemplates;

  /**
   * Null until setCreateBarcode is called; getCreateBarcode returns it as is.
   */
  @Bindable
  protected CreateBarcode mCreateBarcode;

  /**
   * The subclass passes the views found in the inflated layout; they are stored once and never
   * reassigned.
   */
  protected CreateBarcodeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, TextInputLayout barcode, TextInputLayout quantity, Spinner spinnerTemplates) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcode = barcode;
    this.quantity = quantity;
    this.spinnerTemplates = spinnerTemplates;
  }

  /**
   * Implemented by CreateBarcodeFragmentBindingImpl, which also watches the object for property
   * changes.
   */
  public abstract void setCreateBarcode(@Nullable CreateBarcode createBarcode);

  @Nullable
  public CreateBarcode getCreateBarcode() {
    return mCreateBarcode;
  }

  /**
   * Default component; root and attachToRoot follow LayoutInflater's rules.
   */
  @NonNull
  public static CreateBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateBarcodeFragmentBinding>inflateInternal(inflater, R.layout.create_barcode_fragment, root, attachToRoot, component);
  }

  /**
   * No parent and no attaching, so the caller places the returned root view itself.
   */
  @NonNull
  public static CreateBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateBarcodeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CreateBarcodeFragmentBinding>inflateInternal(inflater, R.layout.create_barcode_fragment, null, false, component);
  }

  /**
   * Expects a view inflated from create_barcode_fragment.
   */
  public static CreateBarcodeFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateBarcodeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (CreateBarcodeFragmentBinding)bind(component, view, R.layout.create_barcode_fragment);
  }
}
