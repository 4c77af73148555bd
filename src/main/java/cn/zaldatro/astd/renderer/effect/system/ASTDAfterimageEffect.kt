/*
 * Draws fading, additive copies of a ship's hull sprite, optionally with a glow sprite, at world
 * positions that callers pass in during combat. Callers go through spawnShip or spawn, which fetch
 * or create a per-engine Renderer stored in the engine's customData and registered as a layered
 * rendering plugin. The Renderer keeps a list of snapshots, ages them in advance and drops them
 * once their duration is reached. Its render method draws each snapshot with quadratic alpha
 * falloff and linear scale growth. The warned set is shared by all engines and never cleared.
 */
package cn.zaldatro.astd.renderer.effect.system

import cn.zaldatro.astd.api.AstdLog

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin
import com.fs.starfarer.api.combat.CombatEngineAPI
import com.fs.starfarer.api.combat.CombatEngineLayers
import com.fs.starfarer.api.combat.ShipAPI
import com.fs.starfarer.api.combat.ViewportAPI

import java.awt.Color

import kotlin.math.cos
import kotlin.math.sin

import org.apache.log4j.Logger
import org.lwjgl.opengl.GL11
import org.lwjgl.util.vector.Vector2f

/**
 * 舰船"拖尾残影"效果（GL11 直绘）。
 *
 * 在调用方给出的位置复印船体贴图（可叠一层发光贴图），并随存活时长衰减淡出。
 * 渲染器以分层渲染插件的形式注册在 CombatEngineLayers.BELOW_SHIPS_LAYER，渲染半径无穷大
 * （任意位置可触发）；每个 CombatEngine 一份实例，挂在引擎的 customData 上。
 */
object ASTDAfterimageEffect {

    /** 引擎 customData 里挂渲染器实例的键（每个 CombatEngine 一份）。 */
    private const val ENGINE_KEY = "astd_xc_001_afterimage_renderer"

    private val log: Logger = AstdLog.logger

    /**
     * 日志去重集：同一处（缺贴图信息的船体或读取失败的贴图）只留一次 warn，之后静默跳过，
     * 避免每次生成残影都重复刷日志。
     */
    private val warned = HashSet<String>()

    /** 确保残影渲染器已安装到当前引擎（已存在则复用）。 */
    fun ensureInstalled(engine: CombatEngineAPI) {
        // Lets a caller register the renderer before any afterimage exists; repeated calls return
        // the same live instance.
        getOrCreate(engine)
    }

    /**
     * 推入一张残影快照：在 [snapshot] 给定的位置复印其精灵并开始衰减。
     * 渲染器若尚未安装则在此自动安装到当前引擎。
     *
     * @param engine 当前战斗引擎（用于挂渲染器）。
     * @param snapshot 残影描述。
     */
    fun spawn(
        engine: CombatEngineAPI,
        snapshot: Snapshot,
    ) {
        // Looking the renderer up on every call means a snapshot pushed after the old renderer was
        // cleaned up goes into a fresh one, instead of being dropped by add's expired check.
        val renderer = getOrCreate(engine)
        renderer.add(snapshot)
    }

