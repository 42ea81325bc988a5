/*
 * Pairs a category list entry with its changeable row layout kind.
 */
package com.ixdalio.rx.activity

import com.ixdalio.rx.network.course.CourseCategoryModel

internal data class CategoryListModel(var layoutType: CategoryItemLayoutType, val itemModel: CourseCategoryModel.ListModel)
