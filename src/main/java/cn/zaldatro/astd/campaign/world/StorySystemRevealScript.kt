/*
 * Once per second of unpaused campaign time, this script checks whether the player fleet is inside
 * any story system. It finds each system through the location of its star entity. A system that is
 * still flagged as hidden on the map is revealed, and the event is logged. The script never
 * finishes.
 */
package cn.zaldatro.astd.campaign.world

import com.fs.starfarer.api.EveryFrameScript
import com.fs.starfarer.api.Global
import com.fs.starfarer.api.campaign.StarSystemAPI
import org.apache.log4j.Logger

/**
 * 剧情星系探索 trigger。
 *
 * 每次检查时校验 playerFleet 当前所在星系是否为剧情星系；
 * 若该星系仍在星图上隐藏，则调用 [StoryWorldGenerator.revealSystemOnMap] 使其在星图上可见。
 *
 * 此脚本无需持久化状态：只处理仍处于隐藏状态的星系。
 */
class StorySystemRevealScript : EveryFrameScript {

    private val log = Global.getLogger(StorySystemRevealScript::class.java)
    private var elapsed = 0f

    override fun isDone(): Boolean = false
    override fun runWhilePaused(): Boolean = false

    override fun advance(amount: Float) {
        elapsed += amount
        if (elapsed < SCAN_INTERVAL_SECONDS) return
        // Resetting to zero drops any time past the interval instead of carrying it over.
        elapsed = 0f

        val sector = Global.getSector() ?: return
        val player = sector.playerFleet ?: return
        for (starId in STORY_STAR_IDS) {
            // Missing star entities, and stars whose location is not a star system, are skipped.
            val system = sector.getEntityById(starId)?.containingLocation as? StarSystemAPI ?: continue
            if (player.containingLocation !== system) continue
            // The reveal runs only while the flag is exactly true. False or null means nothing is
            // done.
            if (system.doNotShowIntelFromThisLocationOnMap != true) continue  // 已经解除过
            StoryWorldGenerator.revealSystemOnMap(sector, system)
            log.info("[ASTD] 玩家首次进入剧情星系 ${system.id}，已解除星图隐藏")
        }
    }

    private companion object {
        const val SCAN_INTERVAL_SECONDS = 1f
        val STORY_STAR_IDS = listOf(
            "astd_story_main_star",
            "astd_story_starfall_star",
            "astd_story_aster_star",
        )
    }
}
