package br.gov.sp.der.mobile.model;

import java.util.List;

/**
 * The whole of assets/countries.json, filled by Gson: {"countries": [{"code": ..., "name": ...}]}.
 */
public class CountryList {

    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
