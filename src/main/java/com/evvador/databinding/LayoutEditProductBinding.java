/*
 * Exposes every named view of the layout_edit_product screen as a final field, plus a bindable
 * Product. Its static inflate and bind factories create or attach the binding through
 * ViewDataBinding's helpers, keyed to that layout id. Two-argument-shorter overloads differ from
 * their deprecated twins only by supplying DataBindingUtil's default component. The
 * one-parent-less inflate always passes a null root and attachToRoot false. setProduct is
 * abstract, so the subclass chooses how a product change is pushed into these views.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Product;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

public abstract class LayoutEditProductBinding extends ViewDataBinding {
  @NonNull
  public final Button addDetailFormula;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FloatingActionButton btnItemValid;

  @NonNull
  public final MaterialButton buttonPrintBarcode;

  @NonNull
  public final CheckBox checkBox1;

  @NonNull
  public final CheckBox checkBoxBlocked;

  @NonNull
  public final CheckBox checkBoxOptionalSelection;

  @NonNull
  public final TextInputEditText editText1;

  @NonNull
  public final TextInputEditText editText2;

  @NonNull
  public final TextInputEditText editText3;

  @NonNull
  public final TextInputEditText editTextExpiration;

  /**
   * A plain EditText, unlike the TextInputEditText fields around it, so no
   * TextInputLayout-specific API applies to it.
   */
  @NonNull
  public final EditText editTextMinimumStock;

  @NonNull
  public final TextInputEditText editTextOrderName;

  @NonNull
  public final TextView fidelityPointTextDescription;

  @NonNull
  public final TextView fidelityPointValueTextDescription;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout linearLayoutBarcode;

  @NonNull
  public final LinearLayout linearLayoutBarcodeInputLayout;

  @NonNull
  public final LinearLayout linearLayoutFidelity;

  @NonNull
  public final LinearLayout linearLayoutFormula;

  @NonNull
  public final LinearLayout linearLayoutGeneral;

  @NonNull
  public final LinearLayout linearLayoutOptions;

  @NonNull
  public final LinearLayout linearLayoutPrice;

  /**
   * Declared as a ListView despite its name. Code that treats it as a LinearLayout, or adds child
   * views to it directly, would not compile or would fail.
   */
  @NonNull
  public final ListView linearLayoutSections;

  @NonNull
  public final LinearLayout linearLayoutStock;

  @NonNull
  public final ListView listViewOptions;

  /**
   * A RecyclerView, not a ListView. It needs a RecyclerView.Adapter and a layout manager rather
   * than a ListAdapter.
   */
  @NonNull
  public final RecyclerView listViewSaleMethods;

  /**
   * Like editTextMinimumStock, these two are plain EditText views. Any numeric parsing of their
   * text is up to the caller.
   */
  @NonNull
  public final EditText pointFidelity;

  @NonNull
  public final EditText pointValueFidelity;

  /**
   * Both spinners share the Spinner type, so only the parameter position in the constructor tells
   * them apart.
   */
  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final Spinner spinnerKitchenLevel;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView warningRubric;

  /**
   * Null until a product is assigned. getProduct returns whatever value is stored here, so callers
   * must handle null.
   */
  @Bindable
  protected Product mProduct;

  /**
   * Receives 36 views by position. Several neighbours share a type (editText1 to editText3, the
   * LinearLayout run, the two spinners, the two ListViews). Swapping arguments of the same type
   * still compiles but attaches the wrong view to a field, so the subclass call must follow this
   * exact order.
   */
  protected LayoutEditProductBinding(Object _bindingComponent, View _root, int _localFieldCount, Button addDetailFormula, AppBarLayout appBarLayout, FloatingActionButton btnItemValid, MaterialButton buttonPrintBarcode, CheckBox checkBox1, CheckBox checkBoxBlocked, CheckBox checkBoxOptionalSelection, TextInputEditText editText1, TextInputEditText editText2, TextInputEditText editText3, TextInputEditText editTextExpiration, EditText editTextMinimumStock, TextInputEditText editTextOrderName, TextView fidelityPointTextDescription, TextView fidelityPointValueTextDescription, ImageView imageView1, LinearLayout layoutContent, LinearLayout linearLayoutBarcode, LinearLayout linearLayoutBarcodeInputLayout, LinearLayout linearLayoutFidelity, LinearLayout linearLayoutFormula, LinearLayout linearLayoutGeneral, LinearLayout linearLayoutOptions, LinearLayout linearLayoutPrice, ListView linearLayoutSections, LinearLayout linearLayoutStock, ListView listViewOptions, RecyclerView listViewSaleMethods, EditText pointFidelity, EditText pointValueFidelity, Spinner spinner1, Spinner spinnerKitchenLevel, TabLayout tabLayout, MaterialToolbar toolbar, TextView warningRubric) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDetailFormula = addDetailFormula;
    this.appBarLayout = appBarLayout;
    this.btnItemValid = btnItemValid;
    this.buttonPrintBarcode = buttonPrintBarcode;
    this.checkBox1 = checkBox1;
    this.checkBoxBlocked = checkBoxBlocked;
    this.checkBoxOptionalSelection = checkBoxOptionalSelection;
    this.editText1 = editText1;
    this.editText2 = editText2;
    this.editText3 = editText3;
    this.editTextExpiration = editTextExpiration;
    this.editTextMinimumStock = editTextMinimumStock;
    this.editTextOrderName = editTextOrderName;
    this.fidelityPointTextDescription = fidelityPointTextDescription;
    this.fidelityPointValueTextDescription = fidelityPointValueTextDescription;
    this.imageView1 = imageView1;
    this.layoutContent = layoutContent;
    this.linearLayoutBarcode = linearLayoutBarcode;
    this.linearLayoutBarcodeInputLayout = linearLayoutBarcodeInputLayout;
    this.linearLayoutFidelity = linearLayoutFidelity;
    this.linearLayoutFormula = linearLayoutFormula;
    this.linearLayoutGeneral = linearLayoutGeneral;
    this.linearLayoutOptions = linearLayoutOptions;
    this.linearLayoutPrice = linearLayoutPrice;
    this.linearLayoutSections = linearLayoutSections;
    this.linearLayoutStock = linearLayoutStock;
    this.listViewOptions = listViewOptions;
    this.listViewSaleMethods = listViewSaleMethods;
    this.pointFidelity = pointFidelity;
    this.pointValueFidelity = pointValueFidelity;
    this.spinner1 = spinner1;
    this.spinnerKitchenLevel = spinnerKitchenLevel;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.warningRubric = warningRubric;
  }

  /**
   * Abstract, so this class alone neither stores the product nor triggers a rebind.
   */
  public abstract void setProduct(@Nullable Product product);

  @Nullable
  public Product getProduct() {
    return mProduct;
  }

  @NonNull
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here or in the parent-less overload below. Both inflate
    // R.layout.layout_edit_product, so both yield the same view tree.
    return ViewDataBinding.<LayoutEditProductBinding>inflateInternal(inflater, R.layout.layout_edit_product, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEditProductBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<LayoutEditProductBinding>inflateInternal(inflater, R.layout.layout_edit_product, null, false, component);
  }

  public static LayoutEditProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutEditProductBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only if the binding produced for this layout id is a
    // LayoutEditProductBinding.
    return (LayoutEditProductBinding)bind(component, view, R.layout.layout_edit_product);
  }
}
