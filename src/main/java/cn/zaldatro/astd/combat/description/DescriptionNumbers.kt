/*
 * Formats finite floats for description text, rounded HALF_UP to at most two decimals with
 * trailing zeros dropped; the percent variants multiply by 100 first, and every variant appends a
 * suffix.
 */
package cn.zaldatro.astd.combat.description

import java.math.BigDecimal
import java.math.RoundingMode

internal object DescriptionNumbers {
    fun number(value: Float): String {
        require(value.isFinite()) { "Non-finite description value: $value" }
        // Parsing the float's toString keeps its short decimal form, so 1.005f gives "1.01" and
        // 100f gives "100".
        return BigDecimal(value.toString())
            .setScale(2, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString()
    }

    fun percent(value: Float): String = percentPoints(value * 100f)

    fun percentPoints(value: Float): String = number(value) + "%"

    fun signedPercent(value: Float): String {
        val number = number(value * 100f)
        val sign = if (number == "0" || number.startsWith('-')) "" else "+"
        return sign + number + "%"
    }

    fun distance(value: Float): String = number(value) + "su"
}
