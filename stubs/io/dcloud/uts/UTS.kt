// Stand-in for the UTS runtime (io.dcloud.uts), which no registry serves: only the members this
// module calls. The app that loads the module brings the real runtime.
package io.dcloud.uts

import android.content.Context

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

open class UTSObject

open class UTSJSONObject

open class UTSArray<E> : ArrayList<E>()

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
    fun warn(vararg args: Any?) = println(args.joinToString(" "))
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

object Math {
    fun abs(x: Number): Number = kotlin.math.abs(x.toDouble())
}

operator fun Number.compareTo(other: Number): Int = this.toDouble().compareTo(other.toDouble())

object UTSAndroid {
    fun getAppContext(): Context? = android.app.ActivityThread.currentApplication()
}
