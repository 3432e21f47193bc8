/*
 * Binds a Client object to the general client-editing form in both directions. executeBindings
 * copies the client's fields into text inputs, checkboxes, visibilities and enabled states. A set
 * of InverseBindingListener objects writes user edits back into the same client. Every view comes
 * from one bindings array filled by mapBindings; some go to the base class and the rest are kept
 * as mboundView fields. Change tracking runs through the shared mDirtyFlags bit set: setClient and
 * onChangeClient set bits under the object's lock, a rebind is requested, and executeBindings
 * takes the bits and updates only the views whose masks match.
 */
package com.evvador.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.evvador.R;

/**
 * Tracks one observable field, the client in local slot 0. The merchant account is stored, but
 * executeBindings reads only mClient.
 */
public class FragmentEditClientGeneralBindingImpl extends com.evvador.databinding.FragmentEditClientGeneralBinding  {

    /**
     * No included layouts, so mapBindings receives null for this argument.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view resource ids to slots 24 to 46 of the bindings array. Slots 0 to 23 are not listed
     * here, yet the constructor still casts them from the same array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Built once when the class loads and shared by every instance. Each put pairs an id with
        // the fixed index the constructor casts from, so changing an index here needs the same
        // change there.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layoutTypeclient, 24);
        sViewsWithIds.put(R.id.spinnerFilterClient, 25);
        sViewsWithIds.put(R.id.input_layout_society, 26);
        sViewsWithIds.put(R.id.input_layout_address, 27);
        sViewsWithIds.put(R.id.input_layout_postal_code, 28);
        sViewsWithIds.put(R.id.input_layout_city, 29);
        sViewsWithIds.put(R.id.input_layout_mail, 30);
        sViewsWithIds.put(R.id.input_layout_mail_2, 31);
        sViewsWithIds.put(R.id.input_layout_phone, 32);
        sViewsWithIds.put(R.id.spinnerPhone2Country, 33);
        sViewsWithIds.put(R.id.input_layout_phone_2, 34);
        sViewsWithIds.put(R.id.linear_layout_attributes, 35);
        // This is the platform list id, not an app id. It fills slot 36, which the constructor
        // passes on as the first RecyclerView.
        sViewsWithIds.put(android.R.id.list, 36);
        sViewsWithIds.put(R.id.linear_layout_references, 37);
        // Slot 38 becomes the second RecyclerView given to the base class, and slot 39 below
        // becomes the MaterialButton.
        sViewsWithIds.put(R.id.list_client_references, 38);
        sViewsWithIds.put(R.id.addReferenceButton, 39);
        sViewsWithIds.put(R.id.InvoicingTermsLayout, 40);
        sViewsWithIds.put(R.id.InvoicingTermsLayoutForm, 41);
        sViewsWithIds.put(R.id.input_layout_description, 42);
        sViewsWithIds.put(R.id.spinnerClientBirthDay, 43);
        sViewsWithIds.put(R.id.spinnerClientBirthMonth, 44);
        sViewsWithIds.put(R.id.spinnerClientBirthYear, 45);
        // Slot 46 is the highest index, which is why the public constructor asks mapBindings for
        // 47 entries.
        sViewsWithIds.put(R.id.clientGroup, 46);
    }
    // views
    @NonNull
    private final android.widget.EditText mboundView10;
    /**
     * Visible only when client.idClientAccount is above 0, the same rule mboundView15 follows.
     */
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.TextView mboundView15;
    /**
     * Shown only when client.category equals Client.CATEGORY_PERSON; mboundView4 follows the same
     * rule.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView2;
    /**
     * Two-way bound to client.account through mboundView21androidTextAttrChanged.
     */
    @NonNull
    private final android.widget.EditText mboundView21;
    /**
     * Shown only while client.isSupplier is true; otherwise set to GONE, which frees the space it
     * would take.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView22;
    /**
     * Two-way bound to client.accountSupplier.
     */
    @NonNull
    private final android.widget.EditText mboundView23;
    /**
     * Two-way bound to client.lastName.
     */
    @NonNull
    private final android.widget.EditText mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView4;
    /**
     * Two-way bound to client.firstName.
     */
    @NonNull
    private final android.widget.EditText mboundView5;
    /**
     * Two-way bound to client.society.
     */
    @NonNull
    private final android.widget.EditText mboundView6;
    /**
     * Two-way bound to client.address.
     */
    @NonNull
    private final android.widget.EditText mboundView8;
    /**
     * Two-way bound to client.postalCode; mboundView10 likewise holds client.city.
     */
    @NonNull
    private final android.widget.EditText mboundView9;

