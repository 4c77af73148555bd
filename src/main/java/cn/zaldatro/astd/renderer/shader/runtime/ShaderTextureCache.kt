/*
 * Resolves sprite paths to GL texture ids through the game settings, caching only nonzero ids so
 * missing textures are retried on every call. Both kinds of warning share one set, so each path is
 * warned at most once.
 */
package cn.zaldatro.astd.renderer.shader.runtime

import com.fs.starfarer.api.Global
import org.apache.log4j.Logger

/**
 * GL texture id 解析层：缓存 + 非 POT 警告 + 缺图跳过。
 */
class ShaderTextureCache {

    private val textureIds = HashMap<String, Int>()

    // 仅每个 path 警告一次。
    private val warnedPaths = HashSet<String>()

    fun textureIdFor(path: String): Int? {
        // A cache hit returns early, skipping the sprite lookup and both warnings.
        textureIds[path]?.let { return it }
        val sprite = Global.getSettings().getSprite(path)
        val id = sprite?.textureId
        if (id == null || id == 0) {
            if (warnedPaths.add(path)) {
                log.warn("[ASTD] Shader 贴图未上传 GL，跳过对应绘制（path=$path，需在 onApplicationLoad 预加载）")
            }
            return null
        }
        // 非 POT 纹理采样会带入补齐区域。
        if ((sprite.textureWidth < 1f || sprite.textureHeight < 1f) && warnedPaths.add(path)) {
            log.warn(
                "[ASTD] Shader 贴图被补齐到 2 的幂（texWidth=${sprite.textureWidth} texHeight=${sprite.textureHeight}），" +
                    "Repeat 采样会带入补齐区域（path=$path）"
            )
        }
        textureIds[path] = id
        return id
    }

    /**
     * Empties both collections, so lookups restart and warnings can repeat afterwards.
     */
    fun clear() {
        textureIds.clear()
        warnedPaths.clear()
    }

    companion object {
        private val log: Logger = Global.getLogger(ShaderTextureCache::class.java)
    }
}
