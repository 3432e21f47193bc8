/*
 * Binds the adapter_client layout, which exposes no view fields and no variables. The class
 * therefore only offers the usual inflate and bind entry points, each ending in
 * ViewDataBinding.inflateInternal or bind with R.layout.adapter_client.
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

public abstract class AdapterClientBinding extends ViewDataBinding {
  /**
   * No view references are stored; the root view stays reachable through ViewDataBinding's
   * getRoot.
   */
  protected AdapterClientBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Parent and attachment follow LayoutInflater's rules, with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterClientBinding>inflateInternal(inflater, R.layout.adapter_client, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterClientBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<AdapterClientBinding>inflateInternal(inflater, R.layout.adapter_client, null, false, component);
  }

  /**
   * Expects a view inflated from adapter_client; the cast in the overload assumes the binding
   * found is of this type.
   */
  public static AdapterClientBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterClientBinding bind(@NonNull View view, @Nullable Object component) {
    return (AdapterClientBinding)bind(component, view, R.layout.adapter_client);
  }
}
