/*
 * Names three list block layouts, each with a fixed value from 1 to 3.
 */
package com.ixdalio.rx.activity

/**
 * 列表显示块的布局
 */
internal enum class TitleItemLayoutType private constructor(val value: Int) {
    Title(1), UserItem(2), TopImage(3)
}
