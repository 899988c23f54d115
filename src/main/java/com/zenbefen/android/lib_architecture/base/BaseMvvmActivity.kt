/*
 * Base for screens with a data-bound layout and a view model scoped to the activity. Everything is
 * set up in onCreate, so both lateinit fields are ready before any hook runs. The hooks run in a
 * fixed order each time the activity is created, including after a configuration change.
 */
package com.zenbefen.android.lib_architecture.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A screen with a data-bound layout and a view model: the content view comes from getLayoutId,
 * the view model from getViewModelClass and the binding variables from getBindingVariables, then
 * initView, observeState and onPostInit run.
 */
abstract class BaseMvvmActivity<B : ViewDataBinding, VM : ViewModel> : AppCompatActivity() {
    lateinit var binding: B
    lateinit var viewModel: VM

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    open fun getBindingVariables(): Map<Int, Any> = emptyMap()

    open fun initView() {}

    open fun observeState() {}

    open fun onPostInit() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the layout and makes it the content view in one call.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        // Variables are set before the lifecycle owner and the hooks, so initView already sees
        // them bound.
        getBindingVariables().forEach { (id, value) -> binding.setVariable(id, value) }
        // Lets LiveData used in the layout update the views while the activity is started.
        binding.lifecycleOwner = this
        initView()
        observeState()
        onPostInit()
    }
}
