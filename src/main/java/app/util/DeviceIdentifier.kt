/*
 * Keeps one random UUID string per installation in three copies: the default MMKV store and two
 * dot-prefixed files, one at the external storage root and one in the public DCIM directory. A
 * copy can then be recovered from whichever one is left. ensureUuid is the only entry point. It
 * trusts MMKV first, then the root file, then the DCIM file, and generates a new value only when
 * all three are empty. The private file helpers print and swallow I/O errors. A missing or
 * unreadable file reads as empty, so callers treat empty as absent.
 */
package app.util

import android.content.pm.PackageManager
import android.os.Environment

import app.bootstrap.AppInfo

import com.mx.common.BaseApplication
import com.tencent.mmkv.MMKV

import androidx.core.content.ContextCompat

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class DeviceIdentifier {
    companion object DeviceIdStore {
        /**
         * Returns the whole file decoded as UTF-8, sized from available() and filled by one read.
         * It returns "" rather than null when the file is missing or any exception occurs.
         */
        private fun readFileText(path: String): String? {
            val s: String
            var fin: FileInputStream? = null
            try {
                val file = File(path)
                if (!file.exists()) {
                    return ""
                }
                fin = FileInputStream(file)
                val buffer = ByteArray(fin.available())
                fin.read(buffer)
                s = String(buffer, Charsets.UTF_8)

            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            } finally {
                // The stream is closed on both the success and the error path, and a failing close
                // is only printed.
                if (fin != null) {
                    try {
                        fin.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
            // s is always assigned here, because every path that skips the decode returns earlier.
            return s

        }

        /**
         * Replaces the file's contents rather than appending, creating the file first if needed.
         * Failures are printed and swallowed, so the caller cannot tell whether the write
         * happened.
         */
        private fun writeFileText(path: String, text: String) {
            var fout: FileOutputStream? = null
            try {
                val file = File(path)
                if (!file.exists()) {
                    file.createNewFile()
                }
                fout = FileOutputStream(file)
                val b = text.toByteArray(Charsets.UTF_8)
                fout.write(b)
                fout.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (fout != null) {
                    try {
                        fout.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }

        const val uuidKey = "uuid"

        /**
         * Call this before anything reads the identifier from MMKV under uuidKey.
         */
        fun ensureUuid() {
            try {
                val kv = MMKV.defaultMMKV()
                // If defaultMMKV() yields null, uuid is null and is handled the same as an absent
                // value.
                val uuid = kv?.getString(uuidKey,"")
                val fileName = "." + AppInfo.ConfigHolder.getConfig("")
                val saveUuidPath =
                    Environment.getExternalStorageDirectory().absolutePath + File.separator + fileName

                val sdCardUuidPath =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + fileName

                // Every file read and write below depends on this permission. Without it, only
                // MMKV is touched.
                val hasSd =(ContextCompat.checkSelfPermission(BaseApplication.application,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
                // A value already in MMKV wins and is rewritten to both files, which restores a
                // deleted or differing file copy.
                if (!uuid.isNullOrEmpty()) {
                    if (hasSd) {
                        writeFileText(saveUuidPath, uuid)
                        writeFileText(sdCardUuidPath, uuid)
                    }
                } else {
                    if (hasSd) {
                        val read = readFileText(saveUuidPath)
                        val readFromSdCard = readFileText(sdCardUuidPath)
                        if (read.isNullOrEmpty()) {
                            // Example: MMKV is cleared and the root file is gone, but the DCIM
                            // file survives. That value is copied back to the root file and to
                            // MMKV.
                            if (!readFromSdCard.isNullOrEmpty()) {
                                writeFileText(saveUuidPath, readFromSdCard)
                                MMKV.defaultMMKV()?.putString(uuidKey, readFromSdCard)
                            }else{
                                // No copy exists anywhere, so a fresh random UUID is stored in all
                                // three places.
                                val generate = UUID.randomUUID().toString()
                                MMKV.defaultMMKV()?.putString(uuidKey, generate)
                                writeFileText(sdCardUuidPath, generate)
                                writeFileText(saveUuidPath, generate)

                            }
                        } else {
                            // The root file wins over the DCIM file even when the two differ, and
                            // its value overwrites the DCIM copy.
                            writeFileText(sdCardUuidPath, read)
                            MMKV.defaultMMKV()?.putString(uuidKey, read)
                        }
                    } else {
                        // Without permission the new value lives only in MMKV. A later call with
                        // permission copies it out through the first branch.
                        val generate = UUID.randomUUID().toString()
                        MMKV.defaultMMKV()?.putString(uuidKey, generate)
                    }
                }
            } catch (e: Exception) {
                // Any exception is printed, so ensureUuid never throws an Exception to its caller.
                e.printStackTrace()
            }
        }

    }

}
