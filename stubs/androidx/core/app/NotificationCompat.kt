// Stand-in for androidx.core's NotificationCompat, which no registry here serves: its Builder is
// android.app.Notification.Builder, which takes each call ForeService makes.
package androidx.core.app

import android.app.Notification
import android.content.Context

object NotificationCompat {
    const val PRIORITY_DEFAULT = 0

    /**
     * Inherited setters here return Notification.Builder, unlike androidx, where they return
     * NotificationCompat.Builder.
     */
    class Builder(context: Context, channelId: String) : Notification.Builder(context, channelId)
}
