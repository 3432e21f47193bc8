/*
 * Binding for the select_customer_geho_dialog layout. It has no named views and no bindable
 * variables, so it serves only to create or attach that layout. Static inflate and bind overloads
 * delegate to ViewDataBinding with the layout id. The non-deprecated versions only supply the
 * default component.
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

public abstract class SelectCustomerGehoDialogBinding extends ViewDataBinding {
  /**
   * Only forwards the component, root, and local field count. There are no view fields to fill.
   */
  protected SelectCustomerGehoDialogBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SelectCustomerGehoDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectCustomerGehoDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The inflate path used with a parent view. attachToRoot controls whether the root is added to
    // that parent.
    return ViewDataBinding.<SelectCustomerGehoDialogBinding>inflateInternal(inflater, R.layout.select_customer_geho_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static SelectCustomerGehoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectCustomerGehoDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the root is returned unattached.
    return ViewDataBinding.<SelectCustomerGehoDialogBinding>inflateInternal(inflater, R.layout.select_customer_geho_dialog, null, false, component);
  }

  public static SelectCustomerGehoDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectCustomerGehoDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding finds for this layout id. This fails unless that
    // binding is a SelectCustomerGehoDialogBinding.
    return (SelectCustomerGehoDialogBinding)bind(component, view, R.layout.select_customer_geho_dialog);
  }
}
