/*
 * Creates this dialog's binding from the layout galvivan_invoice_dialog, either by inflating it or
 * by binding to a view already inflated from it. Each overload without a component passes
 * DataBindingUtil's default component to its deprecated twin, which does the work through
 * ViewDataBinding's inflateInternal or bind.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;

public abstract class TransferHotelInvoiceDialogBinding extends ViewDataBinding {
  /**
   * The root view and the count of observed fields go straight to ViewDataBinding; the
   * implementation passes 0.
   */
  protected TransferHotelInvoiceDialogBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static TransferHotelInvoiceDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TransferHotelInvoiceDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TransferHotelInvoiceDialogBinding>inflateInternal(inflater, R.layout.galvivan_invoice_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static TransferHotelInvoiceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TransferHotelInvoiceDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, nothing is attached and the layout's root parameters are not resolved
    // against a parent.
    return ViewDataBinding.<TransferHotelInvoiceDialogBinding>inflateInternal(inflater, R.layout.galvivan_invoice_dialog, null, false, component);
  }

  public static TransferHotelInvoiceDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TransferHotelInvoiceDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from galvivan_invoice_dialog, and the result is cast to this type.
    return (TransferHotelInvoiceDialogBinding)bind(component, view, R.layout.galvivan_invoice_dialog);
  }
}
