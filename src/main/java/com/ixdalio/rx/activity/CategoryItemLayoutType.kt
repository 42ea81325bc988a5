/*
 * Lists the category row kinds; UserItem and CourseItem share value 2.
 */
package com.ixdalio.rx.activity

internal enum class CategoryItemLayoutType(val value:Int) {

    Title(1),
    UserItem(2),
    CourseItem(2),
    TopImage(3)
}
