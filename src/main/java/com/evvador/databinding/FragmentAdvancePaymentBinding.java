/*
 * Abstract binding for the fragment_advance_payment layout, exposing a RecyclerView, a client
 * account TextView, a refresh button and one FragmentBinding variable from
 * EditClientAdvancePaymentFragment. The implementation supplies the views to the constructor and
 * implements setFragmentBinding, and the getter returns the last stored value. All inflate and
 * bind overloads resolve to the same layout id.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.fragments.EditClientAdvancePaymentFragment.FragmentBinding;

public abstract class FragmentAdvancePaymentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView advancePaymentRecyclerView;

  @NonNull
  public final TextView clientAccountText;

  @NonNull
  public final Button refreshIcon;

  /**
   * Set through setFragmentBinding and read by the implementation's executeBindings. It is null
   * until assigned.
   */
  @Bindable
  protected FragmentBinding mFragmentBinding;

  /**
   * The views are already located in the inflated tree when passed in.
   */
  protected FragmentAdvancePaymentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView advancePaymentRecyclerView, TextView clientAccountText, Button refreshIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advancePaymentRecyclerView = advancePaymentRecyclerView;
    this.clientAccountText = clientAccountText;
    this.refreshIcon = refreshIcon;
  }

  /**
   * The implementation observes the object, so later property changes also refresh the views, not
   * just this call.
   */
  public abstract void setFragmentBinding(@Nullable FragmentBinding fragmentBinding);

  @Nullable
  public FragmentBinding getFragmentBinding() {
    return mFragmentBinding;
  }

  @NonNull
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component for binding adapters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAdvancePaymentBinding>inflateInternal(inflater, R.layout.fragment_advance_payment, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAdvancePaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attachment.
    return ViewDataBinding.<FragmentAdvancePaymentBinding>inflateInternal(inflater, R.layout.fragment_advance_payment, null, false, component);
  }

  public static FragmentAdvancePaymentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAdvancePaymentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from fragment_advance_payment.
    return (FragmentAdvancePaymentBinding)bind(component, view, R.layout.fragment_advance_payment);
  }
}
