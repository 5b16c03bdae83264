/*
 * Ignores modelClass and always returns a UserViewModel over a UserDao built from the application
 * context in AppManager.
 */
package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.repository.dao.UserDao
import com.fenmetix.libsupersdk.manager.AppManager

class UserViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        UserViewModel(UserDao(AppManager.getContext())) as T
}