    /**
     * 便捷重载：在指定位置留一张会淡出的船体贴图。
     * 船缺少精灵或贴图路径时记录一次警告，本次不生成残影。
     *
     * @param engine 当前战斗引擎。
     * @param ship 原船（沿用它的朝向与贴图；纯视觉复印）。
     * @param location 残影所在的世界位置（常为船当前位置，由调用方传入）。
     * @param color 残影染色。
     * @param startAlpha 初始不透明度。
     * @param duration 残影淡出时长（秒）。
     * @param growth 尺寸增长率（+0.02 = 淡出期间整张缓长约 2%）。
     */
    fun spawnShip(
        engine: CombatEngineAPI,
        ship: ShipAPI,
        location: Vector2f,
        color: Color,
        startAlpha: Float,
        duration: Float,
        growth: Float = 0f,
    ) {
        val sprite = ship.spriteAPI
        val spritePath = ship.hullSpec?.spriteName
        // The warning is keyed by hull id, so every ship whose hullSpec is null shares the single
        // site "ship:null" and logs only once.
        if (sprite == null || spritePath == null) {
            warnOnce(
                site = "ship:${ship.hullSpec?.hullId}",
                message = "[ASTD] 舰船残影缺少贴图信息（hull=${ship.hullSpec?.hullId}），本次残影缺席",
            )
            return
        }
        // 传入的 location 视作船的锚点（sprite.centerX/Y，一般不在几何中心）；renderAtCenter 需要几何中心。
        // ship.facing 与 sprite.angle 相差 90°，锚点到中心的偏移向量需按同一角度旋转。
        val facingRad = Math.toRadians((ship.facing - 90f).toDouble())
        val dx = sprite.width / 2f - sprite.centerX
        val dy = sprite.height / 2f - sprite.centerY
        val rotatedCenter =
            Vector2f(
                location.x + (dx * cos(facingRad) - dy * sin(facingRad)).toFloat(),
                location.y + (dx * sin(facingRad) + dy * cos(facingRad)).toFloat(),
            )
        spawn(
            engine,
            Snapshot(
                spritePath = spritePath,
                location = rotatedCenter,
                facing = ship.facing,
                width = sprite.width,
                height = sprite.height,
                color = color,
                startAlpha = startAlpha,
                duration = duration,
                growth = growth,
                // 与 ShipGlowRenderer 同源的发光叠层。
                glowSpritePath = ShipGlowRenderer.overlayPathFor(ship),
            ),
        )
    }

    /**
     * HashSet.add returns false for a site already seen, so only the first message per site is
     * logged; the throwable is attached when present.
     */
    private fun warnOnce(
        site: String,
        message: String,
        t: Throwable? = null,
    ) {
        if (!warned.add(site)) return
        if (t != null) log.warn(message, t) else log.warn(message)
    }

    /**
     * A renderer marked expired by cleanup is replaced. So is any value under the key that is not
     * a Renderer, because as? yields null and the new instance overwrites it.
     */
    private fun getOrCreate(engine: CombatEngineAPI): Renderer {
        val existing = engine.customData[ENGINE_KEY] as? Renderer
        if (existing != null && !existing.isExpired) return existing
        val renderer = Renderer(engine)
        engine.addLayeredRenderingPlugin(renderer)
        // 替换（或首次写入）键值——旧实例已过期。
        engine.customData[ENGINE_KEY] = renderer
        return renderer
    }

    /** 残影描述：在某位置留下一张渐隐的船体贴图。 */
    data class Snapshot(
        /** 船体贴图路径（取自船体规格的 spriteName）。 */
        val spritePath: String,
        /** 精灵中心的世界位置。 */
        val location: Vector2f,
        /** 船的朝向（度）。 */
        val facing: Float,
        /** 渲染宽度。 */
        val width: Float,
        /** 渲染高度。 */
        val height: Float,
        /** 残影染色。 */
        val color: Color,
        /** 初始不透明度。 */
        val startAlpha: Float,
        /** 残影存活时长（秒）。 */
        val duration: Float,
        /**
         * 尺寸增长率（可负）。衰减期间按 `scale = 1 + growth * t` 缩放。
         * `+0.02` = 淡出期间整张缓长约 2%；`-0.015` = 整张缓慢收缩。
         */
        val growth: Float,
        /** 叠画在残影之上的第二张贴图（发光层）；非空时在同一位置、同一角度、同一生命周期内叠画。 */
        val glowSpritePath: String? = null,
        /** 已存活时长（渲染器内部累加，调用方勿用）。 */
        var age: Float = 0f,
    )

