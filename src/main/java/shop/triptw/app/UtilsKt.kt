@file:JvmName("UtilsKt")

package shop.triptw.app

const val TRIP_TW_LOG_TAG = ""
