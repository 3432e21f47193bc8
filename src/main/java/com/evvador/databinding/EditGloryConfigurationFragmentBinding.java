/*
 * Abstract binding for the edit_glory_configuration_fragment layout, exposing its four buttons and
 * one SolvovexBind variable. The implementation passes the buttons to the constructor and
 * implements setSolvovex, and getSolvovex returns whatever was last stored. The static inflate and
 * bind overloads all resolve to the same layout id and fall back to the default component.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.SolvovexBind;

public abstract class EditGloryConfigurationFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button IPButton;

  @NonNull
  public final Button LoginButton;

  @NonNull
  public final Button LogoutButton;

  @NonNull
  public final Button ResetButton;

  /**
   * Written by the implementation's setSolvovex and read there during executeBindings. It is null
   * until a value is set.
   */
  @Bindable
  protected SolvovexBind mSolvovex;

  /**
   * The buttons arrive already found in the inflated view tree, and the fields stay fixed for the
   * binding's life.
   */
  protected EditGloryConfigurationFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button IPButton, Button LoginButton, Button LogoutButton, Button ResetButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.IPButton = IPButton;
    this.LoginButton = LoginButton;
    this.LogoutButton = LogoutButton;
    this.ResetButton = ResetButton;
  }

  /**
   * Implementations store the value, mark it dirty and schedule a rebind. Null is accepted.
   */
  public abstract void setSolvovex(@Nullable SolvovexBind solvovex);

  @Nullable
  public SolvovexBind getSolvovex() {
    return mSolvovex;
  }

  @NonNull
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Uses the given component instead of the default one for binding adapters.
    return ViewDataBinding.<EditGloryConfigurationFragmentBinding>inflateInternal(inflater, R.layout.edit_glory_configuration_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EditGloryConfigurationFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attachment.
    return ViewDataBinding.<EditGloryConfigurationFragmentBinding>inflateInternal(inflater, R.layout.edit_glory_configuration_fragment, null, false, component);
  }

  public static EditGloryConfigurationFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EditGloryConfigurationFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from edit_glory_configuration_fragment.
    return (EditGloryConfigurationFragmentBinding)bind(component, view, R.layout.edit_glory_configuration_fragment);
  }
}
