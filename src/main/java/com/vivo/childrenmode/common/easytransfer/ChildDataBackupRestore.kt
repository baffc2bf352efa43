/*
 * Moves the child-mode backup through a streaming transfer base class, with the init override
 * choosing the role by mode. In mode 4 the manager's data is serialized to bytes, and the read
 * override hands them out in chunks. In mode 5 a fresh file is opened in the app files directory,
 * and the write override appends to it. In mode 3 that file is read, unless bytes are already
 * cached, then restored through the manager, deleted, and the manager is refreshed. Both byte
 * caches live in the companion, so every instance shares them. The close override releases
 * whatever streams are open.
 */
package com.vivo.childrenmode.common.easytransfer

import android.content.Context
import com.vivo.childrenmode.common.util.IoUtils
import com.vivo.childrenmode.manager.ChildModeManager
import com.vivo.childrenmode.util.LogUtil2 as LogUtil
import com.vivo.easytransfer.b.a
import com.vivo.easytransfer.b.b
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class ChildDataBackupRestore : a() {

    private var context: Context? = null
    private var backUpManager: ChildrenmodeBackUpManager? = null
    /**
     * This is set only in mode 4. While it is null, the read override returns -1.
     */
    private var inputStream: ByteArrayInputStream? = null
    private var fileOutput: FileOutputStream? = null
    /**
     * This is set only when mode 5 manages to create the file. Otherwise incoming chunks are
     * dropped without any error.
     */
    private var bufferedOutput: BufferedOutputStream? = null

    override fun a(context: Context, mode: Int): Boolean {
        LogUtil.d(TAG, "ChildDataBackupRestore onInit mode = " + mode)
        this.context = context
        when (mode) {
            // Mode 2 only records the context and reports success.
            2 -> {
            }
            4 -> { // back up: serialize the current data for reading
                backUpManager = ChildrenmodeBackUpManager(context!!)
                // Kotlin's toByteArray encodes as UTF-8, which matches the String constructor used
                // when restoring. The bytes are kept in a companion field, so they outlive this
                // instance.
                backupBytes = backUpManager!!.getChildBackUpDatas().toString().toByteArray()
                inputStream = ByteArrayInputStream(backupBytes)
            }
            3 -> { // restore from the received file
                val restoreFilePath = context?.getFilesDir()!!.getAbsolutePath() +
                        File.separator +
                        "ChildrenmodeBackUpDatas.txt"
                val restoreFile = File(restoreFilePath)
                // Cached bytes take priority. The file is read only when nothing is cached, and if
                // the read fails the bytes stay null, so the method returns false.
                if (restoreBytes == null && restoreFile.exists()) {
                    restoreBytes = readFileBytes(restoreFile)
                }
                if (restoreBytes == null) {
                    LogUtil.d(TAG, "ChildDataBackupRestore onInit MODE_DATA_RESTORE no data")
                    return false
                }
                try {
                    backUpManager = ChildrenmodeBackUpManager(context!!)
                    backUpManager!!.restoreChildBackUpDatas(JSONObject(String(restoreBytes!!)))
                    // The file is deleted only after the restore succeeds. On JSONException it
                    // stays on disk.
                    if (restoreFile.exists()) {
                        restoreFile.delete()
                    }
                    ChildModeManager.getInstance(this.context!!)!!.refresh()
                } catch (e: JSONException) {
                    LogUtil.d(TAG, "ChildDataBackupRestore onInit MODE_DATA_RESTORE JSONException")
                    return false
                }
            }

            5 -> { // prepare a fresh file for the incoming data
                // Clearing the cache makes the next mode 3 call read from the newly written file.
                restoreBytes = null
                fileOutput = null
                bufferedOutput = null
                val restorePath = context?.getFilesDir()!!.getAbsolutePath() +
                        File.separator +
                        "ChildrenmodeBackUpDatas.txt"
                val restoreFile = File(restorePath)
                try {
                    // Deleting and then creating the file drops any leftover data from an earlier
                    // transfer.
                    if (restoreFile.exists()) {
                        restoreFile.delete()
                    }
                    restoreFile.createNewFile()
                    fileOutput = FileOutputStream(restoreFile)
                    bufferedOutput = BufferedOutputStream(fileOutput)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else ->
                return false
        }
        return true
    }

    override fun a(type: Int): String {
        LogUtil.d(TAG, "ChildDataBackupRestore getInfo type = " + type)
        return super.a(type)
    }

    override fun a(i: Int, select: String): Boolean {
        LogUtil.d(TAG, "ChildDataBackupRestore setInfo")
        return super.a(i, select)
    }

    override fun a(bytes: ByteArray): Int {
        var length: Int;
        // Returning -1 means no data, the same value read gives at end of stream. For example, a
        // 2500-byte backup read with a 1024-byte array returns 1024, 1024, 452 and then -1.
        if (inputStream == null) return -1
        try {
            length = inputStream!!.read(bytes)
        } catch (e: IOException) {
            LogUtil.d(TAG, "ChildDataBackupRestore onRead IOException")
            return -1
        }
        LogUtil.d(TAG, "ChildDataBackupRestore onRead length = " + length)
        return length
    }

    override fun a(bytes: ByteArray, off: Int, len: Int) {
        LogUtil.d(TAG, "onWrite() called with: off = [$off], len = [$len]")
        try {
            if (bufferedOutput != null) {
                bufferedOutput!!.write(bytes, off, len)
                // Flushing after every chunk puts the bytes in the file before mode 3 reads it
                // back.
                bufferedOutput!!.flush()
            }
        } catch (e: IOException) {
            LogUtil.d(TAG, "ChildDataBackupRestore onWrite IOException")
        }

    }

    override fun b(i: Int) {
        super.b(i)
        LogUtil.d(TAG, "ChildDataBackupRestore onReadFinish")
        // This refreshes the child mode manager after the data has been read out.
        ChildModeManager.getInstance(this.context!!)!!.refresh()
    }

    override fun c(i: Int) {
        super.c(i)
        LogUtil.d(TAG, "ChildDataBackupRestore onWriteFinish")
    }

    override fun a(progressCallBack: b): Boolean {
        LogUtil.d(TAG, "ChildDataBackupRestore onBackup")
        // These report fixed zero values and succeed without doing any work. The actual backup
        // bytes are produced in mode 4.
        progressCallBack.a(0)
        progressCallBack.a(0L, 0L)
        progressCallBack.b(0)
        return true
    }


    override fun b(progressCallBack: b): Boolean {
        LogUtil.d(TAG, "ChildDataBackupRestore onRestore")
        progressCallBack.a(10)
        // The cached restoreBytes length is reported as both values, for example 2500 and 2500.
        // This requires restoreBytes to be set before this call.
        progressCallBack.a(restoreBytes!!.size.toLong(), restoreBytes!!.size.toLong())
        progressCallBack.b(10)
        ChildModeManager.getInstance(this.context!!)!!.refresh()
        return true
    }

    override fun a() {
        super.a()
        LogUtil.d(TAG, "ChildDataBackupRestore onClose")
        try {
            // Each stream is set to null after closing, so a repeated close skips it. An
            // IOException stops the remaining closes.
            if (inputStream != null) {
                inputStream!!.close()
                inputStream = null
            }

            if (fileOutput != null) {
                fileOutput!!.close()
                fileOutput = null
            }

            if (bufferedOutput != null) {
                bufferedOutput!!.close()
                bufferedOutput = null
            }
        } catch (e: IOException) {
            LogUtil.d(TAG, "ChildDataBackupRestore onClose IOException")
        }

    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. It returns null if opening or reading
     * fails, and an empty array for an empty file. Both streams are closed in finally whatever the
     * outcome.
     */
    private fun readFileBytes(file: File): ByteArray? {
        var result: ByteArray? = null
        var fileInputStream: FileInputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        try {
            fileInputStream = FileInputStream(file)
            byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            while (true) {
                val i: Int
                i = fileInputStream.read(buffer)
                if (i == -1) break
                byteArrayOutputStream.write(buffer, 0, i)
            }
            result = byteArrayOutputStream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(fileInputStream)
            IoUtils.closeQuietly(byteArrayOutputStream)
        }
        return result
    }

    companion object {
        private const val TAG = "CM.ChildDataBackupRestore"
        /**
         * Because these sit in the companion, the bytes last across instances for the life of the
         * process. Only mode 5 clears restoreBytes.
         */
        private var backupBytes: ByteArray? = null
        private var restoreBytes: ByteArray? = null
    }

}
