package cn.zaldatro.astd.api.render

/** Whatever a visual is drawn for; its subtypes say what it is. */
interface RenderHost
