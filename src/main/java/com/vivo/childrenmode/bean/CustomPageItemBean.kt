package com.vivo.childrenmode.bean

/**
 * Marker interface with no members; CategoriesBean implements it.
 */
interface CustomPageItemBean
