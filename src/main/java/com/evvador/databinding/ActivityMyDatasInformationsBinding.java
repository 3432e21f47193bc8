/*
 * Binds the activity_my_datas_informations layout: it holds final references to views of the
 * layout plus one bindable PointOfSale that a concrete subclass sets. The static inflate overloads
 * all end in ViewDataBinding.inflateInternal with this layout id. The bind overloads wrap a view
 * already inflated from it. Either way, callers get one typed object instead of looking views up
 * by id.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityMyDatasInformationsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout InvoicingTermsLayout;

  @NonNull
  public final LinearLayout InvoicingTermsLayoutForm;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final EditText editText3;

  @NonNull
  public final EditText editText4;

  @NonNull
  public final TextInputLayout inputLayoutWebsite;

  @NonNull
  public final NestedScrollView layoutContent;

  @NonNull
  public final CheckBox mandatoryClientCheckBox;

  @NonNull
  public final CheckBox onlineOrderCheckBox;

  @NonNull
  public final Spinner spinnerCloseMonth;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FloatingActionButton validBtn;

  /**
   * Written by the subclass's setPointOfSale and read by getPointOfSale; null until a point of
   * sale is set.
   */
  @Bindable
  protected PointOfSale mPointOfSale;

  /**
   * Called by the concrete subclass with the views found in the inflated layout; each is stored
   * once in a final field, so the references stay fixed for the binding's life, and
   * _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected ActivityMyDatasInformationsBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout InvoicingTermsLayout, LinearLayout InvoicingTermsLayoutForm, AppBarLayout appBarLayout, CoordinatorLayout coordinator, EditText editText3, EditText editText4, TextInputLayout inputLayoutWebsite, NestedScrollView layoutContent, CheckBox mandatoryClientCheckBox, CheckBox onlineOrderCheckBox, Spinner spinnerCloseMonth, MaterialToolbar toolbar, FloatingActionButton validBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.InvoicingTermsLayout = InvoicingTermsLayout;
    this.InvoicingTermsLayoutForm = InvoicingTermsLayoutForm;
    this.appBarLayout = appBarLayout;
    this.coordinator = coordinator;
    this.editText3 = editText3;
    this.editText4 = editText4;
    this.inputLayoutWebsite = inputLayoutWebsite;
    this.layoutContent = layoutContent;
    this.mandatoryClientCheckBox = mandatoryClientCheckBox;
    this.onlineOrderCheckBox = onlineOrderCheckBox;
    this.spinnerCloseMonth = spinnerCloseMonth;
    this.toolbar = toolbar;
    this.validBtn = validBtn;
  }

  /**
   * Implemented by the concrete binding class and accepts null.
   */
  public abstract void setPointOfSale(@Nullable PointOfSale pointOfSale);

  @Nullable
  public PointOfSale getPointOfSale() {
    return mPointOfSale;
  }

  /**
   * Uses DataBindingUtil's default component; root is the prospective parent and attachToRoot says
   * whether the new view is added to it, as with LayoutInflater.
   */
  @NonNull
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit binding component; the non-deprecated overload passes the default one here.
   */
  @NonNull
  @Deprecated
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMyDatasInformationsBinding>inflateInternal(inflater, R.layout.activity_my_datas_informations, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMyDatasInformationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityMyDatasInformationsBinding>inflateInternal(inflater, R.layout.activity_my_datas_informations, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from activity_my_datas_informations, using the default
   * binding component.
   */
  public static ActivityMyDatasInformationsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMyDatasInformationsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding found for the view belongs to this layout.
    return (ActivityMyDatasInformationsBinding)bind(component, view, R.layout.activity_my_datas_informations);
  }
}
