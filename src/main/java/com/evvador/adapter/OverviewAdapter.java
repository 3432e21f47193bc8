package com.evvador.adapter;

import com.evvador.datas.NoteTicket;

import java.util.ArrayList;

/**
 * A list adapter of notes or tickets, read by the screens that hold it.
 */
public interface OverviewAdapter {
    ArrayList<NoteTicket> getItems();
}
