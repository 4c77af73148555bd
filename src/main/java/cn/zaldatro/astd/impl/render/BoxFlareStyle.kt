package cn.zaldatro.astd.impl.render

/** The shape a boxutil flare is drawn in. */
enum class BoxFlareStyle {
    /** A smooth disc of light, stretched along the flare's facing. */
    SMOOTH_DISC,
}
