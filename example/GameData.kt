// The game's data part of the example: the weapon specs and ship-system descriptions the game loads from its weapon
// and description tables, each with its original text (the tables were written at the baseline difficulty).
package example

import com.fs.starfarer.api.loading.Description
import standin.StandInDescription
import standin.StandInSettings
import standin.StandInWeaponSpec

/** The game loads its tables once a run: every settings the example fills holds these same spec objects. */
fun fillGameData(settings: StandInSettings) {
    // putAll copies references, not specs: every settings filled here gets the same
    // StandInWeaponSpec objects, so text that one scenario rewrites on them is what the next load
    // sees, which is why descriptions() sets the scale back and refreshes at its end.
    settings.weaponSpecs.putAll(weaponSpecs)
    // getOrPut creates the SHIP_SYSTEM table on the first fill and reuses it afterwards; putAll
    // then overwrites any entries with the same ids, with the same shared objects.
    settings.descriptions.getOrPut(Description.Type.SHIP_SYSTEM) { HashMap() }.putAll(systemDescriptions)
}

/**
 * Returns an id-to-spec pair, so each call slots straight into linkedMapOf. primaryHL holds the
 * values for primary's {%s} slots, separated by '|', in slot order; shown() in
 * DescriptionsScenario takes one value per slot, so the counts must match. For astd_gcp12,
 * '50%|20%' fills its two slots as [50%] and [20%]. The ancillary text and its values default to
 * null, which shown() prints as '-'.
 */
private fun weapon(id: String, primary: String, primaryHL: String, ancillary: String? = null, ancillaryHL: String? = null) =
    id to StandInWeaponSpec(id).apply {
        customPrimary = primary
        customPrimaryHL = primaryHL
        customAncillary = ancillary
        customAncillaryHL = ancillaryHL
    }

/**
 * Sets the four text fields read for a ship system description; text2 is not set here.
 */
private fun system(text1: String, text3: String, text4: String, text5: String) =
    StandInDescription().apply {
        this.text1 = text1
        this.text3 = text3
        this.text4 = text4
        this.text5 = text5
    }

/**
 * lazy builds the map on first use and keeps it for the whole run, which is what makes the spec
 * objects the same across every fillGameData call.
 */
