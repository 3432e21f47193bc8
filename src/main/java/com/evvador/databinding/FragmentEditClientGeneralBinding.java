/*
 * Declares the typed view holder for the fragment_edit_client_general layout. It keeps one final
 * reference to each listed view, plus two bindable variables, a Client and a MerchantAccount.
 * Callers get an instance from one of the static inflate or bind methods, which go through
 * ViewDataBinding and DataBindingUtil. They then set the variables through the abstract setters
 * and read the views from the public fields.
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
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Abstract, so the concrete binding returned by inflate or bind must implement setClient and
 * setMerchantAccount. ViewDataBinding supplies the root view, the rebind scheduling and the
 * observable slots.
 */
public abstract class FragmentEditClientGeneralBinding extends ViewDataBinding {
  /**
   * Each public final field is assigned once in the constructor from the argument of the same
   * name. After that the reference cannot change, so callers can keep it for the life of the
   * binding.
   */
  @NonNull
  public final LinearLayout InvoicingTermsLayout;

  @NonNull
  public final LinearLayout InvoicingTermsLayoutForm;

  @NonNull
  public final MaterialButton addReferenceButton;

  @NonNull
  public final CheckBox checkboxEnableMarketing;

  @NonNull
  public final CheckBox checkboxIsSupplier;

  @NonNull
  public final CheckBox checkboxSendByClient;

  @NonNull
  public final Spinner civility;

  @NonNull
  public final Spinner clientGroup;

  @NonNull
  public final EditText inputDescription;

  @NonNull
  public final TextInputLayout inputLayoutAddress;

  @NonNull
  public final TextInputLayout inputLayoutCity;

  @NonNull
  public final TextInputLayout inputLayoutDescription;

  @NonNull
  public final TextInputLayout inputLayoutMail;

  @NonNull
  public final TextInputLayout inputLayoutMail2;

  @NonNull
  public final TextInputLayout inputLayoutPhone;

  @NonNull
  public final TextInputLayout inputLayoutPhone2;

  @NonNull
  public final TextInputLayout inputLayoutPostalCode;

  @NonNull
  public final TextInputLayout inputLayoutSociety;

  @NonNull
  public final EditText inputMail;

  @NonNull
  public final EditText inputMail2;

  @NonNull
  public final EditText inputPhone;

  @NonNull
  public final EditText inputPhone2;

  @NonNull
  public final LinearLayout layoutTypeclient;

  @NonNull
  public final LinearLayout linearLayoutAttributes;

  @NonNull
  public final LinearLayout linearLayoutReferences;

