/*
 * Robolectric tests for data kept on the device: MMKV values, the log switch counted over
 * launches, the device UUID and the once-a-day date check. Each test writes the MMKV or preference
 * keys it depends on before calling the code under test, and reads results back through
 * MMKV.defaultMMKV() or the shared preferences.
 */
package app.platform

import android.Manifest
import app.bootstrap.LogConfig
import app.bootstrap.MmkvInitializer
import app.util.DailyDateChecker
import app.util.DeviceIdentifier
import com.mx.common.configs.getSp
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mmkvValuesSurviveANewInstance() {
        // Shutting MMKV down and initializing it again forces the three values to be read back
        // from storage instead of from the open instance.
        MmkvInitializer.initialize(app, false)
        MMKV.defaultMMKV().putString("name", "lake")
        MMKV.defaultMMKV().putInt("count", 7)
        MMKV.defaultMMKV().putBoolean("seen", true)
        MmkvInitializer.shutdown()
        MmkvInitializer.initialize(app, false)
        val kv = MMKV.defaultMMKV()
        assertEquals("lake", kv.getString("name", ""))
        assertEquals(7, kv.getInt("count", 0))
        assertTrue(kv.getBoolean("seen", false))
    }

    @Test
    fun logSwitchAppliesOnTwoOfEveryFourLaunches() {
        val kv = MMKV.defaultMMKV()
        // With the switch on and the launch counter at 0, five configure calls plant a DebugTree
        // on the first two, not on the next two, and again on the fifth, which is a cycle of four
        // launches.
        kv.putBoolean("log_config_open", true)
        kv.putInt("log_config_launch", 0)
        val debugTrees = (0 until 5).map {
            // Uprooting first leaves forest() holding only the tree this call planted; single()
            // throws if there are two.
            Timber.uprootAll()
            LogConfig.configure(false)
            Timber.forest().single() is Timber.DebugTree
        }
        assertEquals(listOf(true, true, false, false, true), debugTrees)
    }

    @Test
    fun logSwitchOffOutsideDebugPlantsNoDebugTree() {
        MMKV.defaultMMKV().putInt("log_config_launch", 0)
        Timber.uprootAll()
        LogConfig.configure(false)
        assertFalse(Timber.forest().single() is Timber.DebugTree)
        Timber.uprootAll()
        // configure(true) plants a DebugTree on its own, whatever the counter says.
        LogConfig.configure(true)
        assertTrue(Timber.forest().single() is Timber.DebugTree)
    }

    @Test
    fun ensureUuidKeepsOneUuid() {
        DeviceIdentifier.ensureUuid()
        val first = MMKV.defaultMMKV().getString(DeviceIdentifier.uuidKey, "")
        DeviceIdentifier.ensureUuid()
        assertTrue(first.isNotEmpty())
        assertEquals(first, MMKV.defaultMMKV().getString(DeviceIdentifier.uuidKey, ""))
    }

    @Test
    fun uuidOnStorageComesBackAfterStoreIsCleared() {
        // With write permission granted, ensureUuid keeps a copy outside MMKV, so blanking the
        // MMKV entry and calling it again restores the same UUID.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        DeviceIdentifier.ensureUuid()
        val first = MMKV.defaultMMKV().getString(DeviceIdentifier.uuidKey, "")
        MMKV.defaultMMKV().putString(DeviceIdentifier.uuidKey, "")
        DeviceIdentifier.ensureUuid()
        assertEquals(first, MMKV.defaultMMKV().getString(DeviceIdentifier.uuidKey, ""))
    }

    @Test
    fun dailyDateCheckerTellsSavedDateFromToday() {
        // Formats today in the default locale as yyyy-MM-dd, the form the checker compares
        // against. A key that was never saved also counts as not saved today.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        getSp(app).edit().putString("pop_day", today).putString("old_day", "2020-01-01").commit()
        assertFalse(DailyDateChecker.isNotSavedToday("pop_day"))
        assertTrue(DailyDateChecker.isNotSavedToday("old_day"))
        assertTrue(DailyDateChecker.isNotSavedToday("never_saved"))
    }
}
