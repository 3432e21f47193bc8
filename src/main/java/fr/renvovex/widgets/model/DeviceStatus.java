/*
 * Mutable holder of the device's reported states and flags, filled through setters and read back
 * by the status panel. Nothing validates or links the fields, so a state accepts any string and
 * the flags change only when set directly. One instance is shared by reference, so a change made
 * through one holder, such as LastMessageDialog clearing the message flag, is seen by every
 * reader.
 */
package fr.renvovex.widgets.model;

/**
 * State of the cash device shown by the status panel. Each state reads "NONE" until the device
 * reports it, then "NO", "PARTIALLY" or "YES" ("FREE", "IN_USE_BY_MYSELF" or
 * "IN_USE_BY_ANOTHER" for the claim).
 */
public class DeviceStatus {

    /**
     * Starting at "NONE" lets a state that was never reported be told apart from a reported "NO".
     */
    private String onlineState = "NONE";
    private String doorClosedState = "NONE";
    private String depositOpenedState = "NONE";
    private String outputEmpty = "NONE";
    private String interactiveDeviceActivated = "NONE";
    /**
     * Unlike the other states, the claim takes the values "FREE", "IN_USE_BY_MYSELF" or
     * "IN_USE_BY_ANOTHER".
     */
    private String claimedState = "NONE";
    /**
     * These flags start false and are not derived from the string states above.
     */
    private boolean pendingDeposits = false;
    private boolean lowStock = false;
    private boolean highStock = false;
    /**
     * LastMessageDialog resets this to false each time it builds its list of messages.
     */
    private boolean messageImportant = false;
    private boolean starting = false;
    private boolean flashing = false;

    public String getOnlineState() {
        return onlineState;
    }

    /**
     * The state setters store the value as given. Passing null makes the getter return null rather
     * than "NONE".
     */
    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public String getDoorClosedState() {
        return doorClosedState;
    }

    public void setDoorClosedState(String doorClosedState) {
        this.doorClosedState = doorClosedState;
    }

    public String getDepositOpenedState() {
        return depositOpenedState;
    }

    public void setDepositOpenedState(String depositOpenedState) {
        this.depositOpenedState = depositOpenedState;
    }

    public String getOutputEmpty() {
        return outputEmpty;
    }

    public void setOutputEmpty(String outputEmpty) {
        this.outputEmpty = outputEmpty;
    }

    public String getInteractiveDeviceActivated() {
        return interactiveDeviceActivated;
    }

    public void setInteractiveDeviceActivated(String interactiveDeviceActivated) {
        this.interactiveDeviceActivated = interactiveDeviceActivated;
    }

    public String getClaimedState() {
        return claimedState;
    }

    public void setClaimedState(String claimedState) {
        this.claimedState = claimedState;
    }

    /**
     * Reads the flag stored by setPendingDeposits. No count of deposits is kept.
     */
    public boolean hasPendingDeposits() {
        return pendingDeposits;
    }

    public void setPendingDeposits(boolean pendingDeposits) {
        this.pendingDeposits = pendingDeposits;
    }

    public boolean isLowStock() {
        return lowStock;
    }

    public void setLowStock(boolean lowStock) {
        this.lowStock = lowStock;
    }

    public boolean isHighStock() {
        return highStock;
    }

    public void setHighStock(boolean highStock) {
        this.highStock = highStock;
    }

    public boolean isMessageImportant() {
        return messageImportant;
    }

    public void setMessageImportant(boolean messageImportant) {
        this.messageImportant = messageImportant;
    }

    public boolean isStarting() {
        return starting;
    }

    public void setStarting(boolean starting) {
        this.starting = starting;
    }

    /**
     * Reads the flag stored by setFlashing, which this class never changes on its own.
     */
    public boolean isFlashing() {
        return flashing;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }
}
