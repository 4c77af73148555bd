/*
 * Checks the combat shader runtime, which keeps the live shader effects on each render layer. The
 * tests cover how long an impact wave lasts, that a flow effect on a ship system stays while its
 * tracker runs and clears when it stops, that there is one runtime per engine, and that an
 * effect's uniforms come from its age and its spawn arguments. Each test sends effects through the
 * VFX helpers, steps the engine, and inspects `runtime.live` for a layer.
 */
package cn.zaldatro.astd.renderer

import cn.zaldatro.astd.renderer.effect.system.GressionFlowWrapVfx
import cn.zaldatro.astd.renderer.effect.system.GressionImpactVfx
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer.AboveShips
import cn.zaldatro.astd.renderer.shader.base.ShaderEffectLayer.BelowParticles
import cn.zaldatro.astd.renderer.shader.base.ShaderUniformValue
import cn.zaldatro.astd.renderer.shader.runtime.CombatShaderRuntime
import example.newBattle
import example.run
import example.ship
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.lwjgl.util.vector.Vector2f
import standin.StandInSystem

class CombatShaderRuntimeTest {
    /**
     * JUnit makes a new instance of the class for each test by default, so every test gets a fresh
     * engine and its own runtime.
     */
    private val engine = newBattle()
    private val runtime = CombatShaderRuntime.ensure(engine)

    @Test
    fun `an emitted impact wave lives its 0_78 s and is gone after`() {
        GressionImpactVfx.spawn(engine, Vector2f(100f, 0f), 0f, 450f, 30f)
        // At 0.75 s the wave is still under its 0.78 s lifetime. Another 0.05 s takes it to 0.80
        // s, past the end.
        engine.run(0.75f)
        assertEquals(listOf("gression_impact_wave"), runtime.live(AboveShips).map { it.handle.key.value })
        engine.run(0.05f)
        assertTrue(runtime.live(AboveShips).isEmpty())
    }

    @Test
    fun `the flow sheet stays while refreshed each frame and goes once its tracker removes it`() {
        // The system is set to toggle, so it stays active from `activate` until `deactivate` is
        // called.
        val ship = engine.ship("charger") { system = StandInSystem("gression_charge", this, null).apply { toggle = true } }
        ship.system.activate()
        GressionFlowWrapVfx.ensure(engine, ship)
        // After three seconds of frames, one effect is still live on each of the two layers, so
        // refreshing it every frame keeps it from expiring.
        engine.run(3f)
        assertEquals(1, runtime.live(AboveShips).size)
        assertEquals(1, runtime.live(BelowParticles).size)
        ship.system.deactivate()
        engine.run(0.3f)
        assertTrue(runtime.live(AboveShips).isEmpty() && runtime.live(BelowParticles).isEmpty())
        // The tracker also removes its own every-frame plugin, so nothing is left running on the
        // engine.
        assertTrue(engine.plugins.isEmpty())
    }

    @Test
    fun `the runtime is one per engine`() {
        assertSame(runtime, CombatShaderRuntime.ensure(engine))
        // A second `ensure` on the same engine adds no further layered plugin.
        assertEquals(2, engine.layeredPlugins.size)
        assertNotSame(runtime, CombatShaderRuntime.ensure(newBattle()))
    }

    @Test
    fun `u_time given to an effect is its age`() {
        GressionImpactVfx.spawn(engine, Vector2f(), 90f, 450f, 30f)
        engine.run(0.25f)
        // `single` fails unless exactly one effect is live, which confirms the spawn made one
        // wave.
        val wave = runtime.live(AboveShips).single()
        assertEquals(0.25f, wave.age, 1e-4f)
        assertEquals(ShaderUniformValue.FloatValue(wave.age), wave.programUniforms()["u_time"])
        // The value 450 is the fourth argument passed to `spawn`, and it reaches the program as
        // `u_range`.
        assertEquals(ShaderUniformValue.FloatValue(450f), wave.programUniforms()["u_range"])
    }
}
