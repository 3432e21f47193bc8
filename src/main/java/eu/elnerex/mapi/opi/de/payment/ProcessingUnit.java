package eu.elnerex.mapi.opi.de.payment;

import hidden.org.simpleframework.xml.Element;

/** A processing unit of the terminal's configuration: its number and its name. */
public class ProcessingUnit {
    @Element(name = "ProcessingUnitNumber", required = false)
    private String processingUnitNumber;
    @Element(name = "ProcessingUnitName", required = false)
    private String processingUnitName;

    public String processingUnitNumber() {
        return processingUnitNumber;
    }

    public String processingUnitName() {
        return processingUnitName;
    }
}
