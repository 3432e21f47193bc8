/*
 * Abstract binding type for the dialog_transaction_payment layout, exposing no views or variables
 * beyond the base class. Every inflate and bind overload ends in ViewDataBinding's inflateInternal
 * or bind with that layout id, using the default component when none is given.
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

public abstract class DialogTransactionPaymentBinding extends ViewDataBinding {
  /**
   * Only the generated implementation calls this. The local field count fixes how many observable
   * slots it may register.
   */
  protected DialogTransactionPaymentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true, though a non-null root may still supply
    // layout params.
    return ViewDataBinding.<DialogTransactionPaymentBinding>inflateInternal(inflater, R.layout.dialog_transaction_payment, root, attachToRoot, component);
  }

  @NonNull
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogTransactionPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so no parent layout params are applied.
    return ViewDataBinding.<DialogTransactionPaymentBinding>inflateInternal(inflater, R.layout.dialog_transaction_payment, null, false, component);
  }

  public static DialogTransactionPaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogTransactionPaymentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from dialog_transaction_payment.
    return (DialogTransactionPaymentBinding)bind(component, view, R.layout.dialog_transaction_payment);
  }
}
