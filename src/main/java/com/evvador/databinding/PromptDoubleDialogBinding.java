/*
 * Exposes the two text fields of the prompt_double_dialog layout and their TextInputLayout
 * wrappers as final references. It has no bindable variables. Static factories inflate the layout
 * or attach to an existing view through ViewDataBinding's inflateInternal and bind, all keyed to
 * that layout id. The non-deprecated overloads only add DataBindingUtil's default component.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class PromptDoubleDialogBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText editText1;

  @NonNull
  public final TextInputEditText editText2;

  @NonNull
  public final TextInputLayout editTextInputLayout1;

  @NonNull
  public final TextInputLayout editTextInputLayout2;

  /**
   * The parameter order is two TextInputEditText followed by two TextInputLayout. Swapping
   * arguments of the same type still compiles but pairs a field with the wrong view, so the
   * subclass must pass them exactly in this order.
   */
  protected PromptDoubleDialogBinding(Object _bindingComponent, View _root, int _localFieldCount, TextInputEditText editText1, TextInputEditText editText2, TextInputLayout editTextInputLayout1, TextInputLayout editTextInputLayout2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editTextInputLayout1 = editTextInputLayout1;
    this.editTextInputLayout2 = editTextInputLayout2;
  }

  @NonNull
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Delegates to the deprecated four-argument overload with the default component, so both build
    // identical bindings.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PromptDoubleDialogBinding>inflateInternal(inflater, R.layout.prompt_double_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PromptDoubleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Always inflates detached, with a null parent and attachToRoot false. The caller decides
    // where the root goes.
    return ViewDataBinding.<PromptDoubleDialogBinding>inflateInternal(inflater, R.layout.prompt_double_dialog, null, false, component);
  }

  public static PromptDoubleDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PromptDoubleDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for this layout id. It succeeds only if that binding is a
    // PromptDoubleDialogBinding.
    return (PromptDoubleDialogBinding)bind(component, view, R.layout.prompt_double_dialog);
  }
}
