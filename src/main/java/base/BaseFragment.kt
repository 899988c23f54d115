/*
 * Subclasses supply the layout and the view model class. Both lateinit fields are set in
 * onCreateView, before any hook runs. The hooks run in a fixed order on every view creation, so
 * they run again when the fragment returns from the back stack with a new view.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A page with a data-bound layout and the view model of its activity: the binding comes from
 * getLayoutId with provideViewModelParams as its variables, then initBindingAndObservers,
 * observeEventBus and initChildFragments run.
 */
abstract class BaseFragment<B : ViewDataBinding, VM : ViewModel> : Fragment() {
    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var binding: B
    lateinit var viewModel: VM

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    open fun provideViewModelParams(): MutableMap<Int, Any> = mutableMapOf()

    open fun initBindingAndObservers() {}

    open fun observeEventBus() {}

    open fun initChildFragments() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // Scoping to the activity gives every fragment of that activity the same view model
        // instance.
        viewModel = ViewModelProvider(requireActivity())[getViewModelClass()]
        provideViewModelParams().forEach { (id, value) -> binding.setVariable(id, value) }
        // viewLifecycleOwner stops LiveData updates to the layout once the view is destroyed, even
        // while the fragment itself stays alive in the back stack.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBindingAndObservers()
        observeEventBus()
        initChildFragments()
    }
}
