/*
 * Holds one country's name, short name, code and phone format as four final strings set once;
 * CountryCell shows the code after "+".
 */
package com.quasavio.ee.ui.common.countries;

public class Country {

    public final String name;
    public final String shortName;
    public final String code;
    public final String phoneFormat;

    public Country(String name, String shortName, String code, String phoneFormat) {
        this.name = name;
        this.shortName = shortName;
        this.code = code;
        this.phoneFormat = phoneFormat;
    }
}
