// Stand-in for FML's EventBus: registered objects' @SubscribeEvent methods are called with
// each posted event whose type they take.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Object[]> listeners = new ArrayList<Object[]>();

    public void register(Object target) {
        for (Object[] l : listeners) {
            if (l[0] == target) return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    listeners.add(new Object[] {target, m});
                }
            }
        }
    }

    /** Returns whether the event was canceled. */
    public boolean post(Event event) {
        // Listeners run in registration order, and every listener runs even after the event is
        // canceled. FML instead orders listeners by priority and skips a canceled event for
        // listeners not marked receiveCanceled.
        for (Object[] l : new ArrayList<Object[]>(listeners)) {
            Method m = (Method) l[1];
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(l[0], event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
