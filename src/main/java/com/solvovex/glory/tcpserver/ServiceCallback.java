package com.solvovex.glory.tcpserver;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.util.List;

/**
 * What the machine's events (read by TcpServer) and inventory answers report to: the controller
 * of the machine, which holds its stackers and collection units.
 */
public interface ServiceCallback {

    List<Stacker> getStackers();

    StackerCollect[] getStackerCollect();

    void showStatus(int actionStatus, String status);

    void pieceInserted(List<DenominationGlory> pieceInerted);

    void showStatusStacker();

    void updateInventory(String msg, List<Stacker> listDenomination, List<StackerCollect> listCassetteCollection);

    boolean getIsIdle();

    void setIsIdle(boolean isIdle);

    void isDeconnected();

    void cassetteInserted();

    void cassetteInventoryOnRemoval(StackerCollect stackerCollect);

    void cassetteInventoryOnInsertion(StackerCollect stackerCollect);

    void errorOccurs(String exclusiveError, String urlOfGif);

    void inventoryDiferenciel(float montantRebut);
}
