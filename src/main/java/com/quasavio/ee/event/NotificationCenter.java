/*
 * Process-wide publish/subscribe hub kept in a SparseArray of observer lists keyed by integer
 * code. addObserver registers an observer under codes, postNotification calls each observer listed
 * for a code with the arguments, and removeObserver detaches an observer from every code.
 */
package com.quasavio.ee.event;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter
{
    public interface Listener
    {
        void onNotificationReceived(int notificationCode, Object... args);
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static volatile NotificationCenter sInstance;
    @SuppressWarnings("FieldCanBeLocal")
    private static int totalEvents = 1;

    private SparseArray<List<Object>> observers = new SparseArray<>();

    public static final int locationChanged = totalEvents++;
    public static final int locationResolutionRequired = totalEvents++;

    private NotificationCenter()
    {}

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the fully built
     * instance.
     */
    public static NotificationCenter get()
    {
        if (sInstance == null)
        {
            synchronized (NotificationCenter.class)
            {
                if (sInstance == null)
                {
                    sInstance = new NotificationCenter();
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unused")
    public void postNotification(int notificationCode, Object... args)
    {
        List<Object> listeners = observers.get(notificationCode);
        if ((listeners == null) || listeners.isEmpty())
        {
            return;
        }
        // Each observer is cast to Listener, so one registered under this code that does not
        // implement it throws ClassCastException here.
        for (Object listener : listeners)
        {
            ((Listener) listener).onNotificationReceived(notificationCode, args);
        }
    }

    public void addObserver(Object observer, int... notifications)
    {
        if ((notifications == null) || (notifications.length < 1))
        {
            return;
        }
        for (int notifyCode : notifications)
        {
            List<Object> listeners = observers.get(notifyCode);
            if (listeners == null)
            {
                observers.put(notifyCode, (listeners = new ArrayList<>()));
            }

            // An observer already registered for a code is not added twice, so it gets one call
            // per post.
            if (listeners.contains(observer))
            {
                continue;
            }

            listeners.add(observer);
        }
    }

    public void removeObserver(Object observer)
    {
        for (int i = 0; i < observers.size(); i++)
        {
            List<Object> listeners = observers.valueAt(i);
            if (listeners == null)
            {
                continue;
            }
            // Lists emptied here stay in the map; postNotification treats them as having no
            // observers.
            listeners.remove(observer);
        }
    }
}