    /** 残影渲染器：在 BELOW_SHIPS 层逐条复印残影并渐隐；[Snapshot.duration] 耗尽后自动移除。 */
    private class Renderer(
        private val engine: CombatEngineAPI,
    ) : BaseCombatLayeredRenderingPlugin(CombatEngineLayers.BELOW_SHIPS_LAYER) {
        private val snapshots = ArrayList<Snapshot>(64)
        private var expired: Boolean = false

        /**
         * Snapshots arriving after cleanup are silently discarded. The copy also keeps the
         * renderer's age updates off the caller's Snapshot object, although any age the caller
         * already set carries over.
         */
        fun add(snapshot: Snapshot) {
            if (expired) return
            // 立刻克隆 location，避免与调用方传入的 Vector2f 引用别名。
            snapshots += snapshot.copy(location = Vector2f(snapshot.location))
        }

        /**
         * A maximal radius keeps the plugin from being culled by its distance from the viewport.
         */
        override fun getRenderRadius(): Float = Float.MAX_VALUE

        override fun isExpired(): Boolean = expired

        override fun cleanup() {
            snapshots.clear()
            expired = true
        }

        /**
         * Paused or zero-length frames do not age snapshots, so afterimages freeze with the game.
         * Iterating backwards lets removeAt run without shifting entries not yet visited. A
         * duration of zero or less is removed on the first advance.
         */
        override fun advance(amount: Float) {
            if (expired || engine.isPaused || amount <= 0f) return
            var i = snapshots.size - 1
            while (i >= 0) {
                val s = snapshots[i]
                s.age += amount
                if (s.age >= s.duration) snapshots.removeAt(i)
                i--
            }
        }

        override fun render(
            layer: CombatEngineLayers,
            viewport: ViewportAPI,
        ) {
            // Drawing happens only for the plugin's own layer, even if render is called for
            // others.
            if (expired || layer != this.layer || snapshots.isEmpty()) return
            // Pushing and popping these attribute bits restores the caller's blend state.
            // SRC_ALPHA with ONE is additive, so overlapping afterimages brighten rather than
            // cover each other.
            GL11.glPushAttrib(GL11.GL_COLOR_BUFFER_BIT or GL11.GL_ENABLE_BIT)
            try {
                GL11.glEnable(GL11.GL_BLEND)
                GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE)
                for (s in snapshots) {
                    // Worked example: with startAlpha 0.8 and t 0.5, fade is 0.25 and alpha is
                    // 0.2. With growth 0.02 at the same t, scale is 1.01.
                    val t = (s.age / s.duration).coerceIn(0f, 1f)
                    // 二次方衰减：前段淡得快，末段平缓收尾。
                    val fade = (1f - t) * (1f - t)
                    val alpha = (s.startAlpha * fade).coerceIn(0f, 1f)
                    // Layers that are almost invisible are skipped to save two sprite draws.
                    if (alpha <= 0.002f) continue
                    val scale = 1f + s.growth * t
                    drawLayer(s.spritePath, s, alpha, scale)
                    // 发光层与主图同位置、同角度、同生命周期叠画。
                    s.glowSpritePath?.let { drawLayer(it, s, alpha, scale) }
                }
            } finally {
                GL11.glPopAttrib()
            }
        }

        /** 按 [alpha]/[scale] 复印贴图 [path] 一层，画完后恢复贴图原尺寸。 */
        private fun drawLayer(
            path: String,
            s: Snapshot,
            alpha: Float,
            scale: Float,
        ) {
            // When a sprite lookup throws, the failure is logged once per path and only this layer
            // is skipped; the other layer still draws.
            val sprite =
                try {
                    Global.getSettings().getSprite(path)
                } catch (t: Throwable) {
                    warnOnce(
                        site = "sprite:$path",
                        message = "[ASTD] 残影贴图读取失败 $path，该图层缺席",
                        t = t,
                    )
                    return
                }
            // Restoring the saved size afterwards keeps this draw's scaling from persisting on the
            // sprite object.
            val savedWidth = sprite.width
            val savedHeight = sprite.height
            sprite.setAdditiveBlend()
            sprite.setAlphaMult(alpha)
            sprite.color = s.color
            // The 90° offset matches the rotation spawnShip used to place the center, so the
            // sprite and its offset turn together.
            sprite.angle = s.facing - 90f
            sprite.setSize(s.width * scale, s.height * scale)
            sprite.renderAtCenter(s.location.x, s.location.y)
            sprite.setSize(savedWidth, savedHeight)
        }
    }
}
