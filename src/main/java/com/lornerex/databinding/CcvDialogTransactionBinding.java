/*
 * Gives typed access to the views of the ccv_dialog_transaction layout and to the
 * DialogTransactionBind model they display. Every static inflate and bind method passes this
 * layout id to ViewDataBinding. The overloads without a component pass DataBindingUtil's default
 * component. The three view fields are final and set once in the constructor. The model field is
 * read through getDialogTransaction and written only through the abstract setter, which a concrete
 * subclass implements.
 */
package com.lornerex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lornerex.R;
import com.lornerex.dialog.DialogTransactionBind;

public abstract class CcvDialogTransactionBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final FrameLayout fragmentChild;

  @NonNull
  public final TextView messageToDisplay;

  /**
   * Left unset by this class, so getDialogTransaction returns null until setDialogTransaction has
   * stored a model.
   */
  @Bindable
  protected DialogTransactionBind mDialogTransaction;

  protected CcvDialogTransactionBinding(Object _bindingComponent, View _root, int _localFieldCount, Button cancelButton, FrameLayout fragmentChild, TextView messageToDisplay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.fragmentChild = fragmentChild;
    this.messageToDisplay = messageToDisplay;
  }

  /**
   * Abstract here, so storing the model and pushing its values into the views is left to the
   * concrete subclass.
   */
  public abstract void setDialogTransaction(@Nullable DialogTransactionBind dialogTransaction);

  @Nullable
  public DialogTransactionBind getDialogTransaction() {
    return mDialogTransaction;
  }

  @NonNull
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the inflated root is added to root. With false, root only supplies
    // the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CcvDialogTransactionBinding>inflateInternal(inflater, R.layout.ccv_dialog_transaction, root, attachToRoot, component);
  }

  @NonNull
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CcvDialogTransactionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the root view gets no layout parameters from a container and is not attached
    // anywhere.
    return ViewDataBinding.<CcvDialogTransactionBinding>inflateInternal(inflater, R.layout.ccv_dialog_transaction, null, false, component);
  }

  public static CcvDialogTransactionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CcvDialogTransactionBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects a view tree inflated from ccv_dialog_transaction. The base bind result is cast to
    // this type.
    return (CcvDialogTransactionBinding)bind(component, view, R.layout.ccv_dialog_transaction);
  }
}
