// Stand-in for the Kingdee Cosmic platform's class of this name: texts in the default language, which is the text given.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
