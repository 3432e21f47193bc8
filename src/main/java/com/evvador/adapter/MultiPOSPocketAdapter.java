package com.evvador.adapter;

import android.content.Context;

import com.evvador.multipos.DeviceMultipos;

import org.java_websocket.WebSocket;

import java.util.List;

/**
 * Tills and displays connected to this multipos server: the device name of each connection, its
 * type and version, and the operator logged on it.
 */
public class MultiPOSPocketAdapter extends TwoLinesAdapter<WebSocket> {

    public MultiPOSPocketAdapter(Context context, List<WebSocket> connections) {
        super(connections);
    }

    @Override
    protected void bind(TwoLinesViewHolder holder, WebSocket connection) {
        DeviceMultipos device = connection.getAttachment();
        // A connection that has not registered yet carries no device: its address is shown.
        if (device == null) {
            holder.title.setText(String.valueOf(connection.getRemoteSocketAddress()));
            holder.subtitle.setText("");
        } else {
            holder.title.setText(device.deviceName);
            holder.subtitle.setText(device.type + " " + device.version + (device.nLog != null ? " - " + device.nLog : ""));
        }
    }
}
