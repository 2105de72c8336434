package br.gov.sp.der.mobile.model;

/**
 * One entry of assets/countries.json, filled by Gson from the fields "code" and "name".
 */
public class Country {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
