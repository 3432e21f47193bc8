/*
 * Holds the outcome of a request as one value object: a result state, error code and text, and
 * optional payloads such as a transaction overview, terminal data, reconciliation or
 * pre-authorisation details. Concrete subclasses are filled in one of two ways: a subclass builder
 * collects values and hands itself to the protected constructor, or the public no-argument
 * constructor is used and the fluent setters are chained. Any field left unset stays null. Two
 * reader styles read the same fields: record-style accessors named after the field, and bean-style
 * getX methods.
 */
package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;

/**
 * Fields are protected, so subclasses can read and overwrite them directly. No field is final, so
 * a built instance can still change through the fluent setters.
 */
public abstract class Result {


    /**
     * The state is exposed through three readers, state(), resultState() and getState(), and all
     * of them return this same field.
     */
    protected ResultState state;

    protected String errorCode;

    protected String errorText;

    protected TransactionOverview transactionOverview;

    protected String terminalId;

    protected TerminalConfiguration terminalConfiguration;

    protected List<String> oamServerApplications;

    protected List<CardCircuits> cardCircuits;

    protected List<RequestType> requestTypes;

    protected ReconciliationResponse reconciliationResponse;

    protected TransactionDeclineInformation transactionDeclineInformation;

    protected PaymentAuthenticationDetails paymentAuthenticationDetails;

    protected TrackingToken trackingToken;

    protected PasswordLevel passwordLevel;

    protected PasswordCheck passwordCheck;

    protected List<OpenPreAuthorisation> openPreAuthorisations;

    protected ElmeVersionInfo elmeVersionInfo;

    /**
     * The boxed type gives three values: true, false, or null when the flag was never set. Code
     * that unboxes it into a primitive boolean gets a NullPointerException in the null case.
     */
    protected Boolean cashbackPossible;

    protected String serialNumber;

    /**
     * The builder's private fields are readable here because the builder is nested in this class.
     * The wildcard type accepts the builder of any subclass. Values are copied field by field with
     * no checks, so a builder with nothing set yields a Result whose fields are all null.
     */
    protected Result(ResultBuilder<?, ?> builder) {
        this.state = builder.state;
        this.errorCode = builder.errorCode;
        this.errorText = builder.errorText;
        this.transactionOverview = builder.transactionOverview;
        this.terminalId = builder.terminalId;
        this.terminalConfiguration = builder.terminalConfiguration;
        // Only the list references are copied. A list the caller keeps and changes after building
        // is the same list this Result returns.
        this.oamServerApplications = builder.oamServerApplications;
        this.cardCircuits = builder.cardCircuits;
        this.requestTypes = builder.requestTypes;
        this.reconciliationResponse = builder.reconciliationResponse;
        this.transactionDeclineInformation = builder.transactionDeclineInformation;
        this.paymentAuthenticationDetails = builder.paymentAuthenticationDetails;
        this.trackingToken = builder.trackingToken;
        this.passwordLevel = builder.passwordLevel;
        this.passwordCheck = builder.passwordCheck;
        this.openPreAuthorisations = builder.openPreAuthorisations;
        this.elmeVersionInfo = builder.elmeVersionInfo;
        this.cashbackPossible = builder.cashbackPossible;
        this.serialNumber = builder.serialNumber;
    }

    /**
     * Used for the setter-style path. Every field starts as null until the matching fluent setter
     * is called.
     */
    public Result() {
    }

    /**
     * Each fluent setter replaces the field and returns this instance typed as Result, not as the
     * subclass. A chain started on a subclass therefore loses the subclass type after the first
     * call. A later call for the same field overwrites the earlier value.
     */
    public Result cardCircuits(List<CardCircuits> cardCircuits) {
        this.cardCircuits = cardCircuits;
        return this;
    }

    public Result cashbackPossible(Boolean cashbackPossible) {
        this.cashbackPossible = cashbackPossible;
        return this;
    }

