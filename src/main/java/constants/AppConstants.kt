/*
 * Keeps the data binding id of the viewModel variable, the id that ActivityHomeBinding and
 * HomeFragmentBinding accept.
 */
package constants

import bindings.BR

object AppConstants {
    val viewModelKey = BR.viewModel
}
