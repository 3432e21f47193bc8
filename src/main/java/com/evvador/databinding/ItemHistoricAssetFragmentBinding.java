/*
 * Holds typed references to the views of the item_historic_asset_fragment layout, plus one
 * bindable gift-card flag. Its static factories either inflate that layout or attach to a view
 * that is already inflated. Every factory ends in ViewDataBinding's inflateInternal or bind, keyed
 * to the same layout id. The non-deprecated overloads only add the default binding component. The
 * flag's setter is abstract, so a concrete subclass decides how a new value reaches the views.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

public abstract class ItemHistoricAssetFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView listAsset;

  @NonNull
  public final TextView remainingColumn;

  @NonNull
  public final LinearLayout table;

  /**
   * Java gives this field false until something assigns it, and getAssetIsGiftCard returns it
   * unchanged.
   */
  @Bindable
  protected boolean mAssetIsGiftCard;

  /**
   * The subclass passes the views in by position, and they stay fixed for the binding's life. The
   * three parameter types all differ, so reordering the arguments fails to compile instead of
   * mixing up the views.
   */
  protected ItemHistoricAssetFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView listAsset, TextView remainingColumn, LinearLayout table) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listAsset = listAsset;
    this.remainingColumn = remainingColumn;
    this.table = table;
  }

  public abstract void setAssetIsGiftCard(boolean assetIsGiftCard);

  public boolean getAssetIsGiftCard() {
    return mAssetIsGiftCard;
  }

  @NonNull
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemHistoricAssetFragmentBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, attachToRoot is forced to false, so the caller must add the returned root to
    // a container itself.
    return ViewDataBinding.<ItemHistoricAssetFragmentBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment, null, false, component);
  }

  public static ItemHistoricAssetFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHistoricAssetFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemHistoricAssetFragmentBinding)bind(component, view, R.layout.item_historic_asset_fragment);
  }
}
