/*
 * Abstract binding for the select_customer_hotello_dialog layout. It holds the container, filter
 * row, and client list views, plus three bindable values: an error message and two booleans.
 * Static inflate and bind factories reach ViewDataBinding's helpers with that layout id, and the
 * non-deprecated ones only add the default component. Each of the three setters is abstract, so a
 * concrete subclass controls how changes reach the views. Each getter returns its field unchanged.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

public abstract class SelectCustomerHotelloDialogBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bindingContainerView;

  @NonNull
  public final LinearLayout linearLayoutFilters;

  @NonNull
  public final RecyclerView listClient;

  /**
   * Null until assigned. getErrorData returns it as is.
   */
  @Bindable
  protected String mErrorData;

  /**
   * Both flags start false by Java default until their setters run.
   */
  @Bindable
  protected boolean mNoData;

  @Bindable
  protected boolean mRequest;

  /**
   * The first two arguments are both LinearLayout, so swapping them compiles but exchanges
   * bindingContainerView and linearLayoutFilters.
   */
  protected SelectCustomerHotelloDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout bindingContainerView, LinearLayout linearLayoutFilters, RecyclerView listClient) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bindingContainerView = bindingContainerView;
    this.linearLayoutFilters = linearLayoutFilters;
    this.listClient = listClient;
  }

  /**
   * Abstract, so storing the value and refreshing the views is left to the subclass.
   */
  public abstract void setErrorData(@Nullable String errorData);

  @Nullable
  public String getErrorData() {
    return mErrorData;
  }

  public abstract void setNoData(boolean noData);

  public boolean getNoData() {
    return mNoData;
  }

  public abstract void setRequest(boolean request);

  public boolean getRequest() {
    return mRequest;
  }

  @NonNull
  public static SelectCustomerHotelloDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes DataBindingUtil's default component to the deprecated overload, which inflates with
    // the given parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectCustomerHotelloDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelectCustomerHotelloDialogBinding>inflateInternal(inflater, R.layout.select_customer_hotello_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static SelectCustomerHotelloDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectCustomerHotelloDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The detached variant always passes a null parent and false.
    return ViewDataBinding.<SelectCustomerHotelloDialogBinding>inflateInternal(inflater, R.layout.select_customer_hotello_dialog, null, false, component);
  }

  public static SelectCustomerHotelloDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectCustomerHotelloDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for this layout id to this type.
    return (SelectCustomerHotelloDialogBinding)bind(component, view, R.layout.select_customer_hotello_dialog);
  }
}
