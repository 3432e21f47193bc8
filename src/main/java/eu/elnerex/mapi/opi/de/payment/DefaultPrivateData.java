/*
 * Holds the optional private-data block of a terminal payment message as a Simple XML mapped
 * object; the @Convert annotation points serialization at DefaultPrivateDataConverter. Every
 * mapped element, list and attribute is optional, so any field may be null after reading. Besides
 * the XML fields, it keeps a string map of terminal configuration that callers fill through
 * addConfigurationData. configData then merges that map with the advertised languages and the
 * processing units into one ConfigData result.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.opi.de.payment.administration.NFCData;
import eu.elnerex.mapi.opi.de.payment.convert.DefaultPrivateDataConverter;
import eu.elnerex.mapi.opi.de.payment.machine.AdditionalReceiptText;

import hidden.javax.xml.bind.annotation.XmlElement;
import hidden.org.simpleframework.xml.Attribute;
import hidden.org.simpleframework.xml.Element;
import hidden.org.simpleframework.xml.ElementList;
import hidden.org.simpleframework.xml.Path;
import hidden.org.simpleframework.xml.Root;
import hidden.org.simpleframework.xml.Text;
import hidden.org.simpleframework.xml.convert.Convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Root(name = "PrivateData")
@Accessors(fluent = true)
@Convert(DefaultPrivateDataConverter.class)
public class DefaultPrivateData implements PrivateData {

    @Element(name="CardRead", required = false)
    private CardRead cardRead;
    @Element(name="MerchandiseDataContainer", required = false)
    private MerchandiseDataContainer merchandiseDataContainer;
    @Element(name = "LastReceiptNumber", required = false)
    private String lastReceiptNumber;
    @Element(name = "AdditionalHostData", required = false)
    private String additionalHostData;
    @Element(name = "CallTMS", required = false)
    private String callTMS;
    @Element(name = "FactorySettings", required = false)
    private String factorySettings;
    /**
     * An inline list writes each entry as a repeated OAMApplication element directly inside
     * PrivateData, with no wrapping element.
     */
    @ElementList(entry = "OAMApplication", inline = true, required = false)
    private List<String> oamServerApplications = new ArrayList<>();
    /**
     * Read from and written to the PrivateData element itself as its type attribute, not as a
     * child element.
     */
    @Attribute(name = "type", required = false)
    private String type;
    @Element(name = "TerminalID", required = false)
    private String terminalID;
    @Element(name = "AvailableLanguages", required = false)
    private String availableLanguages;
    @ElementList(entry = "ProcessingUnit", inline = true, required = false)
    private List<ProcessingUnit> processingUnits = new ArrayList<>();
    @Element(name = "CardCircuitCollection", required = false)
    public CardCircuitCollection cardCircuitCollection;
    @Element(name = "RequestTypes", required = false)
    public RequestTypes requestTypes;
    @Element(name = "MerchantEmailAddress", required = false)
    private String merchantEmailAddress;
    @Element(name = "CustomerEmailAddress", required = false)
    private String customerEmailAddress;
    @Element(name = "VoiceReferralAID", required = false)
    private String voiceReferralAID;
    /**
     * This field carries both a JAXB and a Simple XML annotation. It has no initializer, so it
     * stays null when no AdditionalText element is present.
     */
    @XmlElement(name = "AdditionalText")
    @ElementList(entry = "AdditionalText", inline = true, required = false)
    private List<AdditionalReceiptText> additionalText;
    @Element(name = "PaymentCorrelationId", required = false)
    private String paymentCorrelationId;
    @Element(name = "NFCData", required = false)
    private NFCData nfcData;
    @Path("ReducedTaxAmount")
    @Text(required = false)
    protected BigDecimal reducedTaxAmount;
    @Element(name = "PrepaidCard", required = false)
    private String prepaidCard;
    @Element(name = "SerialNumber", required = false)
    private String serialNumber;
    @Element(name = "PasswordLevel", required = false)
    private String passwordLevel;
    @Element(name = "PasswordCheck", required = false)
    private String passwordCheck;
    @Element(name = "PartialApprovalAllowed", required = false)
    private Boolean partialApprovalAllowed;
    @Element(name = "CashbackPossible", required = false)
    private Boolean cashbackPossible;
    @Attribute(name = "AID",required = false)
    @Path("ExternalTransaction")
    protected String externalTransactionAid;
    @Attribute(name = "OriginalTransactionType",required = false)
    @Path("ExternalTransaction")
    protected String originalTransactionType;
    /**
     * No XML annotation maps this field. It is filled only through addConfigurationData or the
     * setter, and stays null for builder-made instances.
     */
    private Map<String, String> terminalConfigurationData = new HashMap<>();

    /**
     * Creates the map on first use so a builder-made instance accepts entries. A repeated key
     * replaces the earlier value.
     */
    public void addConfigurationData(String key, String value) {
        if (this.terminalConfigurationData == null) {
            this.terminalConfigurationData = new HashMap<>();
        }
        this.terminalConfigurationData.put(key, value);
    }

    /**
     * Returns an empty ConfigData when there are no processing units, even if languages or
     * configuration entries are set. Otherwise the configuration map is passed on as is, with no
     * copy made here.
     */
    public ConfigData configData() {
        if (processingUnits == null || processingUnits.isEmpty()) {
            return new ConfigData();
        }
        // Languages are split on a comma followed by a space, so "de, en" gives two locales. This
        // gives an empty language list when availableLanguages is absent. A duplicate
        // processingUnitNumber makes toMap throw. The TreeMap keeps units sorted by number.
        return new ConfigData(
                this.availableLanguages == null ? new ArrayList<Locale>()
                        : Arrays.stream(this.availableLanguages.split(", ")).map(Locale::forLanguageTag).collect(Collectors.toList()),
                new TreeMap<>(this.processingUnits.stream().collect(Collectors.toMap(
                        ProcessingUnit::processingUnitNumber,
                        ProcessingUnit::processingUnitName))),
                terminalConfigurationData
        );
    }

    /**
     * Holds a merchandise tag and its data, both written as optional child elements of
     * MerchandiseDataContainer.
     */
    @Builder
    public static class MerchandiseDataContainer {

        @Element(name="MerchandiseTag",required = false)
        public String merchandiseTag;
        @Element(name="MerchandiseData",required = false)
        public String merchandiseData;
    }

    /**
     * Reports which card reading methods were used, through nullable Boolean flags, along with an
     * optional hash algorithm name and customer salt index.
     */
    @Builder
    public static class CardRead {

        @Element(name="Chip",required = false)
        public Boolean chip;
        @Element(name="MagneticStripe",required = false)
        public Boolean magneticStripe;
        @Element(name="Contactless",required = false)
        public Boolean contactless;
        @Element(name="HashAlgorithm",required = false)
        public String hashAlgorithm;
        @Element(name="CustomerSaltIndex",required = false)
        public String customerSaltIndex;
    }

}
