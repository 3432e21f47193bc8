/*
 * Identifies which point-of-sale terminal the app runs on by comparing the Android build's
 * manufacturer and model strings against fixed upper-case constants. POSDevices holds only private
 * string constants and stateless Boolean checks, so no state is shared beyond the Build fields,
 * and the checks can be called in any order. The checks work at three levels: manufacturer only
 * (such as isPax, isSunmi and isLandi), manufacturer plus a list of models, and model only
 * (isPaxA920, isPaxA920Pro and isNCRPos). Many checks overlap, so one device can make several of
 * them return true, and a caller testing them in a chain gets the first one that matches.
 */
package com.branono.devicerecognizer

import android.os.Build
import java.util.Locale

/**
 * Every check reads Build.MANUFACTURER and/or Build.MODEL, upper-cases them with the root
 * locale and compares by exact equality, never by prefix or substring. A constant can only ever
 * match if it is written in upper case. Build values do not change while the app runs, so each
 * method gives the same answer on every call.
 */
object POSDevices {

    // SUNMI
    private const val SUNMI = "SUNMI"
    /**
     * SUNMI model constants count only after the manufacturer equals SUNMI; the T1 mini value
     * includes a space and the brand word, so it matches only a model reported in exactly that
     * form after upper-casing.
     */
    private const val SUNMI_P2EU = "P2-EU"

    private const val SUNMI_T1_MINI = "SUNMI T1MINI"
    private const val SUNMI_T1_MINIG = "T1MINI-G"
    private const val SUNMI_T1HOST = "T1HOST"

    private const val SUNMI_T2S_LITE = "T2S_LITE"
    private const val SUNMI_T2_MINI = "T2MINI"
    private const val SUNMI_T2_MINI_S = "T2MINI_S"
    private const val SUNMI_T2LITE = "T2LITE"
    /**
     * T2S and T2 are separate exact values, so a model of T2S_LITE or T2MINI never matches either;
     * those variants are picked up by isSunmiD1 and isSunmiT2Mini instead.
     */
    private const val SUNMI_T2S = "T2S"
    private const val SUNMI_T2 = "T2"
    private const val SUNMI_T3_PRO = "T3 PRO"

    private const val SUNMI_P2MINI_8766WB = "P2MINI-8766WB"
    private const val SUNMI_P2MINI_8766WBm = "P2mini-8766WB"
    private const val SUNMI_P2MINI = "P2MINI"
    private const val SUNMI_P2LITE = "P2LITE"

    private const val SUNMI_V2_PRO = "V2_PRO"
    private const val SUNMI_V2 = "V2"
    private const val SUNMI_V2S = "V2SNC_EEA"

    /**
     * P2_PRO, P2_SE and P2_PRO-EU appear in both isSunmiV2Pocket and isSunmiP2, so such a device
     * passes both checks and also isSunmiPocket.
     */
    private const val SUNMI_P2_PRO = "P2_PRO"
    private const val SUNMI_P2_SE = "P2_SE"
    private const val SUNMI_P2_PRO_EU = "P2_PRO-EU"

    private const val SUNMI_V1SG = "V1S-G"
    private const val SUNMI_V1B18 = "V1-B18"

    private const val SUNMI_V2S_STGL = "V2S_STGL"

    private const val SUNMI_V2S_GL = "V2S_GL"

    private const val SUNMI_D2_MINI = "D2MINI"

    private const val SUNMI_P2_LITE_SE = "P2_LITE_SE"

    private const val SUNMI_S2 = "S2"
    private const val SUNMI_S2_EU = "S2-EU"

    private const val SUNMI_T1G = "T1-G"

    private const val SUNMI_D2S_PLUS = "D2S_PLUS"

    private const val SUNMI_D2S_PLUS_2ND_STGL = "D2S_PLUS_2ND_STGL"

    private const val SUNMI_D1G = "D1-G"

    private const val SUNMI_V3_MIX_STD = "V3_MIX_STD"

    //MOBIWIRE
    private const val MOBIWIRE = "MOBIWIRE"

    //AAVA
    private const val AAVA = "AAVA"

    // PAX
    private const val PAX = "PAX"

