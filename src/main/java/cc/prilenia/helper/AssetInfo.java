/*
 * Description of one manifest entry built from its JSON object, with the name-and-tag matching and
 * duplicate-tag checks that AssetCache relies on.
 */
package cc.prilenia.helper;

import org.json.JSONObject;

public class AssetInfo {
    private String name = "";
    private String path = "";
    private String tag = "";
    private String cacheName = "";

    public AssetInfo(JSONObject jsonConfig){
        this.name = jsonConfig.optString("name");
        this.path = jsonConfig.optString("path");
        this.tag = jsonConfig.optString("tag");
        // Dots in the name become underscores and the tag is appended. For example, name ui/bg.png
        // with tag t1 gives ui/bg_png_t1, so different tags of one file stay apart on disk.
        this.cacheName = String.format("%s_%s",
                this.name.replace(".", "_"),
                this.tag);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getTag() {
        return tag;
    }

    public String getCacheName(){
        return cacheName;
    }

    /**
     * Example: a stored tag abcdefg123 matches the query abcdefg but not abcdef1, and a
     * six-character query must match exactly. tag must not be null.
     */
    public boolean matches(String name, String tag){
        if(!this.name.equals(name)){
            return false;
        }
        // a 7-character tag is matched as a prefix
        if(tag.length() == 7){
            return this.tag.startsWith(tag);
        }else{
            return this.tag.equals(tag);
        }
    }

    /**
     * Missing or empty tags never count as equal, so untagged entries are never treated as
     * duplicates.
     */
    public static boolean sameTag(JSONObject c1, JSONObject c2){
        String t1 = c1.optString("tag");
        String t2 = c2.optString("tag");
        if(t1.isEmpty() || t2.isEmpty()){
            return false;
        }else if(t1.equals(t2)){
            return true;
        }else{
            return false;
        }
    }
}
