// Stand-in for the cocos2d-android engine class CCMenuItemImage: normal, selected and disabled images as children, one shown.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
    private final CCNode normalImage, selectedImage, disabledImage;

    private CCMenuItemImage(String normal, String selected, String disabled, Object target, String selector) {
        super(target, selector);
        normalImage = image(normal);
        selectedImage = image(selected);
        disabledImage = disabled == null ? null : image(disabled);
        setContentSize(normalImage.getContentSize());
        showImage();
    }

    public static CCMenuItemImage item(String normal, String selected) {
        return new CCMenuItemImage(normal, selected, null, null, null);
    }

    public static CCMenuItemImage item(String normal, String selected, Object target, String selector) {
        return new CCMenuItemImage(normal, selected, null, target, selector);
    }

    public static CCMenuItemImage item(String normal, String selected, String disabled, Object target, String selector) {
        return new CCMenuItemImage(normal, selected, disabled, target, selector);
    }

    private CCSprite image(String path) {
        CCSprite s = CCSprite.sprite(path);
        s.setAnchorPoint(0, 0);
        addChild(s);
        return s;
    }

    private void showImage() {
        CCNode shown = !isEnabled() ? (disabledImage != null ? disabledImage : normalImage)
                : isSelected() ? selectedImage : normalImage;
        normalImage.setVisible(shown == normalImage);
        selectedImage.setVisible(shown == selectedImage);
        if (disabledImage != null) disabledImage.setVisible(shown == disabledImage);
    }

    public CCNode getNormalImage() { return normalImage; }

    @Override public void selected() {
        super.selected();
        showImage();
    }

    @Override public void unselected() {
        super.unselected();
        showImage();
    }

    @Override public void setIsEnabled(boolean enabled) {
        super.setIsEnabled(enabled);
        showImage();
    }

    @Override public void setOpacity(int o) {
        super.setOpacity(o);
        for (CCNode n : getChildren()) n.setOpacity(o);
    }
}
