package cn.zaldatro.astd.impl.render

/** A colour given as an ARGB number (e.g. `0xFF8CCDFF`), with its channels in 0..1. */
class ASTDColor(argb: Long) {
    val red: Float = ((argb shr 16) and 0xFF).toFloat() / 255f
    val green: Float = ((argb shr 8) and 0xFF).toFloat() / 255f
    val blue: Float = (argb and 0xFF).toFloat() / 255f
}