    // PAX models
    private const val E500 = "E500"
    /**
     * The E-series values feed isPaxE600, isPaxE700, isPaxE800 and the combined isPaxE, which
     * accepts all six E values, including E500, which has no check of its own.
     */
    private const val E600 = "E600"
    private const val E600M = "E600M"
    private const val E700M = "E700M"
    private const val E800 = "E800"
    private const val E700 = "E700"
    /**
     * A920, A930 and A920PRO are matched by model alone, while A80, A77 and A50 also need a
     * LEPHONE or PAX manufacturer.
     */
    private const val A920 = "A920"
    private const val A920PRO = "A920PRO"
    private const val A80 = "A80"
    private const val A77 = "A77"
    private const val A50 = "A50"
    private const val A930 = "A930"

    private const val LEPHONE = "LEPHONE"

    //NEWPOS
    private const val NEWPOS = "NEWPOS"

    private const val NEOSTRA_SWAN_1 = "SWAN 1"

    private const val NEW9220 = "NEW9220"

    //QUALCOMM
    private const val QUALCOMM = "QUALCOMM"
    /**
     * Used only by isMyPos together with the QUALCOMM manufacturer, so an F20 model from another
     * maker does not match.
     */
    private const val QUALCOMM_F20 = "F20"

    //SPRD
    private const val SPRD = "SPRD"
    private const val N86 = "N86"

    //INGENICO
    private const val Ingenico = "INGENICO"
    /**
     * GallaVio holds the same text as LANDI, so a device whose manufacturer is LANDI and whose
     * model is DX8000 satisfies both isAxiumDX8000 and isLandi.
     */
    private const val GallaVio = "LANDI"
    private const val GallaVio_DX8000 = "DX8000"

    private const val LANDI = "LANDI"

    //NEOSTRA
    private const val NEOSTRA = "NEOSTRA"
    /**
     * NEOSTRA_D3 is tested against the ROCKCHIP manufacturer in isImin, while NEOSTRA_D4 is tested
     * against NEOSTRA in isIminD4.
     */
    private const val NEOSTRA_D3 = "D3"
    private const val NEOSTRA_D4 = "D4"
    /**
     * The Falcon 1 constant is a model code, matched in isIminFalcon1 only when the manufacturer
     * is NEOSTRA.
     */
    private const val NEOSTRA_FALCON1 = "I22T01"
    private const val NEOSTRA_I23D01 = "I23D01"
    private const val NEOSTRA_I23M02 = "I23M02"
    private const val NEOSTRA_I23D02 = "I23D02"

    //Oxhoo R15
    private const val OxhooNewModel = "RK3288"

    //Pellato
    private const val PELLATO_RYAEH = "RYAEH"

    //NCR
    private const val NCR_POS_PX10 = "NCR7746"

    //ULEFONE
    private const val ULEFONE = "ULEFONE"

    //SOLRALIO
    private const val SolralioManufacturer = "SOLRALIO"
    /**
     * Holds the same text as ROCKCHIP, so isSolralio is told apart from the other ROCKCHIP checks
     * only by its two model values.
     */
    private const val SolralioManufacturerWintec = "ROCKCHIP"

    private const val SolralioModel = "WINTEC_WT32814"

    private const val SolralioModel2 = "ANYPOS80"

    /**
     * The T650 models are compared only after the manufacturer equals SOLRALIO, not ROCKCHIP.
     */
    private const val SolralioT650M = "T650M"
    private const val SolralioT650C = "T650C"
    private const val SolralioT650P = "T650P"
    private const val SolralioT650T = "T650T"

    private const val CIONTEK = "CIONTEK"
    /**
     * isCiontekCS20 accepts both CS20 and CS50.
     */
    private const val CIONTEK_CS20 = "CS20"
    private const val CIONTEK_CS50 = "CS50"

    // Prosima
    private const val RK3568_R = "RK3568_R"

    // IMIN
    private const val IMIN = "IMIN"

    /**
     * Both of these models require the IMIN manufacturer, so a NEOSTRA build never passes
     * isIminM2PRO or isIminD1PRO.
     */
    private const val IMINM2PRO = "M2-PRO"
    private const val IMIND1PRO = "D1-PRO"