  /**
   * Two separate RecyclerViews, list and listClientReferences; each one needs its own adapter and
   * layout manager before it shows rows.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final RecyclerView listClientReferences;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final Spinner spinnerClientBirthDay;

  @NonNull
  public final Spinner spinnerClientBirthMonth;

  @NonNull
  public final Spinner spinnerClientBirthYear;

  @NonNull
  public final Spinner spinnerFilterClient;

  @NonNull
  public final Spinner spinnerPhone2Country;

  @NonNull
  public final Spinner spinnerPhoneCountry;

  @Bindable
  protected Client mClient;

  @Bindable
  protected MerchantAccount mMerchantAccount;

  /**
   * Receives the views already found in the inflated layout. _localFieldCount is the number of
   * observable slots ViewDataBinding reserves for this binding.
   */
  protected FragmentEditClientGeneralBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout InvoicingTermsLayout, LinearLayout InvoicingTermsLayoutForm,
      MaterialButton addReferenceButton, CheckBox checkboxEnableMarketing, CheckBox checkboxIsSupplier,
      CheckBox checkboxSendByClient, Spinner civility, Spinner clientGroup, EditText inputDescription,
      TextInputLayout inputLayoutAddress, TextInputLayout inputLayoutCity,
      TextInputLayout inputLayoutDescription, TextInputLayout inputLayoutMail,
      TextInputLayout inputLayoutMail2, TextInputLayout inputLayoutPhone,
      TextInputLayout inputLayoutPhone2, TextInputLayout inputLayoutPostalCode,
      TextInputLayout inputLayoutSociety, EditText inputMail, EditText inputMail2,
      EditText inputPhone, EditText inputPhone2, LinearLayout layoutTypeclient,
      LinearLayout linearLayoutAttributes, LinearLayout linearLayoutReferences, RecyclerView list,
      RecyclerView listClientReferences, NestedScrollView nestedScrollView,
      Spinner spinnerClientBirthDay, Spinner spinnerClientBirthMonth,
      Spinner spinnerClientBirthYear, Spinner spinnerFilterClient, Spinner spinnerPhone2Country,
      Spinner spinnerPhoneCountry) {
    // The superclass must be set up first so the root view and the binding component are recorded
    // before any field is used.
    super(_bindingComponent, _root, _localFieldCount);
    this.InvoicingTermsLayout = InvoicingTermsLayout;
    this.InvoicingTermsLayoutForm = InvoicingTermsLayoutForm;
    this.addReferenceButton = addReferenceButton;
    this.checkboxEnableMarketing = checkboxEnableMarketing;
    this.checkboxIsSupplier = checkboxIsSupplier;
    this.checkboxSendByClient = checkboxSendByClient;
    this.civility = civility;
    this.clientGroup = clientGroup;
    this.inputDescription = inputDescription;
    this.inputLayoutAddress = inputLayoutAddress;
    this.inputLayoutCity = inputLayoutCity;
    this.inputLayoutDescription = inputLayoutDescription;
    this.inputLayoutMail = inputLayoutMail;
    this.inputLayoutMail2 = inputLayoutMail2;
    this.inputLayoutPhone = inputLayoutPhone;
    this.inputLayoutPhone2 = inputLayoutPhone2;
    this.inputLayoutPostalCode = inputLayoutPostalCode;
    this.inputLayoutSociety = inputLayoutSociety;
    this.inputMail = inputMail;
    this.inputMail2 = inputMail2;
    this.inputPhone = inputPhone;
    this.inputPhone2 = inputPhone2;
    this.layoutTypeclient = layoutTypeclient;
    this.linearLayoutAttributes = linearLayoutAttributes;
    this.linearLayoutReferences = linearLayoutReferences;
    this.list = list;
    this.listClientReferences = listClientReferences;
    this.nestedScrollView = nestedScrollView;
    this.spinnerClientBirthDay = spinnerClientBirthDay;
    this.spinnerClientBirthMonth = spinnerClientBirthMonth;
    this.spinnerClientBirthYear = spinnerClientBirthYear;
    this.spinnerFilterClient = spinnerFilterClient;
    this.spinnerPhone2Country = spinnerPhone2Country;
    this.spinnerPhoneCountry = spinnerPhoneCountry;
  }

  /**
   * Abstract, so how a new client is stored and which views refresh is left to the implementing
   * class. getClient only reads mClient.
   */
  public abstract void setClient(@Nullable Client client);

  /**
   * Returns mClient as stored, which is null until a client has been written there or after null
   * is set.
   */
  @Nullable
  public Client getClient() {
    return mClient;
  }

  /**
   * Abstract, so the implementing class decides how the account is stored and applied.
   * getMerchantAccount reads only mMerchantAccount.
   */
  public abstract void setMerchantAccount(@Nullable MerchantAccount merchantAccount);

  /**
   * Returns mMerchantAccount as stored, or null if none has been set.
   */
  @Nullable
  public MerchantAccount getMerchantAccount() {
    return mMerchantAccount;
  }

  /**
   * Uses the default binding component from DataBindingUtil and then delegates to the
   * four-argument overload.
   */
  @NonNull
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_edit_client_general with root as parent. It adds the view
    // to root only when attachToRoot is true and returns the binding for the new layout root.
    return ViewDataBinding.<FragmentEditClientGeneralBinding>inflateInternal(inflater, R.layout.fragment_edit_client_general, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the result is not attached to anything and the caller must add the
   * root view itself.
   */
  @NonNull
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditClientGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false inflates a detached layout; the caller adds
    // binding.getRoot() to a container.
    return ViewDataBinding.<FragmentEditClientGeneralBinding>inflateInternal(inflater, R.layout.fragment_edit_client_general, null, false, component);
  }

  /**
   * Wraps a view that was inflated already instead of inflating a new one, using the default
   * binding component.
   */
  public static FragmentEditClientGeneralBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditClientGeneralBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to create. The view passed in must
    // be the root of fragment_edit_client_general for the cast to hold.
    return (FragmentEditClientGeneralBinding)bind(component, view, R.layout.fragment_edit_client_general);
  }
}
