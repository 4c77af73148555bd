package cn.zaldatro.astd.api

import com.fs.starfarer.api.Global
import org.apache.log4j.Logger

/** The mod's one shared logger. */
object AstdLog {
    val logger: Logger = Global.getLogger(AstdLog::class.java)
}
