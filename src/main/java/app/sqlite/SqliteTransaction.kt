/*
 * Runs body inside a SQLite transaction and commits only if body returns normally, because an
 * exception skips setTransactionSuccessful and endTransaction then rolls back.
 */
package app.sqlite

import android.database.sqlite.SQLiteDatabase

/**
 * 在事务中 执行一些操作
 */
inline fun <T> SQLiteDatabase.transaction(
        exclusive: Boolean = true,
        body: SQLiteDatabase.() -> T
): T {
    if (exclusive) beginTransaction() else beginTransactionNonExclusive()
    return try {
        val result = body()
        setTransactionSuccessful()
        result
    } finally {
        endTransaction()
    }
}
