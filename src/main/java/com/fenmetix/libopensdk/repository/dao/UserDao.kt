package com.fenmetix.libopensdk.repository.dao

import android.content.Context
import com.google.gson.Gson

/** The saved users, kept as one JSON list in SharedPreferences. */
class UserDao(context: Context) {
    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Newest login first. */
    fun queryAll(): List<User> {
        val json = prefs.getString(KEY, null) ?: return emptyList()
        return gson.fromJson(json, Array<User>::class.java).sortedByDescending { it.time }
    }

    /** Saves user in place of any saved user with the same openId. */
    fun insert(user: User) {
        val users = queryAll().filter { it.openId != user.openId } + user
        prefs.edit().putString(KEY, gson.toJson(users)).apply()
    }

    private companion object {
        const val FILE = "opensdk_users"
        const val KEY = "users"
        val gson = Gson()
    }
}
