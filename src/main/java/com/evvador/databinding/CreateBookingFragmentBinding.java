/*
 * Binds the create_booking_fragment layout: final references to its buttons, input layouts,
 * spinners and reservation container. It also holds three bindable values, a Booking, an error
 * message and a flag for modifying an existing booking, which a concrete subclass sets. The
 * getters return the stored values, and the static inflate and bind overloads all resolve to this
 * layout id.
 */
package com.evvador.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evvador.R;
import com.evvador.datas.bookings.Booking;
import com.google.android.material.textfield.TextInputLayout;

public abstract class CreateBookingFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button addClient;

  @NonNull
  public final Button cancelModifyBooking;

  @NonNull
  public final Button chooseDate;

  @NonNull
  public final TextInputLayout comments;

  @NonNull
  public final LinearLayout containerReservation;

  @NonNull
  public final Spinner offerAvailability;

  @NonNull
  public final TextInputLayout quantity;

  @NonNull
  public final Spinner spinnerBookings;

  /**
   * Null until setBooking is called.
   */
  @Bindable
  protected Booking mBooking;

  /**
   * Null until setErrorMessage is called.
   */
  @Bindable
  protected String mErrorMessage;

  /**
   * A primitive, so it reads false before setIsModifyBooking is first called.
   */
  @Bindable
  protected boolean mIsModifyBooking;

  /**
   * The concrete subclass passes the views in parameter order; each is stored once in its final
   * field.
   */
  protected CreateBookingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, Button addClient, Button cancelModifyBooking, Button chooseDate, TextInputLayout comments, LinearLayout containerReservation, Spinner offerAvailability, TextInputLayout quantity, Spinner spinnerBookings) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addClient = addClient;
    this.cancelModifyBooking = cancelModifyBooking;
    this.chooseDate = chooseDate;
    this.comments = comments;
    this.containerReservation = containerReservation;
    this.offerAvailability = offerAvailability;
    this.quantity = quantity;
    this.spinnerBookings = spinnerBookings;
  }

  /**
   * The three setters are abstract; the concrete binding class supplies their bodies.
   */
  public abstract void setBooking(@Nullable Booking booking);

  @Nullable
  public Booking getBooking() {
    return mBooking;
  }

  public abstract void setErrorMessage(@Nullable String errorMessage);

  @Nullable
  public String getErrorMessage() {
    return mErrorMessage;
  }

  public abstract void setIsModifyBooking(boolean isModifyBooking);

  public boolean getIsModifyBooking() {
    return mIsModifyBooking;
  }

  /**
   * Default binding component; root and attachToRoot follow LayoutInflater's rules.
   */
  @NonNull
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CreateBookingFragmentBinding>inflateInternal(inflater, R.layout.create_booking_fragment, root, attachToRoot, component);
  }

  /**
   * No parent and no attaching; the caller adds the returned root view itself.
   */
  @NonNull
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CreateBookingFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CreateBookingFragmentBinding>inflateInternal(inflater, R.layout.create_booking_fragment, null, false, component);
  }

  /**
   * Expects a view inflated from create_booking_fragment; the cast in the overload assumes the
   * binding found is of this type.
   */
  public static CreateBookingFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CreateBookingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (CreateBookingFragmentBinding)bind(component, view, R.layout.create_booking_fragment);
  }
}