    /**
     * mapBindings walks the root view and returns an Object[] of 47 entries, covering indices 0 to
     * 46. The size must be larger than every index cast in the private constructor, or a cast
     * would go out of bounds.
     */
    public FragmentEditClientGeneralBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 47, sIncludes, sViewsWithIds));
    }
    /**
     * Kept separate so the bindings array can be built before super runs, because Java requires
     * the super call to come first.
     */
    private FragmentEditClientGeneralBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class how many observable local fields to track, matching the
        // single slot 0 used by updateRegistration in setClient. The remaining arguments hand
        // array entries to the base class in its parameter order, so each cast must match that
        // order.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[40]
            , (android.widget.LinearLayout) bindings[41]
            , (com.google.android.material.button.MaterialButton) bindings[39]
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.Spinner) bindings[1]
            , (android.widget.Spinner) bindings[46]
            , (android.widget.EditText) bindings[20]
            , (com.google.android.material.textfield.TextInputLayout) bindings[27]
            , (com.google.android.material.textfield.TextInputLayout) bindings[29]
            , (com.google.android.material.textfield.TextInputLayout) bindings[42]
            , (com.google.android.material.textfield.TextInputLayout) bindings[30]
            , (com.google.android.material.textfield.TextInputLayout) bindings[31]
            , (com.google.android.material.textfield.TextInputLayout) bindings[32]
            , (com.google.android.material.textfield.TextInputLayout) bindings[34]
            , (com.google.android.material.textfield.TextInputLayout) bindings[28]
            , (com.google.android.material.textfield.TextInputLayout) bindings[26]
            , (android.widget.EditText) bindings[12]
            , (android.widget.EditText) bindings[13]
            , (android.widget.EditText) bindings[16]
            , (android.widget.EditText) bindings[17]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[37]
            , (androidx.recyclerview.widget.RecyclerView) bindings[36]
            , (androidx.recyclerview.widget.RecyclerView) bindings[38]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            , (android.widget.Spinner) bindings[43]
            , (android.widget.Spinner) bindings[44]
            , (android.widget.Spinner) bindings[45]
            , (android.widget.Spinner) bindings[25]
            , (android.widget.Spinner) bindings[33]
            , (android.widget.Spinner) bindings[14]
            );
        // Views used by the bindings have their tag cleared after being taken from the array. This
        // covers both the base-class fields and the mboundView fields below.
        this.checkboxEnableMarketing.setTag(null);
        this.checkboxIsSupplier.setTag(null);
        this.checkboxSendByClient.setTag(null);
        this.civility.setTag(null);
        this.inputDescription.setTag(null);
        this.inputMail.setTag(null);
        this.inputMail2.setTag(null);
        this.inputPhone.setTag(null);
        this.inputPhone2.setTag(null);
        // Views with no field in the base class are kept here, so executeBindings and the inverse
        // listeners can reach them directly.
        this.mboundView10 = (android.widget.EditText) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView2 = (com.google.android.material.textfield.TextInputLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView21 = (android.widget.EditText) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (com.google.android.material.textfield.TextInputLayout) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.EditText) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView3 = (android.widget.EditText) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.EditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.EditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (android.widget.EditText) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.EditText) bindings[9];
        this.mboundView9.setTag(null);
        this.nestedScrollView.setTag(null);
        this.spinnerPhoneCountry.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Comes last, after every view field is assigned. It marks everything dirty and requests
        // the first pass, which fills all views and attaches the edit listeners.
        invalidateAll();
    }

    /**
     * Replaces the flags rather than adding to them: only bit 0x100000 stays set. Every mask
     * tested in executeBindings contains that bit, so the next pass rebinds every view. For
     * example, 0x100000 & 0x102001 is nonzero, so the mobile field refreshes even though its own
     * bit 0x2000 is clear.
     */
    @Override
    public void invalidateAll() {
        // mDirtyFlags is only changed under this object's lock, the same lock executeBindings
        // takes to read and clear it. This keeps a bit set on one thread from being lost while
        // another thread clears the flags.
        synchronized(this) {
                mDirtyFlags = 0x100000L;
        }
        // Called after the lock is released; it schedules executeBindings rather than running it
        // inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is still owed, including the lone 0x100000 left by
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable to its typed setter by numeric id. The cast throws ClassCastException if
     * the object does not match the type that id expects.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (40 == variableId) {
            setMerchantAccount((com.evvador.datas.account.MerchantAccount) variable);
        }
        else if (15 == variableId) {
            setClient((com.evvador.datas.clients.Client) variable);
        }
        else {
            // Unknown ids return false, which tells the caller this layout has no such variable;
            // nothing is stored.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the account only: it sets no dirty bit, registers no listener and requests no rebind,
     * so setting it alone updates no view.
     */
    @Override
    public void setMerchantAccount(@Nullable com.evvador.datas.account.MerchantAccount MerchantAccount) {
        this.mMerchantAccount = MerchantAccount;
    }
    @Override
    public void setClient(@Nullable com.evvador.datas.clients.Client Client) {
        // Listens to the new client in local slot 0 and stops listening to the previous one, so
        // property changes arrive through onFieldChange with localFieldId 0. Passing null only
        // drops the old listener.
        updateRegistration(0, Client);
        this.mClient = Client;
        synchronized(this) {
            // Bit 0x1 is in every property mask, so a new client, or a null one, refreshes all
            // client-driven views on the next pass.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 15, the id setVariable routes here, has
        // changed.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    /**
     * Receives change notices from registered observables. Returning true asks for a rebind; only
     * slot 0 exists, so any other slot returns false and is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeClient((com.evvador.datas.clients.Client) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id reported by the client into one dirty bit per property; the flag mapping
     * at the end of the class names each bit. Each matched id returns true so a rebind follows,
     * and an unknown id returns false and changes nothing.
     */
    private boolean onChangeClient(com.evvador.datas.clients.Client Client, int fieldId) {
        // Id 0 marks the whole client as changed and sets the same 0x1 bit setClient uses, so
        // every property is read again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 52) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 38) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 60) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == 62) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        // An id not listed above sets no bit, so a property this form does not show triggers no
        // rebind.
        return false;
    }

    /**
     * Applies the pending changes to the views, reading each needed client property at most once
     * per pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A change that arrives while views are
        // being updated then sets fresh bits for the next pass instead of being wiped by this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads mClient once into a local, so the whole pass uses one client even if setClient
        // runs meanwhile.
        com.evvador.datas.clients.Client client = mClient;
        // These defaults remain when the client is null: text becomes null, checkboxes false,
        // idClientAccount 0 and category 0. As a result, a null client clears the form instead of
        // throwing.
        boolean clientIsSupplierJavaLangObjectNull = false;
        java.lang.String clientMail = null;
        java.lang.String clientMobile = null;
        java.lang.String clientLastName = null;
        boolean clientEnableMarketingJavaLangObjectNull = false;
        boolean clientSendBy = false;
        java.lang.String clientDescription = null;
        int clientCategory = 0;
        boolean booleanClientCategoryClientCATEGORYPERSON = false;
        java.lang.String clientCity = null;
        java.lang.String clientAccount = null;
        java.lang.String clientSecondaryMail = null;
        java.lang.String clientAccountSupplier = null;
        java.lang.String clientPhone = null;
        java.lang.String clientPostalCode = null;
        java.lang.String clientFirstName = null;
        int clientCategoryJavaLangIntegerCLIENT_PERSONCLIENT_PERSONClientCATEGORY_PERSONInt0ViewGONEViewVISIBLE = 0;
        int clientCategoryClientCATEGORYPERSONViewVISIBLEViewGONE = 0;
        java.lang.String clientSociety = null;
        java.lang.String clientAddress = null;
        int clientIsSupplierViewVISIBLEViewGONE = 0;
        long clientIdClientAccount = 0;
        boolean booleanClientIdClientAccountInt0 = false;
        boolean booleanClientIdClientAccountInt0Emit0 = false;
        int clientIdClientAccountInt0ViewVISIBLEViewGONE = 0;

        // 0x1ffffd covers bit 0 and bits 2 through 20, so every bit that setClient, onChangeClient
        // or invalidateAll can set enters this read phase.
        if ((dirtyFlags & 0x1ffffdL) != 0) {


            // Each property mask combines three bits: the invalidate-all bit 0x100000, the
            // whole-client bit 0x1 and the property's own bit, here 0x2000 for mobile. Any one of
            // them is enough to reread the value.
            if ((dirtyFlags & 0x102001L) != 0) {

                        if (client != null) {
                            // read client.mobile
                            clientMobile = client.getMobile();
                        }
            }
            if ((dirtyFlags & 0x100009L) != 0) {

                        if (client != null) {
                            // read client.lastName
                            clientLastName = client.getLastName();
                        }
            }
            if ((dirtyFlags & 0x100201L) != 0) {

                        if (client != null) {
                            // read client.city
                            clientCity = client.getCity();
                        }
            }
            if ((dirtyFlags & 0x108001L) != 0) {

                        if (client != null) {
                            // read client.enableMarketing
                            clientEnableMarketingJavaLangObjectNull = client.getEnableMarketing();
                        }
            }
            // One comparison, idClientAccount > 0, gives both the negated flag used for setEnabled
            // and the VISIBLE or GONE value for the two account text views.
            if ((dirtyFlags & 0x100401L) != 0) {

                        if (client != null) {
                            // read client.idClientAccount
                            clientIdClientAccount = client.getIdClientAccount();
                        }


                        // read client.idClientAccount > 0
                        booleanClientIdClientAccountInt0 = (clientIdClientAccount) > (0);
                if((dirtyFlags & 0x100401L) != 0) {
                    if(booleanClientIdClientAccountInt0) {
                            dirtyFlags |= 0x1000000L;
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                            dirtyFlags |= 0x200000L;
                    }
                }


                    // read !(client.idClientAccount > 0)
                    booleanClientIdClientAccountInt0Emit0 = !(booleanClientIdClientAccountInt0);


                    // read client.idClientAccount > 0 ? View.VISIBLE : View.GONE
                    clientIdClientAccountInt0ViewVISIBLEViewGONE = ((booleanClientIdClientAccountInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x100011L) != 0) {

                        if (client != null) {
                            // read client.firstName
                            clientFirstName = client.getFirstName();
                        }
            }
            // Category chooses which set of views shows: a person gets civility and the two name
            // layouts, and any other category value gets checkboxIsSupplier instead.
            if ((dirtyFlags & 0x100005L) != 0) {

                        if (client != null) {
                            // read client.category
                            clientCategory = client.getCategory();
                        }


                        // read (client.category) == (Client.CATEGORY_PERSON)
                        booleanClientCategoryClientCATEGORYPERSON = (clientCategory) == (com.evvador.datas.clients.Client.CATEGORY_PERSON);
                if((dirtyFlags & 0x100005L) != 0) {
                    if(booleanClientCategoryClientCATEGORYPERSON) {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                            dirtyFlags |= 0x2000000L;
                    }
                }


                    // read ((client.category) == (Client.CATEGORY_PERSON)) ? View.GONE : View.VISIBLE
                    clientCategoryJavaLangIntegerCLIENT_PERSONCLIENT_PERSONClientCATEGORY_PERSONInt0ViewGONEViewVISIBLE = ((booleanClientCategoryClientCATEGORYPERSON) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read ((client.category) == (Client.CATEGORY_PERSON)) ? View.VISIBLE : View.GONE
                    clientCategoryClientCATEGORYPERSONViewVISIBLEViewGONE = ((booleanClientCategoryClientCATEGORYPERSON) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x100801L) != 0) {

                        if (client != null) {
                            // read client.mail
                            clientMail = client.getMail();
                        }
            }
            if ((dirtyFlags & 0x100101L) != 0) {

                        if (client != null) {
                            // read client.postalCode
                            clientPostalCode = client.getPostalCode();
                        }
            }
            if ((dirtyFlags & 0x110001L) != 0) {

                        if (client != null) {
                            // read client.sendBy
                            clientSendBy = client.getSendBy();
                        }
            }
            if ((dirtyFlags & 0x120001L) != 0) {

                        if (client != null) {
                            // read client.description
                            clientDescription = client.getDescription();
                        }
            }
            if ((dirtyFlags & 0x180001L) != 0) {

                        if (client != null) {
                            // read client.accountSupplier
                            clientAccountSupplier = client.getAccountSupplier();
                        }
            }
            if ((dirtyFlags & 0x104001L) != 0) {

                        if (client != null) {
                            // read client.phone
                            clientPhone = client.getPhone();
                        }
            }
            if ((dirtyFlags & 0x100081L) != 0) {

                        if (client != null) {
                            // read client.address
                            clientAddress = client.getAddress();
                        }
            }
            if ((dirtyFlags & 0x101001L) != 0) {

                        if (client != null) {
                            // read client.secondaryMail
                            clientSecondaryMail = client.getSecondaryMail();
                        }
            }
            // isSupplier both checks checkboxIsSupplier and decides whether mboundView22 is
            // VISIBLE or GONE.
            if ((dirtyFlags & 0x100041L) != 0) {

                        if (client != null) {
                            // read client.isSupplier
                            clientIsSupplierJavaLangObjectNull = client.getIsSupplier();
                        }
                if((dirtyFlags & 0x100041L) != 0) {
                    if(clientIsSupplierJavaLangObjectNull) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }


                    // read client.isSupplier ? View.VISIBLE : View.GONE
                    clientIsSupplierViewVISIBLEViewGONE = ((clientIsSupplierJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x140001L) != 0) {

                        if (client != null) {
                            // read client.account
                            clientAccount = client.getAccount();
                        }
            }
            if ((dirtyFlags & 0x100021L) != 0) {

                        if (client != null) {
                            // read client.society
                            clientSociety = client.getSociety();
                        }
            }
        }
        // The writes start only after every read is done. Each write block reuses the mask from
        // its read, so a view is touched only when its value was recomputed in this pass.
        if ((dirtyFlags & 0x108001L) != 0) {

            // CompoundButtonBindingAdapter.setChecked changes the box only when its state differs.
            // This keeps a value just written back by the inverse listener from bouncing through
            // the check listener again.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxEnableMarketing, clientEnableMarketingJavaLangObjectNull);
        }
        // Listeners are attached only on an invalidate-all pass, normally the first one after
        // construction, not on every property change.
        if ((dirtyFlags & 0x100000L) != 0) {

            // The null argument means no plain change listener is set; the InverseBindingListener
            // is what pushes the checked state back into the client.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkboxEnableMarketing, (android.widget.CompoundButton.OnCheckedChangeListener)null, enableMarketingClientandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkboxIsSupplier, (android.widget.CompoundButton.OnCheckedChangeListener)null, isSupplierClientandroidCheckedAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkboxSendByClient, (android.widget.CompoundButton.OnCheckedChangeListener)null, sendByClientandroidCheckedAttrChanged);
            // Each text watcher calls its inverse listener when the text changes, and that
            // listener writes the current string into the matching client property.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputDescription, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputDescriptionandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputMail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputMailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputMail2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputMail2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPhone2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputPhone2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView10, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView10androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView21, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView21androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView23, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView23androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView5, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView5androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView8, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView8androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView9, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView9androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x100041L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxIsSupplier, clientIsSupplierJavaLangObjectNull);
            this.mboundView22.setVisibility(clientIsSupplierViewVISIBLEViewGONE);
        }
        // When category equals Client.CATEGORY_PERSON, checkboxIsSupplier gets GONE while
        // civility, mboundView2 and mboundView4 get VISIBLE. Any other category value reverses all
        // four.
        if ((dirtyFlags & 0x100005L) != 0) {

            this.checkboxIsSupplier.setVisibility(clientCategoryJavaLangIntegerCLIENT_PERSONCLIENT_PERSONClientCATEGORY_PERSONInt0ViewGONEViewVISIBLE);
            this.civility.setVisibility(clientCategoryClientCATEGORYPERSONViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(clientCategoryClientCATEGORYPERSONViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(clientCategoryClientCATEGORYPERSONViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x110001L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkboxSendByClient, clientSendBy);
        }
        if ((dirtyFlags & 0x120001L) != 0) {

            // TextViewBindingAdapter.setText does nothing when the text already matches. Text
            // typed by the user and written back to the client is therefore not replaced again on
            // the next pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputDescription, clientDescription);
        }
        // For example, idClientAccount 7 is above 0, so inputMail, inputPhone and
        // spinnerPhoneCountry are disabled and mboundView11 and mboundView15 are shown. A value of
        // 0 or below, including the null-client default, keeps the inputs enabled and both text
        // views GONE.
        if ((dirtyFlags & 0x100401L) != 0) {

            this.inputMail.setEnabled(booleanClientIdClientAccountInt0Emit0);
            this.inputPhone.setEnabled(booleanClientIdClientAccountInt0Emit0);
            this.mboundView11.setVisibility(clientIdClientAccountInt0ViewVISIBLEViewGONE);
            this.mboundView15.setVisibility(clientIdClientAccountInt0ViewVISIBLEViewGONE);
            this.spinnerPhoneCountry.setEnabled(booleanClientIdClientAccountInt0Emit0);
        }
        if ((dirtyFlags & 0x100801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputMail, clientMail);
        }
        if ((dirtyFlags & 0x101001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputMail2, clientSecondaryMail);
        }
        if ((dirtyFlags & 0x102001L) != 0) {

            // inputPhone holds client.mobile, while inputPhone2 below holds client.phone.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputPhone, clientMobile);
        }
        if ((dirtyFlags & 0x104001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputPhone2, clientPhone);
        }
        // mboundView10 holds client.city, written only when bit 0x200, 0x1 or 0x100000 is set.
        if ((dirtyFlags & 0x100201L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, clientCity);
        }
        if ((dirtyFlags & 0x140001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView21, clientAccount);
        }
        if ((dirtyFlags & 0x180001L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView23, clientAccountSupplier);
        }
        // The remaining blocks fill the name, society, address and postal code fields, each gated
        // by its own property bit plus 0x1 and 0x100000.
        if ((dirtyFlags & 0x100009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, clientLastName);
        }
        if ((dirtyFlags & 0x100011L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, clientFirstName);
        }
        if ((dirtyFlags & 0x100021L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, clientSociety);
        }
        if ((dirtyFlags & 0x100081L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, clientAddress);
        }
        if ((dirtyFlags & 0x100101L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, clientPostalCode);
        }
    }
    // inverse binding listeners
    private InverseBindingListener enableMarketingClientandroidCheckedAttrChanged = new InverseBindingListener() {
        // Copies the checkbox state into the current client; with no client set, the change is
        // dropped. mClient is read into a local first, so the null check and the setter act on the
        // same object.
        @Override
        public void onChange() {
            // Inverse of client.enableMarketing
            //         is client.setEnableMarketing(isEnableMarketingClient)
            boolean isEnableMarketingClient = checkboxEnableMarketing.isChecked();
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setEnableMarketing(isEnableMarketingClient);
            }
        }
    };
    /**
     * Same pattern for isSupplier. If the client reports the change, onChangeClient sets 0x40 and
     * the next pass updates mboundView22's visibility to match the box.
     */
    private InverseBindingListener isSupplierClientandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.isSupplier
            //         is client.setIsSupplier(isIsSupplierClient)
            boolean isIsSupplierClient = checkboxIsSupplier.isChecked();
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setIsSupplier(isIsSupplierClient);
            }
        }
    };
    /**
     * Writes the sendBy checkbox state back into the client, or drops it when no client is set.
     */
    private InverseBindingListener sendByClientandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.sendBy
            //         is client.setSendBy(sendByClientAndroidCheckedBoolean)
            boolean sendByClientAndroidCheckedBoolean = checkboxSendByClient.isChecked();
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setSendBy(sendByClientAndroidCheckedBoolean);
            }
        }
    };
    /**
     * getTextString gives the view's current text as a String, so an emptied field stores an empty
     * string, not null.
     */
    private InverseBindingListener inputDescriptionandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.description
            //         is client.setDescription(inputDescriptionAndroidText)
            java.lang.String inputDescriptionAndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputDescription);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setDescription(inputDescriptionAndroidText);
            }
        }
    };
    /**
     * Writes inputMail's text to client.mail. It runs only once the invalidate-all pass has
     * attached the text watchers.
     */
    private InverseBindingListener inputMailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.mail
            //         is client.setMail(inputMailAndroidText)
            java.lang.String inputMailAndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputMail);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setMail(inputMailAndroidText);
            }
        }
    };
    /**
     * Writes inputMail2's text to client.secondaryMail.
     */
    private InverseBindingListener inputMail2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.secondaryMail
            //         is client.setSecondaryMail(inputMail2AndroidText)
            java.lang.String inputMail2AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputMail2);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setSecondaryMail(inputMail2AndroidText);
            }
        }
    };
    /**
     * Writes inputPhone's text to client.mobile, matching the forward binding that fills
     * inputPhone from getMobile.
     */
    private InverseBindingListener inputPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.mobile
            //         is client.setMobile(inputPhoneAndroidText)
            java.lang.String inputPhoneAndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputPhone);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setMobile(inputPhoneAndroidText);
            }
        }
    };
    /**
     * Writes inputPhone2's text to client.phone, matching the forward binding that fills
     * inputPhone2 from getPhone.
     */
    private InverseBindingListener inputPhone2androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.phone
            //         is client.setPhone(inputPhone2AndroidText)
            java.lang.String inputPhone2AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputPhone2);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setPhone(inputPhone2AndroidText);
            }
        }
    };
    /**
     * Writes mboundView10's text to client.city.
     */
    private InverseBindingListener mboundView10androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.city
            //         is client.setCity(mboundView10AndroidText)
            java.lang.String mboundView10AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView10);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setCity(mboundView10AndroidText);
            }
        }
    };
    /**
     * Writes mboundView21's text to client.account.
     */
    private InverseBindingListener mboundView21androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.account
            //         is client.setAccount(mboundView21AndroidText)
            java.lang.String mboundView21AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView21);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setAccount(mboundView21AndroidText);
            }
        }
    };
    /**
     * Writes mboundView23's text to client.accountSupplier.
     */
    private InverseBindingListener mboundView23androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.accountSupplier
            //         is client.setAccountSupplier(mboundView23AndroidText)
            java.lang.String mboundView23AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView23);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setAccountSupplier(mboundView23AndroidText);
            }
        }
    };
    /**
     * Writes mboundView3's text to client.lastName.
     */
    private InverseBindingListener mboundView3androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.lastName
            //         is client.setLastName(mboundView3AndroidText)
            java.lang.String mboundView3AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setLastName(mboundView3AndroidText);
            }
        }
    };
    /**
     * Writes mboundView5's text to client.firstName.
     */
    private InverseBindingListener mboundView5androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.firstName
            //         is client.setFirstName(mboundView5AndroidText)
            java.lang.String mboundView5AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView5);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setFirstName(mboundView5AndroidText);
            }
        }
    };
    /**
     * Writes mboundView6's text to client.society.
     */
    private InverseBindingListener mboundView6androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.society
            //         is client.setSociety(mboundView6AndroidText)
            java.lang.String mboundView6AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView6);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setSociety(mboundView6AndroidText);
            }
        }
    };
    /**
     * Writes mboundView8's text to client.address.
     */
    private InverseBindingListener mboundView8androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.address
            //         is client.setAddress(mboundView8AndroidText)
            java.lang.String mboundView8AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView8);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            if ((client) != (null)) {
                client.setAddress(mboundView8AndroidText);
            }
        }
    };
    /**
     * Writes mboundView9's text to client.postalCode.
     */
    private InverseBindingListener mboundView9androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of client.postalCode
            //         is client.setPostalCode(mboundView9AndroidText)
            java.lang.String mboundView9AndroidText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView9);
            // localize variables for thread safety
            // client
            com.evvador.datas.clients.Client client = mClient;

            // When the client is null, the typed postal code is not stored anywhere and the view
            // keeps showing it until the next pass.
            if ((client) != (null)) {
                client.setPostalCode(mboundView9AndroidText);
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): client
        flag 2 (0x4L): client.category
        flag 3 (0x8L): client.lastName
        flag 4 (0x10L): client.firstName
        flag 5 (0x20L): client.society
        flag 6 (0x40L): client.isSupplier
        flag 7 (0x80L): client.address
        flag 8 (0x100L): client.postalCode
        flag 9 (0x200L): client.city
        flag 10 (0x400L): client.idClientAccount
        flag 11 (0x800L): client.mail
        flag 12 (0x1000L): client.secondaryMail
        flag 13 (0x2000L): client.mobile
        flag 14 (0x4000L): client.phone
        flag 15 (0x8000L): client.enableMarketing
        flag 16 (0x10000L): client.sendBy
        flag 17 (0x20000L): client.description
        flag 18 (0x40000L): client.account
        flag 19 (0x80000L): client.accountSupplier
        flag 20 (0x100000L): null
    flag mapping end*/
}
