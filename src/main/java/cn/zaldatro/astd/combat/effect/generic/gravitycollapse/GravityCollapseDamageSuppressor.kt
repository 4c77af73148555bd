/*
 * Zeroes a weapon's damage, and optionally its beam's, while storing the first-seen values in
 * identity-keyed maps; restore writes them back and drops the entries.
 */
package cn.zaldatro.astd.combat.effect.generic.gravitycollapse

import com.fs.starfarer.api.combat.BeamAPI
import com.fs.starfarer.api.combat.WeaponAPI
import java.util.IdentityHashMap

/**
 * 快照并清零武器/光束伤害，之后可按武器恢复原值。
 */
class GravityCollapseDamageSuppressor {

    private val weaponDamage = IdentityHashMap<WeaponAPI, Float>()
    private val beamDamage = IdentityHashMap<BeamAPI, Float>()

    /** 屏蔽 [weapon] 与可选 [beam] 的伤害（首次保存原值后置零）。 */
    fun suppress(weapon: WeaponAPI, beam: BeamAPI?) {
        weapon.damage?.let {
            // putIfAbsent keeps the first value, so a repeated suppress does not record the
            // already-zeroed 0.
            weaponDamage.putIfAbsent(weapon, it.damage)
            it.damage = 0f
        }
        beam?.damage?.let {
            beamDamage.putIfAbsent(beam, it.damage)
            it.damage = 0f
        }
    }

    /** 得到 [weapon] 本次被屏蔽前的原始单发伤害；未被屏蔽时为 null。 */
    fun originalDamageOf(weapon: WeaponAPI): Float? = weaponDamage[weapon]

    /** 恢复 [weapon] 及其所属光束的原伤害，并从保存表移除。 */
    fun restore(weapon: WeaponAPI) {
        weaponDamage.remove(weapon)?.let { m -> weapon.damage?.let { it.damage = m } }
        // Beams are matched by reference on beam.weapon, so one restore call covers every beam
        // that weapon fired.
        beamDamage.entries.removeIf { (beam, dmg) ->
            if (beam.weapon === weapon) {
                beam.damage?.let { it.damage = dmg }
                true
            } else false
        }
    }
}
