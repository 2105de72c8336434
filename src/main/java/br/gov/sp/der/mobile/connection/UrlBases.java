/*
 * Holds the base addresses of the remote service for several environments and selects one of them
 * as the active base. It also sets the JPEG quality and the decode sample size used for images.
 */
package br.gov.sp.der.mobile.connection;

public class UrlBases {

    public static final String DESENV_BASE = "http://203.0.113.10:9080/SGMICM/rs/";
    public static final String PROD_BASE = "http://www.api-prod.example/SGMICM/rs/";
    public static final String PROD_BASE_NOVO = "http://api-prod-new.example/SGMICM/rs/";
    public static final String HOMOLOG_BASE = "http://203.0.113.20/SGMICM/rs/";
    public static final String DEV_NOVO = "http://api-dev-new.example/rs/";

    // Ambiente selecionado (PROD ou DESENV)
    public static final String SELECTED_ENVINROMENT = PROD_BASE;

    // Percentual de qualidade do JPG e tamanho inSampleSize (1,2,4,...)
    public static final int IMAGE_PERCENTUALJPG = 85;
    /**
     * With a value of 2, each side of a decoded image is halved, so a 4000x3000 image decodes as
     * 2000x1500.
     */
    public static final int IMAGE_INSAMPLESIZE = 2;
}
