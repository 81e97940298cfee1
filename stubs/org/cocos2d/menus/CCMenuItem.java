// Stand-in for the cocos2d-android engine class CCMenuItem: calls target.selector(sender) when activated.
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
    private final Object target;
    private final String selector;
    private boolean enabled = true, selected;

    protected CCMenuItem(Object target, String selector) {
        this.target = target;
        this.selector = selector;
        setAnchorPoint(0.5f, 0.5f);
    }

    public void activate() {
        // Unlike cocos2d-android, this stub looks up the selector on each activation, not once at
        // construction.
        if (enabled && target != null && selector != null)
            CCCallFunc.call(CCCallFunc.method(target, selector, 1), target, this);
    }

    public void selected() { selected = true; }

    public void unselected() { selected = false; }

    public boolean isSelected() { return selected; }

    public void setIsEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
