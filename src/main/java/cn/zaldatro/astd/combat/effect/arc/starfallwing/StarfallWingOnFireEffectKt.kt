package cn.zaldatro.astd.combat.effect.arc.starfallwing
