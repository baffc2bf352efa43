package appcontext

import android.content.Context
import com.vivo.childrenmode.ChildrenModeAppLication

/**
 * Hands out the application context to code that has no context of its own. The three getters
 * are names different callers use for the same context.
 */
object AppContextHolder {

    @JvmStatic
    fun getContext(): Context = ChildrenModeAppLication.getInstance()

    @JvmStatic
    fun getApplicationContext(): Context = getContext()

    @JvmStatic
    fun getAppContext(): Context = getContext()
}
