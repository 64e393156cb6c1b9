package com.agile.frame.base.router

/** Fragment transition kinds for KueRouter.push. */
enum class Animations { DEFAULT, FADE, OPEN, CLOSE, NONE }
