// Stand-in for the cocos2d-android engine class CCSpriteFrameCache: reads cocos2d sprite-sheet plists from the assets.
package org.cocos2d.nodes;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CCSpriteFrameCache {
    private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();
    private static final Pattern NUMBER = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?");
    private final Map<String, CCSpriteFrame> frames = new HashMap<>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() { return shared; }

    @SuppressWarnings("unchecked")
    public void addSpriteFrames(String plist) {
        Map<String, Object> root;
        try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(plist)) {
            DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element dict = first(b.parse(in).getDocumentElement());
            root = (Map<String, Object>) value(dict);
        } catch (Exception e) {
            throw new RuntimeException("cannot read sprite-sheet plist " + plist, e);
        }
        Map<String, Object> meta = (Map<String, Object>) root.get("metadata");
        Object image = meta == null ? null : meta.get("textureFileName");
        String dir = plist.substring(0, plist.lastIndexOf('/') + 1);
        CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(image != null
                ? dir + image : plist.replaceAll("\\.plist$", "") + ".png");
        // Only each frame's "frame" rectangle is used; the engine also applies the "rotated",
        // "offset" and "sourceSize" keys, and reads sheets whose frames give x, y, width and
        // height as separate keys, which throw here.
        for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("frames")).entrySet()) {
            Object f = ((Map<String, Object>) e.getValue()).get("frame");
            if (f == null) throw new RuntimeException("frame " + e.getKey() + " in " + plist + " has no \"frame\" key");
            List<Float> n = new ArrayList<>();
            for (Matcher m = NUMBER.matcher((String) f); m.find(); ) n.add(Float.parseFloat(m.group()));
            frames.put(e.getKey(), new CCSpriteFrame(tex, CGRect.make(n.get(0), n.get(1), n.get(2), n.get(3)), e.getKey()));
        }
    }

    private static Element first(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element) return (Element) c;
        return null;
    }

    /** dict -> Map, array -> List, true/false -> Boolean, anything else -> its text. */
    private static Object value(Element e) {
        switch (e.getTagName()) {
            case "dict": {
                Map<String, Object> m = new LinkedHashMap<>();
                String key = null;
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (!(c instanceof Element)) continue;
                    if (((Element) c).getTagName().equals("key")) key = c.getTextContent().trim();
                    else m.put(key, value((Element) c));
                }
                return m;
            }
            case "array": {
                List<Object> l = new ArrayList<>();
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element) l.add(value((Element) c));
                return l;
            }
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            default: return e.getTextContent().trim();
        }
    }

    public CCSpriteFrame spriteFrameByName(String name) { return frames.get(name); }

    public void removeAllSpriteFrames() { frames.clear(); }
}
