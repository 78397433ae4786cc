// Stand-in for the data-binding base adapters' mapper
// (com.android.databinding.library.baseAdapters): that library has no layouts, and its only
// binding id is 0, "_all".
package com.android.databinding.library.baseAdapters

import android.databinding.DataBinderMapper
import android.databinding.DataBindingComponent
import android.databinding.ViewDataBinding
import android.view.View

class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View?, layoutId: Int): ViewDataBinding? = null

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = if (localId == 0) "_all" else null
}
