/*
 * Obtains an autofit plugin from the shipmasterysystem mod when it is enabled, referring to none
 * of its types at compile time except ModPlugin. createIfEnabled checks that the mod and a sector
 * are present and turns any exception or linkage error into null. The bridge loads the mod's
 * classes through the mod's class loader once and caches their constructor handles. On each call
 * it builds a campaign plugin bound to the registered RefitHandler listener, falling back to a
 * no-argument plugin. A null result tells callers to use standard autofit.
 */
package cn.zaldatro.astd.combat.hullmods.base

import com.fs.starfarer.api.Global
import com.fs.starfarer.api.PluginPick
import com.fs.starfarer.api.campaign.CampaignPlugin
import com.fs.starfarer.api.campaign.SectorAPI
import com.fs.starfarer.api.campaign.listeners.RefitScreenListener
import com.fs.starfarer.api.fleet.FleetMemberAPI
import com.fs.starfarer.api.plugins.AutofitPlugin
import org.apache.log4j.Logger
import shipmastery.plugin.ModPlugin
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * 可选兼容层：当 SMS（shipmasterysystem）启用时，通过 ModPlugin 的自有 ClassLoader 创建其自动装配插件。
 */
object ShipMasteryAutofitIntegration {

    const val MOD_ID = "shipmasterysystem"

    private val log: Logger = Logger.getLogger(ShipMasteryAutofitIntegration::class.java)

    /**
     * Returns null when the mod is disabled, there is no sector yet, the bridge is unavailable, or
     * an exception or LinkageError is thrown; LinkageError is caught separately because class
     * loading failures surface as errors, not exceptions.
     */
    fun createIfEnabled(member: FleetMemberAPI?): AutofitPlugin? {
        if (!Global.getSettings().modManager.isModEnabled(MOD_ID)) return null
        val sector = Global.getSector() ?: return null
        return try {
            SmsClassLoaderBridge.pickAutofitPlugin(sector, member)
        } catch (e: Exception) {
            log.error("通过 SMS 自有 ClassLoader 创建自动装配插件失败，已回退至标准自动装配。", e)
            null
        } catch (e: LinkageError) {
            log.error("通过 SMS 自有 ClassLoader 链接自动装配插件失败，已回退至标准自动装配。", e)
            null
        }
    }

    /**
     * 持有用 SMS 自己的 ClassLoader 解析出的构造器句柄。
     *
     * SMS 的类位于另一 ClassLoader，故不直接引用其类型，而是经
     * [MethodHandle.invokeWithArguments] 调用构造器。
     */
    private sealed interface BridgeState {
        /** 构造器句柄已就绪。 */
        class Ready(
            val refitHandlerClass: Class<*>,
            val pluginCtor: MethodHandle,
            val pluginSpCtor: MethodHandle,
        ) : BridgeState

        /** 解析失败（已记录日志）。装配流程应直接回退到标准自动装配。 */
        data object Unavailable : BridgeState
    }

    private object SmsClassLoaderBridge {
        private const val REFIT_HANDLER_CLASS = "shipmastery.campaign.RefitHandler"
        private const val SMOD_AUTOFIT_PLUGIN_CLASS = "shipmastery.plugin.SModAutofitCampaignPlugin"
        private const val SMOD_AUTOFIT_PLUGIN_SP_CLASS = "shipmastery.plugin.SModAutofitCampaignPluginSP"

        /**
         * Written once under the lock and read without it; volatile makes the fully built state
         * visible to threads that skip synchronization.
         */
        @Volatile
        private var state: BridgeState? = null

        fun pickAutofitPlugin(sector: SectorAPI, member: FleetMemberAPI?): AutofitPlugin? {
            val ready = resolveState() as? BridgeState.Ready ?: return null

            // May be null when no matching listener is registered; that null is passed to the
            // constructor as it is.
            val refitHandler = findActiveRefitHandler(sector, ready.refitHandlerClass)
            val plugin = ready.pluginCtor.invokeWithArguments(listOf(refitHandler)) as CampaignPlugin
            // The primary plugin wins; the no-argument plugin is built only when the primary pick,
            // or the plugin inside it, is null.
            plugin.pickAutofitPlugin(member)?.plugin?.let { return it }

            val fallback = ready.pluginSpCtor.invokeWithArguments(emptyList<Any?>()) as CampaignPlugin
            return fallback.pickAutofitPlugin(member)?.plugin
        }

        private fun resolveState(): BridgeState {
            state?.let { return it }
            // The second read inside the lock stops two threads from resolving concurrently, and
            // because Unavailable is cached, a failed resolution is never retried.
            return synchronized(this) {
                state ?: resolveStateLocked().also { state = it }
            }
        }

        private fun resolveStateLocked(): BridgeState = try {
            val smsLoader: ClassLoader = ModPlugin.classLoader
            // publicLookup only finds public constructors of public classes, so a non-public
            // target fails in findConstructor and ends in the catch blocks as Unavailable.
            val lookup = MethodHandles.publicLookup()
            val refitHandlerClass = smsLoader.loadClass(REFIT_HANDLER_CLASS)
            val pluginClass = smsLoader.loadClass(SMOD_AUTOFIT_PLUGIN_CLASS)
            val pluginSpClass = smsLoader.loadClass(SMOD_AUTOFIT_PLUGIN_SP_CLASS)
            // (RefitHandler)V —— 调用时会校验运行时参数是否为 RefitHandler 实例
            val pluginCtor = lookup.findConstructor(
                pluginClass, MethodType.methodType(Void.TYPE, refitHandlerClass)
            )
            // ()V
            val pluginSpCtor = lookup.findConstructor(
                pluginSpClass, MethodType.methodType(Void.TYPE)
            )
            BridgeState.Ready(refitHandlerClass, pluginCtor, pluginSpCtor)
        } catch (e: Exception) {
            log.error("解析 SMS 自动装配插件构造器失败，后续装配将回退至标准自动装配。", e)
            BridgeState.Unavailable
        } catch (e: LinkageError) {
            log.error("链接 SMS 自动装配插件类失败，后续装配将回退至标准自动装配。", e)
            BridgeState.Unavailable
        }

        /**
         * Listeners are matched with isInstance against the loaded class because that type cannot
         * be named directly from this class loader; the first match is used.
         */
        private fun findActiveRefitHandler(sector: SectorAPI, refitHandlerClass: Class<*>): Any? =
            sector.listenerManager.getListeners(RefitScreenListener::class.java)
                .firstOrNull { refitHandlerClass.isInstance(it) }
    }
}