    public Result elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
        this.elmeVersionInfo = elmeVersionInfo;
        return this;
    }

    public Result errorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public Result errorText(String errorText) {
        this.errorText = errorText;
        return this;
    }

    public Result oamServerApplications(List<String> oamServerApplications) {
        this.oamServerApplications = oamServerApplications;
        return this;
    }

    public Result openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
        this.openPreAuthorisations = openPreAuthorisations;
        return this;
    }

    public Result passwordCheck(PasswordCheck passwordCheck) {
        this.passwordCheck = passwordCheck;
        return this;
    }

    public Result passwordLevel(PasswordLevel passwordLevel) {
        this.passwordLevel = passwordLevel;
        return this;
    }

    public Result paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
        this.paymentAuthenticationDetails = paymentAuthenticationDetails;
        return this;
    }

    public Result reconciliationResponse(ReconciliationResponse reconciliationResponse) {
        this.reconciliationResponse = reconciliationResponse;
        return this;
    }

    public Result requestTypes(List<RequestType> requestTypes) {
        this.requestTypes = requestTypes;
        return this;
    }

    public Result serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Passing null clears the state, and every state reader then returns null.
     */
    public Result state(ResultState state) {
        this.state = state;
        return this;
    }

    public Result terminalConfiguration(TerminalConfiguration terminalConfiguration) {
        this.terminalConfiguration = terminalConfiguration;
        return this;
    }

    public Result terminalId(String terminalId) {
        this.terminalId = terminalId;
        return this;
    }

    public Result trackingToken(TrackingToken trackingToken) {
        this.trackingToken = trackingToken;
        return this;
    }

    public Result transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
        this.transactionDeclineInformation = transactionDeclineInformation;
        return this;
    }

    public Result transactionOverview(TransactionOverview transactionOverview) {
        this.transactionOverview = transactionOverview;
        return this;
    }

    @Override
    public String toString() {
        // Reads through the accessor methods rather than the fields, so a subclass that overrides
        // an accessor changes this text too. String concatenation prints null fields as "null".
        // Lists print their elements through their own toString.
        return "Result(state=" + state() + ", errorCode=" + errorCode() + ", errorText=" + errorText()
                + ", transactionOverview=" + transactionOverview() + ", terminalId=" + terminalId()
                + ", terminalConfiguration=" + terminalConfiguration() + ", oamServerApplications="
                + oamServerApplications() + ", cardCircuits=" + cardCircuits() + ", requestTypes=" + requestTypes()
                + ", reconciliationResponse=" + reconciliationResponse() + ", transactionDeclineInformation="
                + transactionDeclineInformation() + ", paymentAuthenticationDetails=" + paymentAuthenticationDetails()
                + ", trackingToken=" + trackingToken() + ", passwordLevel=" + passwordLevel() + ", passwordCheck="
                + passwordCheck() + ", openPreAuthorisations=" + openPreAuthorisations() + ", elmeVersionInfo="
                + elmeVersionInfo() + ", cashbackPossible=" + cashbackPossible() + ", serialNumber=" + serialNumber()
                + ")";
    }

    /**
     * Record-style accessors cover all nineteen fields and return the stored reference itself,
     * including the list fields.
     */
    public ResultState state() {
        return state;
    }

    public String errorCode() {
        return errorCode;
    }

    public String errorText() {
        return errorText;
    }

    public TransactionOverview transactionOverview() {
        return transactionOverview;
    }

    public String terminalId() {
        return terminalId;
    }

    public TerminalConfiguration terminalConfiguration() {
        return terminalConfiguration;
    }

    public List<String> oamServerApplications() {
        return oamServerApplications;
    }

    public List<CardCircuits> cardCircuits() {
        return cardCircuits;
    }

    public List<RequestType> requestTypes() {
        return requestTypes;
    }

    public ReconciliationResponse reconciliationResponse() {
        return reconciliationResponse;
    }

    public TransactionDeclineInformation transactionDeclineInformation() {
        return transactionDeclineInformation;
    }

    public PaymentAuthenticationDetails paymentAuthenticationDetails() {
        return paymentAuthenticationDetails;
    }

    public TrackingToken trackingToken() {
        return trackingToken;
    }

    public PasswordLevel passwordLevel() {
        return passwordLevel;
    }

    public PasswordCheck passwordCheck() {
        return passwordCheck;
    }

    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return openPreAuthorisations;
    }

    public ElmeVersionInfo elmeVersionInfo() {
        return elmeVersionInfo;
    }

    public Boolean cashbackPossible() {
        return cashbackPossible;
    }

    public String serialNumber() {
        return serialNumber;
    }

    /**
     * Same value as state() and getState(). All three exist so callers in either naming style can
     * read the state.
     */
    public ResultState resultState() {
        return state;
    }

    /**
     * The bean-style getters cover only some fields. passwordLevel, passwordCheck,
     * openPreAuthorisations and serialNumber have no getX form and are read only through their
     * record-style accessors.
     */
    public ResultState getState() {
        return state;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public TransactionOverview getTransactionOverview() {
        return transactionOverview;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public TerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    /**
     * Returns the stored list reference itself, so changes made through it are visible to every
     * holder of this Result.
     */
    public List<String> getOamServerApplications() {
        return oamServerApplications;
    }

    public List<CardCircuits> getCardCircuits() {
        return cardCircuits;
    }

    public List<RequestType> getRequestTypes() {
        return requestTypes;
    }

    public ReconciliationResponse getReconciliationResponse() {
        return reconciliationResponse;
    }

    public TransactionDeclineInformation getTransactionDeclineInformation() {
        return transactionDeclineInformation;
    }

    public PaymentAuthenticationDetails getPaymentAuthenticationDetails() {
        return paymentAuthenticationDetails;
    }

    public TrackingToken getTrackingToken() {
        return trackingToken;
    }

    public ElmeVersionInfo getElmeVersionInfo() {
        return elmeVersionInfo;
    }

    /**
     * Returns the boxed value unchanged. For example, a Result built without calling
     * cashbackPossible returns null here, not false.
     */
    public Boolean getCashbackPossible() {
        return cashbackPossible;
    }

    /**
     * C is the concrete Result produced and B is the concrete builder. Because B refers to itself,
     * every setter can return B, and a chain such as builder.state(s).errorCode(c).build() keeps
     * the subclass builder type throughout. Each subclass supplies self() and build().
     */
    public abstract static class ResultBuilder<C extends Result, B extends ResultBuilder<C, B>> {

        /**
         * Builder fields mirror the Result fields one to one. They are private, and the only path
         * out of them is the Result constructor, which reads them directly.
         */
        private ResultState state;

        private String errorCode;

        private String errorText;

        private TransactionOverview transactionOverview;

        private String terminalId;

        private TerminalConfiguration terminalConfiguration;

        private List<String> oamServerApplications;

        private List<CardCircuits> cardCircuits;

        private List<RequestType> requestTypes;

        private ReconciliationResponse reconciliationResponse;

        private TransactionDeclineInformation transactionDeclineInformation;


        private PaymentAuthenticationDetails paymentAuthenticationDetails;

        private TrackingToken trackingToken;

        private PasswordLevel passwordLevel;

        private PasswordCheck passwordCheck;

        private List<OpenPreAuthorisation> openPreAuthorisations;

        private ElmeVersionInfo elmeVersionInfo;

        private Boolean cashbackPossible;

        private String serialNumber;

        /**
         * Stores the value and returns self() so the next call in the chain is made on the
         * concrete builder type. Setters may be called in any order.
         */
        public B cardCircuits(List<CardCircuits> cardCircuits) {
            this.cardCircuits = cardCircuits;
            return self();
        }

        public B cashbackPossible(Boolean cashbackPossible) {
            this.cashbackPossible = cashbackPossible;
            return self();
        }

        public B elmeVersionInfo(ElmeVersionInfo elmeVersionInfo) {
            this.elmeVersionInfo = elmeVersionInfo;
            return self();
        }

        public B errorCode(String errorCode) {
            this.errorCode = errorCode;
            return self();
        }

        public B errorText(String errorText) {
            this.errorText = errorText;
            return self();
        }

        public B oamServerApplications(List<String> oamServerApplications) {
            this.oamServerApplications = oamServerApplications;
            return self();
        }

        public B openPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            this.openPreAuthorisations = openPreAuthorisations;
            return self();
        }

        public B passwordCheck(PasswordCheck passwordCheck) {
            this.passwordCheck = passwordCheck;
            return self();
        }

        public B passwordLevel(PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return self();
        }

        public B paymentAuthenticationDetails(PaymentAuthenticationDetails paymentAuthenticationDetails) {
            this.paymentAuthenticationDetails = paymentAuthenticationDetails;
            return self();
        }

        public B reconciliationResponse(ReconciliationResponse reconciliationResponse) {
            this.reconciliationResponse = reconciliationResponse;
            return self();
        }

        public B requestTypes(List<RequestType> requestTypes) {
            this.requestTypes = requestTypes;
            return self();
        }

        public B serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return self();
        }

        /**
         * A repeated call replaces the earlier value. For example, state(a) followed by state(b)
         * builds a Result whose state is b.
         */
        public B state(ResultState state) {
            this.state = state;
            return self();
        }

        public B terminalConfiguration(TerminalConfiguration terminalConfiguration) {
            this.terminalConfiguration = terminalConfiguration;
            return self();
        }

        public B terminalId(String terminalId) {
            this.terminalId = terminalId;
            return self();
        }

        @Override
        public String toString() {
            // Unlike Result.toString, this reads the builder fields directly, because the builder
            // has no accessor methods.
            return "Result.ResultBuilder(state=" + state + ", errorCode=" + errorCode + ", errorText=" + errorText
                    + ", transactionOverview=" + transactionOverview + ", terminalId=" + terminalId
                    + ", terminalConfiguration=" + terminalConfiguration + ", oamServerApplications="
                    + oamServerApplications + ", cardCircuits=" + cardCircuits + ", requestTypes=" + requestTypes
                    + ", reconciliationResponse=" + reconciliationResponse + ", transactionDeclineInformation="
                    + transactionDeclineInformation + ", paymentAuthenticationDetails=" + paymentAuthenticationDetails
                    + ", trackingToken=" + trackingToken + ", passwordLevel=" + passwordLevel + ", passwordCheck="
                    + passwordCheck + ", openPreAuthorisations=" + openPreAuthorisations + ", elmeVersionInfo="
                    + elmeVersionInfo + ", cashbackPossible=" + cashbackPossible + ", serialNumber=" + serialNumber
                    + ")";
        }

        /**
         * Subclasses return this, cast to their own builder type. Every setter returns this value,
         * so a wrong return here would break chaining for the whole builder.
         */
        protected abstract B self();

        /**
         * Expected to call the protected Result(ResultBuilder) constructor so that the values
         * collected here reach the new instance. Calling build twice copies the same references
         * into both results, lists included.
         */
        public abstract C build();

        /**
         * Declared after build but follows the same pattern as the other setters. It stores the
         * value and returns self() for chaining.
         */
        public B trackingToken(TrackingToken trackingToken) {
            this.trackingToken = trackingToken;
            return self();
        }

        /**
         * Stored as given, null included, and copied to the Result only when build passes this
         * builder to the Result constructor.
         */
        public B transactionDeclineInformation(TransactionDeclineInformation transactionDeclineInformation) {
            this.transactionDeclineInformation = transactionDeclineInformation;
            return self();
        }

        /**
         * Same contract as the other builder setters: the last value set before build is the one
         * the Result receives.
         */
        public B transactionOverview(TransactionOverview transactionOverview) {
            this.transactionOverview = transactionOverview;
            return self();
        }

    }
}
