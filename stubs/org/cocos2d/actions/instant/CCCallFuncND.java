// Stand-in for the cocos2d-android engine class CCCallFuncND: calls target.selector(sender, data) by name.
package org.cocos2d.actions.instant;

public class CCCallFuncND extends CCCallFunc {
    private final Object data;

    private CCCallFuncND(Object receiver, String selector, Object data) {
        super(receiver, selector, 2);
        this.data = data;
    }

    public static CCCallFuncND action(Object target, String selector, Object data) {
        return new CCCallFuncND(target, selector, data);
    }

    @Override protected void update(float t) { call(method, receiver, target, data); }
}
