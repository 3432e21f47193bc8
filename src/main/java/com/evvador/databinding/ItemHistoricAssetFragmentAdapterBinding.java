/*
 * Abstract binding for one row of the item_historic_asset_fragment_adapter layout: a table
 * LinearLayout with five column TextViews, plus one bindable boolean. The constructor receives the
 * already-located views. setAssetIsGiftCard is left to the implementation, and getAssetIsGiftCard
 * returns the stored flag. The inflate and bind overloads all resolve to that layout id.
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

import com.evvador.R;

public abstract class ItemHistoricAssetFragmentAdapterBinding extends ViewDataBinding {
  @NonNull
  public final TextView fifthColumn;

  @NonNull
  public final TextView firstColumn;

  @NonNull
  public final TextView fourthColumn;

  @NonNull
  public final TextView secondColumn;

  @NonNull
  public final LinearLayout table;

  @NonNull
  public final TextView thirdColumn;

  /**
   * A primitive, so it reads false until setAssetIsGiftCard is called. There is no unset state.
   */
  @Bindable
  protected boolean mAssetIsGiftCard;

  /**
   * The parameters follow alphabetical field order, not column order, so callers must match
   * positions carefully.
   */
  protected ItemHistoricAssetFragmentAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView fifthColumn, TextView firstColumn, TextView fourthColumn, TextView secondColumn, LinearLayout table, TextView thirdColumn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fifthColumn = fifthColumn;
    this.firstColumn = firstColumn;
    this.fourthColumn = fourthColumn;
    this.secondColumn = secondColumn;
    this.table = table;
    this.thirdColumn = thirdColumn;
  }

  /**
   * Implementations store the flag and schedule a rebind.
   */
  public abstract void setAssetIsGiftCard(boolean assetIsGiftCard);

  public boolean getAssetIsGiftCard() {
    return mAssetIsGiftCard;
  }

  @NonNull
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The default component is used when none is given.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // A non-null root may supply layout params even when attachToRoot is false.
    return ViewDataBinding.<ItemHistoricAssetFragmentAdapterBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment_adapter, root, attachToRoot, component);
  }

  @NonNull
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemHistoricAssetFragmentAdapterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent and no attachment.
    return ViewDataBinding.<ItemHistoricAssetFragmentAdapterBinding>inflateInternal(inflater, R.layout.item_historic_asset_fragment_adapter, null, false, component);
  }

  public static ItemHistoricAssetFragmentAdapterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemHistoricAssetFragmentAdapterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from item_historic_asset_fragment_adapter.
    return (ItemHistoricAssetFragmentAdapterBinding)bind(component, view, R.layout.item_historic_asset_fragment_adapter);
  }
}
