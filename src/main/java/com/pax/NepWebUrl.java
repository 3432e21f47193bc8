/*
 * Lists the web service WSDL addresses, each returned by getNepWebUrl;
 * PaxDeviceManager.getUrlFromCompte chooses one per merchant account.
 */
package com.pax;

public enum NepWebUrl {

    /**
     * Pour l'interne
     */
    INTERNE("https://qualif.nepting.com:443/nepweb/ws?wsdl"),

    PROD("https://nepsa1.nepting.com:443/nepweb/trx?wsdl"),

    PRODMONEY30("https://nepsa1.nepting.com/nepweb126/trx?wsdl"),

    PRODSMILEANDPAY("https://nepsa1.nepting.com/nepweb/trx?wsdl");

    private final String nepWebUrl;

    NepWebUrl(String nepWebUrl) {
        this.nepWebUrl = nepWebUrl;
    }

    public String getNepWebUrl() {
        return nepWebUrl;
    }


}
