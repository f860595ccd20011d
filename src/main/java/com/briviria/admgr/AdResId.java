/*
 * Public static int slots holding layout resource ids for ad views, filled at runtime by bindIds
 * from whatever class AdManager.init passes as resIdClass. bindIds walks every public int field
 * here by reflection and copies the same-named static field of that class. A field renamed here
 * must therefore be renamed in the id class too. Until bindIds runs, every slot is 0.
 */
package com.briviria.admgr;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * 广告布局的资源ID, 通过反射从给定的id类中读取
 */
public final class AdResId {
    public static int appinstall_media;
    public static int appinstall_app_icon;
    public static int appinstall_headline;
    public static int appinstall_body;
    public static int appinstall_call_to_action;
    public static int appinstall_stars;
    public static int appinstall_price;
    public static int appinstall_store;
    public static int ad_choices_container;
    public static int appinstall_image;
    public static int native_ad_panel_admob;
    public static int native_ad_icon;
    public static int native_ad_title;
    public static int native_ad_body;
    public static int native_ad_call_to_action;
    public static int native_ad_panel_facebook;
    public static int native_ad_cover;
    public static int native_ad_social_context;
    public static int native_ad_panel_admob_ne;

    private static int lookupId(Class idType, String name) {
        // -1 marks an id that could not be read, e.g. when idType has no field named
        // native_ad_cover. A null idType also yields -1.
        int result = -1;
        try {
            if (idType != null) {
                // getInt(null) reads a static field, so an instance field of the same name in
                // idType fails and falls to the warning.
                result = idType.getField(name).getInt(null);
            }
        } catch (Exception ex) {
            Log.w("ad_res", "can not resolve resource id: " + name);
        }
        return result;
    }

    public static void bindIds(Class idType) {
        try {
            if (idType != null) {
                Field[] fields = AdResId.class.getFields();
                for (Field f : fields) {
                    Class t = f.getType();
                    // Only primitive int fields are bound; fields of any other type are skipped.
                    if (t.equals(Integer.TYPE)) {
                        f.setInt(null, lookupId(idType, f.getName()));
                    }
                }
            } else {
                // Thrown only to reach the shared warning below, and no slot changes when idType
                // is null.
                throw new Exception("can not find id class!");
            }
        } catch (Exception ex) {
            Log.w("ad_res", "can not resolve resource id object!");
        }
    }
}
