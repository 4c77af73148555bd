package cn.zaldatro.astd.impl.render

/**
 * One arm of a bloom flare: its [style], its length growing from [sizeStart] to [sizeEnd] and its thickness
 * from [heightStart] to [heightEnd] over the flare's duration, turned to [facingDeg], lit [core] at the centre
 * and [fringe] at the edge, with the flare's [glowPower] and [noisePower].
 */
data class BloomFlareSpec(
    val style: BoxFlareStyle,
    val sizeStart: Float,
    val sizeEnd: Float,
    val heightStart: Float,
    val heightEnd: Float,
    val facingDeg: Float,
    val core: ASTDColor,
    val fringe: ASTDColor,
    val glowPower: Float,
    val noisePower: Float,
)
