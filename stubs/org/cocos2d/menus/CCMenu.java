// Stand-in for the cocos2d-android engine class CCMenu: a layer of menu items taking touches at priority -128.
package org.cocos2d.menus;

import android.view.MotionEvent;
import java.util.List;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
    private CCMenuItem selectedItem;

    /**
     * Unlike cocos2d, whose menus start centred in the window, this stub sets no position for a
     * new menu.
     */
    protected CCMenu() { setIsTouchEnabled(true); }

    public static CCMenu menu(CCMenuItem... items) {
        CCMenu m = new CCMenu();
        for (CCMenuItem i : items) m.addChild(i);
        return m;
    }

    @Override protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -128, true);
    }

    /** The topmost enabled, visible item under the touch, while the menu and its ancestors are visible. */
    private CCMenuItem itemForTouch(MotionEvent event) {
        for (CCNode n = this; n != null; n = n.getParent()) if (!n.getVisible()) return null;
        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
        List<CCNode> items = getChildren();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!(items.get(i) instanceof CCMenuItem)) continue;
            CCMenuItem item = (CCMenuItem) items.get(i);
            if (!item.getVisible() || !item.isEnabled()) continue;
            CGSize s = item.getContentSize();
            if (CGRect.containsPoint(CGRect.make(0, 0, s.width, s.height), item.convertToNodeSpace(p))) return item;
        }
        return null;
    }

    @Override public boolean ccTouchBegan(MotionEvent event) {
        selectedItem = itemForTouch(event);
        if (selectedItem == null) return false;
        selectedItem.selected();
        return true;
    }

    @Override public void ccTouchMoved(MotionEvent event) {
        CCMenuItem item = itemForTouch(event);
        if (item == selectedItem) return;
        if (selectedItem != null) selectedItem.unselected();
        selectedItem = item;
        if (item != null) item.selected();
    }

    @Override public void ccTouchEnded(MotionEvent event) {
        CCMenuItem item = selectedItem;
        selectedItem = null;
        if (item == null) return;
        item.unselected();
        if (itemForTouch(event) == item) item.activate();
    }

    @Override public void ccTouchCancelled(MotionEvent event) {
        if (selectedItem != null) selectedItem.unselected();
        selectedItem = null;
    }
}
