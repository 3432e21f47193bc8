/*
 * Holds typed references to the views of the printer_adapter layout and two bindable variables, a
 * UserLog and a MyPrinter, that a subclass fills and binds. Callers obtain an instance through the
 * static inflate or bind methods, each ending in a library call keyed on R.layout.printer_adapter;
 * the overloads without a component pass the default component from DataBindingUtil. Values are
 * set through the abstract setters, while the getters read the protected fields directly.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.printing.model.MyPrinter;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

public abstract class PrinterAdapterBinding extends ViewDataBinding {
  @NonNull
  public final TextView PrinterConnection;

  @NonNull
  public final TextView PrinterName;

  @NonNull
  public final TextView PrinterType;

  @NonNull
  public final MaterialCardView cv;

  @NonNull
  public final MaterialButton deleteLog;

  @NonNull
  public final MaterialButton editLog;

  @NonNull
  public final MaterialButton historyLog;

  @NonNull
  public final MaterialSwitch switchEnable;

  @NonNull
  public final MaterialButton syncLog;

  /**
   * Both bindable fields start null and this class never assigns them, so getLog and getPrinter
   * return null unless a subclass writes them.
   */
  @Bindable
  protected UserLog mLog;

  @Bindable
  protected MyPrinter mPrinter;

  protected PrinterAdapterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView PrinterConnection, TextView PrinterName, TextView PrinterType,
      MaterialCardView cv, MaterialButton deleteLog, MaterialButton editLog,
      MaterialButton historyLog, MaterialSwitch switchEnable, MaterialButton syncLog) {
    // _localFieldCount tells ViewDataBinding how many observed objects the subclass may register;
    // the nine views are then stored exactly as passed.
    super(_bindingComponent, _root, _localFieldCount);
    this.PrinterConnection = PrinterConnection;
    this.PrinterName = PrinterName;
    this.PrinterType = PrinterType;
    this.cv = cv;
    this.deleteLog = deleteLog;
    this.editLog = editLog;
    this.historyLog = historyLog;
    this.switchEnable = switchEnable;
    this.syncLog = syncLog;
  }

  public abstract void setLog(@Nullable UserLog log);

  @Nullable
  public UserLog getLog() {
    return mLog;
  }

  public abstract void setPrinter(@Nullable MyPrinter printer);

  @Nullable
  public MyPrinter getPrinter() {
    return mPrinter;
  }

  @NonNull
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The parent supplies layout parameters, and attachToRoot decides whether the new view is
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PrinterAdapterBinding>inflateInternal(inflater, R.layout.printer_adapter, root, attachToRoot, component);
  }

  @NonNull
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the caller must add the returned root view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrinterAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PrinterAdapterBinding>inflateInternal(inflater, R.layout.printer_adapter, null, false, component);
  }

  @NonNull
  public static PrinterAdapterBinding bind(@NonNull View view) {
    // Wraps an already inflated printer_adapter view instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PrinterAdapterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from printer_adapter.
    return (PrinterAdapterBinding)bind(component, view, R.layout.printer_adapter);
  }
}
