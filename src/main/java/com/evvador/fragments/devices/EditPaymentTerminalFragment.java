/*
 * Builds a grid of payment-terminal entries for the devices screen. The connected terminal comes
 * first, marked as active, followed by each type from the fixed WITH_SETTINGS list that is not the
 * connected one. Each entry is a TPE made by terminal(). TPERecyclerAdapter receives this fragment
 * together with the entries, and getIngenicoTPEDialog supplies a new pairing dialog on request.
 */
package com.evvador.fragments.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TPERecyclerAdapter;
import com.evvador.dialogs.ingenico.IngenicoTPEDialog;
import com.evvador.preferences.GridSizeSettings;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.CreditCardPaymentManager.CreditCardType;
import com.velrelin.TPE;

import java.util.ArrayList;

/**
 * The payment terminals of the devices screen: the terminal connected now (with the switch of
 * the terminal link), then every terminal that has settings, whose button opens them.
 */
public class EditPaymentTerminalFragment extends Fragment {

    /**
     * The order here is the display order after the connected terminal. A connected type missing
     * from this array still appears first.
     */
    private static final CreditCardType[] WITH_SETTINGS = {CreditCardType.Ingenico_BT, CreditCardType.Concert_Protocol,
            CreditCardType.CCV_Protocol, CreditCardType.PayBridge, CreditCardType.Sum_UP, CreditCardType.ZalsaVel,
            CreditCardType.VIVA_WALLET, CreditCardType.MyPOSPaymentSlave, CreditCardType.Nepting_Payment, CreditCardType.Smile_And_Payment};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the printers layout and its list view for the terminals.
        View root = inflater.inflate(R.layout.fragment_edit_printers, container, false);
        RecyclerView list = root.findViewById(R.id.printersListView);
        list.setLayoutManager(new GridLayoutManager(getContext(), GridSizeSettings.getTPEColumns(getContext())));

        CreditCardType connected = CreditCardPaymentManager.getInstance().getTpeConnected(requireActivity());
        ArrayList<TPE> terminals = new ArrayList<>();
        // With nothing connected, connected is null: no entry leads the list and every entry gets
        // an empty description.
        if (connected != null) {
            terminals.add(terminal(connected, connected));
        }
        for (CreditCardType type : WITH_SETTINGS) {
            // Skipping the connected type keeps it from being listed twice.
            if (type != connected) {
                terminals.add(terminal(type, connected));
            }
        }
        list.setAdapter(new TPERecyclerAdapter(this, terminals));
        return root;
    }

    private TPE terminal(CreditCardType type, CreditCardType connected) {
        // Only two types have their own logo; all the others use the generic card icon.
        int icon = type == CreditCardType.Ingenico_BT ? R.drawable.ic_pm_ingenico
                : type == CreditCardType.Sum_UP ? R.drawable.sumup_logo : R.drawable.ic_pm_credit_card;
        String description = type == connected ? getString(R.string.terminal_link_activated) : "";
        // The display name is the enum name with underscores turned to spaces, so Concert_Protocol
        // becomes "Concert Protocol". Every TPE also receives the connected type.
        return new TPE(type, type.name().replace('_', ' '), description, icon, connected);
    }

    /** The pairing dialog of a Bluetooth terminal. */
    public IngenicoTPEDialog getIngenicoTPEDialog() {
        return new IngenicoTPEDialog(requireActivity());
    }
}