private val weaponSpecs: Map<String, StandInWeaponSpec> by lazy {
    // linkedMapOf keeps insertion order. Values pair with slots by position: astd_starfall_wing's
    // primary has seven slots for its seven values, and its ancillary has four slots for
    // -50%|+50%|10%|4%. Entries given only an id, a primary and its values have no ancillary text,
    // and an ancillary with no slots can go without values, as shown() then returns it unchanged.
    linkedMapOf(
        weapon(
            "astd_starfall_echo",
            "星落回响命中时为目标叠加一层共鸣，每层使其受到的伤害提高 {%s}。",
            "5%",
            "回声从不消散，只会越叠越响。",
        ),
        weapon(
            "astd_starfall_wing",
            "发射四色星梭：蓝色造成 {%s} 伤害并附带 {%s} 的电磁伤害；红色造成 {%s} 伤害，并额外造成目标最大结构 {%s} 的高爆伤害；金色造成 {%s} 伤害，命中护盾时使目标增加其幅能容量 {%s} 的硬幅能；紫色造成 {%s} 伤害。",
            "100%|200%|100%|2%|100%|1%|300%",
            "每枚星梭的威力在 {%s} 至 {%s} 之间浮动，发射时每消耗一点灵能使威力提高 {%s}；命中存活目标时回复 {%s} 灵能。",
            "-50%|+50%|10%|4%",
        ),
        weapon(
            "astd_gcp12",
            "命中时引发引力坍缩，对周围舰船造成本次伤害 {%s} 的范围伤害，并对目标额外造成 {%s} 的结构伤害。",
            "50%|20%",
            "坍缩范围内的舰船机动性降低 {%s}，持续 {%s} 秒；处于相位状态的舰船同样受到 {%s} 的伤害。",
            "50%|6|75%",
        ),
        weapon(
            "astd_gcp8",
            "命中时引发引力坍缩，对周围舰船造成本次伤害 {%s} 的范围伤害，并对目标额外造成 {%s} 的结构伤害。",
            "40%|15%",
            "坍缩范围内的舰船机动性降低 {%s}，持续 {%s} 秒；处于相位状态的舰船同样受到 {%s} 的伤害。",
            "40%|5|60%",
        ),
        weapon(
            "astd_gcp4",
            "命中时引发引力坍缩，对周围舰船造成本次伤害 {%s} 的范围伤害，并对目标额外造成 {%s} 的结构伤害。",
            "30%|10%",
            "坍缩范围内的舰船机动性降低 {%s}，持续 {%s} 秒；处于相位状态的舰船同样受到 {%s} 的伤害。",
            "30%|4|50%",
        ),
        weapon(
            "astd_gcp2",
            "命中时引发引力坍缩，对周围舰船造成本次伤害 {%s} 的范围伤害，并对目标额外造成 {%s} 的结构伤害。",
            "25%|8%",
            "坍缩范围内的舰船机动性降低 {%s}，持续 {%s} 秒；处于相位状态的舰船同样受到 {%s} 的伤害。",
            "20%|3|40%",
        ),
        weapon(
            "astd_charge_needle",
            "每次命中为目标叠加一层充能，每层使其武器幅能消耗提高 {%s}。",
            "3%",
            "命中时有 {%s} 的几率放电，造成本次伤害 {%s} 的电磁伤害。",
            "15%|75%",
        ),
        weapon(
            "astd_heavy_charge_needle",
            "每次命中为目标叠加一层充能，每层使其武器幅能消耗提高 {%s}。",
            "3%",
            "命中时有 {%s} 的几率放电，造成本次伤害 {%s} 的电磁伤害。",
            "15%|75%",
        ),
        weapon(
            "astd_charge_needle_fighter",
            "每次命中为目标叠加一层充能，每层使其武器幅能消耗提高 {%s}。",
            "3%",
            "命中时有 {%s} 的几率放电，造成本次伤害 {%s} 的电磁伤害。",
            "15%|75%",
        ),
        weapon(
            "astd_electric_drive_accelerator",
            "蓄能随舰船幅能水平提升，满蓄能时额外造成至多 {%s} 的伤害。",
            "50%",
            "幅能水平越高射程越远，满幅能时射程增加 {%s}。",
            "200",
        ),
        weapon(
            "astd_annihilation_vortex",
            "弹体湮灭时形成涡旋并随即坍缩，造成武器伤害 {%s} 的范围伤害。",
            "150%",
        ),
        weapon(
            "astd_qiongjue_phase_railgun",
            "连续命中同一目标时叠加相位共振，每层使本武器伤害提高 {%s}。",
            "8%",
            "穹顶之下，绝无退路。",
        ),
        weapon(
            "astd_positron_shockwave",
            "冲击波对路径上的舰船造成武器伤害 {%s} 的伤害；波及的舰船每多一艘，伤害提高 {%s}。",
            "50%|15%",
        ),
        weapon(
            "astd_seven_stars",
            "弹体命中后在附近目标间连续跳跃，最多跳跃 {%s} 次。",
            "7",
            "七颗星辰，一线相连。",
        ),
        weapon(
            "astd_gemini_dem_launcher",
            "释放两架双子无人机，其光束合计造成武器伤害 {%s} 的电磁伤害；两道光束同时命中同一目标时，伤害提高 {%s}。",
            "50%|20%",
        ),
        weapon(
            "astd_gemini_dem_pod",
            "释放两架双子无人机，其光束合计造成武器伤害 {%s} 的电磁伤害；两道光束同时命中同一目标时，伤害提高 {%s}。",
            "50%|20%",
        ),
        weapon(
            "astd_heavy_ion_pulse",
            "每次命中使目标的电磁抗性降低 {%s}，效果可叠加。",
            "5%",
            "命中时有 {%s} 的几率放电，造成本次伤害 {%s} 的电磁伤害。",
            "20%|100%",
        ),
        weapon(
            "astd_stellar_mrm_launcher",
            "命中时对目标武器造成导弹伤害 {%s} 的电磁伤害，并引发一次造成 {%s} 伤害的恒星爆炸。",
            "30%|75%",
        ),
        weapon(
            "astd_stellar_mrm_pod",
            "命中时对目标武器造成导弹伤害 {%s} 的电磁伤害，并引发一次造成 {%s} 伤害的恒星爆炸。",
            "30%|75%",
        ),
        weapon(
            "astd_piercing_lance",
            "击穿目标后向其后方锥形区域溅射，造成武器伤害 {%s} 的伤害。",
            "30%",
        ),
        weapon(
            "astd_cuifeng_torpedo",
            "命中护盾时使目标增加其幅能容量 {%s} 的硬幅能。",
            "8%",
            "翠风过处，护盾无存。",
        ),
        weapon(
            "astd_cuifeng_launcher",
            "命中护盾时使目标增加其幅能容量 {%s} 的硬幅能。",
            "8%",
            "翠风过处，护盾无存。",
        ),
        weapon(
            "astd_ice_shard_mirv",
            "分导出的冰晶弹头命中同一目标时，其后每枚弹头的伤害提高 {%s}。",
            "20%",
        ),
        weapon(
            "astd_ice_shard_mirv_pod",
            "分导出的冰晶弹头命中同一目标时，其后每枚弹头的伤害提高 {%s}。",
            "20%",
        ),
    )
}

