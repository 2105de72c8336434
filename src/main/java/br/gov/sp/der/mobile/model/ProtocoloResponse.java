/*
 * Holds a single string, pdfBase64, read and written through plain accessors.
 */
package br.gov.sp.der.mobile.model;

public class ProtocoloResponse {

    String pdfBase64;

    public String getPdfBase64() {
        return pdfBase64;
    }

    public void setPdfBase64(String pdfBase64) {
        this.pdfBase64 = pdfBase64;
    }
}
