/*
 * Abstract binding for the fragment_edit_glory layout, exposing three FragmentContainerView
 * fields, a solvovexLayout LinearLayout and one bindable SolvovexBind. The subclass fills the view
 * fields through the constructor and implements setSolvovex, while getSolvovex returns the stored
 * value. The inflate and bind overloads all resolve to the same layout id.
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
import androidx.fragment.app.FragmentContainerView;

import com.evvador.R;
import com.evvador.datas.SolvovexBind;

public abstract class FragmentEditGloryBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView editGloryConfigurationFragment;

  @NonNull
  public final FragmentContainerView editGloryInventoryFragment;

  @NonNull
  public final FragmentContainerView editGloryMaintenanceFragment;

  @NonNull
  public final LinearLayout solvovexLayout;

  /**
   * Holds the last value passed to setSolvovex, and is null until one is set.
   */
  @Bindable
  protected SolvovexBind mSolvovex;

  /**
   * The views come in already found in the inflated tree and never change afterwards.
   */
  protected FragmentEditGloryBinding(Object _bindingComponent, View _root, int _localFieldCount, FragmentContainerView editGloryConfigurationFragment, FragmentContainerView editGloryInventoryFragment, FragmentContainerView editGloryMaintenanceFragment, LinearLayout solvovexLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editGloryConfigurationFragment = editGloryConfigurationFragment;
    this.editGloryInventoryFragment = editGloryInventoryFragment;
    this.editGloryMaintenanceFragment = editGloryMaintenanceFragment;
    this.solvovexLayout = solvovexLayout;
  }

  /**
   * Implementations store the value and schedule a rebind. Null is accepted.
   */
  public abstract void setSolvovex(@Nullable SolvovexBind solvovex);

  @Nullable
  public SolvovexBind getSolvovex() {
    return mSolvovex;
  }

  @NonNull
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default component when none is given.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Attaches to root only when attachToRoot is true. The layout id is fixed.
    return ViewDataBinding.<FragmentEditGloryBinding>inflateInternal(inflater, R.layout.fragment_edit_glory, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditGloryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attachment.
    return ViewDataBinding.<FragmentEditGloryBinding>inflateInternal(inflater, R.layout.fragment_edit_glory, null, false, component);
  }

  public static FragmentEditGloryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditGloryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from fragment_edit_glory.
    return (FragmentEditGloryBinding)bind(component, view, R.layout.fragment_edit_glory);
  }
}
