/*
 * Lists the supported countries, each with a localized display name read from string resources and
 * a two-letter code. It also offers checks that tell whether the current point of sale belongs to
 * a given country or group. Every check fetches the point of sale's country on each call and
 * compares its code string with the code of one or more constants. Each check answers false
 * whenever that lookup throws. Because the names come from resources during enum initialization,
 * the application instance must be reachable before Country is first touched.
 */
package com.evvador.datas.country

import com.evvador.R
import com.evvador.utility.MyApplication

import java.util.Objects

/** [Encapsulation class] This class is used to access of any information about the country. */
enum class Country (val country: String, val code: String) {
    /**
     * Each constant resolves its name once, when the enum class is initialized. The labels
     * therefore keep the locale that was active at that moment and do not follow a later language
     * change. If the resource lookup or the application instance fails there, initialization of
     * the whole enum fails, not just one entry.
     */
    ALGERIA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_algeria), "getString(...) must not be null"), "DZ"),
    AUSTRIA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_austria), "getString(...) must not be null"), "AT"),
    GERMANY(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_germany), "getString(...) must not be null"), "DE"),
    ANDORRA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_andorra), "getString(...) must not be null"), "AD"),
    ENGLAND(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_england), "getString(...) must not be null"), "GB"),
    ARGENTINA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_argentina), "getString(...) must not be null"), "AR"),
    BELGIUM(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_belgium), "getString(...) must not be null"), "BE"),
    CAMEROUN(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_cameroun), "getString(...) must not be null"), "CM"),
    CANADA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_canada), "getString(...) must not be null"), "CA"),
    COLOMBIA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_colombia), "getString(...) must not be null"), "CO"),
    COMORES(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_comores), "getString(...) must not be null"), "KM"),
    CONGOB(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_congob), "getString(...) must not be null"), "CG"),
    CONGOD(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_congod), "getString(...) must not be null"), "CD"),
    COTE_IVOIRE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_cote_ivoire), "getString(...) must not be null"), "CI"),
    SPAIN(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_spain), "getString(...) must not be null"), "ES"),
    USA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_usa), "getString(...) must not be null"), "US"),
    /**
     * This entry and the next four, together with FRANCE, are the six codes isFranceAndDomTom
     * accepts. Checking all 43 entries, each code appears once, so code equality picks out a
     * single constant.
     */
    FRENCH_GUADELOUPE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_french_guadeloupe), "getString(...) must not be null"), "GP"),
    FRENCH_MARTINIQUE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_french_martinique), "getString(...) must not be null"), "MQ"),
    FRENCH_GUYANE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_french_guyane), "getString(...) must not be null"), "GF"),
    FRENCH_REUNION(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_french_reunion), "getString(...) must not be null"), "RE"),
    FRENCH_MAYOTTE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_french_mayotte), "getString(...) must not be null"), "YT"),
    GABON(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_gabon), "getString(...) must not be null"), "GA"),
    GUINEA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_guinea), "getString(...) must not be null"), "GN"),
    INDONESIA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_indonesia), "getString(...) must not be null"), "ID"),
    ITALY(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_italy), "getString(...) must not be null"), "IT"),
    LUXEMBOURG(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_luxembourg), "getString(...) must not be null"), "LU"),
    MADAGASCAR(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_madagascar), "getString(...) must not be null"), "MG"),
    MALI(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_mali), "getString(...) must not be null"), "ML"),
    MAROC(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_maroc), "getString(...) must not be null"), "MA"),
    MAURICE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_maurice), "getString(...) must not be null"), "MU"),
    MONACO(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_monaco), "getString(...) must not be null"), "MC"),
    CALEDONIA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_caledonia), "getString(...) must not be null"), "NC"),
    PANAMA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_panama), "getString(...) must not be null"), "PA"),
    NETHERLANDS(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_netherlands), "getString(...) must not be null"), "NL"),
    POLYNESIA(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_polynesia), "getString(...) must not be null"), "PF"),
    SAINT_BARTHELEMY(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_saint_barthelemy), "getString(...) must not be null"), "BL"),
    SAINT_MARTIN(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_saint_martin), "getString(...) must not be null"), "MF"),
    SAINT_PIERRE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_saint_pierre), "getString(...) must not be null"), "PM"),
    SAINTE_LUCIE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_sainte_lucie), "getString(...) must not be null"), "LC"),
    SENEGAL(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_senegal), "getString(...) must not be null"), "SN"),
    SWITZERLAND(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_switzerland), "getString(...) must not be null"), "CH"),
    WALLIS(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_wallis), "getString(...) must not be null"), "WF"),
    /**
     * Declared last, so FRANCE has the highest ordinal and comes at the end of values(). The list
     * is not alphabetical, so callers that show values() directly get this declaration order.
     */
    FRANCE(Objects.requireNonNull(MyApplication.getInstance().resources.getString(R.string.country_french), "getString(...) must not be null"), "FR")
    ;

    /**
     * Each check catches any Exception raised while reading the point of sale's country and
     * reports false. Callers therefore cannot tell an unmatched country from a failed lookup.
     * Nothing is cached, so a change of point of sale is seen on the next call.
     */
    companion object {

        /** @return [Boolean] True if it is Nouvelle Calédonie. */
        fun isNouvelleCaledonie(): Boolean {
            // Default answer, kept when the lookup throws.
            var res = false
            try {
                // Compares the code strings with ==, which is content equality in Kotlin, so a
                // country carrying code NC matches. For example, code FR gives false.
                res = MyApplication.getPointOfSaleInfos().country.code == CALEDONIA.code
            } catch (ignored: Exception) {
            }
            return res
        }

        /** @return [Boolean] True if it is Spain. */
        fun isEspana(): Boolean {
            var res = false
            try {
                // Only the code is compared, so a point of sale whose country code is ES returns
                // true even if its displayed name differs from this enum's localized label.
                res =  MyApplication.getPointOfSaleInfos().country.code == SPAIN.code
            } catch (ignored: Exception) { }
            return res
        }

        /** @return [Boolean] True if it is Mauritius. */
        fun isMaurice(): Boolean {
            var res = false
            try {
                // CountrySpecification uses this to block invoicing and to change the ticket
                // title. A false result from a failed lookup lets invoicing proceed.
                res =  MyApplication.getPointOfSaleInfos().country.code == MAURICE.code
            } catch (ignored: Exception) {
            }
            return res
        }

        /** @return [Boolean] True if it is Luxembourg */
        fun isLuxembourg(): Boolean {
            var res = false
            try {
                // Matches LU alone; no other entry shares this code, so the result is exact.
                res = MyApplication.getPointOfSaleInfos().country.code == LUXEMBOURG.code
            } catch (ignored: Exception) {
            }
            return res
        }

        /** @return [Boolean] True if it is Switzerland */
        fun isSuisse(): Boolean {
            var res = false
            try {
                res = MyApplication.getPointOfSaleInfos().country.code == SWITZERLAND.code
            } catch (ignored: Exception) { }
            return res
        }

        /** @return [Boolean] True if it is Canada */
        fun isCanada(): Boolean {
            var res = false
            try {
                // CountrySpecification uses this to decide whether printed payments show a
                // sub-total, so a failed lookup means no sub-total.
                res = MyApplication.getPointOfSaleInfos().country.code == CANADA.code
            } catch (ignored: Exception) { }
            return res
        }

        /** @return [Boolean] True if it is France (France métropolitaine et DOM-TOM) */
        fun isFranceAndDomTom(): Boolean {
            var res = false
            try {
                // The code is read once and reused for all six comparisons, so a single lookup
                // serves the whole check.
                val countryCode = MyApplication.getPointOfSaleInfos().country.code
                // True when the code is FR, GP, MQ, GF, RE or YT. For example, RE yields true,
                // while NC or PF yields false because those entries are not in this list.
                if (countryCode == FRANCE.code ||
                    countryCode == FRENCH_GUADELOUPE.code ||
                    countryCode == FRENCH_MARTINIQUE.code ||
                    countryCode == FRENCH_GUYANE.code ||
                    countryCode == FRENCH_REUNION.code ||
                    countryCode == FRENCH_MAYOTTE.code
                ) {res = true }
            } catch (ignored: Exception) { }
            // A false here makes CountrySpecification allow updates to old payments and return an
            // hour periodicity of 0 instead of 24.
            return res
        }

    } // companion object bracket
} // Country bracket
