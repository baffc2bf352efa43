/*
 * Keeps one workspace screen's id and rank and moves them between ContentValues, JSON and
 * MainModel. The JSON constructor and getJson share the key_mid and key_rank keys, and
 * writeToValues and readFromValues share the _id and screenRank columns. readFromValues goes
 * through the private setters with updateDB false, so loading never writes back through
 * MainModel.updateWorkspaceScreen. Adding or deleting the screen is handed to MainModel, but only
 * when a non-null context is given.
 */
package com.vivo.childrenmode.bean

import android.content.ContentValues
import android.content.Context
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.util.LogUtil2
import org.json.JSONException
import org.json.JSONObject

class ScreenInfoBean {

    /**
     * Both id and rank stay -1 when the bean is built with the empty constructor.
     */
    var id: Long = -1
        private set
    var rank = -1
        private set

    constructor()

    constructor(id: Long, rank: Int) {
        this.id = id
        this.rank = rank
    }

    /**
     * optInt yields 0 for a missing or non-numeric key, and the id is read as an Int, so ids
     * beyond Int range are not kept intact.
     */
    constructor(jsonDatas: JSONObject) {
        id = jsonDatas.optInt("key_mid").toLong()
        rank = jsonDatas.optInt("key_rank")
    }

    /**
     * With updateDB true, the new id is pushed to MainModel after the field is set; the result is
     * always true.
     */
    private fun setId(updateDB: Boolean, id: Long): Boolean {
        LogUtil2.debug(TAG,
                "screen setId and update to db old ["
                        + this.id + "," + rank
                        + "], new [" + id + "," + rank + "]")
        this.id = id
        if (updateDB) {
            MainModel.getInstance().updateWorkspaceScreen(this)
        }
        return true
    }

    private fun setRank(updateDB: Boolean, rank: Int): Boolean {
        LogUtil2.debug(TAG, "screen setOrder old ["
                + this.id
                + "," + this.rank + "], new [" + id
                + "," + rank + "]")
        this.rank = rank
        if (updateDB) {
            MainModel.getInstance().updateWorkspaceScreen(this)
        }
        return true
    }

    /**
     * Fills a ContentValues object with the fields of this screen.
     *
     * @param values
     * The ContentValues to which to add the fields.
     */
    fun writeToValues(context: Context?, values: ContentValues?) {
        // context is not read; a null values writes nothing.
        if (values != null) {
            values.put("_id", id)
            values.put("screenRank", rank)
        }
    }

    fun readFromValues(context: Context?, values: ContentValues?) {
        if (values != null) {
            var longValue = values.getAsLong("_id")
            setId(false, longValue)
            longValue =
                values.getAsInteger("screenRank").toLong()
            setRank(false, longValue.toInt())
        }
    }

    /**
     * context is only null-checked, never passed on to MainModel.
     */
    fun addSelfToCollection(context: Context?) {
        if (context == null) {
            LogUtil2.error(TAG,
                    "screen ["
                            + id + "," + rank
                            + "] add but context  is null,so return.")
            return
        }
        MainModel.getInstance().addScreenToCollection(this)
    }

    fun deleteSelfFromCollection(context: Context?) {
        if (context == null) {
            LogUtil2.error(TAG,
                    "screen ["
                            + id + "," + rank
                            + "] delete but context  is null,so return.")
            return
        }
        MainModel.getInstance().deleteScreenFromCollection(this)
    }

    override fun toString(): String {
        return "screen [$id,$rank]"
    }

    @Throws(JSONException::class)
    fun getJson(): JSONObject {
        val base = JSONObject()

        base.put("key_mid", id)
        base.put("key_rank", rank)

        return base
    }

    companion object {

        private const val TAG = "Launcher.ScreenInfo"
    }
}