/**
 * Same lazy, shared-object scheme as the weapon specs, keyed by ship system id and filed under
 * Description.Type.SHIP_SYSTEM.
 */
private val systemDescriptions: Map<String, StandInDescription> by lazy {
    // System texts carry their numbers written into the string itself, with no {%s} slots or value
    // lists, so changing a figure means rewriting the text.
    linkedMapOf(
        "astd_arc_shared_flux_network" to system(
            "与 1200su 内的友舰建立幅能链接，使其幅散提高 40%，其中 20% 可用于消散硬幅能；每秒将其 50% 的幅能转移至本舰，硬幅能按 25% 转移。",
            "链接距离在 300su 内时效率最高，超过 900su 后降至最低。",
            "本舰幅能过高时系统自动关闭。",
            "链接越近，转移效率越高。",
        ),
        "astd_suppression_mode" to system(
            "进入压制模式：武器射程提高 20%，武器幅能消耗降低 30%，护盾受到的伤害降低 20%。",
            "压制模式下舰船航速与机动性降低 30%。",
            "适合在阵线后方以火力压制敌舰。",
            "",
        ),
        "astd_gression_charge" to system(
            "向前方冲锋，航速提高 200%，受到的伤害降低 50%，质量提高 200%。",
            "冲锋结束时对前方 60 度、450su 范围内的敌舰造成 1000 点伤害。",
            "冲锋中撞上的敌舰会被推开。",
            "",
        ),
        "astd_fighter_grav_link" to system(
            "以引力链接本舰的战机，使其时间流速提高 30%，受到的伤害降低 25%。",
            "仅作用于本舰搭载的战机。",
            "",
            "",
        ),
        "astd_grav_rift_generator" to system(
            "在前方撕开引力裂隙，对其中的敌舰造成 150 至 300 点伤害。",
            "裂隙存在期间本舰受到的伤害降低 25%。",
            "",
            "",
        ),
        "astd_grav_storm" to system(
            "在本舰周围掀起引力风暴，使本舰受到的伤害降低 20%。",
            "仅对本舰生效。",
            "",
            "",
        ),
        "astd_grav_timeflow_interference" to system(
            "干扰周围敌舰的时间流，使其时间流速降至 70%。",
            "仅影响系统范围内的敌舰。",
            "系统冷却时间缩短 30%。",
            "",
        ),
        "astd_grav_replicator" to system(
            "复制目标舰船的引力投影，投影造成原舰 50% 的伤害，产生的幅能为原舰的 50%。",
            "只能以敌方舰船为目标。",
            "",
            "",
        ),
    )
}