    /**
     * ROCKCHIP is shared by isProsima, isOxhooR15, isSolralio and isImin, and only the model tells
     * them apart. A new ROCKCHIP model string must not repeat RK3568_R, RK3288, WINTEC_WT32814,
     * ANYPOS80, D3 or D1, or two checks will claim the same device.
     */
    private const val ROCKCHIP = "ROCKCHIP"
    /**
     * Used only in isImin; isIminD1PRO compares the same text as a literal, but against the IMIN
     * manufacturer.
     */
    private const val ROCKCHIP_D1 = "D1"

    /**
     * The model is read only after the manufacturer matches, so a RK3568_R model from any other
     * maker returns false.
     */
    fun isProsima(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == ROCKCHIP) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == RK3568_R) return true
        }
        return false
    }

    fun isNEWPOS9220(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == NEWPOS) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == NEW9220) return true
        }
        return false
    }

    /**
     * This matches the ROCKCHIP manufacturer, not SOLRALIO. The T650 family is checked separately
     * against SOLRALIO in isSolralioT650.
     */
    fun isSolralio(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == SolralioManufacturerWintec) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if ((model == SolralioModel) || (model == SolralioModel2)) return true
        }
        return false
    }

    /**
     * MANUFACTURER is upper-cased once for each accepted maker, and the model is read only when
     * one of them matches; DX8000 is the single accepted model.
     */
    fun isAxiumDX8000(): Boolean {
        return if ((Build.MANUFACTURER.uppercase(Locale.ROOT) == GallaVio)
            || (Build.MANUFACTURER.uppercase(Locale.ROOT) == Ingenico)
        ) {
            Build.MODEL.uppercase(Locale.ROOT) == GallaVio_DX8000
        } else {
            false
        }
    }

    /**
     * Returns true for either CIONTEK model and false for every other maker.
     */
    fun isCiontekCS20(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == CIONTEK) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if ((model == CIONTEK_CS20) || (model == CIONTEK_CS50)) return true
        }
        return false
    }

    /**
     * Returns true only for ROCKCHIP with model RK3288; the same maker with RK3568_R goes to
     * isProsima instead.
     */
    fun isOxhooR15(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == ROCKCHIP) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if ((model == OxhooNewModel)) return true
        }
        return false
    }

    /**
     * Accepts any of the four T650 models; for example, a build reporting t650m upper-cases to
     * T650M and returns true here.
     */
    fun isSolralioT650(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == SolralioManufacturer) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (
                model == SolralioT650P
                || model == SolralioT650C
                || model == SolralioT650T
                || model == SolralioT650M
            ) return true
        }
        return false
    }

    /**
     * This is the same list as isSolralioT650 without T650M, so a T650M passes isSolralioT650 but
     * not this one.
     */
    fun isSolralioT650WithPrinter(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == SolralioManufacturer) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (
                model == SolralioT650P
                || model == SolralioT650C
                || model == SolralioT650T
            ) return true
        }
        return false
    }

    /**
     * Both E700 and E700M are also in isPaxE, so whenever this returns true, isPaxE does too.
     */
    fun isPaxE700(): Boolean {
        val Manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (Manufacturer == PAX) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == E700 || model == E700M) return true
        }
        return false
    }

    fun isPaxE800(): Boolean {
        val Manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (Manufacturer == PAX) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == E800) return true
        }
        return false
    }

    /**
     * Checks the manufacturer only, so it returns true for every LANDI model, including the DX8000
     * that isAxiumDX8000 also claims.
     */
    fun isLandi(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        return manufacturer == LANDI
    }

    /**
     * Checks the manufacturer only; every device passing isPaxA50 or isPaxA77 also passes this.
     */
    fun isLePhone(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        return manufacturer == LEPHONE
    }

    /**
     * Checks the manufacturer only, so it holds whenever isPaxE, isPaxE600, isPaxE700 or isPaxE800
     * does.
     */
    fun isPax(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        return manufacturer == PAX
    }

    /**
     * Compares the manufacturer, not the model, with the RYAEH value.
     */
    fun isPellato(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        return manufacturer == PELLATO_RYAEH
    }

    /**
     * Compares against an inline literal rather than a named constant.
     */
    fun isNewLand(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        return manufacturer == "NEWLAND"
    }

    fun isPaxE600(): Boolean {
        val Manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (Manufacturer == PAX) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == E600 || model == E600M) return true
        }
        return false
    }

    /**
     * Returns true wherever isPaxE600, isPaxE700 or isPaxE800 does, and also for model E500.
     */
    fun isPaxE(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == PAX) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == E500 || model == E600 || model == E600M || model == E700M || model == E700 || model == E800) return true
        }
        return false
    }

    /**
     * The manufacturer is never read, so a build from any maker with model A920, A930 or A920PRO
     * returns true; the A920PRO case comes from calling isPaxA920Pro, which reads MODEL a second
     * time.
     */
    fun isPaxA920(): Boolean {
        val model = Build.MODEL.uppercase(Locale.ROOT)
        if (model == A920 || model == A930 || isPaxA920Pro()) return true
        return false
    }

    /**
     * Unlike isPaxA50 and isPaxA77, this accepts two manufacturers, LEPHONE or PAX, before testing
     * for A80.
     */
    fun isPaxA80(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == LEPHONE || manufacturer == PAX) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == A80) return true
        }
        return false
    }

    fun isPaxA920Pro(): Boolean {
        val model = Build.MODEL.uppercase(Locale.ROOT)
        if (model == A920PRO) return true
        return false
    }

    /**
     * Accepts only LEPHONE as the manufacturer, so a PAX build with model A50 returns false.
     */
    fun isPaxA50(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == LEPHONE) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == A50) return true
        }
        return false
    }

    /**
     * Like isPaxA50, this requires LEPHONE, and the model must be exactly A77.
     */
    fun isPaxA77(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == LEPHONE) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == A77) return true
        }
        return false
    }

    fun isMyPos(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == QUALCOMM) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == QUALCOMM_F20) return true
        }
        return false
    }

    /**
     * N86 counts only when the manufacturer is SPRD.
     */
    fun isNexGoDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == SPRD) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == N86) return true
        }
        return false
    }

    /**
     * Checks the model only, like isPaxA920; the manufacturer is never read.
     */
    fun isNCRPos(): Boolean {
        val model = Build.MODEL.uppercase(Locale.ROOT)
        return model == NCR_POS_PX10
    }

    /**
     * isSunmiV2Pocket runs only when isSunmiV1Pocket is false; a SUNMI P2_PRO build returns true
     * here through the V2 list.
     */
    fun isSunmiPocket(): Boolean {
        return isSunmiV1Pocket() || isSunmiV2Pocket()
    }

    fun isSunmiV1Pocket(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == SUNMI) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            if (model == SUNMI_V1B18 || model == SUNMI_V1SG) return true
        }
        return false
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiV2Pocket(): Boolean {
        // MODEL is upper-cased again for each alternative, but when the manufacturer is not SUNMI,
        // the && stops before any model comparison.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI &&
                (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_V2_PRO
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_V2
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_V2S
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_V2S_GL
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_SE
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_PRO_EU
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_PRO
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_V2S_STGL)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiP2(): Boolean {
        // Shares P2_SE, P2_PRO and P2_PRO-EU with isSunmiV2Pocket; the other models in this list
        // are checked only here.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI &&
                (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2MINI_8766WB
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2MINI_8766WBm
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2MINI
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2LITE
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_LITE_SE
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2EU
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_SE
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_PRO
                        || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_P2_PRO_EU)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiT1(): Boolean {
        // Accepts only T1-G and T1HOST; the T1 mini models are checked in isSunmiT1Mini.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T1G
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T1HOST)
    }

    fun isSunmiT2(): Boolean {
        val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
        if (manufacturer == SUNMI) {
            val model = Build.MODEL.uppercase(Locale.ROOT)
            // Exact matching keeps T2S from catching T2S_LITE: a SUNMI build reporting t2s_lite
            // upper-cases to T2S_LITE, fails all five values here, and passes isSunmiD1 and
            // isSunmiT2SLite instead.
            if (model == SUNMI_D2S_PLUS
                || model == SUNMI_T3_PRO
                || model == SUNMI_D2S_PLUS_2ND_STGL
                || model == SUNMI_T2S
                || model == SUNMI_T2) return true
        }
        return false
    }

    fun isImin(): Boolean {
        // Any IMIN or NEOSTRA build passes whatever its model, so every device accepted by
        // isIminAndroid13, isIminFalcon1, isIminD4, isIminD1PRO or isIminM2PRO also passes this;
        // ROCKCHIP builds pass only with model D3 or D1.
        return (Build.MANUFACTURER.uppercase(Locale.ROOT) == IMIN
                || Build.MANUFACTURER.uppercase(Locale.ROOT) == NEOSTRA
                || (Build.MANUFACTURER.uppercase(Locale.ROOT) == ROCKCHIP
                && Build.MODEL.uppercase(Locale.ROOT) == NEOSTRA_D3)
                || (Build.MANUFACTURER.uppercase(Locale.ROOT) == ROCKCHIP
                && Build.MODEL.uppercase(Locale.ROOT) == ROCKCHIP_D1))
    }

    fun isIminAndroid13(): Boolean {
        // Each clause repeats the NEOSTRA test with one model code; for example, a NEOSTRA build
        // with model i23d02 upper-cases to I23D02 and satisfies the third clause.
        return (Build.MANUFACTURER.uppercase(Locale.ROOT) == NEOSTRA
                && Build.MODEL.uppercase(Locale.ROOT) == NEOSTRA_I23D01)
                || (Build.MANUFACTURER.uppercase(Locale.ROOT) == NEOSTRA
                && Build.MODEL.uppercase(Locale.ROOT) == NEOSTRA_I23M02)
                || (Build.MANUFACTURER.uppercase(Locale.ROOT) == NEOSTRA
                && Build.MODEL.uppercase(Locale.ROOT) == NEOSTRA_I23D02)
    }

    fun isIminFalcon1(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == NEOSTRA && Build.MODEL.uppercase(
            Locale.ROOT
        ) == NEOSTRA_FALCON1
    }

    fun isIminD4(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == NEOSTRA && Build.MODEL.uppercase(
            Locale.ROOT
        ) == NEOSTRA_D4
    }

    fun isIminD1PRO(): Boolean {
        // Because && binds tighter than ||, this groups as (IMIN and D1-PRO) or (IMIN and D1); a
        // build of maker imin with model d1 therefore returns true.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == IMIN &&
                (Build.MODEL.uppercase(Locale.ROOT) == IMIND1PRO) || (Build.MANUFACTURER.uppercase(
        Locale.ROOT
        ) == IMIN &&
                (Build.MODEL.uppercase(Locale.ROOT) == "D1"))
    }

    fun isIminM2PRO(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == IMIN && Build.MODEL.uppercase(
            Locale.ROOT
        ) == IMINM2PRO
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiS2(): Boolean {
        // Accepts only S2 and S2-EU; since matching is exact, S2-EU needs its own constant.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_S2
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_S2_EU)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmi(): Boolean {
        // Checks the manufacturer only, so every SUNMI model check that returns true implies this
        // one does too.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
    }

    /**
     * Checks the manufacturer only, as do isMOBIWIRE and isAAVA below; any model is accepted.
     */
    fun isULEFONE(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == ULEFONE
    }

    fun isMOBIWIRE(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == MOBIWIRE
    }

    fun isAAVA(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == AAVA
    }

    fun isSunmiD1(): Boolean {
        // Gives the same result as isSunmiD1G, isSunmiT2SLite and isSunmiT2Lite combined, but
        // repeats their comparisons instead of calling them.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_D1G
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2S_LITE
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2LITE)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiD1G(): Boolean {
        // Matches only D1-G, which is a subset of what isSunmiD1 accepts.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && Build.MODEL.uppercase(Locale.ROOT) == SUNMI_D1G
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiT2SLite(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2S_LITE
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiT2Lite(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2LITE
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiD2Mini(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && Build.MODEL.uppercase(Locale.ROOT) == SUNMI_D2_MINI
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiV3Mix(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && Build.MODEL.uppercase(Locale.ROOT) == SUNMI_V3_MIX_STD
    }

    fun isSunmiT2Mini(): Boolean {
        // Both T2 mini values are also accepted by isSunmiT1Mini, so a T2MINI build passes both
        // checks.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2_MINI_S
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2_MINI)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun isSunmiT1Mini(): Boolean {
        // Accepts the two T1 mini values plus T2MINI_S and T2MINI, so it is true on every build
        // where isSunmiT2Mini is true.
        return Build.MANUFACTURER.uppercase(Locale.ROOT) == SUNMI
                && (Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T1_MINI
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T1_MINIG
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2_MINI_S
                || Build.MODEL.uppercase(Locale.ROOT) == SUNMI_T2_MINI)
    }

}
