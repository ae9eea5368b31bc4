/*
 * The countries where the EU Digital Markets Act applies (the European Economic Area), as the
 * upper-case ISO 3166 codes that Locale.getCountry returns.
 */
package attribution.appsflyer;

import java.util.Arrays;
import java.util.HashSet;

public class DmaCountrySet extends HashSet<String> {

    public DmaCountrySet() {
        super(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR",
                "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
                "IS", "LI", "NO"));
    }
}
