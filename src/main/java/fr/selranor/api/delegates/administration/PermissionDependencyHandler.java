package fr.selranor.api.delegates.administration;

/**
 * Told by AccessDelegate of the permissions granted to the user, and asked about the hardware
 * some buttons need.
 */
public interface PermissionDependencyHandler {

    enum SupportedHardware {
        LOADER
    }

    void onPermissionGranted();

    void onPermissionRevoked();

    boolean hasHardwareRequirement(SupportedHardware hardware);

    /**
     * @param mode the label of the stock button: inventory, stocks or no permission
     */
    void defineStockMode(String mode);
}
