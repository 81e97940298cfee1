// Stand-in for the cocos2d-android engine class CCTouchDispatcher: targeted delegates by priority, then standard ones.
package org.cocos2d.events;

import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.cocos2d.layers.CCLayer;

public class CCTouchDispatcher {
    private static final CCTouchDispatcher shared = new CCTouchDispatcher();
    private final List<Entry> entries = new ArrayList<>();

    private static class Entry {
        CCLayer delegate;
        int priority;
        boolean targeted, swallows;
        final Set<Integer> claimed = new HashSet<>();
    }

    public static CCTouchDispatcher sharedDispatcher() { return shared; }

    public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
        add(delegate, priority, true, swallowsTouches);
    }

    public void addDelegate(CCLayer delegate, int priority) { add(delegate, priority, false, false); }

    private void add(CCLayer delegate, int priority, boolean targeted, boolean swallows) {
        removeDelegate(delegate);
        Entry e = new Entry();
        e.delegate = delegate;
        e.priority = priority;
        e.targeted = targeted;
        e.swallows = swallows;
        int i = 0;
        while (i < entries.size() && entries.get(i).priority <= priority) i++;
        entries.add(i, e);
    }

    public void removeDelegate(CCLayer delegate) { entries.removeIf(e -> e.delegate == delegate); }

    public void removeAllDelegates() { entries.clear(); }

    /** Hands one MotionEvent to the delegates registered when it arrives and still registered when their turn comes. */
    public boolean onTouchEvent(MotionEvent ev) {
        int kind;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: case MotionEvent.ACTION_POINTER_DOWN: kind = 0; break;
            case MotionEvent.ACTION_MOVE: kind = 1; break;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_POINTER_UP: kind = 2; break;
            case MotionEvent.ACTION_CANCEL: kind = 3; break;
            default: return false;
        }
        Integer id = ev.getPointerId(ev.getActionIndex());
        List<Entry> copy = new ArrayList<>(entries);
        for (Entry e : copy) {
            if (!e.targeted || !entries.contains(e)) continue;
            boolean mine;
            if (kind == 0) {
                mine = e.delegate.ccTouchBegan(ev);
                if (mine) e.claimed.add(id);
            } else {
                mine = kind == 1 ? e.claimed.contains(id) : e.claimed.remove(id);
                if (mine) {
                    if (kind == 1) e.delegate.ccTouchMoved(ev);
                    else if (kind == 2) e.delegate.ccTouchEnded(ev);
                    else e.delegate.ccTouchCancelled(ev);
                }
            }
            if (mine && e.swallows) return true;
        }
        for (Entry e : copy) {
            if (e.targeted || !entries.contains(e)) continue;
            if (kind == 0) e.delegate.ccTouchesBegan(ev);
            else if (kind == 1) e.delegate.ccTouchesMoved(ev);
            else if (kind == 2) e.delegate.ccTouchesEnded(ev);
            else e.delegate.ccTouchesCancelled(ev);
        }
        return true;
    }
}
