/*
 * Delivers events from any thread to subscribers on the application's main thread. post wraps the
 * payload with the class it is posted under and queues it on a Handler bound to the main looper.
 * The handler then calls every subscriber registered for that class at delivery time. Subscribers
 * are keyed by the class argument, not by the payload's runtime type. The subscriber map is static
 * and guarded by synchronizing on itself, and getInstance creates the single instance around the
 * application context.
 */
package app.lorvotor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventBus
{
    private static final Logger logger = LoggerFactory.getLogger(EventBus.class);

    private static final Object lock = new Object();

    private static EventBus instance = null;

    private final Handler handler;


    /**
     * Maps each event class to its subscribers; a class with no subscribers has no entry, because
     * unregister removes emptied sets.
     */
    private static final Map<Class<?>, Set<EventSubscriber>> subscribers = new HashMap<Class<?>, Set<EventSubscriber>>();

    private EventBus(Context context)
    {
        handler = new EventDispatchHandler(context.getMainLooper());
    }

    public static EventBus getInstance(Context context)
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                // The application context is used so the singleton does not hold on to the
                // activity or service passed in.
                instance = new EventBus(context.getApplicationContext());
            }
            return instance;
        }
    }

    public void post(Object event, Class<?> eventClass)
    {
        synchronized (subscribers)
        {
            // Events posted while nobody is registered for the class are dropped rather than
            // queued.
            if (subscribers.get(eventClass) != null)
            {
                Event wrapper = new Event();
                wrapper.eventPayload = event;
                wrapper.eventClass = eventClass;

                Message msg = handler.obtainMessage(0, wrapper);
                handler.sendMessage(msg);
            }
        }
    }

    public void register(EventSubscriber subscriber, Class<?> eventClass)
    {
        synchronized (subscribers)
        {
            logger.debug("Registered receiver {}", subscriber);

            Set<EventSubscriber> set = subscribers.get(eventClass);
            if (set == null)
            {
                set = new HashSet<EventSubscriber>();
                subscribers.put(eventClass, set);
            }

            // A HashSet stores each subscriber once, so registering the same subscriber twice for
            // a class still delivers each event once.
            set.add(subscriber);
        }
    }

    public void unregister(EventSubscriber subscriber, Class<?> eventClass)
    {
        synchronized (subscribers)
        {
            logger.debug("Unregistered receiver {}", subscriber);

            Set<EventSubscriber> set = subscribers.get(eventClass);
            if (set != null)
            {
                set.remove(subscriber);
                if (set.isEmpty())
                {
                    subscribers.remove(eventClass);
                }
            }
        }
    }

    private boolean deliverEvent(Event event)
    {
        boolean receivedAny = false;

        synchronized (subscribers)
        {
            // Subscribers are looked up again at delivery time, so one unregistered between post
            // and delivery is skipped. The lock is held while callbacks run, so other threads
            // calling register, unregister or post wait until every subscriber returns.
            Set<EventSubscriber> set = subscribers.get(event.eventClass);
            if (set != null && !set.isEmpty())
            {
                logger.trace("Sending callback {} to {} receivers", event.eventClass.getSimpleName(),
                        set.size());

                for (EventSubscriber subscriber : set)
                {
                    subscriber.onEvent(event.eventPayload);
                    receivedAny = true;
                }
            }
        }
        return receivedAny;
    }

    public static interface EventSubscriber
    {
        public void onEvent(Object event);
    }

    private static class Event
    {
        public Object eventPayload;
        public Class<?> eventClass;

        private Event()
        {
        }
    }

    private static boolean dispatchEvent(EventBus context, Event event)
    {
        return context.deliverEvent(event);
    }

    private class EventDispatchHandler extends Handler
    {
        public EventDispatchHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // When no subscriber received the event, the message falls through to Handler's
            // default handling.
            if (!dispatchEvent(EventBus.this, (Event) msg.obj))
            {
                super.handleMessage(msg);
            }
        }
    }
}
