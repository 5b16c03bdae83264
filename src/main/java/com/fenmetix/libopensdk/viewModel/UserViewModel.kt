package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.ViewModel
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserViewModel(private val userDao: UserDao) : ViewModel() {

    /** The saved users, newest first, read off the main thread. */
    suspend fun queryAll(): List<User> = withContext(Dispatchers.IO) { userDao.queryAll() }

    /** Saves at once (the login screen finishes right after), replacing the same openId. */
    fun insert(user: User) = userDao.insert(user)
}
