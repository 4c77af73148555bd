package cn.zaldatro.astd

import example.fillGameData
import standin.StandInSettings

/** Stand-in settings holding the game's data (the example's), as the host has them when it calls the load hook. */
fun gameSettings(): StandInSettings = StandInSettings().also(::fillGameData)
