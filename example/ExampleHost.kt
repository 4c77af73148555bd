// The example: it plays the host game's part (fills the stand-in settings and sector, calls the mod's hooks
// as the game would, runs frames) and prints what changed. Start: mvn -q compile exec:java -Dexec.args=NAME
package example

import cn.zaldatro.astd.ASTDModPlugin
import com.fs.starfarer.api.GameState
import com.fs.starfarer.api.Global
import standin.StandInSettings

val scenarios: Map<String, () -> Unit> = linkedMapOf(
    "story-reveal" to ::storyReveal,
    "descriptions" to ::descriptions,
    "dual-mode" to ::dualMode,
    "starfall-wing" to ::starfallWing,
    "library-calls" to ::libraryCalls,
    "ungp" to ::ungp,
    "starwing-shift" to ::starwingShift,
    "weapons" to ::weapons,
    "gression-charge" to ::gressionCharge,
    "flux-link" to ::fluxLink,
    "burst-flow" to ::burstFlow,
    "phase-ai" to ::phaseAi,
    "hullmods" to ::hullmods,
)

/** The game's load: its data and settings first, then the mod's application-load hook. */
fun loadMod(settings: StandInSettings = StandInSettings()): ASTDModPlugin {
    fillGameData(settings)
    Global.setSettings(settings)
    val plugin = ASTDModPlugin()
    plugin.onApplicationLoad()
    return plugin
}

fun main(args: Array<String>) {
    val names = if (args.isEmpty()) scenarios.keys.toList() else args.toList()
    for (name in names) {
        val scenario = scenarios[name] ?: error("Unknown scenario $name; known: ${scenarios.keys}")
        println("=== $name")
        Global.setCurrentState(GameState.TITLE)
        scenario()
    }
}
