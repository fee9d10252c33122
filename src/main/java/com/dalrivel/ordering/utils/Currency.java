/*
 * Maps a currency code to the symbol shown beside prices by comparing the code against a fixed
 * chain of exact, case-sensitive string matches and returning the match. Many codes share a
 * symbol, so the result cannot be mapped back to one currency; some entries return letters instead
 * of a sign, and any code not listed gives an empty string.
 */
package com.dalrivel.ordering.utils;

/**
 * Holds no state; the lookup is static and needs no instance.
 */
public class Currency {
    /**
     * A null code throws NullPointerException because equals is called on the argument itself;
     * matching is exact, so usd or a code with surrounding spaces falls through to the empty
     * result. Each call walks the chain from the top, so a code near the end is compared against
     * nearly every entry first.
     */
    public static String currency(String currencyCode) {
        // Some entries, like this one and CHF, return the code itself, so the caller shows letters
        // rather than a sign.
        if (currencyCode.equals("AED")) { // United Arab Emirates
            return "AED";
        } else if (currencyCode.equals("USD")) { // United States
            // The bare dollar sign is shared by many codes, among them USD, MXN, AUD, CAD, HKD and
            // ARS, so a price shown with $ alone does not say which currency it is.
            return "$";
        } else if (currencyCode.equals("EUR")) { // European Euro
            return "€";
        } else if (currencyCode.equals("MXN")) { // Mexico
            return "$";
        } else if (currencyCode.equals("AUD")) { // Australia
            return "$";
        } else if (currencyCode.equals("BRL")) { // Brazil
            // Some dollar-style currencies get a prefixed sign instead, such as R$ here and NT$,
            // RD$, J$, TT$, C$, Z$ and BZ$ further down, which keeps them apart from the plain $
            // group.
            return "R$";
        } else if (currencyCode.equals("CAD")) { // Canada
            return "$";
        } else if (currencyCode.equals("CZK")) { // Czech Republic
            return "Kč";
        } else if (currencyCode.equals("DKK")) { // Denmark
            // kr is returned for DKK, NOK, SEK, ISK and EEK alike.
            return "kr";
        } else if (currencyCode.equals("HKD")) { // Hong Kong
            return "$";
        } else if (currencyCode.equals("HUF")) { // Hungary
            return "Ft";
        } else if (currencyCode.equals("ILS")) { // Israel
            return "₪";
        } else if (currencyCode.equals("JPY")) { // Japan
            // JPY and CNY both return ¥.
            return "¥";
        } else if (currencyCode.equals("MYR")) { // Malaysia
            return "RM";
        } else if (currencyCode.equals("NOK")) { // Norway
            return "kr";
        } else if (currencyCode.equals("NZD")) { // New Zealand
            return "$";
        } else if (currencyCode.equals("PHP")) { // Philippines
            // ₱ is returned both here and for CUP.
            return "₱";
        } else if (currencyCode.equals("PLN")) { // Poland
            return "zł";
        } else if (currencyCode.equals("GBP")) { // United Kingdom
            // £ is shared by GBP and by several codes below, such as EGP, LBP, SYP, FKP, GIP and
            // JEP.
            return "£";
        } else if (currencyCode.equals("SGD")) { // Singapore
            return "$";
        } else if (currencyCode.equals("SEK")) { // Sweden
            return "kr";
        } else if (currencyCode.equals("CHF")) { // Switzerland
            return "CHF";
        } else if (currencyCode.equals("TWD")) { // Taiwan
            return "NT$";
        } else if (currencyCode.equals("THB")) { // Thailand
            return "฿";
        } else if (currencyCode.equals("TRY")) { // Turkey
            return "₤";
        } else if (currencyCode.equals("ALL")) { // Albania
            return "Lek";
        } else if (currencyCode.equals("AFN")) { // Afghanistan
            return "؋";
        } else if (currencyCode.equals("ARS")) { // Argentina
            return "$";
        } else if (currencyCode.equals("AWG")) { // Aruba
            return "ƒ";
        } else if (currencyCode.equals("AZN")) { // Azerbaijan
            return "ман";
        } else if (currencyCode.equals("BSD")) { // Bahamas
            return "$";
        } else if (currencyCode.equals("BBD")) { // Barbados
            return "$";
        } else if (currencyCode.equals("BYR")) { // Belarus
            return "p.";
        } else if (currencyCode.equals("BZD")) { // Belize
            return "BZ$";
        } else if (currencyCode.equals("BMD")) { // Bermuda
            return "$";
        } else if (currencyCode.equals("BOB")) { // Bolivia
            return "$b";
        } else if (currencyCode.equals("BAM")) { // Bosnia and Herzegovina
            return "KM";
        } else if (currencyCode.equals("BWP")) { // Botswana
            return "P";
        } else if (currencyCode.equals("BGN")) { // Bulgaria
            // лв is returned for BGN, KZT and UZS.
            return "лв";
        } else if (currencyCode.equals("BND")) { // Brunei Darussalam
            return "$";
        } else if (currencyCode.equals("KHR")) { // Cambodia
            return "៛";
        } else if (currencyCode.equals("KYD")) { // Cayman Islands
            return "$";
        } else if (currencyCode.equals("CLP")) { // Chile
            return "$";
        } else if (currencyCode.equals("CNY")) { // China
            return "¥";
        } else if (currencyCode.equals("COP")) { // Colombia
            return "$";
        } else if (currencyCode.equals("CRC")) { // Costa Rica
            return "₡";
        } else if (currencyCode.equals("HRK")) { // Croatia
            return "kn";
        } else if (currencyCode.equals("CUP")) { // Cuba
            return "₱";
        } else if (currencyCode.equals("DOP")) { // Dominican Republic
            return "RD$";
        } else if (currencyCode.equals("XCD")) { // East Caribbean Dollars
            return "$";
        } else if (currencyCode.equals("EGP")) { // Egypt
            return "£";
        } else if (currencyCode.equals("SVC")) { // El Salvador
            return "$";
        } else if (currencyCode.equals("EEK")) { // Estonia
            return "kr";
        } else if (currencyCode.equals("FKP")) { // Falkland Islands
            return "£";
        } else if (currencyCode.equals("FJD")) { // Fiji
            return "$";
        } else if (currencyCode.equals("GHC")) { // Ghana
            return "¢";
        } else if (currencyCode.equals("GIP")) { // Gibraltar
            return "£";
        } else if (currencyCode.equals("GTQ")) { // Guatemala
            return "Q";
        } else if (currencyCode.equals("GGP")) { // Guernsey
            return "£";
        } else if (currencyCode.equals("GYD")) { // Guyana
            return "$";
        } else if (currencyCode.equals("HNL")) { // Honduras
            return "L";
        } else if (currencyCode.equals("ISK")) { // Iceland
            return "kr";
        } else if (currencyCode.equals("INR")) { // India
            return "रु";
        } else if (currencyCode.equals("IDR")) { // Indonesia
            return "Rp";
        } else if (currencyCode.equals("IRR")) { // Iran
            // ﷼ is shared by IRR, OMR, QAR, SAR and YER.
            return "﷼";
        } else if (currencyCode.equals("IMP")) { // Isle of Man
            return "£";
        } else if (currencyCode.equals("JMD")) { // Jamaica
            return "J$";
        } else if (currencyCode.equals("JEP")) { // Jersey
            return "£";
        } else if (currencyCode.equals("KZT")) { // Kazakhstan
            return "лв";
        } else if (currencyCode.equals("KPW")) { // Korea (North)
            // KPW and KRW both map to ₩.
            return "₩";
        } else if (currencyCode.equals("KRW")) { // South Korea
            return "₩";
        } else if (currencyCode.equals("LAK")) { // Laos
            return "₭";
        } else if (currencyCode.equals("LVL")) { // Latvia
            return "Ls";
        } else if (currencyCode.equals("LBP")) { // Lebanon
            return "£";
        } else if (currencyCode.equals("LRD")) { // Liberia
            return "$";
        } else if (currencyCode.equals("LTL")) { // Lithuania
            return "Lt";
        } else if (currencyCode.equals("MKD")) { // Macedonia
            return "ден";
        } else if (currencyCode.equals("MUR")) { // Mauritius
            // ₨ is returned for MUR, NPR, PKR, SCR and LKR, while INR has its own entry above.
            return "₨";
        } else if (currencyCode.equals("MNT")) { // Mongolia
            return "₮";
        } else if (currencyCode.equals("MZN")) { // Mozambique
            return "MT";
        } else if (currencyCode.equals("NAD")) { // Namibia
            return "$";
        } else if (currencyCode.equals("NPR")) { // Nepal
            return "₨";
        } else if (currencyCode.equals("NIO")) { // Nicaragua
            return "C$";
        } else if (currencyCode.equals("NGN")) { // Nigeria
            return "₦";
        } else if (currencyCode.equals("OMR")) { // Oman
            return "﷼";
        } else if (currencyCode.equals("PKR")) { // Pakistan
            return "₨";
        } else if (currencyCode.equals("PAB")) { // Panama
            // Some symbols carry a trailing dot, as B/. here and S/. for PEN, and the dot is part
            // of the returned string.
            return "B/.";
        } else if (currencyCode.equals("PYG")) { // Paraguay
            return "Gs";
        } else if (currencyCode.equals("PEN")) { // Peru
            return "S/.";
        } else if (currencyCode.equals("QAR")) { // Qatar
            return "﷼";
        } else if (currencyCode.equals("RON")) { // Romania
            return "lei";
        } else if (currencyCode.equals("RUB")) { // Russia
            return "руб";
        } else if (currencyCode.equals("SHP")) { // Saint Helena
            return "£";
        } else if (currencyCode.equals("SAR")) { // Saudi Arabia
            return "﷼";
        } else if (currencyCode.equals("RSD")) { // Serbia
            // Entries also return multi-character strings in non-Latin scripts, such as Дин. here,
            // руб and ман, so display code must handle symbols of varying length and script.
            return "Дин.";
        } else if (currencyCode.equals("SCR")) { // Seychelles
            return "₨";
        } else if (currencyCode.equals("SBD")) { // Solomon Islands
            return "$";
        } else if (currencyCode.equals("SOS")) { // Somalia
            return "S";
        } else if (currencyCode.equals("ZAR")) { // South Africa
            return "R";
        } else if (currencyCode.equals("LKR")) { // Sri Lanka
            return "₨";
        } else if (currencyCode.equals("SRD")) { // Suriname
            return "$";
        } else if (currencyCode.equals("SYP")) { // Syria
            return "£";
        } else if (currencyCode.equals("TTD")) { // Trinidad and Tobago
            return "TT$";
        } else if (currencyCode.equals("TVD")) { // Tuvalu
            return "$";
        } else if (currencyCode.equals("UAH")) { // Ukraine
            return "₴";
        } else if (currencyCode.equals("UYU")) { // Uruguay
            return "$U";
        } else if (currencyCode.equals("UZS")) { // Uzbekistan
            return "лв";
        } else if (currencyCode.equals("VEF")) { // Venezuela
            return "Bs";
        } else if (currencyCode.equals("VND")) { // Viet Nam
            return "₫";
        } else if (currencyCode.equals("YER")) { // Yemen
            return "﷼";
        } else if (currencyCode.equals("ZWD")) { // Zimbabwe
            return "Z$";
        } else if (currencyCode.equals("FCFA")) { // CFA Franc BCEAO
            // The four-letter FCFA key returns CFA, so a caller must pass exactly FCFA; any other
            // spelling of this currency reaches the empty result.
            return "CFA";
        } else {
            // Any unmatched code, including an empty string or lower-case input, yields an empty
            // symbol rather than an error.
            return "";
        }
    }
}
